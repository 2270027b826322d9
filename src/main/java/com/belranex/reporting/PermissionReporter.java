/*
 * Checks device and permission states, turns each check into a drive activity entry and posts the
 * batch through DriveActivityApi. reportPermissionState runs the full list of checks and also
 * stores one combined pass/fail flag in the app's shared preferences. reportPermissionEntry sends
 * one entry for a type the caller chooses. Both build entries with buildPermissionEntry, which
 * reads user, drive and location fields from that same preferences file. Both then hand off to
 * sendPermissionEntries, which drops the batch when no user id is stored or drive data is
 * disabled.
 */
package com.belranex.reporting;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.util.DeviceHelper;
import com.util.Logger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.belranex.ApiClient;
import com.belranex.LifeSaver;
import com.belranex.api.DriveActivityApi;
import com.belranex.model.DriveActivityRequest;
import com.belranex.model.ResponseCallback;

import java.util.ArrayList;

import retrofit2.Call;

public class PermissionReporter
{
    /**
     * Preference key under which reportPermissionState stores the combined result of its checks.
     */
    public static String allPermissionsAcceptedLog = "all_permissions_accepted_log";
    /**
     * These codes are sent as the entry's type. buildPermissionEntry gives TYPE_CONTACT and
     * TYPE_LOCATION entries extra details.
     */
    public static int TYPE_GENERAL = 1;
    public static int TYPE_CONTACT = 2;
    public static int TYPE_BATTERY = 4;
    public static int TYPE_SCREEN = 5;
    public static int TYPE_SENSOR = 8;
    public static int TYPE_SYNC = 9;
    public static int TYPE_CAMERA = 11;
    public static int TYPE_MICROPHONE = 12;

    /**
     * reportPermissionState uses only codes from this second group.
     */
    public static int TYPE_DATA_CONNECTION = 101;
    public static int TYPE_LOCATION = 102;
    public static int TYPE_FOREGROUND_SERVICE = 104;
    public static int TYPE_AIRPLANE_MODE = 111;
    public static int TYPE_BACKGROUND_ACTIVITY = 112;
    public static int TYPE_PHONE_STATE = 113;

    /**
     * Each check adds an entry whether it passes or fails, so a batch has four entries plus up to
     * two conditional ones. The combined flag is built as a chain: each check is ANDed with the
     * result before it, so one failure keeps it false. Example: with data on, location on and the
     * foreground service off, foregroundOn is false, and the flag stays false even with airplane
     * mode off.
     */
    public static void reportPermissionState(Context context)
    {
        boolean allPermissionsAccepted, phoneState;
        ApiClient apiClient = new ApiClient();
        ArrayList<DriveActivityRequest> activityArrayList = new ArrayList<>();

        // log data connection state
        String dataState = DeviceHelper.hasUsableMobileData(context) ? "data_on" : "data_off";
        boolean dataConnectionOn = dataState.contains("_on");
        DriveActivityRequest driveActivityRequest = buildPermissionEntry(context, TYPE_DATA_CONNECTION, dataState);
        activityArrayList.add(driveActivityRequest);

        // log location state
        String locState = DeviceHelper.updateLocationPermissionStatus(context) ? "location_services_on" : "location_services_off";
        // Location counts as on only when data is also on; this starts the chain of dependent
        // flags.
        boolean locationOn = dataConnectionOn && locState.contains("_on");
        driveActivityRequest = buildPermissionEntry(context, TYPE_LOCATION, locState);
        activityArrayList.add(driveActivityRequest);

        // log foreground service state
        String foregroundState = DeviceHelper.isDriveServiceRunning(context) ? "foreground_services_on" : "foreground_services_off";
        boolean foregroundOn = locationOn && foregroundState.contains("_on");
        driveActivityRequest = buildPermissionEntry(context, TYPE_FOREGROUND_SERVICE, foregroundState);
        activityArrayList.add(driveActivityRequest);

        // log airplane_mode_state
        String airplaneState = DeviceHelper.isAirplaneModeOn(context) ? "airplane_mode_on" : "airplane_mode_off";
        // Airplane mode is the one check that passes when the state is off.
        allPermissionsAccepted = foregroundOn && airplaneState.contains("_off");
        driveActivityRequest = buildPermissionEntry(context, TYPE_AIRPLANE_MODE, airplaneState);
        activityArrayList.add(driveActivityRequest);

        // log background_activity_state
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            String backgroundState = LifeSaver.canDrawOverlays(context) ? "background_activity_on" : "background_activity_off";
            allPermissionsAccepted = allPermissionsAccepted && backgroundState.contains("_on");
            driveActivityRequest = buildPermissionEntry(context, TYPE_BACKGROUND_ACTIVITY, backgroundState);
            activityArrayList.add(driveActivityRequest);
        }

