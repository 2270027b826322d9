/*
 * Holds the behaviour shared by the permission screens that are granted in settings. Each subclass
 * only passes its texts, icon and destination id to the constructor and supplies hasPermission and
 * requestPermission. The view comes from the base class and is filled from the constructor values.
 * A pref flag set on the Continue press links the button to onResume. A user who leaves for
 * settings and returns with the permission granted therefore moves on without pressing again.
 */
package com.belranex.intro;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.material.button.MaterialButton;
import com.belranex.R;
import com.util.DeviceHelper;

/**
 * A permission screen on the intro_permission_base layout for a permission granted in a settings
 * screen: the button asks for it, and once it is there (checked again on resume) the flow moves on
 * from this screen's destination.
 */
public abstract class PermissionSettingsFragment extends PermissionBaseFragment {

  /**
   * Set in onCreate, so the subclasses' hasPermission and requestPermission rely on onCreate
   * having run; before that it is null.
   */
  protected Context context;
  private final String title;
  private final int descText;
  private final int icon;
  private final int continueText;
  /**
   * Navigation id of this screen, passed to navigateByDestination so the base class can pick what
   * follows it.
   */
  private final int destinationId;

  protected PermissionSettingsFragment(String title, int descText, int icon, int continueText, int destinationId) {
    this.title = title;
    this.descText = descText;
    this.icon = icon;
    this.continueText = continueText;
    this.destinationId = destinationId;
  }

  protected abstract boolean hasPermission();

  protected abstract void requestPermission();

  @Override
  public void onCreate(@Nullable Bundle savedInstance) {
    super.onCreate(savedInstance);
    // requireActivity throws IllegalStateException if the fragment is not attached.
    context = requireActivity();
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = super.onCreateView(inflater, container, savedInstanceState);

    ((TextView) rootView.findViewById(R.id.title_text)).setText(title);
    ((TextView) rootView.findViewById(R.id.permission_desc_txt)).setText(descText);
    ((ImageView) rootView.findViewById(R.id.permission_icon)).setImageResource(icon);
    ((TextView) rootView.findViewById(R.id.permission_continue_text)).setText(continueText);

    MaterialButton btnVerify = rootView.findViewById(R.id.btn_verify);
    btnVerify.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // onResume moves on once the permission is there after this press.
            DeviceHelper.putBooleanPref(context, KEY_CONTINUE_PRESSED, true);
            // When the permission is already there the press moves on at once. Otherwise the
            // request goes out, and onResume does the navigating later.
            if (hasPermission()) navigateByDestination(destinationId);
            else requestPermission();
          }
        });

    return rootView;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Only a resume after a Continue press, with the permission granted, moves on. Returning from
    // settings without granting leaves the screen as it is.
    if (DeviceHelper.getBooleanPref(context, KEY_CONTINUE_PRESSED, false) && hasPermission())
      navigateByDestination(destinationId);
  }
}
