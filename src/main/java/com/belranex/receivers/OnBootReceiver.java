/*
 * On boot, on API 25 (N_MR1) and lower, schedules the daily ResetGPSReceiver alarm. On newer
 * versions it only logs the broadcast.
 */
package com.belranex.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.util.Logger;

public class OnBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.logDebug("LifeSaverReceiver", "OnBootReceiver called");

        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            return;
        }

        new ResetGPSReceiver().scheduleAlarm(context);
    }
}
