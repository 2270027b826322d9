/*
 * Holds the app's shared state and the logic behind drive reporting. Every member works through
 * one static SharedPreferences store and one shared editor, using the key-name constants below,
 * plus an ApiClient that builds the server services. onCreate opens the store, restarts the
 * DriveData service if it is not running, and registers system broadcast receivers. The drive
 * methods send starts, stops, events, unlocks and ends to the server when a network is up, and
 * otherwise write rows through the local DAOs. Asynchronous callbacks write returned ids back into
 * the store, where later calls read them. onCreate must run before any static helper here, because
 * prefs and prefsEditor stay null until then.
 */
package com.belranex;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.UserManager;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.util.DeviceHelper;
import com.util.Logger;
import com.database.DriveSummaryDao;
import com.database.DriveUnlockDao;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.belranex.reporting.PermissionReporter;
import com.belranex.api.DriveActivityApi;
import com.belranex.api.DriveApi;
import com.belranex.api.DriveEventApi;
import com.belranex.api.DriveStopApi;
import com.belranex.api.DriveUnlockApi;
import com.belranex.api.DutyStatusApi;
import com.belranex.api.SmsApi;
import com.belranex.api.UserApi;
import com.belranex.speed.SpeedAlertManager;
import com.belranex.model.ApiCallback;
import com.belranex.model.ApiResponse;
import com.belranex.model.Drive;
import com.belranex.model.DriveActivityRequest;
import com.belranex.model.DriveEvent;
import com.belranex.model.DriveEventRequest;
import com.belranex.model.DriveStop;
import com.belranex.model.DriveStopUpdateRequest;
import com.belranex.model.DriveUnlock;
import com.belranex.model.DriveUnlockRequest;
import com.belranex.model.DriveUpdateRequest;
import com.belranex.model.DutyStatusResponse;
import com.belranex.model.NewDriveRequest;
import com.belranex.model.NewDriveStopRequest;
import com.belranex.model.ResponseCallback;
import com.belranex.model.SMSMessageRequest;
import com.belranex.model.User;
import com.belranex.model.UserRequest;
import com.belranex.lockscreen.SecureLockService;
import com.belranex.lockscreen.ShowWhenLockedActivity;
import com.belranex.receivers.GpsStateReceiver;
import com.belranex.receivers.OnBootReceiver;
import com.belranex.receivers.OnShutdownReceiver;
import com.belranex.receivers.PowerSaveReceiver;
import com.belranex.receivers.ResetGPSReceiver;
import com.belranex.receivers.ScreenReceiver;
import com.belranex.receivers.WifiConnectionReceiver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Extending MultiDexApplication installs multidex support on older API levels before this class's
 * onCreate runs. The static fields below are then visible to every service, receiver and activity
 * in the process.
 */
public class LifeSaver extends androidx.multidex.MultiDexApplication {
    public static final boolean debugMode = false;
    /**
     * When set to true, setRepeatingService overrides its arguments with an interval of 10 and a
     * displacement of 0.
     */
    public static final boolean gpsTestMode = false;
    /**
     * Sent as the terms-accepted value only on the new-user path of registerUser.
     */
    public static String terms_accepted = "1";
    /**
     * Name of the preference file opened in onCreate; every key below lives in that one file.
     */
    public static String prefs_name = "com.belranex";
    /**
     * The string fields from here on are preference key names. Changing a value leaves data saved
     * under the old key unreachable, and other classes read several of them directly.
     */
    public static String mob_num_verified = "mob_num_verified";
    public static String password = "password";
    public static String password_protect = "password_protect";
    public static String ringer_silenced = "ringer_silenced";
    public static String monday = "Mon";
    public static String tuesday = "Tue";
    public static String wednesday = "Wed";
    public static String thursday = "Thu";
    public static String friday = "Fri";
    public static String saturday = "Sat";
    public static String sunday = "Sun";
    public static String user_policy_present = "user_policy_present";
    public static String unlock_delay = "unlock_delay";
    // MDM keys
    public static String mdm_device_serial_number = "mdm_device_serial_number";
    /**
     * Read in registerUser and copied into the request when non-empty, along with the full-name
     * and region keys.
     */
    public static String mdm_ls_company_id = "mdm_ls_company_id";
    public static String mdm_full_name = "mdm_full_name";
    public static String mdm_user_email = "mdm_user_email";
    public static String mdm_phone_number = "mdm_phone_number";
    public static String mdm_phone_region = "mdm_phone_region";
    public static String premium_status = "premium_status";
    public static String lifesaver_enabled = "lifesaver_enabled";
    public static String unlock_screen = "unlock_screen";
    public static String passenger_unlock_screen = "passenger_unlock_screen";
    public static String driving = "driving";
    public static String lock_activity = "lock_activity";
    public static String previous_activity = "previous_activity";
    public static String unlock_activity_on_driving = "unlock_activity_on_driving";
    public static String on_countdown = "on_countdown";
    public static String reopen_lock_activity = "reopen_lock_activity";
    public static String parent_phone_no = "parent_phone_no";
    public static String parent_name = "parent_name";
    public static String in_incoming_call = "in_incoming_call";
    /**
     * Int preference. Zero means the device has no server user yet, and setRepeatingService and
     * endDriveSession return early in that case.
     */
    public static String user_id = "user_id";
    /**
     * Stored as a string. "0" means there is no server drive, which is the value endDriveSession
     * writes back. createDriveCallback fills in a real id.
     */
    public static String drive_id = "drive_id";
    public static String drive_start = "drive_start";
    public static String drive_end = "drive_end";
    public static String drive_start_loc = "drive_start_loc";
    public static String drive_end_loc = "drive_end_loc";
    /**
     * A count kept as a string. sendUnlockEvent increments it and endDrive parses it with
     * Integer.parseInt.
     */
    public static String no_of_unlocks = "no_of_unlocks";
    /**
     * Holds the server stop id as a string. stopCallback sets it and sendDriveStop resets it to
     * "0" when a stop ends.
     */
    public static String stopIdPref = "stop_id";
    public static String drive_stop_loc = "drive_stop_loc";
    /**
     * Last known coordinates. The pending event and unlock updates use them as the location.
     */
    public static String lat_lon = "lat_lon";
    public static String driving_lock = "driving_lock";
    public static String hwy_start_date = "hwy_start_date";
    public static String hwy_end_date = "hwy_end_date";
    public static String hwy_start_loc = "hwy_start_loc";
    public static String hwy_end_loc = "hwy_end_loc";
    /**
     * Milliseconds of highway driving, which endDrive converts with millisToMinutes. The matching
     * miles keys hold decimal strings parsed with Double.parseDouble.
     */
    public static String hwy_drive_time_ms = "hwy_drive_time_ms";
    public static String hwy_miles = "hwy_miles";
    public static String non_hwy_start_date = "non_hwy_start_date";
    public static String non_hwy_end_date = "non_hwy_end_date";
    public static String non_hwy_start_loc = "non_hwy_start_loc";
    public static String non_hwy_end_loc = "non_hwy_end_loc";
    public static String non_hwy_drive_time_ms = "non_hwy_drive_time_ms";
    public static String non_hwy_miles = "non_hwy_miles";
    public static String passenger_unlock_start_date = "passenger_unlock_start_date";
    public static String e_unlocked = "e_unlocked";
    /**
     * While true, startLockService does not start the lock service.
     */
    public static String p_unlocked = "p_unlocked";
    public static String unlock_on_drive = "unlock_on_drive";
    /**
     * Defaults to true when absent. When false, every drive-reporting method returns before
     * building a request.
     */
    public static String enable_drive_data = "enable_drive_data";
    public static String confirm_step = "confirm_step";
    public static String auth_step = "auth_step";
    public static String gps_error_code = "gps_error_code";
    public static String battery_status = "battery_status";
    public static String mobile_info = "mobile_info";
    public static String mobile_os = "mobile_os";
    public static String screenLockedKey = "screenLockedKey";
    public static String screenLockingKey = "screenLockingKey";
    public static String encTimeoutKey = "encTimeoutKey";
    public static String partialTimeoutKey = "partialTimeoutKey";
    public static String unlockRequestedKey = "unlockRequestedKey";
    public static String lockModeKey = "lockModeKey";
    public static String driveStatusPref = "driveStatusPref";
    public static String showCountdownPref = "showCountdownPref";
    /**
     * Copy of the user_id preference, loaded in onCreate. startDrive, endDrive and the stop-start
     * branch of sendDriveStop reload it. sendDriveEvent and sendUnlockEvent use whatever value it
     * last held.
     */
    public static int cachedUserId;
    public static SharedPreferences prefs;
    /**
     * One editor shared by all methods. A commit or apply from any method also writes edits
     * another method has staged but not yet written.
     */
    public static SharedPreferences.Editor prefsEditor;
    /**
     * Set in onCreate with a four-digit-year pattern. currentTimestamp uses its own two-digit-year
     * formatter instead.
     */
    public static SimpleDateFormat dateFormat;
    /**
     * Refreshed from the driving preference on every setRepeatingService call.
     */
    static Boolean drivingCached;
    /**
     * These private keys hold the interruption filter, policy and volumes that
     * silenceNotifications saves and restoreNotifications puts back.
     */
    private static String prevNotificationSetting = "prev_notification_setting";
    private static String prevNotificationPolicyCategory = "prev_notification_policy_category";
    private static String prevNotificationPolicyCall = "prev_notification_policy_call";
    private static String prevNotificationPolicyMessage = "prev_notification_policy_message";
    private static String prevRingerLevel = "ringer_level";
    private static String prevNotificationLevel = "notification_level";
    /**
     * Tracks whether registerBatteryReceiver has run, so unregisterBatteryReceiver does not call
     * unregisterReceiver when nothing is registered; that call throws IllegalArgumentException. It
     * is one flag, whichever receiver was passed.
     */
    private boolean batteryReceiverRegistered;
    private ApiClient apiClient;

