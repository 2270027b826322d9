/*
 * Handles screen broadcasts on a background thread and, while a drive has started, changes the
 * repeating service interval. When the user unlocks the device it sets a double-check flag and
 * starts an 8 interval. When the screen turns off it switches to 12 unless that is already the
 * stored interval. Broadcasts outside a started drive change nothing.
 */
package com.belranex.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.util.CrashHandler;
import com.util.Logger;
import com.belranex.LifeSaver;

public class ScreenReceiver extends BroadcastReceiver {

    /**
     * The preference key set to true when the user unlocks the device during a drive.
     */
    public static String screenOnDoubleCheckNeeded = "screen_on_double_check_needed";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context));
        Logger.logDebug("LifeSaverReceiver", "ScreenReceiver.onReceive called with action: " + intent.getAction());
        try {
            // goAsync keeps the broadcast alive after onReceive returns, until finish is called.
            // handleScreenAction catches its own exceptions, so finish is still reached when an
            // Exception occurs.
            final BroadcastReceiver.PendingResult pendingResult = goAsync();
            Thread thread = new Thread()
            {
                @Override
                public void run() {
                    handleScreenAction(context, intent.getAction());
                    pendingResult.finish();
                }
            };
            thread.start();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void handleScreenAction(Context context, String action) {
        try {
            final LifeSaver app = (LifeSaver) context.getApplicationContext();
            final SharedPreferences prefs = context.getSharedPreferences(LifeSaver.prefs_name, Context.MODE_PRIVATE);
            boolean drivingEvent = prefs.getBoolean("drive_started",false);
            // Outside a started drive, screen events change nothing.
            if (!drivingEvent) {
                return;
            }
            if (action.equals(Intent.ACTION_USER_PRESENT)) {
                Logger.logDebug("LSScreen", "ScreenReceiver, set initial 8 sec check");
                // The flag is committed before the interval changes, so it is already stored when
                // the service runs.
                prefs.edit().putBoolean(screenOnDoubleCheckNeeded, true).commit();
                app.setRepeatingService(8, (0));
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                int currentLogTime = prefs.getInt("intervalvalue", 0);
                // Skips resetting the service when intervalvalue already holds 12.
                if (currentLogTime != 12) {
                    app.setRepeatingService(12, (0));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
