package com.belranex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;

import com.util.CrashHandler;
import com.util.DeviceHelper;
import com.util.Logger;
import com.belranex.reporting.PermissionReporter;
import com.belranex.speed.SpeedAlertManager;
import com.belranex.lockscreen.ShowWhenLockedActivity;
import com.belranex.receivers.PhoneStateMonitor;
import com.belranex.receivers.ScreenReceiver;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * Decides from each location fix whether the user is driving, and starts or ends drives. State
 * that must survive between fixes is kept in the LifeSaver.prefs_name preferences. The static flags
 * are shared by every instance.
 */
public class DriveData extends LocationTrackingService {

    Date driveStartTime;
    Date driveEndTime;

    boolean driveEnabled;
    boolean screenLocked;
    boolean displayOn;

    private int speedSampleIndex;  // index into the hard-coded debug speeds
    double latitude; // latest lat
    double longitude; // latest long
    String speedMph;
    private String speedSource; // source of speed

    private long repeatServiceStartMs;
    private Context context;
    /**
     * These two keys hold latitude and longitude as raw double bits in a long entry. A missing
     * entry reads back as 0 bits, which is 0.0, and 0.0 is treated as "no previous fix".
     */
    public static String prevLatitude = "prev_latitude";
    public static String prevLongitude = "prev_longitude";
    public static String prevGpsLocationMs = "prev_gps_location_ms";
    public static String currentGpsLocationMs = "current_gps_location_ms";

    boolean timingGpsActive;
    LifeSaver lifeSaver2;
    SharedPreferences prefs2;
    SharedPreferences.Editor prefsEditor;
    int locationDisplacementMeters;
    private boolean nonDriveAllowed = false;


    private static String repeatServiceStartedKey = "time_of_repeat_service_started";
    private static String geoLatitude = "geo_latitude";
    private static String geoLongitude = "geo_longitude";

    private int lockSpeedThreshold = 12;
    private int idleSeconds;
    private static String rawSpeedSource = "raw";
    private static String alternativeSpeedSource = "alternative";
    private double geoFenceDistanceMeters = 150;

    public static String doubleGpsCheckPerformed = "double_gps_check_performed";
    public static String pendingDoubleCheckMaxSpeed = "pending_double_check_max_speed";
    public static String previousMaxSpeedViolationTimeMs = "previous_max_speed_violation_time_ms";
    public static String driveStopStartTimeMs = "drive_stop_start_time_ms";
    double previousSpeed = 0;//speed from the previous checkDriving call
    public static String distanceOnStartDrive = "distance_on_start_drive";
    public static boolean driveEnded = false;
    public static boolean checkInProgress = false;
    public static String currentApp = "current_app";
    public static String driveSessionKey = "driveSessionKey";
    public static String lockScreenActivityName = "com.belranex.lockscreen.ShowWhenLockedActivity";
    public static int dutyStatusNone = 0,
            dutyStatusDriving = 1,
            dutyStatusWaiting = 2,
            dutyStatusOffDuty = 3;
    public static String offlineDriveId = "offline_drive_id";
    static String driveId;
    static String stopId;
    int speedCount = 0;
    ArrayList<String> speedHistory = new ArrayList<>();
    private boolean rawSpeedUsed = false;
    int lastRoundedSpeed = 0;
    SpeedAlertManager speedViolationTracker;
    DriveTracker tripRecorder;
    boolean driving = false; // The user is assumed to not be driving by default

    public DriveData() {

    }

