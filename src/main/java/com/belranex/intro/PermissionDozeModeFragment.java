/*
 * Plugs the battery-optimisation check and request into the shared settings-permission screen. The
 * base class shows the title, texts and icon passed here and calls these two methods.
 */
package com.belranex.intro;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

import com.belranex.LifeSaver;
import com.belranex.R;

/**
 * Asks for the battery-optimisation exemption, so drives are still detected while the device dozes.
 */
public class PermissionDozeModeFragment extends PermissionSettingsFragment {

  public PermissionDozeModeFragment() {
    super("Battery Optimization", R.string.doze_permission_desc_text, android.R.drawable.ic_lock_idle_low_battery,
        R.string.doze_permission_continue_text, R.id.permissionDozeModeFragment);
  }

  @Override
  protected boolean hasPermission() {
    // Below API 23 (M) there is no battery optimisation to be exempted from. There the permission
    // counts as granted, and Continue moves on at once.
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
        || ((PowerManager) context.getSystemService(Context.POWER_SERVICE))
            .isIgnoringBatteryOptimizations(context.getPackageName());
  }

  @Override
  protected void requestPermission() {
    LifeSaver.requestBatteryOptimizationExemption(context);
  }
}
