/*
 * Gathers static helpers that read device state (SIM and mobile data, location providers and
 * permissions, airplane mode, Bluetooth, running services, the foreground app) and that read and
 * write the one private preferences file named by LifeSaver.prefs_name. The policy and option
 * savers write server values under fixed keys, and readers such as isOnDuty, isOutOfOffice,
 * hasPhoneCallViolations, hasBlockedCallsPolicy and isWhitelistedAppInForeground read those same
 * keys back, so a key renamed on one side must be renamed on the other. isOnDuty checks, in order,
 * the enabled and out-of-office flags, the duty-status override, whether a policy was ever saved,
 * then today's flag and the lock-time window. The foreground-app lookup uses usage events on
 * Lollipop and later and the running-process list before that, and the whitelist check builds on
 * it. Other methods report missing permissions as numeric codes, save registration values from a
 * Bundle and locate dated log files.
 */
package com.util;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.belranex.ApiClient;
import com.belranex.DriveData;
import com.belranex.LifeSaver;
import com.belranex.R;
import com.belranex.reporting.PermissionReporter;
import com.belranex.model.AppOptionsData;
import com.belranex.model.UserPolicy;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DeviceHelper {

    /**
     * Mode values for getForegroundAppName: CLASS_NAME_MODE selects the activity class or process
     * name, and any other value, PACKAGE_NAME_MODE included, selects the package name.
     */
    public static int CLASS_NAME_MODE = 1;
    public static int PACKAGE_NAME_MODE = 2;
    /**
     * Labels returned by getLocationModeLabel, one per location mode it can tell apart, with
     * UNKNOWN_LABEL when it cannot.
     */
    public static String LOCATION_DISABLED_LABEL = "Disabled";
    public static String GPS_ONLY_LABEL = "GPS Only";
    public static String WIFI_ACCURACY_LABEL = "Wifi Accuracy";
    public static String HIGH_ACCURACY_LABEL = "High Accuracy";
    public static String UNKNOWN_LABEL = "Unknown";
    /**
     * Preference key under which updateLocationPermissionStatus stores text naming the first
     * location check that failed, or that every check passed.
     */
    public static String LOCATION_PERMISSION_DETAILS_KEY = "location_permission_details";

    /**
     *
     * Save user Policy in shared preferences
     *
     */
    public static void savePolicy(Context context, UserPolicy userPolicy){

        // Every key written here shares one private preferences file with the other helpers, so
        // names must not clash across methods.
        SharedPreferences prefs = context.getSharedPreferences(LifeSaver.prefs_name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // Marks that a policy has been saved; isOnDuty treats a missing or "0" value as no policy
        // and reports on duty.
        editor.putString(LifeSaver.user_policy_present, "1");

        // Day flags are stored as text and later compared with "1" by isOnDuty; if a getter yields
        // null, concatenation stores the text "null", which isOnDuty treats as on duty.
        editor.putString(LifeSaver.monday, userPolicy.getMon() + "");
        editor.putString(LifeSaver.tuesday, userPolicy.getTue() + "");
        editor.putString(LifeSaver.wednesday, userPolicy.getWed() + "");
        editor.putString(LifeSaver.thursday, userPolicy.getThurs() + "");
        editor.putString(LifeSaver.friday, userPolicy.getFri()+ "");
        editor.putString(LifeSaver.saturday, userPolicy.getSat()+ "");
        editor.putString(LifeSaver.sunday, userPolicy.getSun() + "");

        // isWithinLockTime parses these with the pattern HH:mm, and text it cannot parse makes
        // that check false.
        editor.putString("start_lock_time", userPolicy.getStartLockTime());
        editor.putString("end_lock_time", userPolicy.getEndLockTime());
        // Only a value of exactly 1 stores true; any other number stores false.
        editor.putBoolean("enable_inbound_notification", userPolicy.getSilenceNotifications() == 1);
        editor.putString(LifeSaver.password, userPolicy.getPasscode());
        editor.putInt(LifeSaver.password_protect, userPolicy.getPasscodeLock());
        editor.putInt(LifeSaver.passenger_unlock_screen, userPolicy.getPassengerUnlock());
        editor.putInt(LifeSaver.unlock_screen, userPolicy.getEmergencyUnlock());
        editor.putString(LifeSaver.unlock_delay, userPolicy.getUnlockCountdown() + "");
        editor.putString("user_policy_alerts_cell", userPolicy.getAlertsCell());
        editor.putInt("user_policy_inbound_phone_call_violations", userPolicy.getInboundPhoneCallViolations());
        editor.putInt("user_policy_outbound_phone_call_violations", userPolicy.getOutboundPhoneCallViolations());
        editor.putInt("user_policy_speed_violation", userPolicy.getSpeedViolations());
        editor.putInt("user_policy_enable_speed_warning_audio", userPolicy.getEnableSpeedWarningAudio());
        editor.putInt("user_policy_enable_speed_violation_audio", userPolicy.getEnableSpeedViolationAudio());
        editor.putString("user_policy_speed_audio_warning_text", userPolicy.getSpeedAudioWarningText());
        editor.putString("user_policy_speed_audio_violation_text", userPolicy.getSpeedAudioViolationText());
        editor.putInt("user_policy_lock_speed", userPolicy.getLockSpeed());
        editor.putInt("user_policy_block_outgoing_calls", userPolicy.getBlockOutgoingCalls());
        editor.putInt("user_policy_block_incoming_calls", userPolicy.getBlockIncomingCalls());
        editor.putInt("user_policy_max_speed", userPolicy.getMaxSpeed());
        editor.putInt("user_policy_speeding_cooldown", userPolicy.getSpeedingCoolDown());
        // A comma-separated package list that isWhitelistedAppInForeground splits on commas with
        // optional surrounding whitespace.
        editor.putString("user_policy_whitelist_apps",userPolicy.getWhitelistApps());
        editor.putInt("user_policy_allow_bluetooth", userPolicy.getAllowBluetooth());
        // Read by isOnDuty, where a value of 1 lets the stored driving duty status decide the
        // result and skips the day schedule.
        editor.putInt("user_policy_duty_status", userPolicy.getDutyStatus());

        // Saving a policy always turns the drive-data flag on, whatever it held before.
        editor.putBoolean(LifeSaver.enable_drive_data,true);

        // All keys go through one editor and commit writes synchronously, so a reader right after
        // this call sees the whole policy at once.
        editor.commit();

    }

    /**
     * Save app options in shared preferences
     */
    public static void saveAppOptions(Context context,AppOptionsData appOptionsData){

        SharedPreferences prefs = context.getSharedPreferences(LifeSaver.prefs_name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // isOutOfOffice reads the out-of-office value and treats exactly 1 as active.
        editor.putInt("app_options_disable_drive_stops", appOptionsData.getDisableDriveStops());
        editor.putInt("app_options_out_of_office", appOptionsData.getOutOfOffice());
        // Synchronous commit, matching savePolicy, so the options are readable as soon as this
        // returns.
        editor.commit();

    }

    /**
     * Check data usage on by user
     * @return false if a SIM is ready and mobile data is turned off, true otherwise
     */
    public static boolean hasUsableMobileData(Context context){

        // Starts as usable, so a missing telephony service, a SIM that is not ready, or an absent
        // setting all count as usable data.
        boolean usable = true;

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if (telephonyManager == null){
            return usable;
        }

        // Check for SIM availability
        if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {


            // Check for data usage on
            int state;
            // From Jelly Bean MR1 the setting is read from the global table, earlier from the
            // secure table; both default to 1 when absent, which counts as on.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                state = Settings.Global.getInt(
                        context.getContentResolver(),
                        "mobile_data", 1);
            } else {
                state = Settings.Secure.getInt(
                        context.getContentResolver(),
                        "mobile_data", 1);
            }

            // Any stored value other than 1, such as 0, marks mobile data as off.
            if (state != 1){
                usable = false;
            }
        }

        return usable;
    }


    /**
     *
     * Check if the GPS provider is enabled
     *
     * @return true if the GPS provider is enabled
     */
    public static boolean isGpsEnabled(Context context){

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // A missing location service reports GPS as disabled instead of throwing.
        return locationManager != null ? locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) : false;

    }

    /**
     * Checks in a fixed order and stops at the first failure: fine location granted, then
     * background location on Android 10 and later, then the GPS provider on. Each branch commits
     * its own detail text before returning, so the stored text always matches the returned result,
     * and only the path where all pass stores "Allow all the time" and returns true.
     */
    public static boolean updateLocationPermissionStatus(Context context){

        SharedPreferences prefs = context.getSharedPreferences(LifeSaver.prefs_name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        boolean fineLocationPermission = ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        if (!fineLocationPermission){
            editor.putString(LOCATION_PERMISSION_DETAILS_KEY, "Deny").commit();
            return false;
        }

        // Background location is a separate permission only from Android 10 (Q); on older versions
        // the fine grant alone passes this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){

            boolean backgroundLocationPermission = ContextCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;

            if (!backgroundLocationPermission){
                editor.putString(LOCATION_PERMISSION_DETAILS_KEY, "Allow only when using").commit();
                return false;
            }
        }

        // Granted permissions are not enough on their own: with the GPS provider off the result is
        // still false.
        if (!isGpsEnabled(context)){
            editor.putString(LOCATION_PERMISSION_DETAILS_KEY, "Device Location is off").commit();
            return false;
        }

        // location permission and device location is on
        editor.putString(LOCATION_PERMISSION_DETAILS_KEY, "Allow all the time").commit();

        return true;

    }

    /**
     *
     * Get location mode of the device
     *
     * @return GPS Only, High Accuracy, Wifi Accuracy, Disabled or Unknown
     */
    public static String getLocationModeLabel(Context context){

        // From Android 9 (P) the mode is inferred from providers: a present but disabled GPS
        // provider gives Disabled, then a present network provider gives High Accuracy when
        // enabled and GPS Only when not. Wifi Accuracy is never returned on this path, and a
        // device without a network provider falls through to Unknown.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

            LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);

            if (locationManager != null){

                //check if gps is disabled in location settings
                if (locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
                    return LOCATION_DISABLED_LABEL;
                }

                //check if network provider is enabled in location settings
                if (locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)){

                    if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                        return HIGH_ACCURACY_LABEL;
                    }else{
                        return GPS_ONLY_LABEL;
                    }
                }
            }

            return UNKNOWN_LABEL;

        }else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){

            // Below Android 9 but from KitKat, the secure LOCATION_MODE setting maps directly onto
            // the four labels, and an absent setting yields Unknown.
            int locationMode = 0;

            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return UNKNOWN_LABEL;
            }

            switch(locationMode){

                case Settings.Secure.LOCATION_MODE_HIGH_ACCURACY :
                    return HIGH_ACCURACY_LABEL;

                case Settings.Secure.LOCATION_MODE_SENSORS_ONLY :
                    return GPS_ONLY_LABEL;

                case Settings.Secure.LOCATION_MODE_BATTERY_SAVING :
                    return WIFI_ACCURACY_LABEL;

                case Settings.Secure.LOCATION_MODE_OFF :
                    return LOCATION_DISABLED_LABEL;

                default :
                    return UNKNOWN_LABEL;
            }

        }

        // Before KitKat the allowed-providers setting is searched for gps; a list such as
        // "network,gps" is labelled High Accuracy and anything without gps is Unknown.
        String locationProviders = Settings.Secure.getString(
                context.getContentResolver(),
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

        if (locationProviders.contains("gps")){
            return HIGH_ACCURACY_LABEL;
        }else{
            return UNKNOWN_LABEL;
        }

    }

    /**
     * Checks if the DriveData service is running and if it is in the foreground
     * @return
     *      true if the DriveData service is running and in the foreground (android >= Oreo)
     *      true if the DriveData service is running (android < Oreo)
     */
    public static boolean isDriveServiceRunning(Context context){

        // Any running service whose class name contains DriveData matches, and the first match
        // found decides the result.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {

            if (service.service.getClassName().contains("DriveData")) {

                // From Oreo a matched service counts only when it runs in the foreground; on
                // earlier versions any match counts.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                    return service.foreground;
                }else{
                    return true;
                }

            }
        }

        // No running service matched.
        return false;
    }

    /**
     * Reads the global table from Jelly Bean MR1 and the system table before it; an absent setting
     * defaults to 0, meaning off.
     */
    public static boolean isAirplaneModeOn(Context context) {

        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                ? Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0
                : Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;

    }

    public static boolean isAtLeastMarshmallow(){
        return  android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isAtLeastLollipop(){
        return  android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Writes with apply, which updates the in-memory preferences at once and writes to disk in the
     * background, unlike the commit used by the bulk savers.
     */
    public static void putStringPref(Context context, String prefName, String value){

        SharedPreferences prefs = context.getSharedPreferences(LifeSaver.prefs_name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString(prefName, value);
        editor.apply();

    }

    /**
     * Formats local time as month/day/two-digit year followed by 24-hour hours:minutes:seconds,
     * using the default locale.
     */
    public static String getCurrentTimestamp(){
        Calendar now = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
        return formatter.format(now.getTime());
    }

    /**
     * Same apply-based single write as putStringPref, for an int value.
     */
    public static void putIntPref(Context context, String prefName, int value){

        SharedPreferences prefs = context.getSharedPreferences(LifeSaver.prefs_name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putInt(prefName, value);
        editor.apply();

    }

    public static void putBooleanPref(Context context, String prefName, boolean value){

        SharedPreferences prefs = context.getSharedPreferences(LifeSaver.prefs_name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean(prefName, value);
        editor.apply();

    }

    /**
     * The default is returned only when the key is missing; a key stored under another type makes
     * the platform getter throw ClassCastException, and the same holds for the boolean and int
     * readers below.
     */
    public static String getStringPref(Context context, String pref, String defaultValue){

        SharedPreferences prefs = context.getSharedPreferences(LifeSaver.prefs_name, Context.MODE_PRIVATE);
        return prefs.getString(pref, defaultValue);

    }

    public static boolean getBooleanPref(Context context, String pref, boolean defaultValue){

        SharedPreferences prefs = context.getSharedPreferences(LifeSaver.prefs_name, Context.MODE_PRIVATE);
        return prefs.getBoolean(pref, defaultValue);

    }

    public static int getIntPref(Context context, String pref, int defaultValue){

        SharedPreferences prefs = context.getSharedPreferences(LifeSaver.prefs_name, Context.MODE_PRIVATE);
        return prefs.getInt(pref, defaultValue);

    }


    /**
     * Decides usage access in three steps: an allowed app-op mode means granted; on Marshmallow
     * and later a default mode defers to the PACKAGE_USAGE_STATS permission; otherwise it probes
     * by querying daily stats and treats a non-empty result as access. A missing AppOps or
     * usage-stats service gives false.
     */
    private static boolean hasUsageStatsAccess(Context context) {

        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if (appOps == null)
            return false;

        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), context.getPackageName());
        if (mode == AppOpsManager.MODE_ALLOWED) {
            return true;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mode == AppOpsManager.MODE_DEFAULT){
            return context.checkCallingOrSelfPermission(Manifest.permission.PACKAGE_USAGE_STATS)
                    == PackageManager.PERMISSION_GRANTED;
        }

        long time = System.currentTimeMillis();
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        if (usm == null){
            return false;
        }

        // 1000*10 is ten seconds in milliseconds, so the probe window is the last ten seconds up
        // to now.
        List<UsageStats> stats = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time-1000*10, time);
        return stats != null && !stats.isEmpty();
    }

    /**
     * On Lollipop and later the name comes from the last move-to-foreground event of the past day,
     * and an empty string is returned when usage access is missing, the service is absent or any
     * exception is thrown. Before Lollipop the first entry of the running-process list is used.
     */
    public static String getForegroundAppName(Context context, int mode){

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            try{
                if(!hasUsageStatsAccess(context)){
                    return "";
                }

                UsageStatsManager usageStatsManager=(UsageStatsManager)context.getSystemService(Context.USAGE_STATS_SERVICE);

                Calendar c = Calendar.getInstance();
                long endTime = c.getTimeInMillis();
                // Subtracting one from the day-of-week field moves the calendar back one calendar
                // day, giving a window from this time yesterday to now.
                c.add(Calendar.DAY_OF_WEEK, -1);
                long startTime = c.getTimeInMillis();

                if(usageStatsManager != null) {
                    UsageEvents usageEvents = usageStatsManager.queryEvents(startTime, endTime);
                    String result = "";

                    // keep the class or package name of the last app moved to the foreground
                    while (usageEvents.hasNextEvent()){
                        // A fresh Event is filled on each pass; result is overwritten on every
                        // foreground move, so after the loop it holds the latest one in the
                        // window, or stays empty when there was none.
                        UsageEvents.Event event = new UsageEvents.Event();
                        usageEvents.getNextEvent(event);

                        if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND){

                            if (mode == CLASS_NAME_MODE){
                                result = event.getClassName();
                            }else{
                                result = event.getPackageName();
                            }

                        }
                    }

                    return result;
                }

            }catch (Exception e){
                e.printStackTrace();
            }

        }else {

            // Index 0 of the running-process list is taken as the foreground app, its process name
            // standing in for the class name and its first package for the package name; an empty
            // or null list throws, which is caught and yields an empty string.
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null){
                try{
                    List<ActivityManager.RunningAppProcessInfo> taskInfo = am.getRunningAppProcesses();
                    return mode == CLASS_NAME_MODE ? taskInfo.get(0).processName : taskInfo.get(0).pkgList[0];

                }catch (Exception e){
                    e.printStackTrace();
                }
            }

        }

        return "";

    }

    public static boolean isWhitelistedAppInForeground(Context context){

        /*
            returns true if any of the following activities are in the foreground
            - Maps
            - Bixby voice
            - Voice commands
            - Location settings activity
            - dialer
            - In-call ui
            - Call activity
            - any whitelisted apps from the user policy
        */

        String foregroundClassName = getForegroundAppName(context, CLASS_NAME_MODE).toLowerCase();

        // The map_loading flag is checked after the class name is fetched and, when set, returns
        // true without looking at that name.
        SharedPreferences prefs = context.getSharedPreferences(LifeSaver.prefs_name, Context.MODE_PRIVATE);

        // return true while the map is loading
        if (prefs.getBoolean("map_loading", false)){
            return true;
        }

        // check for exempt strings in class name
        List<String> commonExemptedActivities = Arrays.asList(
                "waze",
                ".gsa.",
                "maps",
                ".voiceserviceplatform",
                "bixby",
                "vlingo.midas",
                "ueversionlocationsettings",
                "voicesearch",
                "googlequicksearchbox",
                "dialer",
                "incallui",
                "callsactivity");

        // Substring match on the lower-cased class name, so a class whose name contains ".dialer."
        // matches the "dialer" entry.
        for (String text : commonExemptedActivities){
            if (foregroundClassName.contains(text)){
                return  true;
            }
        }

        // check for whitelisted package against current activity's package name
        String whitelistedApps = prefs.getString("user_policy_whitelist_apps", "");

        // The package lookup runs only when a whitelist exists, sparing a second usage-events
        // query otherwise.
        if (!whitelistedApps.isEmpty()){

            String foregroundPackageName = getForegroundAppName(context, PACKAGE_NAME_MODE).toLowerCase();

            // Splitting "a.b , c.d" yields "a.b" and "c.d"; empty pieces, from a leading or
            // doubled comma, are skipped by the isEmpty check below.
            for (String whitelistedPackage : whitelistedApps.split("\\s*,\\s*")){

                // Both sides are lower-cased, and the match is by substring, so an entry also
                // matches any foreground package name containing it.
                if (!whitelistedPackage.isEmpty() &&  foregroundPackageName.contains(whitelistedPackage.toLowerCase())){
                    return true;
                }

            }


        }

        return false;

    }

    /**
     * Gets today's auto response log file in the storage : with file name type .txt
     * @return
     *      .txt File or null
     */
    public static File getAutoResponseLogToday(){

        // Log files sit under lifesaver/log/autoresponse on external storage, one per day named
        // yyyy-MM-dd.txt; null is returned when the directory or today's file is missing.
        File directory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/lifesaver/log/autoresponse");

        if (!directory.exists()){
            return null;
        }

        //todays date
        SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        File logFile = new File(directory, ft.format(new Date()) + ".txt");
        if (logFile.exists()){
            return logFile;
        }

        return null;
    }

    /**
     * Same lookup as getAutoResponseLogToday for the previous calendar day; adding -1 to
     * DAY_OF_MONTH rolls across month and year ends, so the first of a month becomes the last day
     * of the month before.
     */
    public static File getAutoResponseLogYesterday(){

        File directory = new File( Environment.getExternalStorageDirectory().getAbsolutePath() + "/lifesaver/log/autoresponse");

        if (!directory.exists()){
            return null;
        }

        //yesterday's date
        Calendar now = Calendar.getInstance();
        now.add(Calendar.DAY_OF_MONTH, -1);
        SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        File logFile = new File(directory, ft.format(now.getTime()) + ".txt");
        if (logFile.exists()){
            return logFile;
        }

        return null;
    }

    /**
     *
     * Saves the device model and Android version in shared preferences
     *
     */
    public static void recordDeviceInfo(final Context context){

        // The OS version is rewritten only when it differs from the stored one, so an OS upgrade
        // is recorded on the next call.
        SharedPreferences prefs = context.getSharedPreferences(LifeSaver.prefs_name, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();

        String osVersion = "Android " + Build.VERSION.RELEASE;
        // The "none" default never equals an "Android ..." text, so the first call always writes
        // the version.
        String currentOsVersion = prefs.getString(LifeSaver.mobile_os, "none");

        if (!currentOsVersion.equals(osVersion)){
            editor.putString(LifeSaver.mobile_os, osVersion);
            editor.commit();
        }

        // device info has been saved, no need to check for it
        if (prefs.contains(LifeSaver.mobile_info)){
            return;
        }

        try{

            // The result arrives through a callback that captures the editor, so mobile_info is
            // written and committed when the callback runs; until then the key is absent and a
            // later call starts the lookup again.
            com.b.a.a.a_2.a(context, new com.b.a.a.a_2.a_3<com.b.a.a.b_2>() {
                @Override
                public void a(com.b.a.a.b_2 info) {

                    String mobileInfo = info.a();

                    // A null or empty value falls back to the name built by getDeviceModelName; a
                    // non-empty one only has its first letter capitalized.
                    if (mobileInfo != null && !mobileInfo.isEmpty()){
                        mobileInfo = org.apache.commons.lang3.StringUtils.capitalize(mobileInfo);
                        editor.putString(LifeSaver.mobile_info, mobileInfo);
                    }else{
                        mobileInfo = getDeviceModelName();
                        editor.putString(LifeSaver.mobile_info, mobileInfo);
                    }

                    editor.commit();

                }
            });

        } catch (Exception e){

        }

    }

    /**
     * Prefixes the manufacturer unless the model already starts with it, ignoring case, then
     * capitalizes the first letter; for example manufacturer "abc" with model "Z9" gives "Abc Z9",
     * while model "ABC Z9" is kept as is.
     */
    private static String getDeviceModelName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (!model.regionMatches(true, 0, manufacturer, 0, manufacturer.length())) {
            model = manufacturer + " " + model;
        }

        return org.apache.commons.lang3.StringUtils.capitalize(model);
    }


    /**
     * Either violation flag equal to exactly 1 triggers; other values and missing keys count as no
     * violation.
     */
    public static boolean hasPhoneCallViolations(SharedPreferences prefs){
        return prefs.getInt("user_policy_inbound_phone_call_violations", 0) == 1
                || prefs.getInt("user_policy_outbound_phone_call_violations", 0) == 1;
    }

    /**
     * Call blocking applies only from Android 9 (P); below that this returns false whatever the
     * stored flags hold.
     */
    public static boolean hasBlockedCallsPolicy(SharedPreferences prefs){

        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.P){
            return false;
        }

        return prefs.getInt("user_policy_block_outgoing_calls", 0) == 1
                || prefs.getInt("user_policy_block_incoming_calls", 0) == 1;
    }

    /**
     *
     * Shows an alertDialog if doNotDisturb permission is missing.
     *
     */
    public static void showDoNotDisturbPermissionDialog(final Context context){

        // The dialog appears only on Marshmallow and later, and only while notification-policy
        // access is missing; otherwise the call does nothing.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && notificationManager != null){

            if (!notificationManager.isNotificationPolicyAccessGranted()){

                // The context must be able to host a dialog, since the builder is created and
                // shown at once at the end of this block.
                final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context,R.style.MaterialDesignDialogStyle);
                builder.setTitle("Wait!");

                builder.setMessage(R.string.do_not_disturb_permission_body);

                // Not cancelable, so back presses and outside touches cannot close it; one of the
                // two buttons must be chosen.
                builder.setCancelable(false);

                builder.setPositiveButton("Go To Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system screen where notification-policy access is granted,
                        // then dismisses the dialog.
                        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                        context.startActivity(intent);
                        dialog.dismiss();
                    }
                });

                builder.setNegativeButton("No Thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.create().show();

            }

        }

    }

    /**
     * Reports one of three statuses: accepted when the app is exempt from battery optimizations,
     * rejected when it is not, and the failure status when the check throws, for example with a
     * null power service. Nothing is reported below Marshmallow.
     */
    public static void logBatteryOptimizationStatus(Context context, ApiClient apiClient){

        if (!isAtLeastMarshmallow()){
            return;
        }

        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        String status = "doze-permission-failed";

        try{
            status = powerManager.isIgnoringBatteryOptimizations(context.getPackageName()) ?
                    "doze-dialog-accepted" : "doze-dialog-rejected";
        }catch (Exception e){
        }

        PermissionReporter.reportPermissionEntry(
                context,
                apiClient,
                PermissionReporter.TYPE_SYNC,
                status);

    }

    /**
     * A disabled app (lifesaver_enabled equal to 0) counts as out of office, and a missing key
     * defaults to enabled; otherwise the out-of-office option must be exactly 1.
     */
    public static boolean isOutOfOffice(SharedPreferences prefs){

        // LifeSaver disabled
        if (prefs.getInt(LifeSaver.lifesaver_enabled, 1) == 0){
            return true;
        }

        // out of office active
        return prefs.getInt("app_options_out_of_office", 0) == 1;

    }

    /**
     * Decides on-duty in order: out of office gives false; the duty-status override gives whether
     * the stored status equals driving; no saved policy gives true; otherwise today's flag
     * decides, where an empty or "null" flag gives true and "1" gives true only inside the lock
     * window.
     */
    public static boolean isOnDuty(Context context){

        SharedPreferences prefs = context.getSharedPreferences(LifeSaver.prefs_name, Context.MODE_PRIVATE);

        // out of office active
        if (isOutOfOffice(prefs)){
            return false;
        }

        boolean dutyStatusOverride = prefs.getInt("user_policy_duty_status", 0) == 1;
        // The dutyStatusNone default makes the driving status false when no status was ever
        // stored.
        boolean drivingDutyStatus = prefs.getInt("driving_duty_status", DriveData.dutyStatusNone) == DriveData.dutyStatusDriving;

        if (dutyStatusOverride) return drivingDutyStatus;

        if (prefs.getString(LifeSaver.user_policy_present, "0").equals("0")){
            return true;
        }

        //today's date
        Date now = Calendar.getInstance().getTime();

        // English short day names are forced so the case labels match on any device locale; a day
        // flag of any other text, such as "0", breaks out to false.
        switch (new SimpleDateFormat("EE", Locale.ENGLISH).format(now.getTime())){
            case "Mon":
                String mon = prefs.getString(LifeSaver.monday, "");
                if(TextUtils.isEmpty(mon) || mon.equals("null") || (mon.equals("1") && isWithinLockTime(context))){
                    return true;
                }
                break;

            case "Tue":
                String tue =  prefs.getString(LifeSaver.tuesday, "");
                if(TextUtils.isEmpty(tue)  || tue.equals("null") || (tue.equals("1") && isWithinLockTime(context))){
                    return true;
                }
                break;

            case "Wed":
                String wed = prefs.getString(LifeSaver.wednesday, "");
                if(TextUtils.isEmpty(wed) || wed.equals("null") || (wed.equals("1") && isWithinLockTime(context))){
                    return true;
                }
                break;

            case "Thu":
                String thu =  prefs.getString(LifeSaver.thursday, "");
                if( TextUtils.isEmpty(thu)  || thu.equals("null") || (thu.equals("1") && isWithinLockTime(context))){
                    return true;
                }
                break;

            case "Fri":
                String fri = prefs.getString(LifeSaver.friday, "");
                if( TextUtils.isEmpty(fri) || fri.equals("null") || (fri.equals("1") && isWithinLockTime(context))){
                    return true;
                }
                break;

            case "Sat":
                String sat = prefs.getString(LifeSaver.saturday, "");
                if(TextUtils.isEmpty(sat) || sat.equals("null") || (sat.equals("1") && isWithinLockTime(context))){
                    return true;
                }
                break;

            case "Sun":
                String sun = prefs.getString(LifeSaver.sunday, "");
                if(TextUtils.isEmpty(sun)  || sun.equals("null") || (sun.equals("1") && isWithinLockTime(context))){
                    return true;
                }
                break;
        }

        // Reached when today's flag matched no true case, for example "0", or "1" outside the lock
        // window.
        return false;
    }

    /**
     *
     * Check current system time against the startLockTime and endLockTime
     * in userPolicy model
     *
     * @return true if current system time is between startLockTime and endLockTime
     *
     */
    private static boolean isWithinLockTime(Context context){

        SharedPreferences prefs = context.getSharedPreferences(LifeSaver.prefs_name,
                Context.MODE_PRIVATE);

        // With both defaults at 00:00 the window is the single minute 00:00, since only that time
        // is neither before the start nor after the end.
        String startLockTime = prefs.getString("start_lock_time", "00:00");
        String endLockTime =  prefs.getString("end_lock_time", "00:00");

        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.US);

        try {

            Date endTime = dateFormat.parse(endLockTime);
            Date startTime = dateFormat.parse(startLockTime);
            // Formatting and reparsing the current time drops date, seconds and milliseconds, so
            // all three Dates fall on the same day and compare by hour and minute only.
            Date currentTime = dateFormat.parse(dateFormat.format(new Date()));

            // Both ends are inclusive: with start 09:00 and end 17:00 the result is true at 09:00
            // and at 17:00, and false at 17:01.
            return !(currentTime.before(startTime) || currentTime.after(endTime));

        } catch (ParseException e) {
            // A parse failure is logged and counts as outside the window.
            Logger.recordException(e);
        }

        return false;

    }

    /**
     * Returns ISO 3166-1 alpha-2 country code equivalent for a SIM operator's country code/
     * Returns locale country as fallback
     *
     * @return
     *         Country code as a string, empty if none found
     */
    public static String getSimCountryCode(Context context){

        // The SIM country is preferred; if it is empty the first configured locale's country is
        // used, and an empty string results when neither has one. Both are upper-cased, so "us"
        // becomes "US".
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String countryCode = "";

        if (telephonyManager != null){
            countryCode = telephonyManager.getSimCountryIso().toUpperCase();
            if (!countryCode.isEmpty()){
                return countryCode;
            }
        }

        // Android N and later expose a locale list, so its first entry is used; earlier versions
        // have a single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            countryCode = context.getResources().getConfiguration().getLocales().get(0).getCountry().toUpperCase();
        }else{
            countryCode = context.getResources().getConfiguration().locale.getCountry().toUpperCase();
        }

        if (!countryCode.isEmpty()){
            return countryCode;
        }

        return "";

    }

    /**
     * Copies registration values from the Bundle into preferences and returns true when a serial
     * number or phone number was taken. Each text value is taken only when present and non-empty
     * and, for every key but the serial number, when its lower-cased form lacks a fixed marker; a
     * MobileNumber of "{Mobile}" is therefore skipped.
     */
    public static boolean saveDeviceRegistration(Context context, Bundle bundle){

        boolean registeredUser = false;
        String phoneNumber = "";

        SharedPreferences prefs = context.getSharedPreferences(LifeSaver.prefs_name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // check for registered devices
        if ( bundle.get("DeviceSerialNumber") != null  && !bundle.getString("DeviceSerialNumber", "").isEmpty()){

            editor.putString(LifeSaver.mdm_device_serial_number, bundle.getString("DeviceSerialNumber"));
            registeredUser = true;
        }

        // MobileNumber takes precedence and PhoneNumber is read only when MobileNumber is
        // rejected; an accepted number also stores the region from getSimCountryCode.
        if ( bundle.get("MobileNumber") != null && !bundle.getString("MobileNumber", "").isEmpty() && !bundle.getString("MobileNumber","").toLowerCase().contains("mobile")){

            phoneNumber = bundle.getString("MobileNumber");
            editor.putString(LifeSaver.mob_num_verified, phoneNumber);
            editor.putString(LifeSaver.mdm_phone_region, getSimCountryCode(context));

            registeredUser = true;

        }else if ( bundle.get("PhoneNumber") != null && !bundle.getString("PhoneNumber", "").isEmpty()  &&  !bundle.getString("PhoneNumber", "").toLowerCase().contains("phone")){

            phoneNumber = bundle.getString("PhoneNumber");
            editor.putString(LifeSaver.mob_num_verified, phoneNumber);
            editor.putString(LifeSaver.mdm_phone_region, getSimCountryCode(context));

            registeredUser = true;

        }

        if ( bundle.get("LSCompanyId") != null && !bundle.getString("LSCompanyId", "").isEmpty() && !bundle.getString("LSCompanyId", "").toLowerCase().contains("companyid")){
            editor.putString(LifeSaver.mdm_ls_company_id, bundle.getString("LSCompanyId"));
        }

        if (bundle.get("FullName") != null && !bundle.getString("FullName", "").isEmpty() && !bundle.getString("FullName", "").toLowerCase().contains("fullname")){
            editor.putString(LifeSaver.mdm_full_name, bundle.getString("FullName"));
        }

        if (bundle.get("EmailAddress") != null && !bundle.getString("EmailAddress", "").isEmpty() && !bundle.getString("EmailAddress", "").toLowerCase().contains("{email")){
            editor.putString(LifeSaver.mdm_user_email, bundle.getString("EmailAddress"));
        }

        // Written for any registered device, so a device registered by serial number alone stores
        // an empty phone number.
        if(registeredUser) {
            editor.putString(LifeSaver.mdm_phone_number, phoneNumber);
        }

        // All values land in one synchronous write, so a caller checking preferences after the
        // return sees them.
        editor.commit();

        return registeredUser;

    }

    /**
     * Collects codes for missing permissions in a fixed order: 1 location (Marshmallow and later),
     * 2 usage stats (Lollipop and later), 3 battery-optimization exemption (Marshmallow and
     * later), 4 overlay (Android 9 and later), 5 call permissions, checked only when a
     * call-violation or call-blocking policy applies. An empty list means none of these checks
     * failed.
     */
    public static ArrayList<Integer> getMissingPermissionCodes(Context context){

        ArrayList<Integer> codes = new ArrayList<>();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !LifeSaver.hasLocationPermission(context)){
            codes.add(1);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !LifeSaver.hasUsageStatsPermission(context)){
            codes.add(2);
        }

        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && powerManager != null
                && !powerManager.isIgnoringBatteryOptimizations(context.getPackageName())){
            codes.add(3);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !LifeSaver.canDrawOverlays(context)){
            codes.add(4);
        }

        SharedPreferences prefs = context.getSharedPreferences(LifeSaver.prefs_name, Context.MODE_PRIVATE);

        if (DeviceHelper.hasPhoneCallViolations(prefs) || DeviceHelper.hasBlockedCallsPolicy(prefs)){
            if (!LifeSaver.hasCallPermissions(context)){
                codes.add(5);
            }
        }

        return codes;

    }

    /**
     * True only when an adapter exists, is on, and the headset or A2DP profile reports connected;
     * other profiles are not checked.
     */
    public static boolean isBluetoothConnected(){
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) return false;
        int headset = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
        int a2dp = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP);
        return headset == BluetoothProfile.STATE_CONNECTED || a2dp == BluetoothProfile.STATE_CONNECTED;
    }


}
