/*
 * On connectivity broadcasts, works out whether the active network is connected and whether mobile
 * data is usable. It reports the mobile data status only when it differs from the stored value. It
 * stores a timestamp each time the connected state changes. All preference writes go out in one
 * apply at the end. Any exception is printed and swallowed, and if one occurs the pending writes
 * are lost.
 */
package com.belranex.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.util.DeviceHelper;
import com.util.Logger;
import com.belranex.ApiClient;
import com.belranex.LifeSaver;
import com.belranex.reporting.PermissionReporter;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class WifiConnectionReceiver extends BroadcastReceiver {
    private final String TAG = "LifeSaverReceiver";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        try {
            Logger.logDebug(TAG, "WifiConnection.onReceive called with action: " + intent.getAction());
            SharedPreferences prefs = context.getSharedPreferences(LifeSaver.prefs_name, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();

            ConnectivityManager connectivity =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            // Counts as connected only when an active network exists, is available and is
            // connected. getActiveNetworkInfo is queried up to three times.
            boolean isConnected = false;
            if (connectivity != null
                && connectivity.getActiveNetworkInfo() != null
                && connectivity.getActiveNetworkInfo().isAvailable()
                && connectivity.getActiveNetworkInfo().isConnected()) {
                isConnected = true;
            }

            Logger.logDebug(TAG, "Wifi.onReceive, status of network: " + isConnected);

            String currentMobileDataStatus = "data_off";
            if (DeviceHelper.hasUsableMobileData(context)) {
                currentMobileDataStatus = "data_on";
            }
            Logger.logDebug(TAG, "Mobile data? " + currentMobileDataStatus);

            // The default "" differs from both "data_on" and "data_off", so the first broadcast
            // always reports.
            String previousMobileDataStatus = prefs.getString("current_mobile_data_status", "");

            if (!previousMobileDataStatus.equals(currentMobileDataStatus)) {
                PermissionReporter.reportPermissionEntry(context, new ApiClient(),
                        PermissionReporter.TYPE_GENERAL, currentMobileDataStatus);
            }

            // The current status is stored every time, even when it is unchanged.
            editor.putString("current_mobile_data_status", currentMobileDataStatus);

            // The defaults differ, as in GpsStateReceiver. For example, on a first run a connected
            // network stores network_avail_on, and a disconnected one stores network_not_avail_on.
            if (isConnected && !prefs.getBoolean("previous_network_state_connected", false)) {
                editor.putBoolean("previous_network_state_connected", true);
                editor.putString("network_avail_on", currentTimestamp());
            } else if (!isConnected && prefs.getBoolean("previous_network_state_connected", true)) {
                editor.putBoolean("previous_network_state_connected", false);
                editor.putString("network_not_avail_on", currentTimestamp());
            }
            // apply writes in the background, so these values may not be on disk when onReceive
            // returns.
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same month/day/year, 24-hour format as GpsStateReceiver.
     */
    private String currentTimestamp(){
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
        return sdf.format(cal.getTime());
    }

}
