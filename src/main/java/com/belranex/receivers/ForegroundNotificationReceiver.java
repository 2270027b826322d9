/*
 * Turns a tap broadcast into an activity start: onReceive builds the system's per-app notification
 * settings intent for this package and launches it from the receiver's context.
 */
package com.belranex.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

/**
 * Tap on the drive service's persistent notification: opens this app's notification settings,
 * where the user can turn the notification off.
 */
public class ForegroundNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent settingsIntent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        // EXTRA_APP_PACKAGE selects which app's page opens, and here it is always the package that
        // owns this receiver.
        settingsIntent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        // A receiver has no activity of its own, so the settings screen starts in a new task.
        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(settingsIntent);
    }
}
