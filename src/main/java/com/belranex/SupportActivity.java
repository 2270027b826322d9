/*
 * Shows the support page in a WebView under an action bar that has a centered custom title and an
 * up button. A loading view is hidden each time a page finishes loading. Every link followed is
 * loaded in the same WebView, and the up button acts like back.
 */
package com.belranex;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

public class SupportActivity extends AppCompatActivity {
    private LinearLayout loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);

        // Centered custom title in the action bar
        ActionBar actionBar = getSupportActionBar();
        // The custom title is set up only when the theme provides an action bar.
        if (actionBar != null) {
            AppCompatTextView actionText;
            ActionBar.LayoutParams layoutParams;
            actionText = new AppCompatTextView(this);
            actionText.setSingleLine();
            layoutParams = new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            actionBar.setCustomView(actionText, layoutParams);
            // Shows the custom view and the up arrow; the default title stays hidden because
            // DISPLAY_SHOW_TITLE is not in the set.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP);
            actionText.setText(R.string.support);
            // Uses the Material action bar title style from Lollipop and the device default style
            // below it.
            actionText.setTextAppearance(this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                    android.R.style.TextAppearance_Material_Widget_ActionBar_Title :
                    android.R.style.TextAppearance_DeviceDefault_Widget_ActionBar_Title);
            actionText.setTextColor(getResources().getColor(R.color.white));
        }

        WebView myWebView = findViewById(R.id.support_webview);
        loadingView = findViewById(R.id.ll_loading);
        // The loading view shows until a page finishes; it is not shown again when later pages
        // start.
        loadingView.setVisibility(View.VISIBLE);
        myWebView.setWebViewClient(new SupportWebViewClient());
        // JavaScript is enabled for the page; wide viewport is off and overview mode is on.
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setUseWideViewPort(false);
        myWebView.getSettings().setLoadWithOverviewMode(true);

        String url = "https://www.feedback.example/support";
        myWebView.loadUrl(url);
    }

    public class SupportWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            loadingView.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads each followed link in this WebView and returns true, so the system never hands
            // the link to another app.
            view.loadUrl(url);
            return true;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow goes through onBackPressed and behaves like the back key.
            onBackPressed();
            return false;
        }
        return super.onOptionsItemSelected(item);
    }
}