    /**
     * The context is cast to LifeSaver, so it must be a LifeSaver instance or construction throws
     * ClassCastException. The crash handler is installed for every thread in the process, not just
     * this object.
     */
    public DriveData(Context context) {
        this.context = context;
        Logger.logDebug("KT", "Drive data checking");
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this.context));
        prefs2 = this.context.getSharedPreferences(LifeSaver.prefs_name, Context.MODE_PRIVATE);
        prefsEditor = prefs2.edit();
        timingGpsActive = true;//setting startup value
        lifeSaver2 = (LifeSaver) this.context;
        maxIntervalSeconds = prefs2.getInt("intervalvalue", 0);
        locationDisplacementMeters = prefs2.getInt("location_displacement", 0);
        nonDriveAllowed = DeviceHelper.hasPhoneCallViolations(prefs2) || DeviceHelper.hasBlockedCallsPolicy(prefs2);
        // In displacement (geofence) mode the previous fix is reset to zero. The first alternative
        // speed after a reset is therefore 0.
        if (locationDisplacementMeters > 0) {
            prefsEditor.putLong(prevGpsLocationMs, 0);
            prefsEditor.putLong(prevLatitude, 0);
            prefsEditor.putLong(prevLongitude, 0);
            prefsEditor.commit();
        } else {
            // With no displacement set and no stored interval, the interval defaults to 7 seconds.
            if (maxIntervalSeconds == 0) {
                maxIntervalSeconds = 7;
            }
        }
        lockSpeedThreshold = prefs2.getInt("user_policy_lock_speed", 12);
        // The lock speed threshold is never below 10 mph. For example, a stored 8 becomes 10, and
        // the default is 12.
        lockSpeedThreshold = lockSpeedThreshold < 10 ? 10 : lockSpeedThreshold;
        speedSampleIndex = 0;
        tripRecorder = new DriveTracker(this.context, lifeSaver2);
        speedViolationTracker = new SpeedAlertManager(this.context);
        Logger.logDebug("KT", "Interval :" + maxIntervalSeconds + "Location displacement :" + locationDisplacementMeters);
    }

    /**
     * Formatting and then parsing with "HH:mm:ss" keeps only the time of day on the epoch date.
     * Differences between two results give elapsed seconds within one day.
     */
    public static Date getCurrentTimeOfDay() throws ParseException {
        SimpleDateFormat sdfdate = new SimpleDateFormat("HH:mm:ss");
        return sdfdate.parse(sdfdate.format(new Date()));
    }

    public void onLocationChanged(Location location) {
        // The running service is itself a DriveData (no context): its fixes go through
        // LocationTrackingService, which hands them on to the driveData helper.
        if (context == null) { super.onLocationChanged(location); return; }

        Logger.logDebug("KT", "LOCATION_DISPLACEMENT_METERS : " + locationDisplacementMeters + "; TIMING_LOCATION_SECS: " + maxIntervalSeconds);
        // In displacement mode no speed is computed. Each fix only toggles between timing GPS and
        // geofence GPS.
        if (locationDisplacementMeters > 0) {
            if (!timingGpsActive) {//switch to timing before checking for drive
                prefsEditor.putLong(repeatServiceStartedKey, System.currentTimeMillis()).commit();
                Logger.logDebug("Initial Drive Detection", "Moved to timing GPS. Lattitude is: " + location.getLatitude() + "; Longitude is: " + location.getLongitude());
                timingGpsActive = true;
                // Timing GPS polls every 8 seconds with the screen on and every 12 seconds with it
                // off.
                if (lifeSaver2.isScreenOn(this.context)) {
                    Logger.logDebug("Initial Drive Detection", "Setting RepeatService inside LifeSaver:DisplayOn");
                    lifeSaver2.setRepeatingService(8, 0);
                } else {
                    Logger.logDebug("Initial Drive Detection", "Setting RepeatService inside LifeSaver:DisplayOff");
                    lifeSaver2.setRepeatingService(12, 0);
                }
            } else {  //switch to geofence mode and remember where it was set
                timingGpsActive = false;
                Logger.logDebug("Initial Drive Detection", "Moved to GEOFENCE GPS. Lattitude is: " + location.getLatitude() + "; Longitude is: " + location.getLongitude());
                // This geofence point is read back in checkDriving to reject false drives that
                // start within 150 m of it.
                prefsEditor.putLong(geoLatitude, Double.doubleToRawLongBits(location.getLatitude()));
                prefsEditor.putLong(geoLongitude, Double.doubleToRawLongBits(location.getLongitude()));
                prefsEditor.commit();
            }
            return;
        }
        // Until the first drive is found, timing GPS is limited to 200 s. (12 + 188) * 1000 =
        // 200000 ms. A missing start key defaults to now, so it never expires on the first read.
        if (!prefs2.getBoolean("initial_lock_called", false)) {//only for when no drive has been detected yet
            repeatServiceStartMs = prefs2.getLong(repeatServiceStartedKey, System.currentTimeMillis());
            Logger.logDebug("Initial Drive Detection", "Still searching for first drive. CurrentTime: " + System.currentTimeMillis() + ";timeOfRepeatServiceStarted: " + repeatServiceStartMs);
            if (System.currentTimeMillis() - repeatServiceStartMs > (12 + 188) * 1000) {// did not see a drive in 200 secs switch back to geofencing
                prefsEditor.putLong(repeatServiceStartedKey, System.currentTimeMillis()).commit();
                Logger.logDebug("Initial Drive Detection", "200 secs passed and no drive, moving back to Geofence GPS from Timing GPS");
                lifeSaver2.setRepeatingService(10, 60);
                return;
            }
        }
        // The previous fix must be read before the current one overwrites it a few lines below.
        // Otherwise the alternative speed would compare a fix with itself.
        double prevLat = Double.longBitsToDouble(prefs2.getLong(prevLatitude, 0));
        double prevLong = Double.longBitsToDouble(prefs2.getLong(prevLongitude, 0));
        long prevLocationTimeMs = prefs2.getLong(prevGpsLocationMs, 0);
        long locationTimeMs = prefs2.getLong(currentGpsLocationMs, 0);
        displayOn = lifeSaver2.isScreenOn(this.context);
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        prefsEditor.putString(LifeSaver.lat_lon, latitude + "," + longitude);
        prefsEditor.putLong(prevLatitude, Double.doubleToRawLongBits(latitude));
        prefsEditor.putLong(prevLongitude, Double.doubleToRawLongBits(longitude));

        float altSpeed;
        float speed = location.getSpeed();
        altSpeed = calculateAlternativeSpeed(latitude, longitude, locationTimeMs, prevLat, prevLong, prevLocationTimeMs);
        // Debug speeds are replayed in order. Once the index reaches the last entry (index 16), it
        // stays there, so every later fix gets 2.0.
        if (LifeSaver.debugMode) {//Use hard-coded speeds in debug mode
            ArrayList<Float> debugSpeeds = new ArrayList<>(Arrays.asList(
                    10.0f,
                    10.0f,
                    10.0f,
                    10.0f,
                    10.0f,
                    2.0f,
                    2.0f,
                    10.0f,
                    10.0f,
                    10.0f,
                    10.0f,
                    10.0f,
                    10.0f,
                    10.0f,
                    10.0f,
                    2.0f,
                    2.0f
            ));

            speed = debugSpeeds.get(speedSampleIndex);
            speedSampleIndex++;
            if (speedSampleIndex > debugSpeeds.size() - 1) {
                speedSampleIndex = debugSpeeds.size() - 1;
            }
        }
        double speedInDouble = speed;
        // m/s to mph
        if (speedInDouble == 0) {
            speedMph = String.format(Locale.US, "%.3f", altSpeed * 2.23694);
            speedSource = alternativeSpeedSource;
            Logger.logDebug("KT", "Using Alternative Speed Reading");
        } else {
            speedMph = String.format(Locale.US, "%.3f", speedInDouble * 2.23694);
            speedSource = rawSpeedSource;
            Logger.logDebug("KT", "Using Raw Speed Reading");
        }
        driveEnabled = prefs2.getBoolean(LifeSaver.driving_lock, false);
        Logger.logDebug("KT", "Raw Speed Reading: " + (speedInDouble * 2.23694));
        Logger.logDebug("KT", "Alternative Speed Reading: " + (altSpeed * 2.23694));
        driveId = prefs2.getString(LifeSaver.drive_id, "0");
        stopId = prefs2.getString(LifeSaver.stopIdPref, "0");
        screenLocked = prefs2.getBoolean(LifeSaver.screenLockedKey, false);
        prefsEditor.putString("current_speed", speedMph);
        prefsEditor.commit();
        checkDriving(speedMph, speedSource);
    }

    /**
     * Speed in meters per second from the distance and time between two GPS fixes.
     * Returns 0 when a value is missing or the speed is above 40 m/s.
     */
    private float calculateAlternativeSpeed(double newLat, double newLong, long newTimeMs, double prevLat, double prevLong, long prevTimeMs) {
        float altSpeed = 0;
        long time = newTimeMs;
        double distanceInMeters;
        double latitude = newLat;
        double longitude = newLong;
        Logger.logDebug("KT", "altSpeed vars: " + "lat:" + latitude + " ;" + "long:" + longitude + " ;" + "prevlat:" + prevLat + " ;" + "prevlong:" + prevLong + " ;" + "prevTime:" + prevTimeMs + " ;" + "time:" + time);
        // Any zero coordinate or timestamp means the value is missing, and the speed is 0.
        if (latitude == 0 || longitude == 0 || prevLat == 0 || prevLong == 0 || prevTimeMs == 0 || time == 0)//0 serves as null
            return altSpeed;

        distanceInMeters = distanceMeters(latitude, longitude, prevLat, prevLong);
        Logger.logDebug("KT", "distanceInMeters: " + distanceInMeters);
        // Example: 100 m between fixes 5000 ms apart gives 100 / 5.0 = 20 m/s.
        altSpeed = (float) (distanceInMeters / ((double) (time - prevTimeMs) / 1000));//distance in meters, time in ms -> meters/sec
        // 40 m/s is about 89.5 mph. Faster estimates are discarded as 0.
        if (altSpeed > 40/*90mph*/) {
            Logger.logDebug("KT", "Speed > 90 mph in altSpeedCheck: " + altSpeed);
            altSpeed = 0;
        }
        return altSpeed;
    }

    /**
     * Haversine distance in meters between two points, rounded to two decimals.
     * Returns 0 when any coordinate is 0.
     */
    private double distanceMeters(double newLat, double newLong, double prevLat, double prevLong) {
        double distance = 0; // meters
        if (newLat == 0 || newLong == 0 || prevLat == 0 || prevLong == 0)
            return distance;
        // Earth radius in meters
        final int R = 6371000;
        // This is the haversine formula with R = 6371000 m. A 0.001 degree change in latitude
        // alone gives about 111.19 m.
        double latDiff = Math.toRadians(prevLat - newLat);
        double longDiff = Math.toRadians(prevLong - newLong);
        double a = Math.sin(latDiff / 2) * Math.sin(latDiff / 2) +
                Math.cos(Math.toRadians(newLat)) * Math.cos(Math.toRadians(prevLat)) *
                        Math.sin(longDiff / 2) * Math.sin(longDiff / 2);
        double c = 2 * Math.asin(Math.sqrt(a));
        distance = c * R;//m
        // US symbols give a "." decimal separator so Double.valueOf can parse the rounded text. If
        // parsing fails, the distance falls back to 0.
        DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        try {
            distance = Double.valueOf(df.format(distance));
        } catch (NumberFormatException nfe) {
            distance = 0d;
        }
        return distance;
    }

    private void checkDriving(String speedMph, String speedSource) {
        idleSeconds = tripRecorder.getElapsedSeconds();

        boolean meetsSpeedThresholdForInitialDrive = false;
        // A drive ended on the previous check makes this check only reset state (see the else
        // branch at the end).
        if (!driveEnded) {
            if (Double.parseDouble(speedMph) >= lockSpeedThreshold)
                meetsSpeedThresholdForInitialDrive = true;
            //not driving yet: start a drive after 3 speeds above the threshold
            if ((!prefs2.getBoolean("non_drive", false) &&
                    meetsSpeedThresholdForInitialDrive)) {
                speedCount++;

                // The start time is taken from the first qualifying speed. The three-sample window
                // is measured from here, and the speeds and raw flag of an earlier attempt go.
                if (speedCount == 1) {
                    speedHistory.clear();
                    rawSpeedUsed = false;
                    try {
                        driveStartTime = getCurrentTimeOfDay();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                // Only the first three qualifying speeds are kept for the "speed_values" entry.
                if (speedHistory.size() < 3)
                    speedHistory.add(speedMph);
                if (speedSource.equals(rawSpeedSource))
                    rawSpeedUsed = true;

                // A drive needs three qualifying speeds, and at least one of them must come from
                // the raw GPS speed rather than the estimate.
                if (speedCount >= 3 && rawSpeedUsed) {

                    Logger.logDebug("Initial Drive Detection", "Starting drive after " + 3 + " speeds");
                    try {
                        driveEndTime = getCurrentTimeOfDay();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    long elapsedSeconds = (driveEndTime.getTime() - driveStartTime.getTime()) / 1000;
                    // Both are times of day, so a window across midnight adds the day back.
                    if (elapsedSeconds < 0) elapsedSeconds += 24 * 60 * 60;
                    if (!prefs2.getBoolean("initial_lock_called", false)) {
                        // Only windows strictly between 12 and 200 s are judged. At 12 s or less,
                        // or exactly 200 s, nothing happens and speedCount stays at 3 or more, so
                        // the next qualifying speed re-tests.
                        if (elapsedSeconds > 12 && elapsedSeconds < 200) {
                            double geo_lattitude = Double.longBitsToDouble(prefs2.getLong(geoLatitude, 0));
                            double geo_longitude = Double.longBitsToDouble(prefs2.getLong(geoLongitude, 0));
                            double distance = distanceMeters(latitude, longitude, geo_lattitude, geo_longitude);
                            // A missing geofence point makes distanceMeters return 0. Outside
                            // debug mode, that case is also rejected as a false drive.
                            if (distance < geoFenceDistanceMeters && !LifeSaver.debugMode) {//too close to the geofence point: false drive
                                speedCount = 0;
                                Logger.logDebug("Initial Drive Detection", "Going back to Geofence GPS. Distance from geo to 3rd speed check: " + distance);
                                Bundle bundle = new Bundle();
                                bundle.putDouble("Meters", distance);
                                PermissionReporter.getAnalytics(context).logEvent("Attempted_False_Drive", bundle);

                                lifeSaver2.setRepeatingService(10, 60);
                                return;
                            } else {//drive is being started from here
                                Logger.logDebug("Initial Drive Detection", "Going to start drive. Distance from geo to 3rd speed check: " + distance);
                                prefsEditor.putString(distanceOnStartDrive, String.valueOf(distance));
                                // After this flag is set, later drives skip both the 200 s search
                                // limit and the geofence distance test.
                                prefsEditor.putBoolean("initial_lock_called", true);
                                driving = true;
                                if (speedHistory.size() >= 3) {
                                    String speedValues = "";
                                    if (speedHistory.size() == 2) {
                                        speedValues = speedHistory.get(0) + " ," + speedHistory.get(1);
                                        Logger.logDebug("Drive started w/ 2 iterations", ("First speed:" + speedHistory.get(0) + ", Second speed:" + speedHistory.get(1)));
                                    } else if (speedHistory.size() == 3) {
                                        speedValues = speedHistory.get(0) + " ," + speedHistory.get(1) + " ," + speedHistory.get(2);
                                        Logger.logDebug("Drive started w/ 3 iterations", ("First speed:" + speedHistory.get(0) + ", Second speed:" + speedHistory.get(1) + ", Third speed" + speedHistory.get(2)));
                                    }
                                    prefsEditor.putString("speed_values", speedValues);
                                }
                                prefsEditor.commit();
                            }
                        } else if (elapsedSeconds > 200) {//3 speeds took too long: start again
                            speedCount = 0;
                            Logger.logDebug("Initial Drive Detection", "Going back to Geofence GPS. Above 200 Seconds: " + elapsedSeconds);
                            lifeSaver2.setRepeatingService(10, 60);
                            return;
                        }

                    } else {//drive already started
                        // After the first drive, three qualifying speeds with one raw reading are
                        // enough to count as driving.
                        driving = true;
                        if (speedHistory.size() >= 3) {
                            String speedValues = "";
                            if (speedHistory.size() == 2) {
                                speedValues = speedHistory.get(0) + " ," + speedHistory.get(1);
                            } else if (speedHistory.size() == 3) {
                                speedValues = speedHistory.get(0) + " ," + speedHistory.get(1) + " ," + speedHistory.get(2);
                            }
                            prefsEditor.putString("speed_values", speedValues);
                            Logger.logDebug("Already Driving, but in DriveData.checkDriving", "speed: " + speedMph);
                            prefsEditor.commit();
                        }

                    }
                }
                else driving = false;
            } else if ((meetsSpeedThresholdForInitialDrive)) {//already driving and above the threshold
                // The flag is consumed before returning, so only one extra poll happens. Returning
                // here skips the shared steps below, so previousSpeed keeps its old value.
                if (prefs2.getBoolean(ScreenReceiver.screenOnDoubleCheckNeeded, false)) {//screen-on double check pending: wait briefly and poll again
                    Logger.logDebug("LSScreen", "Screen On Double Check needed is true. Speed is: " + speedMph);
                    prefsEditor.remove(ScreenReceiver.screenOnDoubleCheckNeeded).commit();
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        Logger.recordException(e);
                    }
                    lifeSaver2.setRepeatingService(8, 0);
                    return;
                }
                // The count is reset so a later start from rest again needs three new qualifying
                // speeds.
                speedCount = 0;
                driving = true;

                boolean drive_started = prefs2.getBoolean("drive_started", false);
                //checking for speed alerts
                if (speedViolationTracker != null && drive_started) {
                    checkMaxSpeedViolation();
                }
            } else {//meetsSpeedThresholdForInitialDrive is false
                //No drive. So check for possibility of the no speed reading case.
                double currentSpeedValue = 6;
                try {
                    currentSpeedValue = Double.parseDouble(speedMph);
                } catch (Exception e) {
                }
                // A fall from above 25 mph to exactly 0 gets one extra reading before the drive is
                // treated as stopped. The flag is cleared at the end of the next full check.
                if (previousSpeed > 25 && currentSpeedValue == 0 && !prefs2.getBoolean(doubleGpsCheckPerformed, false)) {
                    //speed dropped to 0 from above 25: take one more GPS reading first
                    prefsEditor.putBoolean(DriveData.doubleGpsCheckPerformed, true).commit();
                    // The interval comes from "intervalvalue" and defaults to 12 here, not 7.
                    lifeSaver2.setRepeatingService(prefs2.getInt("intervalvalue", 12), 0);
                    return;
                }
                driving = false;
            }
        } else {//drive was ended on the previous check
            // The driveEnded flag is consumed, so only the one check after an ended drive is
            // skipped.
            speedCount = 0;
            driveEnded = false;
            driving = false;
        }
        prefsEditor.remove(ScreenReceiver.screenOnDoubleCheckNeeded).commit();

        // This clears "map_loading" before startDrive runs. As a result, updateLockScreenState
        // sees it as false within the same check.
        clearStaleLockState(context);

        if (receiverManager == null)
            receiverManager = PhoneStateMonitor.getInstance();

        boolean forceDriveEnd = prefs2.getBoolean("duty_status_force_drive_end", false);
        // Evaluated as (primary id set and not on duty) or duty_status_force_drive_end. Either
        // case ends the drive and sends the countdown broadcast.
        if (!"0".equals(driveId) && !DeviceHelper.isOnDuty(context) || forceDriveEnd) {
            enableShowWhenLocked();
            driving = false;
            driveEnded = true;
        }
        boolean userpolicyduty = prefs2.getBoolean("non_drive", false);
        boolean twoCriteriaMet = userpolicyduty && DeviceHelper.isOnDuty(context);
        // The phone state monitor is registered only during a drive, while on duty, and when the
        // policy allows calls during non-driving.
        if (twoCriteriaMet && nonDriveAllowed)
            receiverManager.register(context);

        if (driving) {// USER IS DRIVING
            prefsEditor.putBoolean("non_drive", true);
            prefsEditor.putBoolean(LifeSaver.driving, true);
            prefsEditor.commit();

            int user_policy_duty_status = prefs2.getInt("user_policy_duty_status", 0);//code to check if drive should be started or not.
            boolean outOfOffice = DeviceHelper.isOutOfOffice(prefs2);
            int driving_duty_status = prefs2.getInt("driving_duty_status", dutyStatusNone);
            if (DeviceHelper.isOnDuty(context)) {
                prefsEditor.putBoolean("drive_started", true).commit();
                startDrive(driveId, stopId);
            } else if (user_policy_duty_status == 1 && !outOfOffice && driving_duty_status == dutyStatusNone) {
                prefsEditor.putInt("driving_duty_status", dutyStatusWaiting).commit();
                lifeSaver2.updateDutyStatus(context);
            } else {
                // This drops the recorded stop time because driving has resumed.
                prefsEditor.remove(driveStopStartTimeMs);
                prefsEditor.apply();
            }

        } else if (driveEnded || (idleSeconds >= 240))// NOT driving: drive ended or idle for 4 minutes or more
        {
            endDrive();
            receiverManager.unregister(context);
        } else if (!driving) {
            stopDriveRecording(driveId, stopId);
        }
        // This stores the speed for the drop-to-zero test on the next check.
        previousSpeed = Double.parseDouble(speedMph);
        prefsEditor.remove(doubleGpsCheckPerformed).apply();
        checkInProgress = false;
    }

    private void clearStaleLockState(Context context) {

        boolean enc_timeout_check = prefs2.getBoolean(LifeSaver.encTimeoutKey, false);
        boolean partial_timeout_check = prefs2.getBoolean(LifeSaver.partialTimeoutKey, false);
        prefsEditor.putBoolean("map_loading", false);
        prefsEditor.commit();
        // Lock flags are reset only with no lock timeout active, drive mode off, and neither a
        // whitelisted app nor this package in the foreground.
        if (!enc_timeout_check && !partial_timeout_check && !driveEnabled && !DeviceHelper.isWhitelistedAppInForeground(context) &&
                !(DeviceHelper.getForegroundAppName(context, DeviceHelper.PACKAGE_NAME_MODE).contains(context.getPackageName()))) {
            prefsEditor.putBoolean(LifeSaver.screenLockedKey, false);
            prefsEditor.putBoolean(LifeSaver.screenLockingKey, true);
            prefsEditor.commit();
        }
    }

    /**
     * Ends the drive and moves back to geofence GPS.
     */
    protected void endDrive() {

        // Metrics are updated before endDrive so the stop location is included. Drive data is
        // cleared afterwards, and GPS returns to geofence mode.
        prefsEditor.putBoolean(LifeSaver.driving, false);
        tripRecorder.updateNonHighwayMetrics(latitude, longitude);
        tripRecorder.updateHighwayMetrics(latitude, longitude);
        prefsEditor.putString(LifeSaver.drive_stop_loc, latitude + "," + longitude);
        prefsEditor.putString(LifeSaver.drive_end_loc, latitude + "," + longitude);
        prefsEditor.commit();

        tripRecorder.endDrive(driveId, stopId);
        lifeSaver2.clearDriveData();
        Logger.logDebug("Setting RepeatService in LifeSaver to 60 meters displacement :", "End of drive");
        lifeSaver2.setRepeatingService(10, 60);
    }

    private void stopDriveRecording(String driveId, String stopId) {
        // This does nothing unless a drive is active, so repeated non-driving checks do not resend
        // stops.
        if (!prefs2.getBoolean(LifeSaver.driving, false))
            return;
        enableShowWhenLocked();

        prefsEditor.putBoolean(LifeSaver.driving, false);
        // A pending max-speed double check does not carry over into the next drive.
        prefsEditor.remove(pendingDoubleCheckMaxSpeed);

        tripRecorder.updateNonHighwayMetrics(latitude, longitude);
        tripRecorder.updateHighwayMetrics(latitude, longitude);
        prefsEditor.putString(LifeSaver.drive_stop_loc, latitude + "," + longitude);
        prefsEditor.putString(LifeSaver.drive_end_loc, latitude + "," + longitude);
        // Kept until driving resumes (removed in checkDriving). It marks when this stop began.
        prefsEditor.putLong(driveStopStartTimeMs, System.currentTimeMillis());
        prefsEditor.commit();

        //call stop drive
        if (!"0".equals(driveId) && "0".equals(stopId)) {
            lifeSaver2.sendDriveStop(driveId, 1, 0);
        }
    }

    private void startDrive(String driveId, String stopId) {
        // Notifications are silenced only when inbound notifications are enabled and neither
        // timeout flag is set.
        if (prefs2.getBoolean("enable_inbound_notification", false))
            if (prefs2.getBoolean(LifeSaver.encTimeoutKey, false) ||
                    prefs2.getBoolean(LifeSaver.partialTimeoutKey, false))
                ;
            else//if user is not on either lockscreen
                LifeSaver.silenceNotifications(context);
        updateLockScreenState();
        updateHighwaySegments();
        tripRecorder.startDriveSummary(driveId, stopId);
    }

    /**
     * Stores the current location and the start of highway (54 mph and above)
     * and non-highway stretches, and updates the trip metrics when the speed
     * crosses 54 mph.
     */
    private void updateHighwaySegments() {
        prefsEditor.putString(LifeSaver.drive_start_loc, latitude + "," + longitude);
        long timeInMillis = System.currentTimeMillis();

        // Math.round sends 53.5 up to 54, so that counts as highway speed.
        int rndSpeed = Math.round(Float.parseFloat(speedMph));
        if (rndSpeed >= 54) {
            String hwyStartLocData = prefs2.getString(LifeSaver.hwy_start_loc, "");
            //Beginning of highway
            if ("".equalsIgnoreCase(hwyStartLocData)) {
                prefsEditor.putLong(LifeSaver.hwy_start_date, timeInMillis);
                prefsEditor.putString(LifeSaver.hwy_start_loc, latitude + "," + longitude);
            }
            // lastRoundedSpeed starts at 0, so the first highway sample of an instance counts as
            // crossing upward.
            if (lastRoundedSpeed < 54) {
                tripRecorder.updateNonHighwayMetrics(latitude, longitude);
            }
        } else if (rndSpeed < 54) {
            String nonHwyStartLocData = prefs2.getString(LifeSaver.non_hwy_start_loc, "");
            Logger.logDebug("Calculated Speed", speedMph);
            //Beginning of non- highway
            if ("".equalsIgnoreCase(nonHwyStartLocData)) {
                prefsEditor.putLong(LifeSaver.non_hwy_start_date, timeInMillis);
                prefsEditor.putString(LifeSaver.non_hwy_start_loc, latitude + "," + longitude);
            }
            if (lastRoundedSpeed >= 54) {
                tripRecorder.updateHighwayMetrics(latitude, longitude);
            }
        }
        lastRoundedSpeed = rndSpeed;
        prefsEditor.commit();
    }


    private void enableShowWhenLocked() {
        boolean enc_timeout_check = prefs2.getBoolean(LifeSaver.encTimeoutKey, false);
        boolean partial_timeout_check = prefs2.getBoolean(LifeSaver.partialTimeoutKey, false);
        lifeSaver2.stopLockService();
        // Clearing the encrypted-timeout lock also re-arms locking through screenLockingKey.
        if (enc_timeout_check) {
            prefsEditor.putBoolean(LifeSaver.screenLockedKey, false);
            prefsEditor.putBoolean(LifeSaver.screenLockingKey, true);
            prefsEditor.putBoolean(LifeSaver.encTimeoutKey, false);
        }
        if (!partial_timeout_check) {
            prefsEditor.putBoolean(LifeSaver.screenLockedKey, false);
        }
        prefsEditor.commit();
        // The broadcast asks the show-when-locked activity to display its countdown.
        Intent intent = new Intent(lockScreenActivityName);
        intent.putExtra(ShowWhenLockedActivity.showCountdownExtra, true);
        context.sendBroadcast(intent);
    }



    /**
     * Starts the lock screen when the screen is not locked and no map is loading;
     * otherwise reports the foreground app and releases the lock when requested.
     */
    private void updateLockScreenState() {

        // Lock when not already locked. Otherwise only release on request.
        screenLocked = prefs2.getBoolean(LifeSaver.screenLockedKey, false);
        boolean mapLoading = prefs2.getBoolean("map_loading", false);

        //To lock
        if (!screenLocked && !mapLoading) {
            prefsEditor.putBoolean("is_lock_screen", true);
            prefsEditor.commit();
            boolean screenLocking = prefs2.getBoolean(LifeSaver.screenLockingKey, true);
            updateCurrentApp(false, false, true);
            if (!lifeSaver2.isLockServiceRunning() && screenLocking && !driveEnabled) {
                lifeSaver2.startLockServiceIfAllowed(true, speedMph, context);
            }

            if (screenLocking && !driveEnabled) {
                lifeSaver2.startLockServiceIfAllowed(true, speedMph, context);
            } else if (prefs2.getBoolean(LifeSaver.lock_activity, false)) {
                Intent intent = new Intent(lockScreenActivityName);
                intent.putExtra(ShowWhenLockedActivity.showCountdownExtra, false);
                context.sendBroadcast(intent);
            }
        }

        //To unlock
        else {
            boolean unlockRequested = prefs2.getBoolean(LifeSaver.unlockRequestedKey, false);
            boolean enc_timeout_check = prefs2.getBoolean(LifeSaver.encTimeoutKey, false);
            boolean partial_timeout_check = prefs2.getBoolean(LifeSaver.partialTimeoutKey, false);
            updateCurrentApp(enc_timeout_check, partial_timeout_check, false);
            // The lock is not released while either timeout lock is active.
            if (unlockRequested && !enc_timeout_check && !partial_timeout_check) {
                prefsEditor.putBoolean(LifeSaver.screenLockedKey, false);
                prefsEditor.putBoolean(LifeSaver.screenLockingKey, true);
                prefsEditor.commit();
            }
        }
    }

    private void updateCurrentApp(boolean enc_timeout_check, boolean partial_timeout_check, boolean android_lockscreen) {

        if (!prefs2.getString(LifeSaver.lockModeKey, "").equals("3"))
            return;//only in lock mode 3
        String storedCurrentApp = prefs2.getString(currentApp, "");
        String appType = DeviceHelper.getForegroundAppName(context, DeviceHelper.PACKAGE_NAME_MODE).toLowerCase();
        // On the lock path the app is always recorded as this package, whatever is in the
        // foreground.
        appType = android_lockscreen ? "com.belranex" : appType;
        //report only when the foreground app changed
        if (!storedCurrentApp.equals(appType)) {
            String appChangeTime = "None";
            prefsEditor.putString(currentApp, appType);
            prefsEditor.commit();
            // The partial timeout takes precedence: 1002, then 1001 for the encrypted timeout,
            // else 1000.
            int statusCode = partial_timeout_check ? 1002 : enc_timeout_check ? 1001 : 1000;

            lifeSaver2.sendDriveSpeedData(driveId, appType, appChangeTime, statusCode, 0);
        }
    }


    /**
     * <h4>Speed Violation Tracker</h4>
     * <p>
     * Passes the speed to the speed alert manager when allowed, and reports
     * a max speed violation after two consecutive speeds at or above the
     * policy limit, outside the speeding cooldown.
     * </p>
     */
    private void checkMaxSpeedViolation() {
        boolean enc_timeout_check = prefs2.getBoolean(LifeSaver.encTimeoutKey, false);
        boolean partial_timeout_check = prefs2.getBoolean(LifeSaver.partialTimeoutKey, false);
        // Speed checks are skipped while either timeout lock is showing.
        if (enc_timeout_check || partial_timeout_check)//if already on lock screen
            return;

        if (prefs2.getInt("user_policy_speed_violation", 0) == 1) {//only when allowed
            speedViolationTracker.checkSpeed(speedMph, latitude, longitude);
        }
        int maxSpeedPolicy = prefs2.getInt("user_policy_max_speed", 0);
        if (maxSpeedPolicy == 0)//if policy not captured return...
            return;

        int speeding_cooldown = prefs2.getInt("user_policy_speeding_cooldown", 0);
        long previousSpeedViolationMs = prefs2.getLong(DriveData.previousMaxSpeedViolationTimeMs, 0);
        // The cooldown policy is in seconds; for example, 60 becomes 60000 ms. With no stored
        // violation time (0), the cooldown has always passed.
        int speedingCooldownMs = 1000 * speeding_cooldown;

        //if within cooldown from last speed violation do nothing...
        if (System.currentTimeMillis() - previousSpeedViolationMs < speedingCooldownMs)
            return;

        //report when violated 2 consecutive times
        if (Double.parseDouble(speedMph) >= maxSpeedPolicy) {
            // The first speed at or above the limit only marks it pending. The second consecutive
            // one reports it and clears the mark.
            if (prefs2.getBoolean(pendingDoubleCheckMaxSpeed, false)) {
                speedViolationTracker.reportMaxSpeedViolation();
                prefsEditor.remove(pendingDoubleCheckMaxSpeed);//remove pending state
            } else
                prefsEditor.putBoolean(pendingDoubleCheckMaxSpeed, true);//pending until the next speed check
        } else {//no longer over the limit, remove it from pending if it exists
            prefsEditor.remove(pendingDoubleCheckMaxSpeed);
        }
        prefsEditor.commit();
    }

    /**
     * <h4>Called when the service is destroyed</h4>
     * <p>Releases the speed alert manager.</p>
     */
    @Override
    public void onDestroy() {
        if (driveData != null && driveData.speedViolationTracker != null) {
            // The speech resources are released before the superclass tears down the service.
            driveData.speedViolationTracker.releaseTts();
        }
        super.onDestroy();
    }
}
