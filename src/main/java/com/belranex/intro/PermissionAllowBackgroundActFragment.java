/*
 * Plugs the overlay check and request into the shared settings-permission screen. The base class
 * shows the title, texts and icon passed here and calls these two methods.
 */
package com.belranex.intro;

import com.belranex.LifeSaver;
import com.belranex.R;

/**
 * Asks for the overlay permission, which lets the lock screen open from the background.
 */
public class PermissionAllowBackgroundActFragment extends PermissionSettingsFragment {

  public PermissionAllowBackgroundActFragment() {
    super("Display Over Other Apps", R.string.background_act_permission_desc_text, android.R.drawable.ic_menu_view,
        R.string.background_act_permission_continue_text, R.id.permissionAllowBackgroundActFragment);
  }

  @Override
  protected boolean hasPermission() {
    // Checked again on each resume after Continue, so granting the permission in settings and
    // coming back moves on.
    return LifeSaver.canDrawOverlays(context);
  }

  @Override
  protected void requestPermission() {
    LifeSaver.requestOverlayPermission(context);
  }
}
