/*
 * Serves two roles. scheduleAlarm sets a daily wake-up alarm at 7:00 that broadcasts back to this
 * receiver, and on API 25 and lower it also enables ScreenReceiver. When that alarm fires,
 * onReceive resets the repeating service with fixed values, unless the non_drive flag is set.
 */
package com.belranex.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import com.util.CrashHandler;
import com.util.Logger;
import com.belranex.LifeSaver;

import java.util.Calendar;

public class ResetGPSReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context));
        final LifeSaver app = (LifeSaver) context.getApplicationContext();
        final SharedPreferences prefs = context.getSharedPreferences(LifeSaver.prefs_name, Context.MODE_PRIVATE);
        // When non_drive is true, the alarm does nothing.
        boolean nonDrive = prefs.getBoolean("non_drive",false);
        if(!nonDrive){
            Logger.logDebug("LifeSaverReceiver", "ResetGPSReceiver: onReceive");
            app.setRepeatingService(10, (60));
        }
    }

    public void scheduleAlarm(Context context) {
        Logger.logDebug("LifeSaverReceiver", "ResetGPSReceiver: setAlarm called");
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, ResetGPSReceiver.class);
        // The intent and request code are the same on every call, so this PendingIntent matches
        // any earlier one. setRepeating then replaces the existing alarm instead of adding a
        // second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

        // Only hour and minute are overwritten; the date stays today, or tomorrow once 7:00 has
        // passed, and seconds come from the current time.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 7);
        calendar.set(Calendar.MINUTE, 0);
        // For example, a call at 9:30 finds that 7:00 today has passed and moves to 7:00 tomorrow,
        // while a call at 6:15 keeps 7:00 today. From API 19, repeating alarms are inexact, so the
        // alarm may fire later than 7:00.
        if (calendar.getTimeInMillis() < System.currentTimeMillis())
            calendar.add(Calendar.DAY_OF_MONTH, 1);

        // Fire at 7:00 AM every morning.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pendingIntent);

        // ScreenReceiver is enabled here only on the same API range that OnBootReceiver uses for
        // scheduling.
        if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            ComponentName receiver = new ComponentName(context, ScreenReceiver.class);
            PackageManager pm = context.getPackageManager();
            pm.setComponentEnabledSetting(receiver,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }
}