        // log phone state / permission
        SharedPreferences sharedPreferences = context.getSharedPreferences(LifeSaver.prefs_name, Context.MODE_PRIVATE);
        // When the stored preferences show neither call violations nor a blocked-calls policy,
        // this check adds no entry and does not affect the flag.
        if (DeviceHelper.hasPhoneCallViolations(sharedPreferences) || DeviceHelper.hasBlockedCallsPolicy(sharedPreferences))
        {
            phoneState = LifeSaver.hasPhoneStatePermission(context);
            String phoneStatePermissionState = phoneState ? "phone_state_permission_on" : "phone_state_permission_off";
            allPermissionsAccepted = allPermissionsAccepted && phoneStatePermissionState.contains("_on");
            driveActivityRequest = buildPermissionEntry(context, TYPE_PHONE_STATE, phoneStatePermissionState);
            activityArrayList.add(driveActivityRequest);
        }

        // The flag is stored before the send, so it is saved even when sendPermissionEntries skips
        // the upload.
        sharedPreferences.edit().putBoolean(allPermissionsAcceptedLog, allPermissionsAccepted).apply();
        sendPermissionEntries(context, apiClient, activityArrayList);
    }

    /**
     * The state string goes into the lock type field and the type code into the type field; user,
     * drive and location come from stored preferences.
     */
    private static DriveActivityRequest buildPermissionEntry(Context context, int type, String action)
    {
        long driveId = 0;
        SharedPreferences sharedPreferences = context.getSharedPreferences(LifeSaver.prefs_name, Context.MODE_PRIVATE);
        // Defaults to 0 when no user id is stored; sendPermissionEntries treats 0 as a reason not
        // to send.
        int userId = sharedPreferences.getInt(LifeSaver.user_id, 0);
        // A missing drive id gives "0" and a missing location gives "0.0,0.0".
        String driveIdStr = sharedPreferences.getString(LifeSaver.drive_id, "0");
        String location = sharedPreferences.getString(LifeSaver.lat_lon, "0.0,0.0");
        try
        {
            // Example: "1234" parses to 1234. A non-numeric value throws, is logged, and leaves
            // driveId at 0, so the entry is still built.
            driveId = Long.valueOf(driveIdStr);
        }
        catch (NumberFormatException nfe)
        {
            Logger.recordException(nfe);
        }
        DriveActivityRequest driveActivityRequest = new DriveActivityRequest();
        driveActivityRequest.setUserId(userId);
        driveActivityRequest.setDriveId(driveId);
        driveActivityRequest.setActivityLocation(location);
        driveActivityRequest.setAppType("com.belranex");
        driveActivityRequest.setLockType(action);
        driveActivityRequest.setType(type);
        driveActivityRequest.setVoiceToText(0);

        // When no details are stored under the location-permission key, the extra details field is
        // left unset.
        if (type == TYPE_CONTACT || type == TYPE_LOCATION)
        {
            String location_details = sharedPreferences.getString(DeviceHelper.LOCATION_PERMISSION_DETAILS_KEY, null);
            if (location_details != null)
            {
                driveActivityRequest.setExtraDetails(location_details);
            }
        }
        return driveActivityRequest;
    }

    /**
     * Sends a single entry with a client and state string supplied by the caller, without touching
     * the stored combined flag.
     */
    public static void reportPermissionEntry(Context context, ApiClient apiClient, int type, String permissionState)
    {
        ArrayList<DriveActivityRequest> activityArrayList = new ArrayList<>();
        DriveActivityRequest driveActivityRequest = buildPermissionEntry(context, type, permissionState);
        activityArrayList.add(driveActivityRequest);
        sendPermissionEntries(context, apiClient, activityArrayList);
    }

    private static void sendPermissionEntries(Context context, ApiClient apiClient, ArrayList<DriveActivityRequest> activityArrayList)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences(LifeSaver.prefs_name, Context.MODE_PRIVATE);

        // The user id is read again here, so a batch built with user id 0 is dropped rather than
        // sent.
        int userId = sharedPreferences.getInt(LifeSaver.user_id, 0);
        if (userId == 0)
        {
            return;
        }
        // A missing enable_drive_data preference defaults to true, so uploads go ahead.
        boolean enableDriveDataPref = sharedPreferences.getBoolean(LifeSaver.enable_drive_data, true);
        if (!enableDriveDataPref)
        {
            return;
        }

        // enqueue runs the request asynchronously and ResponseCallback receives the result, so
        // this method returns before the server replies.
        Call<Object> driveActivitiesCall = apiClient.createService(DriveActivityApi.class).postDriveActivities(activityArrayList);
        driveActivitiesCall.enqueue(new ResponseCallback());
    }

    /**
     * Returns the shared FirebaseAnalytics instance for the context; none of the reporting methods
     * above call it.
     */
    public static FirebaseAnalytics getAnalytics(Context context)
    {
        return FirebaseAnalytics.getInstance(context);
    }
}
