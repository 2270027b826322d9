/*
 * Plugs the usage-access check and request into the shared settings-permission screen. The base
 * class shows the title, texts and icon passed here and calls these two methods.
 */
package com.belranex.intro;

import com.belranex.DialogHelper;
import com.belranex.LifeSaver;
import com.belranex.R;

/**
 * Asks for usage access, which tells the app which app is in the foreground while driving.
 */
public class PermissionAppUsageFragment extends PermissionSettingsFragment {

  public PermissionAppUsageFragment() {
    super("Usage Access", R.string.app_usage_permission_desc_text, android.R.drawable.ic_menu_recent_history,
        R.string.app_usage_permission_continue_text, R.id.permissionAppUsageFragment);
  }

  @Override
  protected boolean hasPermission() {
    return LifeSaver.hasUsageStatsPermission(context);
  }

  @Override
  protected void requestPermission() {
    // Opens a dialog rather than the settings screen itself; the grant is noticed on the next
    // resume.
    DialogHelper.showUsageAccessDialog(context);
  }
}
