/*
 * Tracks whether location services are on, logging each on/off change and keeping a status
 * notification current. On each broadcast it reads the current state and stores the location mode
 * label. It compares the state with the stored previous_gps_state_enabled flag, and when they
 * differ it records a timestamp and reports a location_services_on or location_services_off entry.
 * After that it updates the location notification and, if a user is stored and the network is up,
 * registers the user again. When no LocationManager is available, it records the state as off,
 * reports an error and returns before the notification step.
 */
package com.belranex.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;

import com.util.DeviceHelper;
import com.util.Logger;
import com.belranex.ApiClient;
import com.belranex.LifeSaver;
import com.belranex.R;
import com.belranex.reporting.PermissionReporter;
import com.belranex.model.ApiCallback;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class GpsStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.logDebug("LifeSaverReceiver", "CheckGPSReceiver.onReceive called with action: " + intent.getAction());
        final LifeSaver app = (LifeSaver)context.getApplicationContext();
        final SharedPreferences prefs = context.getSharedPreferences(LifeSaver.prefs_name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        LocationManager locationManager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // With no location service, the state is stored as off with a timestamp and reported as an
        // error. The notification and registration steps are skipped.
        if (locationManager == null) {
            editor.putBoolean("previous_gps_state_enabled", false);
            editor.putString("gps_not_avail_on", currentTimestamp());
            editor.apply();
            PermissionReporter.reportPermissionEntry(context, new ApiClient(),
                    PermissionReporter.TYPE_CONTACT, "location_services_error");
            return;
        }

        // The value returned here is used as the GPS-enabled flag for all the checks below.
        boolean gpsEnabled = DeviceHelper.updateLocationPermissionStatus(context);

        String locationMode = DeviceHelper.getLocationModeLabel(context);
        editor.putString(
                "current_location_mode",
                "Condition: [" + locationMode + "]").commit();

        // The default is false, so on a first run with no stored flag an enabled state counts as a
        // change and is reported.
        if (gpsEnabled && !prefs.getBoolean("previous_gps_state_enabled", false)) {
            editor.putBoolean("previous_gps_state_enabled", true);
            editor.putString("gps_avail_on", currentTimestamp());
            editor.commit();
            Logger.logDebug("LifeSaverReceiver", "CheckGPSReceiver.onReceive: gps_avail_on");
            PermissionReporter.reportPermissionEntry(context, new ApiClient(),
                    PermissionReporter.TYPE_CONTACT, "location_services_on");

        }
        // The default here is true, so a first run with GPS off is also reported. Together the two
        // checks report each change once, and repeated broadcasts in the same state report
        // nothing.
        if (!gpsEnabled && prefs.getBoolean("previous_gps_state_enabled", true)) {
            editor.putBoolean("previous_gps_state_enabled", false);
            editor.putString("gps_not_avail_on", currentTimestamp());
            editor.commit();
            Logger.logDebug("LifeSaverReceiver", "CheckGPSReceiver.onReceive: gps_not_avail_on");
            PermissionReporter.reportPermissionEntry(context, new ApiClient(),
                    PermissionReporter.TYPE_CONTACT, "location_services_off");
        }

        // Both branches show the same text; only the boolean differs, and it equals gpsEnabled.
        if(!gpsEnabled){
            app.showLocationNotification(context.getString(R.string.searching_gps),false);
        } else {
            app.showLocationNotification(context.getString(R.string.searching_gps),true);
        }
        // A stored user id of 0 means no user, so registration is skipped.
        if (prefs.getInt(LifeSaver.user_id, 0) != 0 && LifeSaver.isNetworkAvailable(context)) {
            app.registerUser(context, new ApiCallback(), "", "", "", "origin_receiver");
        }
    }

    /**
     * Formats the current local time as a two-digit month, day and year, followed by the time on a
     * 24-hour clock.
     */
    public String currentTimestamp(){
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
        return sdf.format(cal.getTime());
    }
}
