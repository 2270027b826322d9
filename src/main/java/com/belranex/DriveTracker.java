/*
 * Accumulates per-drive time and distance in shared preferences for highway and non-highway
 * segments, and starts and ends drives through LifeSaver. Each update method closes an open
 * segment: it adds the time since the stored start timestamp to the running total and the distance
 * from the stored start location to the given point to the running miles. It then removes both
 * start markers, so a repeated call adds nothing. startDriveSummary and endDrive read these totals
 * and the stop start time to report drive stops. All methods share one editor, so edits pending
 * from one method are written by the next apply or commit.
 */
package com.belranex;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.util.DeviceHelper;
import com.util.Logger;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

public class DriveTracker {
    Context context;
    LifeSaver lifeSaver;
    SharedPreferences prefs;
    /**
     * One editor for the object's whole lifetime; its edits stay pending until apply or commit is
     * called.
     */
    SharedPreferences.Editor prefsEditor;

    public DriveTracker(Context context, LifeSaver lifeSaver) {
        this.context = context;
        this.lifeSaver = lifeSaver;

        prefs = context.getSharedPreferences(LifeSaver.prefs_name, Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
    }

    /***
     * Updates metrics for non-highway driving
     * @param lat form location listener
     * @param lng form location listener
     */
    public void updateNonHighwayMetrics(double lat, double lng) {
        //get start time
        long restartTime = prefs.getLong(LifeSaver.non_hwy_start_date, 0);
        long stopTime = System.currentTimeMillis();
        // Zero means no segment is open, so no time is added. Example: start 10,000 ms, now 70,000
        // ms and prior total 5,000 give a new total of 65,000.
        if (restartTime != 0) {
            long prevDriveDuration = prefs.getLong(LifeSaver.non_hwy_drive_time_ms, 0);
            long newDriveDuration = prevDriveDuration + (stopTime - restartTime);
            prefsEditor.putLong(LifeSaver.non_hwy_drive_time_ms, newDriveDuration);
            // Removing the start marker keeps the same interval from being counted twice.
            prefsEditor.remove(LifeSaver.non_hwy_start_date);
        }

        // The start location is stored as "lat,lng"; a missing or empty value skips the distance
        // step entirely.
        if (!TextUtils.isEmpty(prefs.getString(LifeSaver.non_hwy_start_loc, ""))) {
            String[] latLng = prefs.getString(LifeSaver.non_hwy_start_loc, "").split(",");
            double distanceTraveled = 0;
            // A parse failure in either part leaves the distance at 0, but the start location is
            // still removed below.
            if (!"".equalsIgnoreCase(latLng[0])) {
                try {
                    distanceTraveled = distanceInMiles(
                            Double.parseDouble(latLng[0]),
                            Double.parseDouble(latLng[1]),
                            lat,
                            lng
                    );
                } catch (NumberFormatException e) {
                    // Distance traveled stays 0
                }
            }

            String distanceStr = prefs.getString(LifeSaver.non_hwy_miles, "0");

            // The total is stored as a two-decimal string in US locale, so the decimal separator
            // is always a dot; for example "3.40" plus 1.25 is stored as "4.65".
            String newDistanceStr = String.format(Locale.US, "%.2f", Double.parseDouble(distanceStr) + distanceTraveled);
            prefsEditor.putString(LifeSaver.non_hwy_miles, newDistanceStr);
            prefsEditor.remove(LifeSaver.non_hwy_start_loc);
        }
        // apply writes in the background and also flushes any edits left pending on the shared
        // editor by other methods.
        prefsEditor.apply();
    }

    /**
     * Returns miles rounded to two places. If distanceBetween throws, results[0] stays 0 and 0.0
     * is returned.
     */
    private double distanceInMiles(double startLat, double startLng, double endLat, double endLng) {
        // distanceBetween writes the distance in meters into results[0].
        float[] results = new float[1];
        try {
            Location.distanceBetween(startLat, startLng, endLat, endLng, results);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Rounds meters to two places, converts them to km and then to miles, and rounds again to
        // two places. Example: 1609.344 m becomes 1609.34, then 1.60934 km, then about 0.99999
        // miles, returned as 1.00.
        BigDecimal roundedMeters = new BigDecimal(results[0]);
        roundedMeters = roundedMeters.setScale(2, RoundingMode.HALF_UP);

        // Convert distance to km with round off
        double kmDistance = roundedMeters.doubleValue() / 1000;
        // Convert km distance to miles
        double miles = kmDistance / 1.609344;
        BigDecimal roundedMiles = new BigDecimal(miles);
        roundedMiles = roundedMiles.setScale(2, RoundingMode.HALF_UP);
        return roundedMiles.doubleValue();
    }

    /***
     * Updates metrics for highway driving
     * @param lat
     * @param lng
     */
    public void updateHighwayMetrics(double lat, double lng) {
        // Same flow as the non-highway update, but on the highway keys.
        long restartTime = prefs.getLong(LifeSaver.hwy_start_date, 0);
        long stopTime = System.currentTimeMillis();
        if (restartTime != 0) {
            long prevDriveDuration = prefs.getLong(LifeSaver.hwy_drive_time_ms, 0);
            long newDriveDuration = prevDriveDuration + (stopTime - restartTime);
            prefsEditor.putLong(LifeSaver.hwy_drive_time_ms, newDriveDuration);
            prefsEditor.remove(LifeSaver.hwy_start_date);
        }

        if (!TextUtils.isEmpty(prefs.getString(LifeSaver.hwy_start_loc, ""))) {
            String[] latLng = prefs.getString(LifeSaver.hwy_start_loc, "").split(",");
            double distanceTraveled = 0;
            if (!"".equalsIgnoreCase(latLng[0])) {
                try {
                    distanceTraveled = distanceInMiles(
                            Double.parseDouble(latLng[0]),
                            Double.parseDouble(latLng[1]),
                            lat,
                            lng
                    );
                } catch (NumberFormatException e) {
                    // Distance traveled stays 0
                }
            }

            String distanceStr = prefs.getString(LifeSaver.hwy_miles, "0");

            String newDistanceStr = String.format(Locale.US, "%.2f", Double.parseDouble(distanceStr) + distanceTraveled);
            prefsEditor.putString(LifeSaver.hwy_miles, newDistanceStr);
            prefsEditor.remove(LifeSaver.hwy_start_loc);
        }
        prefsEditor.apply();
    }

    /***
     * Starts the drive on the first call and sends a drive stop for a pending event
     * @param driveId the drive id, "0" before one is set
     * @param stopId the pending drive stop id, "0" when none
     */
    public void startDriveSummary(String driveId, String stopId) {
        // Runs when the drive id is "0" or when no drive has been started since the once-flag was
        // cleared.
        if ("0".equals(driveId) || !DeviceHelper.getBooleanPref(context, "driverSummaryCalledOnce_type1", false)) {
            // The drive status is reset to "0" whenever this branch runs, even when the once-flag
            // causes startDrive to be skipped.
            prefsEditor.putString(LifeSaver.driveStatusPref, "0");

            Logger.logDebug("Initial drive api called :", driveId);

            // If the drive id is "0" but the flag is already set, only the status reset and the
            // log happen.
            if (!DeviceHelper.getBooleanPref(context, "driverSummaryCalledOnce_type1", false)) {
                lifeSaver.startDrive(context);
                // The call state is sampled only when phone call violations are tracked; a
                // non-idle state records that a call was already in progress when the drive
                // started.
                if (DeviceHelper.hasPhoneCallViolations(prefs)) {
                    try {
                        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                        if (tm != null) {
                            int callState = tm.getCallState();
                            prefsEditor.putInt("prev_phone_state", callState);
                            prefsEditor.putBoolean("user_started_call_before_drive", (callState != TelephonyManager.CALL_STATE_IDLE));
                            // Because the editor is shared, this apply also writes the drive
                            // status reset above.
                            prefsEditor.apply();
                            Logger.logDebug("LifeSaverReceiver", "IncomingCallReceiver Register state: " + callState);
                        }
                    } catch (Exception ex) {
                        Logger.recordException(ex);
                    }
                }
                // The flag is set after startDrive, so later calls skip startDrive until the flag
                // is set back to false.
                DeviceHelper.putBooleanPref(context, "driverSummaryCalledOnce_type1", true);
            }
        }

        // Stop id "0" means there is no pending stop to report.
        if (!"0".equals(stopId)) {
            //drive stop
            int secondsDriving = getElapsedSeconds();
            // The seconds count from the stored stop start time, or is 0 when none is stored.
            lifeSaver.sendDriveStop(stopId, 2, secondsDriving);
        }
        // The stop start time is cleared whether or not a stop was sent; commit writes
        // synchronously, including any edits still pending on the shared editor.
        prefsEditor.remove(DriveData.driveStopStartTimeMs);
        prefsEditor.commit();
    }

    /***
     * Ends the drive, sends a pending drive stop and any pending unlock or drive event
     * @param driveId
     * @param stopId
     */
    void endDrive(String driveId, String stopId) {
        // Total miles are the sum of both stored string totals; this method does not reset them.
        double totalMiles = getTotalMiles();
        lifeSaver.endDrive(context, driveId, totalMiles);

        if (!"0".equals(stopId)) {
            int secondsDriving = getElapsedSeconds();
            lifeSaver.sendDriveStop(stopId, 2, secondsDriving);
        }
        // A nonzero stored id means an unlock or drive event is still waiting to be sent.
        if (prefs.getLong("drive_unlock_id", 0) != 0) {
            lifeSaver.sendPendingUnlock();
        }
        if (prefs.getLong("drive_event_id", 0) != 0) {
            lifeSaver.sendPendingDriveEvent();
        }
        LifeSaver.restoreNotifications(context);
    }

    /**
     * Returns the total miles driven, non-highway plus highway.
     */
    private double getTotalMiles() {
        // A missing key counts as "0"; for example "4.65" and "1.20" give about 5.85.
        return Double.parseDouble(prefs.getString(LifeSaver.non_hwy_miles, "0")) + Double.parseDouble(prefs.getString(LifeSaver.hwy_miles, "0"));
    }

    public int getElapsedSeconds() {
        long startTime = prefs.getLong(DriveData.driveStopStartTimeMs, 0);
        // Zero means no stop start time is stored, which gives 0 seconds.
        if (startTime == 0) return 0;
        long currentTime = System.currentTimeMillis();
        // Example: start 100,000 ms and now 165,500 ms give 65 seconds, since the integer division
        // drops the fraction.
        return (int) (currentTime - startTime) / 1000;
    }
}
