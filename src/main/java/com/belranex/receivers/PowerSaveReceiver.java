/*
 * On API 21 and later, reports whether battery saver is on or off as a screen-type entry. A report
 * is sent for every broadcast, even when the mode has not changed.
 */
package com.belranex.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

import com.belranex.ApiClient;
import com.belranex.reporting.PermissionReporter;

public class PowerSaveReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        //the power saver mode is only available on API >= 21
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        PowerManager pm =
                (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Without a PowerManager, nothing is reported.
        if (pm != null) {
            String mode = pm.isPowerSaveMode() ? "low_power_mode_on" : "low_power_mode_off";
            PermissionReporter.reportPermissionEntry(context, new ApiClient(), PermissionReporter.TYPE_SCREEN, mode);
        }
    }
}
