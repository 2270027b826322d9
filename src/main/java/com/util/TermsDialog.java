/*
 * Keeps pending terms of service in the app's shared preferences and shows them in an accept
 * dialog. saveTerms stores the terms and sets the available flag. showTermsDialog reads them back,
 * returning null when the flag is unset. When OK is pressed with the box ticked, it sends the
 * acceptance to the server through TermsApi and clears the stored terms, so the dialog is not
 * offered again. Cancel opens a second dialog saying acceptance is required but clears nothing, so
 * the terms stay pending.
 */
package com.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.belranex.ApiClient;
import com.belranex.LifeSaver;
import com.belranex.R;
import com.belranex.api.TermsApi;
import com.belranex.model.ApiCallback;
import com.belranex.model.User;

public class TermsDialog {

	public static String termsAvailableKey = "terms_available";
	public static String termsIdKey = "terms_id";
	public static String termsTextKey = "terms_text";
	public static String termsUrlKey = "terms_url";
	public static String termsUrl2Key = "terms_url_2";
	public static String termsDateKey = "terms_date";
	public static String termsDriveDataTextKey = "terms_drive_data_text";
	
	/**
	 * Null strings are stored as "", which buildTermsView treats as an absent URL. commit writes
	 * synchronously, so the flag is set once this returns.
	 */
	public static void saveTerms(Context context, User.Terms terms) {
		SharedPreferences prefs = context.getSharedPreferences(LifeSaver.prefs_name, android.content.Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		
		edit.putBoolean(termsAvailableKey, true);
		edit.putInt(termsIdKey, terms.getTermsId());
		edit.putString(termsTextKey, terms.getTermText() != null ? terms.getTermText() : "");
		edit.putString(termsUrlKey, terms.getFirstUrl() != null ? terms.getFirstUrl() : "");
		edit.putString(termsUrl2Key, terms.getSecondUrl() != null ? terms.getSecondUrl() : "");
		edit.putString(termsDateKey, terms.getTermsDate() != null ? terms.getTermsDate() : "");
		
		edit.commit();
	}
	
	/**
	 * Removes the keys written by saveTerms. Removing the available flag makes showTermsDialog
	 * return null from then on.
	 */
	public static void clearTerms(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(LifeSaver.prefs_name, android.content.Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		
		edit.remove(termsAvailableKey);
		edit.remove(termsIdKey);
		edit.remove(termsTextKey);
		edit.remove(termsUrlKey);
		edit.remove(termsUrl2Key);
		edit.remove(termsDateKey);
		
		edit.commit();
	}
	
	/**
	 * Returns null without showing anything when no terms are stored. Otherwise it shows the
	 * dialog and returns it.
	 */
	public static AlertDialog showTermsDialog(final Context context, final ApiClient apiClient) {
		
		final SharedPreferences prefs = context.getSharedPreferences(LifeSaver.prefs_name, android.content.Context.MODE_PRIVATE);
		if (!prefs.getBoolean(termsAvailableKey, false)) {
			return null;
		}
		
		final AlertDialog dialog;
		
		// buildTermsView repeats the flag check, but the check above passed, so it does not return
		// null here.
		View checkBoxView = buildTermsView(context);
		final CheckBox termsCheckBox = checkBoxView.findViewById(R.id.checkBox);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.TermsMaterialDesignDialogStyle);
		
		builder.setView(checkBoxView);
		
		String title = context.getResources().getString(R.string.terms_service);
		
		builder.setTitle(title);
		// Closing by back or an outside touch leaves the terms stored and unaccepted.
		builder.setCancelable(true);
		builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Acceptance needs the box ticked. The standard AlertDialog also dismisses itself
				// after this listener returns, whether or not the box is ticked.
				if(termsCheckBox.isChecked()) {
					
					// The user id comes from preferences, defaulting to 0. The request is queued
					// asynchronously, and the stored terms are cleared without waiting for its
					// result.
					apiClient.createService(TermsApi.class)
							.updateTermsDate(prefs.getInt(LifeSaver.user_id, 0)).enqueue(new ApiCallback());
					
					clearTerms(context);
					
					dialog.dismiss();
					
				} else {
					Toast.makeText(context, context.getString(R.string.terms_accept_validation), Toast.LENGTH_SHORT).show();
				}
			}
		});
		builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only shows a notice. The stored terms are kept, so the terms dialog can be shown
				// again later.
				showTermsRequiredDialog(context);
			}
		});
		
		dialog = builder.create();
		
		if(dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
		
		return dialog;
	}
	

	/**
	 * Inflates the checkbox layout and fills it from the stored terms. Each URL row is made
	 * visible only when its stored URL is not empty.
	 */
	private static View buildTermsView(Context context) {
		
		SharedPreferences prefs = context.getSharedPreferences(LifeSaver.prefs_name, android.content.Context.MODE_PRIVATE);
		
		if (!prefs.getBoolean(termsAvailableKey, false)) {
			return null;
		}
		
		String termsText = prefs.getString(termsTextKey, "");
		String termsUrl = prefs.getString(termsUrlKey, "");
		String termsUrl2 = prefs.getString(termsUrl2Key, "");

		View checkBoxView = View.inflate(context, R.layout.checkbox, null);
		
		TextView messageView = checkBoxView.findViewById(R.id.message);
		TextView url1View = checkBoxView.findViewById(R.id.url1);
		TextView url2View = checkBoxView.findViewById(R.id.url2);
		
		if(!termsUrl.equals("")) {
			
			url1View.setVisibility(View.VISIBLE);
			SpannableString URL = new SpannableString(termsUrl);
			// Linkify turns web addresses into clickable spans. The movement method set below is
			// what makes tapping them open the link.
			Linkify.addLinks(URL, Linkify.WEB_URLS);
			url1View.setText(URL);
			url1View.setMovementMethod(LinkMovementMethod.getInstance());
			url1View.setLinkTextColor(context.getResources().getColor(R.color.intro_button_blue));
		}
		
		if(!termsUrl2.equals("")) {
			
			url2View.setVisibility(View.VISIBLE);
			SpannableString URL = new SpannableString(termsUrl2);
			Linkify.addLinks(URL, Linkify.WEB_URLS);
			url2View.setText(URL);
			url2View.setMovementMethod(LinkMovementMethod.getInstance());
			url2View.setLinkTextColor(context.getResources().getColor(R.color.intro_button_blue));
		}
		
		// Linkify the message
		SpannableString TERMS = new SpannableString(termsText);
		// The message text is linkified too. An empty stored text gives an empty message.
		Linkify.addLinks(TERMS, Linkify.WEB_URLS);
		messageView.setText(TERMS);
		messageView.setMovementMethod(LinkMovementMethod.getInstance());
		
		return checkBoxView;
	}
	
	/**
	 * A notice dialog with only an OK button. It changes no stored state.
	 */
	private static void showTermsRequiredDialog(final Context context) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStylenew);
		
		String title = context.getResources().getString(R.string.terms_service);
		
		builder.setTitle(title);
		builder.setCancelable(true);
		builder.setMessage(context.getResources().getString(R.string.terms_accept));
		builder.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		AlertDialog dialog = builder.create();
		if(dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
	}
}