    /**
     * Treats a network as available only when the active network reports both
     * connecting-or-connected and connected. A network that is only connecting, a missing active
     * network or a missing ConnectivityManager all give false.
     */
    public static boolean isNetworkAvailable(Context context) {

        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            return activeNetwork != null &&
                                           activeNetwork.isConnectedOrConnecting() && activeNetwork.isConnected();
        }
        return false;
    }

    /**
     * Puts the device into a quieter state when the feature preference is on, and records the
     * prior state so restoreNotifications can undo it. The ringer_silenced flag is set only after
     * this method has changed something itself. If the user had already silenced the phone, the
     * flag stays false and restore later leaves the user's setting alone.
     */
    public static void silenceNotifications(Context context) {
        // The feature preference defaults to false, so nothing is silenced until it has been
        // turned on.
        if (!prefs.getBoolean("enable_inbound_notification", false)) return;
        if (prefs.getBoolean(ringer_silenced, false)) return;
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Without notification-policy access, changing the interruption filter throws
                // SecurityException. Returning here leaves the state and the flag untouched.
                if (!notificationManager.isNotificationPolicyAccessGranted()) return;
            }

            boolean alreadySilenced;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On M and later, an interruption filter of either NONE or PRIORITY counts as
                // already silenced. Below M, a ring volume of zero counts.
                alreadySilenced = notificationManager.getCurrentInterruptionFilter()
                                == NotificationManager.INTERRUPTION_FILTER_NONE
                                || notificationManager.getCurrentInterruptionFilter()
                                   == NotificationManager.INTERRUPTION_FILTER_PRIORITY;
            } else {
                alreadySilenced = am.getStreamVolume(AudioManager.STREAM_RING) == 0;
            }

            if (alreadySilenced) return;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The current filter is saved before anything changes, so restoreNotifications can
                // reapply it.
                prefsEditor.putInt(prevNotificationSetting, notificationManager.getCurrentInterruptionFilter());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    prefsEditor.putInt(prevNotificationPolicyCategory, notificationManager.getNotificationPolicy().priorityCategories);
                    prefsEditor.putInt(prevNotificationPolicyCall, notificationManager.getNotificationPolicy().priorityCallSenders);
                    prefsEditor.putInt(prevNotificationPolicyMessage, notificationManager.getNotificationPolicy().priorityMessageSenders);
                    // The priority categories become media alone, so under the priority filter set
                    // next, calls and messages are not among the allowed categories. The previous
                    // categories and senders were stored just above.
                    NotificationManager.Policy newPolicy = new NotificationManager.Policy(
                            NotificationManager.Policy.PRIORITY_CATEGORY_MEDIA,
                            NotificationManager.Policy.PRIORITY_SENDERS_ANY,
                            NotificationManager.Policy.PRIORITY_SENDERS_ANY);
                    notificationManager.setNotificationPolicy(newPolicy);
                }

                notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_PRIORITY);
            } else {
                // Below M there is no interruption filter. Ring and notification volumes are
                // saved, and then the ringer is switched to silent.
                prefsEditor.putInt(prevRingerLevel, am.getStreamVolume(AudioManager.STREAM_RING));
                prefsEditor.putInt(prevNotificationLevel, am.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
                am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            }
            // The flag and all saved values go out in one commit. An exception thrown before this
            // point leaves the flag false.
            prefsEditor.putBoolean(ringer_silenced, true);
            prefsEditor.commit();
        } catch (Exception e) {
            Logger.recordException(e);
        }
    }

    /**
     * Undoes silenceNotifications, and only when ringer_silenced is true. On M and later it
     * reapplies the saved policy (P and later) and filter, using fallback constants when no saved
     * value exists. Below M it restores normal ringer mode and both volumes, with a fallback of 7
     * for each.
     */
    public static void restoreNotifications(Context context) {
        if (!prefs.getBoolean(ringer_silenced, false)) return;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                NotificationManager notificationManager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                // If policy access has been revoked since silencing, nothing is restored, yet the
                // flag below is still cleared.
                if (notificationManager.isNotificationPolicyAccessGranted()) {
                    int prevSetting = prefs.getInt(prevNotificationSetting,
                            NotificationManager.INTERRUPTION_FILTER_PRIORITY);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        int prevCategories = prefs.getInt(prevNotificationPolicyCategory,
                                NotificationManager.Policy.PRIORITY_SENDERS_ANY);
                        int prevCallers = prefs.getInt(prevNotificationPolicyCall,
                                NotificationManager.Policy.PRIORITY_SENDERS_ANY);
                        int prevMessageSenders = prefs.getInt(prevNotificationPolicyMessage,
                                NotificationManager.Policy.PRIORITY_SENDERS_ANY);
                        NotificationManager.Policy restoredPolicy = new NotificationManager.Policy(
                                prevCategories,
                                prevCallers,
                                prevMessageSenders);
                        notificationManager.setNotificationPolicy(restoredPolicy);
                    }

                    notificationManager.setInterruptionFilter(prevSetting);
                }
            } else {
                AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                am.setStreamVolume(AudioManager.STREAM_RING, prefs.getInt(prevRingerLevel, 7), 0);
                am.setStreamVolume(AudioManager.STREAM_NOTIFICATION,
                        prefs.getInt(prevNotificationLevel, 7), 0);
            }
            // Clearing the flag lets the next silenceNotifications call save a fresh copy of the
            // state.
            prefsEditor.putBoolean(ringer_silenced, false);
            prefsEditor.commit();
        } catch (Exception e) {
            Logger.recordException(e);
        }
    }

    /**
     * Returns true only when the app-op mode is MODE_ALLOWED, so MODE_DEFAULT or MODE_IGNORED
     * count as not granted. Below Lollipop, or if the check throws, it returns true.
     */
    public static boolean hasUsageStatsPermission(Context context) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            try {
                AppOpsManager appOps = (AppOpsManager) context
                        .getSystemService(Context.APP_OPS_SERVICE);
                int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                        android.os.Process.myUid(), context.getPackageName());
                return (mode == AppOpsManager.MODE_ALLOWED);
            } catch (Exception e) {
                Logger.recordException(e);
            }
        }
        return true;
    }

    /**
     * Asks Settings.canDrawOverlays only on P and later. Below P, or if the call throws, it
     * returns true.
     */
    public static boolean canDrawOverlays(Context context) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            try {
                return Settings.canDrawOverlays(context);
            } catch (Exception e) {
                Logger.recordException(e);
            }
        }

        return true;
    }

    /**
     * Fetches the Firebase instance-id token asynchronously and stores it under "reg_id", which
     * registerUser sends as the registration id. It returns at once when Play services are not
     * available. Because the listener runs later, a registerUser call that triggers this still
     * reads the token stored earlier.
     */
    public static void registerFcmToken(final Context appContext) {
        // Only register when Google Play services are available.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(appContext) != ConnectionResult.SUCCESS) {
            return;
        }

        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                if (!task.isSuccessful()) {
                    Logger.recordException(task.getException());
                    return;
                }
                // Get new Instance ID token
                InstanceIdResult instanceIdResult = task.getResult();
                if (instanceIdResult != null && appContext != null)
                    DeviceHelper.putStringPref(appContext, "reg_id", instanceIdResult.getToken());
            }
        });
    }

    /**
     * Fine location is required on every version. On Q and later, background location is also
     * required, so fine location alone returns false there.
     */
    public static boolean hasLocationPermission(Context context) {
        boolean basicPerm = androidx.core.content.ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (!basicPerm) {
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return androidx.core.content.ContextCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
        }

        return true;
    }

    public static boolean hasPhoneStatePermission(Context context) {
        return androidx.core.content.ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The answer-calls permission only exists from O onward, so older versions count as granted.
     */
    public static boolean hasAnswerCallsPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return true;
        }

        return androidx.core.content.ContextCompat.checkSelfPermission(context,
                Manifest.permission.ANSWER_PHONE_CALLS) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasCallPermissions(Context context) {
        return hasPhoneStatePermission(context) && hasAnswerCallsPermission(context);
    }

    /**
     * The steps run in order. The store, editor and cached user id must exist before
     * setRepeatingService reads them, and apiClient must exist before any request. The restart
     * uses a 10 interval and 60 displacement unless DriveData is already running.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        prefs = getSharedPreferences(prefs_name, MODE_PRIVATE);
        prefsEditor = prefs.edit();
        cachedUserId = prefs.getInt(user_id, 0);
        apiClient = new ApiClient();
        dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

        if (!DeviceHelper.isDriveServiceRunning(this)) {
            Logger.logDebug("KT", "Setting RepeatingService inside on create:");
            setRepeatingService(10, 60);
        }

        registerReceivers();
    }

    /**
     * Registers receivers at runtime on the application context, so they stay registered for the
     * life of the process. There is no matching unregister in this class. It ends by scheduling
     * the ResetGPSReceiver alarm.
     */
    private void registerReceivers() {
        // Screen receiver registration
        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_USER_PRESENT);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(new ScreenReceiver(), screenFilter);

        // Phone Reboot Receiver
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            IntentFilter bootFilter = new IntentFilter(Intent.ACTION_BOOT_COMPLETED);
            registerReceiver(new OnBootReceiver(), bootFilter);
        }

        IntentFilter shutDownFilter = new IntentFilter(Intent.ACTION_SHUTDOWN);
        registerReceiver(new OnShutdownReceiver(), shutDownFilter);

        // Connectivity change receiver
        IntentFilter wifiOnFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(new WifiConnectionReceiver(), wifiOnFilter);

        IntentFilter gpsFilter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
        registerReceiver(new GpsStateReceiver(), gpsFilter);

        // Battery Saver mode receiver
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            IntentFilter powerSaveFilter = new IntentFilter(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
            registerReceiver(new PowerSaveReceiver(), powerSaveFilter);
        }

        IntentFilter airPlaneModeChange = new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        // The "state" extra carries the new airplane-mode value, defaulting to off. Each change is
        // reported through PermissionReporter with a fresh ApiClient.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean airplaneMode = intent.getBooleanExtra("state", false);
                String permissionDetail = airplaneMode ? "airplane_mode_on" : "airplane_mode_off";

                PermissionReporter.reportPermissionEntry(context, new ApiClient(),
                        PermissionReporter.TYPE_AIRPLANE_MODE, permissionDetail);
            }
        }, airPlaneModeChange);

        // Android User Restriction Change Registration
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            IntentFilter restrictionFilter = new IntentFilter(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED);
            // On a managed-configuration change, the restriction bundle is saved and the user is
            // registered again. Email and serial are read back from the store after saving, and
            // the phone is passed empty, so registerUser falls back to the verified mobile number.
            // The "origin_receiver" origin skips the FCM token fetch.
            registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    UserManager userManager = (UserManager) getSystemService(Context.USER_SERVICE);
                    if (userManager == null) return;
                    Bundle restrictionsBundle = userManager.getApplicationRestrictions(getPackageName());


                    // An empty or missing bundle does nothing, so clearing the configuration does
                    // not trigger a registration.
                    if (restrictionsBundle != null && !restrictionsBundle.isEmpty()) {
                        for (String key : restrictionsBundle.keySet()) {
                            Logger.logDebug("LifeSaverReceiver", "Name of each Key: " + key + "; Value: " + restrictionsBundle.get(key).toString());
                        }

                        DeviceHelper.saveDeviceRegistration(context, restrictionsBundle);
                        String userEmail = DeviceHelper.getStringPref(context, mdm_user_email, null);
                        String deviceNum = DeviceHelper.getStringPref(context, mdm_device_serial_number, null);

                        registerUser(context, new ApiCallback(), userEmail, "", deviceNum, "origin_receiver");
                    }

                }
            }, restrictionFilter);
        }

        new ResetGPSReceiver().scheduleAlarm(this);
    }

    /**
     * Restarts the DriveData service with a new GPS interval and displacement stored in
     * preferences, which the service reads on start. It returns early when no user is registered,
     * and when the previous call was under 500 ms ago. For example, a second call 300 ms after the
     * first returns without restarting anything. Exceptions are only printed.
     */
    public void setRepeatingService(int time, int distance) {
        try {
            drivingCached = prefs.getBoolean(driving, false);
            boolean started = (prefs.getBoolean("drive_started", false));
            boolean registered = !(prefs.getInt(user_id, 0) == 0);
            if (!registered)
                return;

            // If the method was called more than once in a specified timeframe, do not proceed.
            long lastCreatedTimestamp = prefs.getLong("last_drivedata_created_timestamp", 0);
            long timestampNow = System.currentTimeMillis();
            if (timestampNow - lastCreatedTimestamp < 500) return;
            // The timestamp is committed before the service is stopped, so a call that fails later
            // still counts toward the 500 ms window.
            prefsEditor.putLong("last_drivedata_created_timestamp", timestampNow);
            prefsEditor.commit();

            Intent i = new Intent(getApplicationContext(), DriveData.class);
            // The service is stopped first, so it restarts and picks up the new values written
            // below.
            boolean stopped = stopService(i);
            Logger.logDebug("KT", "Service stopping in LifeSaver.setRepeatingService: Service Running after initial stop? " + DeviceHelper.isDriveServiceRunning(this));
            prefsEditor.putBoolean("service_still_stopping", true);
            Logger.logDebug("KT", "Service stopped? " + stopped);
            prefsEditor.putInt("intervalvalue", time);

            // During a started drive the displacement is forced to 0. For example, a call with 10
            // and 60 while drive_started is true stores interval 10 and displacement 0; otherwise
            // the displacement is 60.
            prefsEditor.putInt("location_displacement", started ? 0 : distance);

            if (gpsTestMode) {
                prefsEditor.putInt("intervalvalue", 10);
                prefsEditor.putInt("location_displacement", 0);
            }
            Logger.logDebug("KT", "LifeSaver GPS Time Interval: " + time + "; Location Geofence: " + distance);
            // This single commit writes the interval, the displacement and the
            // service_still_stopping flag before startService launches the service.
            prefsEditor.commit();
            Logger.logDebug("KT", "RIGHT BEFORE START INTENT: Service stopped? " + stopped);
            startService(i);
            // Cleared after the start request so the restarted service begins with its drive-ended
            // flag false.
            DriveData.driveEnded = false;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates or updates the server user from the email, phone and device serial, each blank one
     * filled from the store first. If all three are still empty it returns without calling
     * responseCallback. A nonzero user id without the retry flag takes the update path, with
     * diagnostics from populateUserInfo. Otherwise it takes the create path with device type,
     * terms flag and app version. Both paths pass the same include list and deliver the reply to
     * responseCallback.
     */
    public void registerUser(Context context, Callback<ApiResponse<User>> responseCallback, final String userEmail,
                             final String userPhone, final String deviceNum, final String originMethod) {
        String finalDeviceNum = deviceNum;
        String finalPhoneNum = userPhone;

        if (TextUtils.isEmpty(userPhone))
            finalPhoneNum = DeviceHelper.getStringPref(context, mob_num_verified, "");

        if (TextUtils.isEmpty(deviceNum))
            finalDeviceNum = DeviceHelper.getStringPref(context, mdm_device_serial_number, "");

        if (TextUtils.isEmpty(userEmail) && TextUtils.isEmpty(finalPhoneNum) && TextUtils.isEmpty(finalDeviceNum))
            return;

        // The restriction receiver passes "origin_receiver" and skips the token fetch. Every other
        // origin starts an asynchronous fetch, which this call does not wait for.
        if (!"origin_receiver".equals(originMethod)) {
            registerFcmToken(context);
        }

        // Read fresh from the store rather than from cachedUserId, so a user id saved by another
        // component is seen here.
        int currentUserId = prefs.getInt(user_id, 0);
        String regId = DeviceHelper.getStringPref(context, "reg_id", "");
        String mdmCompanyId = DeviceHelper.getStringPref(context, mdm_ls_company_id, "");
        String mdmDriverName = DeviceHelper.getStringPref(context, LifeSaver.mdm_full_name, "");
        String mdmDriverRegion = DeviceHelper.getStringPref(context, LifeSaver.mdm_phone_region, "");

        UserRequest userRequest = new UserRequest();
        userRequest.setRegId(regId);

        if (!TextUtils.isEmpty(userEmail))
            userRequest.setEmail(userEmail);

        if (!TextUtils.isEmpty(finalPhoneNum))
            userRequest.setPhone(finalPhoneNum);

        if (!TextUtils.isEmpty(finalDeviceNum))
            userRequest.setUniqueDeviceId(finalDeviceNum);

        // MDM managed company id, driver name and region.
        if (!TextUtils.isEmpty(mdmCompanyId))
            userRequest.setMdmCompanyId(mdmCompanyId);
        if (!TextUtils.isEmpty(mdmDriverName))
            userRequest.setMdmFullName(mdmDriverName);
        if (!TextUtils.isEmpty(mdmDriverRegion))
            userRequest.setRegion(mdmDriverRegion);

        boolean shouldRetryUserIdRetrieval = prefs.getBoolean("retry_user_id_retrieval", false);

        // For existing users
        if (currentUserId != 0 && !shouldRetryUserIdRetrieval) {
            userRequest = populateUserInfo(userRequest);
            try {
                apiClient.createService(UserApi.class)
                        .updateUser(userRequest, currentUserId, "terms,info,userpolicy" + ",options")
                        .enqueue(responseCallback);
            } catch (Exception e) {
                Logger.recordException(e);
            }
        } else {
            // For new users
            prefsEditor.remove("retry_user_id_retrieval").commit();
            userRequest.setDeviceType("Android");
            userRequest.setTermsAccepted(terms_accepted);
            try {
                // If the package lookup fails, the create request is sent without an app version.
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                String version = pInfo.versionName;
                userRequest.setAppVersion(version);

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }


            try {
                apiClient.createService(UserApi.class)
                        .createUser(userRequest,"terms,info,userpolicy" + ",options")
                        .enqueue(responseCallback);
            } catch (Exception e) {
                Logger.recordException(e);
            }
        }
    }

    /**
     * Starts the lock service only when DeviceHelper reports the driver on duty. The status and
     * speed are passed through unchanged.
     */
    public void startLockServiceIfAllowed(Boolean status, String speed, Context context) {
        if (DeviceHelper.isOnDuty(context)) {
            startLockService(status, speed);
        }
    }

    /**
     * Sends the lock status and speed to SecureLockService as extras. Nothing is started while the
     * passenger-unlocked flag is set.
     */
    private void startLockService(Boolean status, String speed) {
        boolean passengerUnlocked = prefs.getBoolean(p_unlocked, false);
        if (!passengerUnlocked) {
            Intent mServiceIntent = new Intent(getApplicationContext(), SecureLockService.class);
            mServiceIntent.putExtra(SecureLockService.lockKey, status);
            mServiceIntent.putExtra(SecureLockService.speedKey, speed);
            Logger.logDebug("Lock service called", status + "/" + speed);
            startService(mServiceIntent);
        }
    }

    /**
     * stopService is called only when isLockServiceRunning finds the service. stopService matches
     * by component, so the lock extra is not delivered to the service.
     */
    public void stopLockService() {
        Intent mServiceIntent = new Intent(getApplicationContext(), SecureLockService.class);
        mServiceIntent.putExtra(SecureLockService.lockKey, false);
        if (isLockServiceRunning()) stopService(mServiceIntent);
    }

    /**
     * getRunningServices is capped at Integer.MAX_VALUE entries, and on O and later it reports
     * only this app's own services. Any running class whose name contains "SecureLockService"
     * counts as a match.
     */
    public boolean isLockServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.service.getClassName().contains("SecureLockService")) {
                return true;
            }
        }
        return false;
    }



    /**
     * Each call loads the font asset again into a new Typeface. The apply methods therefore load
     * it once per view passed.
     */
    public Typeface getArialTypeface() {
        return Typeface.createFromAsset(getAssets(), "fonts/arial.ttf");
    }

    public Typeface getHelveticaTypeface() {
        return Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueLTStd-Roman.otf");
    }

    public void applyArialFont(TextView... views) {
        for (int index = 0; index < views.length; index++) {
            views[index].setTypeface(getArialTypeface());
        }
    }

    public void applyHelveticaFont(TextView... views) {
        for (int index = 0; index < views.length; index++) {
            views[index].setTypeface(getHelveticaTypeface());
        }
    }

    /**
     * Sends userContact as the message body to the lsId recipient through SmsApi. A null or empty
     * id returns before any request, and the reply goes to a plain ApiCallback.
     */
    public void updateUserContact(String lsId, String userContact) {
        if (lsId == null || lsId.isEmpty()) {
            return;
        }

        SmsApi userContactService = apiClient.createService(SmsApi.class);
        SMSMessageRequest smsRequest = new SMSMessageRequest();
        smsRequest.setTo(lsId);
        smsRequest.setMessage(userContact);
        userContactService.sendSms(smsRequest).enqueue(new ApiCallback());
    }

    /**
     * Posts or cancels the location notification under the fixed id 1001, so a new post replaces
     * the previous one and remove cancels it. Tapping opens the system location settings through a
     * one-shot PendingIntent. The intent is built even when only cancelling.
     */
    public void showLocationNotification(String message, Boolean remove) {
        NotificationManager notificationManager = (NotificationManager) getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        String contentText = message;
        String title = getResources().getString(com.belranex.R.string.notification_app_name);
        settingsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent settingsPendingIntent = PendingIntent.getActivity(this, 0, settingsIntent,
                PendingIntent.FLAG_ONE_SHOT);

        if (remove) {
            notificationManager.cancel(1001);
        } else {
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(this);
            builder.setSmallIcon(com.belranex.R.drawable.launcher)
                   .setContentTitle(title)
                   .setContentText(contentText)
                   .setAutoCancel(true)
                   .setSound(soundUri)
                   .setStyle(new androidx.core.app.NotificationCompat.BigTextStyle().bigText(contentText))
                   .setContentIntent(settingsPendingIntent);
            Notification notification = builder.build();
            notificationManager.notify(1001, notification);
        }
    }

    /**
     * Shows the custom alert layout with its own title view, since the window title is turned off.
     * Linkify adds spans for web URLs, and LinkMovementMethod is what makes those spans respond to
     * taps. The OK button and cancel both dismiss the dialog.
     */
    public void showAlertDialog(Context context, String title, String message) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_alert_dialog);
        TextView header_tv = dialog.findViewById(R.id.dialog_title);
        header_tv.setText(title);
        dialog.setCancelable(true);
        TextView text_tv = dialog.findViewById(R.id.dialog_message);
        SpannableString s = new SpannableString(message);
        Linkify.addLinks(s, Linkify.WEB_URLS);
        text_tv.setText(s);
        text_tv.setMovementMethod(LinkMovementMethod.getInstance());
        Button yesBtn = dialog.findViewById(R.id.dialog_ok);
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Resets the local drive state and restarts tracking. It requires a registered user and GPS
     * turned on; otherwise it returns with nothing changed. After the reset it calls
     * setRepeatingService(10, 60), and that restart is subject to its 500 ms throttle.
     */
    public void endDriveSession(Context context) {
        int userId = prefs.getInt(user_id, 0);

        if (userId == 0)
            return;

        if (!DeviceHelper.isGpsEnabled(context)) return;

        stopService(new Intent(getApplicationContext(), DriveData.class));
        prefsEditor.putBoolean(unlock_activity_on_driving, false);
        prefsEditor.putBoolean(reopen_lock_activity, true);
        // drive_id and the unlock count are written as "0" rather than removed, matching the "0"
        // defaults the drive methods read.
        prefsEditor.putString(drive_id, "0");
        prefsEditor.putString(no_of_unlocks, "0");
        prefsEditor.commit();

        setRepeatingService(10, 60);
    }

    /**
     * Stores the driver's duty status under "driving_duty_status" for DriveData to read. Any
     * uncertain outcome stores dutyStatusDriving: no network, an error reply, an empty body, a
     * missing status or a failed call. Only a server status of 1 stores dutyStatusOffDuty. For
     * example, a reply of 0 or 2 stores driving.
     */
    public void updateDutyStatus(Context context) {
        if (!isNetworkAvailable(context)) {
            prefsEditor.putInt("driving_duty_status", DriveData.dutyStatusDriving).commit();
            return;
        }

        int userId = prefs.getInt(user_id, 0);
        DutyStatusApi dutyStatusApi = apiClient.createService(DutyStatusApi.class);
        dutyStatusApi.getDutyStatus(userId).enqueue(new Callback<ApiResponse<DutyStatusResponse>>() {
            @Override
            public void onResponse(Call<ApiResponse<DutyStatusResponse>> call, Response<ApiResponse<DutyStatusResponse>> response) {
                if (response.body() == null || !response.isSuccessful()) {
                    prefsEditor.putInt("driving_duty_status", DriveData.dutyStatusDriving).commit();
                    return;
                }
                DutyStatusResponse dutyStatusResponse = response.body().getData();
                if (dutyStatusResponse == null || dutyStatusResponse.getDutyStatus() == null) {
                    // This case is staged without a commit here; the commit after the if/else
                    // writes it.
                    prefsEditor.putInt("driving_duty_status", DriveData.dutyStatusDriving);
                } else {
                    int dutyStatus = dutyStatusResponse.getDutyStatus();
                    if (dutyStatus == 1) {
                        prefsEditor.putInt("driving_duty_status", DriveData.dutyStatusOffDuty);
                    } else {
                        prefsEditor.putInt("driving_duty_status", DriveData.dutyStatusDriving);
                    }
                }

                prefsEditor.commit();
            }

            @Override
            public void onFailure(Call<ApiResponse<DutyStatusResponse>> call, Throwable t) {
                Logger.recordException(t);
                prefsEditor.putInt("driving_duty_status", DriveData.dutyStatusDriving).commit();
            }
        });
    }

    /**
     * Online, the server creates the drive and createDriveCallback stores the returned id as
     * drive_id.
     * Offline, a local row is written instead, unless the local store is flagged active.
     */
    public void startDrive(Context context) {
        // With drive data disabled, no server drive and no offline row are created.
        boolean enableDriveData = prefs.getBoolean(enable_drive_data, true);
        if (!enableDriveData)
            return;

        String driveStartLocation = prefs.getString(drive_start_loc, "0");
        cachedUserId = prefs.getInt(user_id, 0);
        NewDriveRequest newDriveRequest = new NewDriveRequest();
        newDriveRequest.setUserId(cachedUserId);
        newDriveRequest.setStartDriveLocation(driveStartLocation);
        newDriveRequest.setEndOfDrive(0);

        if (isNetworkAvailable(context)) {
            // The reply is handled asynchronously by createDriveCallback. drive_id keeps its
            // previous value until that reply arrives.
            apiClient.createService(DriveApi.class).createDrive(newDriveRequest, 0).enqueue(createDriveCallback);
        } else if (!DriveSummaryDao.active) {
            final SharedPreferences.Editor editor = prefs.edit();
            DriveSummaryDao driveSummaryDao = new DriveSummaryDao(context);
            // The offline start time is stored in whole Unix seconds.
            long id = driveSummaryDao.insertDriveStart(System.currentTimeMillis() / 1000, driveStartLocation);
            Logger.logDebug("OfflineDrives", "offline id: " + id);
            // An id of -1 is not stored, so offlineDriveId keeps its previous value.
            if (id != -1) {
                editor.putLong(DriveData.offlineDriveId, id);
                editor.commit();
            }
        }
    }

    /**
     * Saves the server drive id as a string under drive_id. A failure is only logged, and then
     * drive_id keeps its prior value. If that value is "0", sendDriveEvent returns early and
     * sendDriveSpeedData does nothing when given the stored id.
     */
    private final Callback<ApiResponse<Drive>> createDriveCallback = new Callback<ApiResponse<Drive>>() {
        @Override
        public void onResponse(Call<ApiResponse<Drive>> call, Response<ApiResponse<Drive>> response) {
            if (response.body() != null && response.isSuccessful()) {

                Drive drive = response.body().getData();

                if (drive != null) {
                    prefsEditor.putString(drive_id, String.valueOf(drive.getDriveId())).commit();
                }
            }
        }

        @Override
        public void onFailure(Call<ApiResponse<Drive>> call, Throwable t) {
            Logger.recordException(t);
        }
    };

    /**
     * Closes the current drive with totals read from the store plus the totalMiles argument. A
     * non-numeric driveId counts as 0, and if neither a server id nor an offline id exists it
     * returns. Online with a server id, it updates the server drive. Otherwise it updates the
     * offline row, if one exists and the DAO is not active. With a server id, no network and no
     * offline id, nothing is recorded.
     */
    public void endDrive(Context context, String driveId, double totalMiles) {
        boolean enableDriveData = prefs.getBoolean(enable_drive_data, true);
        if (!enableDriveData)
            return;

        long serverDriveId;
        try {
            serverDriveId = Long.valueOf(driveId);
        } catch (NumberFormatException e) {
            Logger.recordException(e);
            serverDriveId = 0;
        }

        long offlineDriveId = prefs.getLong(DriveData.offlineDriveId, 0);
        if (serverDriveId == 0 && offlineDriveId == 0)
            return;

        String driveEndLocation = prefs.getString(drive_end_loc, "0");
        cachedUserId = prefs.getInt(user_id, 0);
        // Counts and miles are kept as strings in the store, so they are parsed here. The time
        // totals are converted from milliseconds to minutes.
        int offNumOfUnlocks = Integer.parseInt(prefs.getString(no_of_unlocks, "0"));
        double offHwyMinutes = millisToMinutes(prefs.getLong(hwy_drive_time_ms, 0));
        double offNonHwyMinutes = millisToMinutes(prefs.getLong(non_hwy_drive_time_ms, 0));
        double offHwyMiles = Double.parseDouble(prefs.getString(hwy_miles, "0"));
        double offNonHwyMiles = Double.parseDouble(prefs.getString(non_hwy_miles, "0"));
        DriveUpdateRequest updateRequest = new DriveUpdateRequest();
        updateRequest.setUserId(cachedUserId);
        updateRequest.setEndLocation(driveEndLocation);
        updateRequest.setUnlocks(offNumOfUnlocks);
        updateRequest.setHighwayMinutes(offHwyMinutes);
        updateRequest.setHighwayMiles(offHwyMiles);
        updateRequest.setNonHighwayMinutes(offNonHwyMinutes);
        updateRequest.setNonHighwayMiles(offNonHwyMiles);
        updateRequest.setTotalMiles(totalMiles);
        // Status 1 is sent on every drive-end request built here.
        updateRequest.setStatus(1);

        if (isNetworkAvailable(context) && serverDriveId != 0) {
            DriveApi driveApi = apiClient.createService(DriveApi.class);

            driveApi.updateDrive(updateRequest, serverDriveId, 0).enqueue(new ApiCallback());
        } else if (offlineDriveId != 0 && !DriveSummaryDao.active) {
            DriveSummaryDao driveSummaryDao = new DriveSummaryDao(context);

            JSONObject jsonObject = new JSONObject();

            try {

                jsonObject.put("unlocks", offNumOfUnlocks);
                jsonObject.put("highway_miles", offHwyMiles);
                jsonObject.put("highway_mins", offHwyMinutes);
                jsonObject.put("non_highway_miles", offNonHwyMiles);
                jsonObject.put("non_highway_mins", offNonHwyMinutes);
                jsonObject.put("total_miles", totalMiles);
                jsonObject.put("end_location", driveEndLocation);
                // The offline end time is stored as a string of Unix seconds, unlike the numeric
                // start time written by startDrive.
                jsonObject.put("end_time_utc_secs", String.valueOf(System.currentTimeMillis() / 1000));
                Logger.logDebug("Offline Drives", "offline update: " + jsonObject.toString());
                driveSummaryDao.updateDriveSummary(offlineDriveId, jsonObject);
            } catch (Exception e) {
                Logger.recordException(e);
            }
        }
    }

    /**
     * Converts to minutes after dropping the sub-second part, then rounds to two decimals by
     * formatting. Locale.US keeps the decimal point that parseDouble expects. For example, 95,500
     * ms becomes 95 s, then 1.5833, then "1.58", then 1.58. Anything under 1,000 ms gives 0.
     */
    private double millisToMinutes(long milliseconds) {
        long secondsLong = milliseconds / 1000;
        if (secondsLong == 0) return 0;
        double seconds = secondsLong;
        return Double.parseDouble(String.format(Locale.US, "%.2f", seconds / 60.0));
    }

    // Used to handle both stop start and end
    public void sendDriveStop(String stopId, final int statusCode, int waitTime) {
        boolean enableDriveData = prefs.getBoolean(enable_drive_data, true);
        if (!enableDriveData) return;

        // An app option value of 1 turns stop reporting off, even when drive data is enabled.
        boolean stopDisabledOption = prefs.getInt("app_options_disable_drive_stops", 0) == 1;
        if (stopDisabledOption) return;

        String driveStopLocation = prefs.getString(drive_stop_loc, "0");
        long driveStopId = 0;
        try {
            // A non-numeric id is logged and becomes 0, and the request is still sent with that 0.
            driveStopId = Long.valueOf(stopId);
        } catch (NumberFormatException e) {
            Logger.recordException(e);
        }

        // With status 1, the parsed argument is sent as the drive id of a new stop, and
        // stopCallback later stores the stop id. With status 2, it is sent as the id of the stop
        // being ended. Any other status code does nothing.
        if (statusCode == 1) {
            cachedUserId = prefs.getInt(user_id, 0);
            NewDriveStopRequest driveStopRequest = new NewDriveStopRequest();
            driveStopRequest.setUserId(cachedUserId);
            driveStopRequest.setDriveId(driveStopId);
            driveStopRequest.setStopLocation(driveStopLocation);
            apiClient.createService(DriveStopApi.class).createDriveStop(driveStopRequest).enqueue(stopCallback);
        } else if (statusCode == 2) {
            DriveStopUpdateRequest driveStopRequest = new DriveStopUpdateRequest();
            driveStopRequest.setLocation(driveStopLocation);
            driveStopRequest.setWaitTime(waitTime);
            apiClient.createService(DriveStopApi.class).updateDriveStop(driveStopRequest, driveStopId).enqueue(new ApiCallback());
            // The stop id is reset right after enqueueing, without waiting for the reply, so a
            // failed end is not retried from this key.
            prefsEditor.putString(stopIdPref, "0").commit();
        }
    }

    /**
     * Stores the new stop's id as a string under stopIdPref, where the status-2 call later reads
     * it. A failure is only logged.
     */
    private final Callback<ApiResponse<DriveStop>> stopCallback = new Callback<ApiResponse<DriveStop>>() {
        @Override
        public void onResponse(Call<ApiResponse<DriveStop>> call, Response<ApiResponse<DriveStop>> response) {
            if (response.body() != null && response.isSuccessful()) {
                DriveStop driveStop = response.body().getData();

                if (driveStop != null) {
                    prefsEditor.putString(stopIdPref, String.valueOf(driveStop.getStopId())).commit();
                    Logger.logDebug("New Drive stop called", "Stopped drive id " + driveStop.getStopId());
                }
            }
        }

        @Override
        public void onFailure(Call<ApiResponse<DriveStop>> call, Throwable t) {
            Logger.recordException(t);
        }
    };

    /**
     * Records a drive event against the current server drive and returns when drive_id is "0" or
     * not a number. Speed is the current_speed string truncated to an int, so "23.9" gives 23. The
     * user id comes from cachedUserId without reloading. Bluetooth in and out events save the
     * returned id and speed as pending for sendPendingDriveEvent.
     */
    public  void sendDriveEvent(final String eventType, String coordinates) {
        boolean enableDriveData = prefs.getBoolean(enable_drive_data, true);
        if (!enableDriveData) return;

        String actualDriveId = prefs.getString(drive_id, "0");
        long driveId = 0;
        try {
            driveId = Long.valueOf(actualDriveId);
        } catch (NumberFormatException e) {
            Logger.recordException(e);
        }

        if (driveId == 0) return;

        int currentSpeed = (int) (Double.parseDouble(prefs.getString("current_speed", "0")));
        DriveEventRequest driveEventRequest = new DriveEventRequest();
        driveEventRequest.setUserId(cachedUserId);
        driveEventRequest.setDriveId(driveId);
        driveEventRequest.setEventType(eventType);
        driveEventRequest.setLocation(coordinates);
        driveEventRequest.setSpeed(currentSpeed);

        apiClient.createService(DriveEventApi.class)
                .createDriveEvent(driveEventRequest)
                .enqueue(new Callback<ApiResponse<DriveEvent>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<DriveEvent>> call, Response<ApiResponse<DriveEvent>> response) {
                        // Only bluetooth events become pending. Replies for every other event type
                        // are ignored.
                        if (eventType.equals("bluetooth_inbound") || eventType.equals("bluetooth_outbound")) {
                            if (response.body() != null && response.isSuccessful()) {
                                DriveEvent driveEvent = response.body().getData();

                                if (driveEvent != null && driveEvent.getEventId() != 0) {
                                    prefsEditor.putLong("drive_event_id", driveEvent.getEventId());
                                    prefsEditor.putInt("drive_event_speed", driveEvent.getSpeed());
                                    // apply writes asynchronously, so the pending id may reach
                                    // disk after this callback returns.
                                    prefsEditor.apply();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<DriveEvent>> call, Throwable t) {
                        Logger.recordException(t);
                    }
                });
    }

    /**
     * Follows up the pending bluetooth event, if any. If the speed at creation was under the lock
     * speed (default 12), the update carries the current speed and location. Otherwise the update
     * request is sent with neither set. For example, a stored speed of 8 sends the current speed,
     * while 15 does not. The pending keys are cleared right after enqueueing, whatever the reply.
     */
    public void sendPendingDriveEvent() {

        long id = prefs.getLong("drive_event_id", 0);
        if (id == 0) return;

        int previousSpeed = prefs.getInt("drive_event_speed", 0);
        int lockSpeed = prefs.getInt("user_policy_lock_speed", 12);
        DriveEventRequest driveEventRequest = new DriveEventRequest();

        if (previousSpeed < lockSpeed) {
            int currentSpeed = (int) (Double.parseDouble(prefs.getString("current_speed", "0")));
            String coordinates = prefs.getString(LifeSaver.lat_lon, "");
            driveEventRequest.setSpeed(currentSpeed);
            driveEventRequest.setLocation(coordinates);
        }

        apiClient.createService(DriveEventApi.class).updateDriveEvent(driveEventRequest, id).enqueue(new ApiCallback());
        prefsEditor.remove("drive_event_id");
        prefsEditor.remove("drive_event_speed");
        prefsEditor.apply();
    }

    /**
     * Records an unlock during a drive. Passenger and emergency unlocks are counted in
     * no_of_unlocks first, even when no drive exists. With an offline drive, only passenger,
     * emergency and navigate unlocks are stored locally and other types are dropped. Otherwise the
     * unlock goes to the server, and inbound or outbound call unlocks save the returned id and
     * speed as pending for sendPendingUnlock.
     */
    public void sendUnlockEvent(Context context, final int unlockType, String coordinates) {
        boolean enableDriveData = prefs.getBoolean(enable_drive_data, true);
        if (!enableDriveData) return;

        // These three call types are the only ones that send the Bluetooth connection state.
        boolean isPhoneCall = (unlockType == ShowWhenLockedActivity.inboundCallViolationEvent
                                       || unlockType == ShowWhenLockedActivity.outboundCallViolationEvent
                                       || unlockType == ShowWhenLockedActivity.callBeforeDriveViolationEvent);

        if (unlockType == ShowWhenLockedActivity.passengerUnlockEvent
                    || unlockType == ShowWhenLockedActivity.emergencyUnlockEvent) {
            int numOfUnlocks = Integer.parseInt(prefs.getString(no_of_unlocks, "0"));
            // The count is stored as a string. For example, "2" becomes "3".
            prefsEditor.putString(no_of_unlocks, "" + (numOfUnlocks += 1));
            prefsEditor.commit();
        }

        String actualDriveId = prefs.getString(drive_id, "0");
        long driveId = 0;
        try {
            driveId = Long.valueOf(actualDriveId);
        } catch (NumberFormatException e) {
            Logger.recordException(e);
        }

        long offlineDriveId = prefs.getLong(DriveData.offlineDriveId, 0);
        // Returns when there is neither a server drive nor an offline drive. The count above has
        // already been committed by then.
        if (driveId == 0 && offlineDriveId == 0) return;

        int currentSpeed = (int) (Double.parseDouble(prefs.getString("current_speed", "0")));
        // Joins the speed values and the current app with a comma. When both are absent this gives
        // "0,0".
        String appUsed = prefs.getString("speed_values", "0") + "," + prefs.getString(DriveData.currentApp, "0");
        DriveUnlockRequest unlockRequest = new DriveUnlockRequest();
        unlockRequest.setUserId(cachedUserId);
        unlockRequest.setDriveId(driveId);
        unlockRequest.setUnlockType(unlockType);

        unlockRequest.setUnlockLocation(coordinates);
        unlockRequest.setUnlockSpeed(currentSpeed);
        unlockRequest.setAppUsed(appUsed);

        if (isPhoneCall) {
            unlockRequest.setBluetooth(DeviceHelper.isBluetoothConnected());
        }

        // An offline drive id takes precedence. When both ids are set, the unlock goes to the
        // local table and not to the server.
        if (offlineDriveId != 0) {
            if (!(unlockType == ShowWhenLockedActivity.passengerUnlockEvent
                          || unlockType == ShowWhenLockedActivity.emergencyUnlockEvent
                          || unlockType == ShowWhenLockedActivity.navigateViolationEvent)) {

                return;
            }

            DriveUnlockDao unlockDao = new DriveUnlockDao(context);
            JSONObject jsonObject = new JSONObject();

            try {

                jsonObject.put("offline_drive_id", offlineDriveId);
                jsonObject.put("unlock_type", unlockType);
                jsonObject.put("unlock_location", coordinates);
                jsonObject.put("unlock_speed", currentSpeed);
                jsonObject.put("unlock_date_utc_secs",
                               String.valueOf(System.currentTimeMillis() / 1000));
                jsonObject.put("app_used", appUsed);

                if (isPhoneCall) {
                    jsonObject.put("bluetooth", (DeviceHelper.isBluetoothConnected() ? 1 : 0));
                    jsonObject.put("call_duration", 0);
                } else {
                    // Non-call unlocks store -1 for bluetooth. The call duration is 0 on both
                    // branches.
                    jsonObject.put("bluetooth", -1);
                    jsonObject.put("call_duration", 0);
                }

                Logger.logDebug("Offline Drives",
                                "offline unlock: " + jsonObject.toString());

                unlockDao.insertUnlock(jsonObject);
            } catch (Exception e) {
                Logger.recordException(e);
            }
        } else {
            DriveUnlockApi unlockApi = apiClient.createService(DriveUnlockApi.class);

            unlockApi.createDriveUnlock(unlockRequest).enqueue(new Callback<ApiResponse<DriveUnlock>>() {
                @Override
                public void onResponse(Call<ApiResponse<DriveUnlock>> call, Response<ApiResponse<DriveUnlock>> response) {
                    // Only inbound and outbound call unlocks become pending. The call-before-drive
                    // type does not, even though it counts as a phone call above.
                    if (unlockType != ShowWhenLockedActivity.inboundCallViolationEvent && unlockType != ShowWhenLockedActivity.outboundCallViolationEvent) return;

                    if (response.body() != null && response.isSuccessful()) {
                        DriveUnlock driveUnlock = response.body().getData();

                        if (driveUnlock != null && driveUnlock.getUnlockId() != 0) {
                            prefsEditor.putLong("drive_unlock_id", driveUnlock.getUnlockId());
                            prefsEditor.putInt("drive_unlock_speed", driveUnlock.getUnlockSpeed());
                            prefsEditor.apply();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ApiResponse<DriveUnlock>> call, Throwable t) {
                    Logger.recordException(t);
                }
            });
        }
    }

    /**
     * Same scheme as sendPendingDriveEvent, applied to the pending call unlock. The update carries
     * the current speed and location only when the speed at creation was under the lock speed
     * (default 12). The pending keys are cleared right after enqueueing.
     */
    public void sendPendingUnlock() {
        // If no pending unlock, do not send.
        long id = prefs.getLong("drive_unlock_id", 0);
        if (id == 0) return;

        int previousSpeed = prefs.getInt("drive_unlock_speed", 0);
        int lockSpeed = prefs.getInt("user_policy_lock_speed", 12);
        DriveUnlockRequest unlockRequest = new DriveUnlockRequest();
        if (previousSpeed < lockSpeed) {
            int currentSpeed = (int) (Double.parseDouble(prefs.getString("current_speed", "0")));
            String coordinates = prefs.getString(LifeSaver.lat_lon, "");
            unlockRequest.setUnlockSpeed(currentSpeed);
            unlockRequest.setUnlockLocation(coordinates);
        }

        DriveUnlockApi unlockApi = apiClient.createService(DriveUnlockApi.class);
        unlockApi.updateDriveUnlock(unlockRequest, id).enqueue(new ApiCallback());
        prefsEditor.remove("drive_unlock_id");
        prefsEditor.remove("drive_unlock_speed");
        prefsEditor.apply();
    }

    /**
     * Posts one drive-activity record, wrapped in a single-element list. It returns for disabled
     * drive data or a drive id of exactly "0". A non-numeric id is not rejected; it is sent as
     * drive id 0. Location and user id are read fresh from the store.
     */
    public void sendDriveSpeedData(String driveID,
                                   String speedValues,
                                   String lockValues,
                                   int statusCode,
                                   int voiceToTextFeature) {
        boolean enableDriveData = prefs.getBoolean(enable_drive_data, true);
        if (!enableDriveData) return;

        if (driveID.equals("0")) {
            return;
        }

        String latLon = prefs.getString(lat_lon, "0");
        int userId = prefs.getInt(user_id, 0);

        long actualDriveId = 0;
        try {
            actualDriveId = Long.valueOf(driveID);
        } catch (NumberFormatException e) {
            // Keep drive id 0 when it is not a number.
        }

        ArrayList<DriveActivityRequest> list = new ArrayList<>();
        DriveActivityRequest driveActivityRequest = new DriveActivityRequest();
        driveActivityRequest.setUserId(userId);
        driveActivityRequest.setDriveId(actualDriveId);
        driveActivityRequest.setLatLon(latLon);

        driveActivityRequest.setSpeedValues(speedValues);
        driveActivityRequest.setLockValues(lockValues);

        driveActivityRequest.setStatusCode(statusCode);
        driveActivityRequest.setVoiceToTextFeature(voiceToTextFeature);
        list.add(driveActivityRequest);
        DriveActivityApi driveActivityApi = apiClient.createService(DriveActivityApi.class);
        driveActivityApi.postDriveActivities(list).enqueue(new ResponseCallback());
    }

    /**
     * Removes every drive-scoped key in one commit: drive ids, highway and non-highway totals,
     * unlock and lock flags, speed-alert state and the offline drive id. User-level keys such as
     * user_id and enable_drive_data are kept. Afterwards the drive methods see their "0" or 0
     * defaults and treat the device as having no drive.
     */
    public void clearDriveData() {
        prefsEditor.remove(drive_id);
        prefsEditor.remove(drive_end);
        prefsEditor.remove(drive_end_loc);
        prefsEditor.remove(drive_start);
        prefsEditor.remove(drive_start_loc);
        prefsEditor.remove("initial_lock_called");
        prefsEditor.remove("non_drive");
        prefsEditor.remove("drive_started");
        prefsEditor.remove("driving_duty_status");
        prefsEditor.remove("duty_status_force_drive_end");
        prefsEditor.remove(hwy_end_date);
        prefsEditor.remove(hwy_end_loc);
        prefsEditor.remove(hwy_miles);
        prefsEditor.remove(hwy_drive_time_ms);
        prefsEditor.remove(hwy_start_date);
        prefsEditor.remove(hwy_start_loc);
        prefsEditor.remove(non_hwy_end_date);
        prefsEditor.remove(non_hwy_end_loc);
        prefsEditor.remove(non_hwy_miles);
        prefsEditor.remove(non_hwy_drive_time_ms);
        prefsEditor.remove(non_hwy_start_date);
        prefsEditor.remove(non_hwy_start_loc);
        prefsEditor.remove(DriveData.driveSessionKey);
        prefsEditor.remove(stopIdPref);
        prefsEditor.remove(no_of_unlocks);
        prefsEditor.remove(reopen_lock_activity);
        prefsEditor.remove(lock_activity);
        prefsEditor.remove(unlock_activity_on_driving);
        prefsEditor.remove(e_unlocked);
        prefsEditor.remove(p_unlocked);
        prefsEditor.remove(unlock_on_drive);
        prefsEditor.remove(driving_lock);
        prefsEditor.remove(in_incoming_call);
        prefsEditor.remove("prev_phone_state");
        prefsEditor.remove(SpeedAlertManager.speedCheckCooldown);
        prefsEditor.remove(SpeedAlertManager.speedCountIterations);
        prefsEditor.remove(SpeedAlertManager.maxSpeedIterationsReached);
        prefsEditor.remove(SpeedAlertManager.previousSpeedCheckTimeMs);
        prefsEditor.remove(SpeedAlertManager.currentSpeedLimit);
        prefsEditor.remove(SpeedAlertManager.insideMainSpeedCheckCooldown);
        prefsEditor.remove(SpeedAlertManager.speedCheckMph);
        prefsEditor.remove(SpeedAlertManager.maxIterationReachedStartTimeMs);
        prefsEditor.remove(DriveData.pendingDoubleCheckMaxSpeed);
        prefsEditor.remove(DriveData.previousMaxSpeedViolationTimeMs);
        prefsEditor.remove(SpeedAlertManager.numOfPaidRequests);
        prefsEditor.remove(SpeedAlertManager.inIterationFlow);
        prefsEditor.remove("driverSummaryCalledOnce_type1");
        prefsEditor.remove("local_db_saved");
        prefsEditor.remove(DriveData.offlineDriveId);
        prefsEditor.remove(DriveData.driveStopStartTimeMs);
        prefsEditor.commit();
    }

    /**
     * Sends only the parent number in a user update. Every character except digits is stripped
     * first, so "(555) 010-2000" is sent as "5550102000".
     */
    public void updatePhoneNumber(String parentPhone) {
        int userId = prefs.getInt(user_id, 0);
        UserApi userApi = apiClient.createService(UserApi.class);
        parentPhone = parentPhone.replaceAll("[^0-9]", "");
        parentPhone = parentPhone.replace("+", "K");
        UserRequest userRequest = new UserRequest();
        userRequest.setParentNo(parentPhone);
        userApi.updateUser(userRequest, userId, "").enqueue(new ApiCallback());
    }

    public boolean isScreenOn(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn;
        // isInteractive exists from API 20 on. Older versions fall back to isScreenOn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            isScreenOn = powerManager.isInteractive();
        } else {
            isScreenOn = powerManager.isScreenOn();
        }
        return isScreenOn;
    }

    /**
     * If the app is already exempt, this opens the general battery-optimization list. Otherwise it
     * opens the request dialog for this package. Nothing happens below M, and any exception, such
     * as no matching activity, is dropped silently.
     */
    public static void requestBatteryOptimizationExemption(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Intent intent = new Intent();
                String packageName = context.getPackageName();
                PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                if (powerManager.isIgnoringBatteryOptimizations(packageName))
                    intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                else {
                    intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    intent.setData(Uri.parse("package:" + packageName));
                }
                context.startActivity(intent);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Tries the overlay settings screen for this package first. The flags keep that screen out of
     * history and recents and allow it to start from a non-activity context.
     */
    public static void requestOverlayPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

            try {
                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Logger.recordException(e);
                // Without the package data, the overlay screen lists every app instead.
                intent.setData(null);
                context.startActivity(intent);
            }
        }
    }

    /**
     * ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current battery state
     * as soon as it is registered.
     */
    public void registerBatteryReceiver(BroadcastReceiver batteryReceiver) {
        Logger.logDebug("KT", "RegisterBatteryReceiver");
        registerReceiver(batteryReceiver,
                         new IntentFilter(
                               Intent.ACTION_BATTERY_CHANGED));
        batteryReceiverRegistered = true;
    }

    /**
     * Unregisters only when the flag is set and the receiver is non-null, then clears the flag so
     * a second call does nothing.
     */
    public void unregisterBatteryReceiver(BroadcastReceiver batteryReceiver) {
        if (batteryReceiver != null) {
            if (batteryReceiverRegistered) {
                Logger.logDebug("KT", "UnregisterBatteryReceiver");
                unregisterReceiver(batteryReceiver);
                batteryReceiverRegistered = false;
            }
        }
    }

    public String currentTimestamp() {
        Calendar c = Calendar.getInstance();
        // A new formatter on each call means no SimpleDateFormat instance is shared between
        // threads. The pattern is month/day/two-digit year with a 24-hour time.
        SimpleDateFormat timeFormatter = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
        return timeFormatter.format(c.getTime());
    }

    public void recordConnectionState() {
        // The timestamp and location mode are written only when DeviceHelper reports location as
        // available.
        boolean locationAvailable = DeviceHelper.updateLocationPermissionStatus(this);

        if (locationAvailable) {
            prefsEditor.putString("gps_avail_on", currentTimestamp());
            prefsEditor.putBoolean("previous_gps_state_enabled", true);
            prefsEditor.putString("current_location_mode", "Condition: [" +
                    DeviceHelper.getLocationModeLabel(this) + "]");
            prefsEditor.commit();
        }

        // The network time is refreshed on every call where the network is up. When it is down,
        // the stored value is left as it was.
        if (isNetworkAvailable(this)) {
            prefsEditor.putString("network_avail_on", currentTimestamp());
            prefsEditor.commit();
        }
    }

    /**
     * Fills the request with diagnostics before a user update. It first refreshes the GPS and
     * network times through recordConnectionState, then adds an error string, a location-mode
     * summary, device info, permission state and app version. It returns the same request object
     * it was given.
     */
    public UserRequest populateUserInfo(UserRequest req) {
        recordConnectionState();

        String gpsNotAvailOn = prefs.getString("gps_not_avail_on", "");
        String gpsApiError = "";
        if (!TextUtils.isEmpty(gpsNotAvailOn)) {
            // Built only when a GPS-unavailable time is stored. For example, error code 3 and time
            // T give "Err03 T". LocationTrackingService.startStickyFlag is the fallback code.
            gpsApiError = "Err0" +
                                  prefs.getInt(gps_error_code, LocationTrackingService.startStickyFlag) +
                                  " " +
                                  gpsNotAvailOn;
        }

        boolean isServiceRunning = DeviceHelper.isDriveServiceRunning(getApplicationContext());
        int locationServiceEnabledVal = isServiceRunning ? 1 : 0;
        String currentTimestamp = currentTimestamp();
        // The result looks like the timestamp, then " LS Enabled: 1, ", then the battery status, a
        // comma and the stored location mode. The 1 is 0 when DriveData is not running.
        String gpsModeString = currentTimestamp
                                       + " LS Enabled: "
                                       + locationServiceEnabledVal + ", "
                                       + prefs.getString(battery_status, "")
                                       + ", " + prefs.getString("current_location_mode", "");

        // Defaults to true, so a device that never logged permission state reports "perms_good".
        boolean allPermissionsAccepted = prefs.getBoolean(PermissionReporter.allPermissionsAcceptedLog, true);
        req.setGpsAvailOn(prefs.getString("gps_avail_on", ""));
        req.setGpsNotAvailOn(gpsApiError);
        req.setNetworkAvailOn(prefs.getString("network_avail_on", ""));
        req.setNetworkNotAvailOn(prefs.getString("network_not_avail_on", ""));
        req.setLocationMode(gpsModeString);

        req.setMobileInfo(prefs.getString(LifeSaver.mobile_info, ""));
        req.setMobileOs(prefs.getString(LifeSaver.mobile_os, ""));
        req.setPermissionStatus(allPermissionsAccepted ? "perms_good" : "perms_bad");

        try {
            // If the package lookup fails, the exception is logged and the request keeps any app
            // version it already had.
            req.setAppVersion(getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName);
        } catch (Exception e) {
            Logger.recordException(e);
        }

        return req;
    }
}
