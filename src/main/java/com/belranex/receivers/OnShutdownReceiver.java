/*
 * Logs the broadcast and asks the application object to clear its drive data.
 */
package com.belranex.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.util.Logger;
import com.belranex.LifeSaver;

public class OnShutdownReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.logDebug("LifeSaverReceiver", "OnShutdownReceiver called");
        final LifeSaver app = (LifeSaver)context.getApplicationContext();
        app.clearDriveData();
    }
}
