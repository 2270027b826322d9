/*
 * Runs one background health-check pass for the signed-in user. It uploads finished offline drives
 * and their unlock events, then deletes them locally. Next it refreshes the user's enabled flag,
 * policy and options from the server, records device and permission state, and registers a battery
 * receiver. Every step before the receiver runs synchronously on the worker thread. The receiver
 * later stores the battery percentage and, when a network is present, enqueues an asynchronous
 * user update and unregisters itself. doWork reports success on every path, including errors, so
 * leftover drives simply wait for the next periodic run.
 */
package com.belranex.jobscheduler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteException;
import android.os.BatteryManager;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.util.DeviceHelper;
import com.util.Logger;
import com.database.DriveSummary;
import com.database.DriveSummaryDao;
import com.database.DriveUnlock;
import com.database.DriveUnlockDao;
import com.belranex.ApiClient;
import com.belranex.DriveData;
import com.belranex.LifeSaver;
import com.belranex.api.OfflineDriveApi;
import com.belranex.api.UserApi;
import com.belranex.model.ApiCallback;
import com.belranex.model.ApiResponse;
import com.belranex.model.AppOptionsData;
import com.belranex.model.OfflineDriveRequest;
import com.belranex.model.OfflineDriveUnlockRequest;
import com.belranex.model.User;
import com.belranex.model.UserPolicy;
import com.belranex.model.UserRequest;
import com.belranex.reporting.PermissionReporter;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class HealthCheckWorker extends Worker {

    private Context context;
    /**
     * userId, prefs and app are set at the start of doWork and read by the helper methods below,
     * so those helpers must only run after that setup.
     */
    private int userId;
    private SharedPreferences prefs;
    private LifeSaver app;


    public HealthCheckWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;

    }

    // Worker entry point
    @Override
    public ListenableWorker.Result doWork() {

        Logger.logDebug("LSHealthCheckWorker", "Inside doWork");

        try {
            ApiClient apiClient = new ApiClient();
            app = (LifeSaver) context.getApplicationContext();
            prefs = context.getSharedPreferences(LifeSaver.prefs_name, Context.MODE_PRIVATE);
            userId = prefs.getInt(LifeSaver.user_id, 0);

            // A stored id of 0, which is also the default when none is saved, means no user; the
            // pass ends as success without any network call.
            if (userId == 0) {
                return ListenableWorker.Result.success();
            }

            // STEP 2: Upload offline drives
            uploadOfflineDrives(apiClient);

            // STEP 3: Fetch user data
            fetchUserData(apiClient);

            // STEP 4: Save device information
            DeviceHelper.recordDeviceInfo(context);

            // STEP 5: Record permissions
            PermissionReporter.reportPermissionState(context);

            // STEP 6: Register a receiver for battery info
            app.registerBatteryReceiver(batteryReceiver);
        } catch (Exception e) {
            // An exception from any step skips the steps after it, but the pass is still reported
            // as success.
            Logger.logDebug("LSHealthCheckWorker", "doWork exception: " + e.getMessage());
            e.printStackTrace();

        }

        return ListenableWorker.Result.success();
    }

    /**
     * Performs a blocking request for the stored user with the userpolicy and options includes.
     * Only a successful response with a non-null body and non-null data is applied; any exception
     * is logged and swallowed so doWork goes on to the next step.
     */
    private void fetchUserData(ApiClient apiClient) {
        UserApi userAPI = apiClient.createService(UserApi.class);
        Logger.logDebug("LSHealthCheckWorker", "Inside doWork: callUserApi");
        try {
            Response<ApiResponse<User>> response = userAPI.getUser(userId, "userpolicy,options").execute();
            if (response.body() != null && response.isSuccessful()) {
                User userResponse = response.body().getData();
                if (userResponse != null) {
                    handleUserResponse(userResponse);
                }
            }

        } catch (Exception e) {
            Logger.logResponseFailure(e);
        }

    }

    //Receiver to get Battery percentage from DeviceHelper
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

                // The float division keeps fractions, e.g. level 57 and scale 100 give 0.57 * 100
                // = 57, stored as "Battery 57%"; integer division would give 0.
                int percent = (int) (((float) level / (float) scale) * 100.0f);
                String battery = "Battery " + percent + "%";
                DeviceHelper.putStringPref(context, LifeSaver.battery_status, battery);

                // Without a network the receiver stays registered, so the next battery broadcast
                // stores a fresh value and tries the upload again.
                if (LifeSaver.isNetworkAvailable(HealthCheckWorker.this.getApplicationContext())) {
                    uploadDeviceStatus(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Re-checks the network, builds a UserRequest from the app's current user info, and enqueues
     * an asynchronous update. The user id is read from preferences again here rather than from the
     * field.
     */
    private void uploadDeviceStatus(BroadcastReceiver receiver) {
        try {
            if (LifeSaver.isNetworkAvailable(context)) {

                UserRequest updateUser = app.populateUserInfo(new UserRequest());

                try {
                    UserApi userService = new ApiClient().createService(UserApi.class);
                    userService.updateUser(updateUser, context.getSharedPreferences(LifeSaver.prefs_name, Context.MODE_PRIVATE).getInt(LifeSaver.user_id, 0), "")
                            .enqueue(new ApiCallback());

                    // Unregistering comes after the enqueue, so if building the service or
                    // enqueuing throws, the receiver stays registered and a later broadcast
                    // retries; once enqueued, the update is sent at most once per registration,
                    // however the call completes.
                    app.unregisterBatteryReceiver(receiver);

                } catch (Exception e) {
                    Logger.logResponseFailure(e);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The enabled flag is written with commit, so it is on disk before this returns. A missing
     * policy sets the policy-present flag to "0" instead of saving a policy, and missing options
     * leave any stored options unchanged.
     */
    private void handleUserResponse(User response) {
        Logger.logDebug("LSHealthCheckWorker", "Inside doWork:onUserResponseReceived");

        prefs.edit().putInt(LifeSaver.lifesaver_enabled, response.getIsEnabled()).commit();
        UserPolicy userPolicy = response.getUserPolicy();
        if (userPolicy != null) {
            DeviceHelper.savePolicy(context, userPolicy);
        } else {
            //Reset the flag that indicates a policy is already present.
            DeviceHelper.putStringPref(context, LifeSaver.user_policy_present, "0");
        }

        AppOptionsData serverOptions = response.getOptions();
        if (serverOptions != null) {
            DeviceHelper.saveAppOptions(context, serverOptions);
        }
    }

    /**
     * Builds one request per finished drive, attaches that drive's unlock events, posts the batch
     * when drive-data sharing is enabled, and then deletes the uploaded local rows.
     */
    private void uploadOfflineDrives(ApiClient apiClient) {

        // While the static DriveSummaryDao.active flag is set, this run skips the upload and
        // deletion entirely.
        if (DriveSummaryDao.active) {
            return;
        }

        List<DriveSummary> finishedDrives = null;
        DriveSummaryDao driveDao;
        DriveUnlockDao unlockDao = null;
        List<DriveUnlock> unlocks = null;

        try {
            driveDao = new DriveSummaryDao(context);
            finishedDrives = driveDao.getFinishedDrives();
        } catch (SQLiteException ex) {
            Logger.recordException(ex);
            // Without drive data there is nothing to send, so the method stops here; an unlock
            // read failure below does not stop it.
            return;
        }

        // unlockDao stays null if its constructor throws, which the deletion step checks before
        // using it.
        try {
            unlockDao = new DriveUnlockDao(context);
            unlocks = unlockDao.getAllUnlocks();
        } catch (SQLiteException ex) {
            // Continue without unlock data
        }

        if (finishedDrives != null && !finishedDrives.isEmpty()) {

            ArrayList<OfflineDriveRequest> mOfflineDrives = new ArrayList<>();
            // Indexes count from 0 in list order, e.g. three finished drives get 0, 1 and 2.
            int i = 0;

            for (DriveSummary summary : finishedDrives) {
                OfflineDriveRequest request = new OfflineDriveRequest();
                request.setOfflineDriveIndex(i++);
                request.setUserId(userId);
                request.setStartDriveDate(summary.getStartTime());
                request.setStartDriveLocation(summary.getStartLocationValue());
                request.setEndDriveDate(summary.getEndTime());
                request.setEndDriveLocation(summary.getEndLocation());
                request.setNoOfUnlock(summary.getUnlocks());
                request.setHwyMiles(summary.getHighwayMiles());
                request.setHwyMin(summary.getHighwayMins());
                request.setNonHwyMiles(summary.getNonHighwayMiles());
                request.setNonHwyMin(summary.getNonHighwayMins());
                request.setTotalDriveMiles(summary.getTotalMiles());

                // The whole unlock list is scanned for each drive, matching on offline drive id
                // against the summary id.
                if (unlocks != null && !unlocks.isEmpty()) {
                    ArrayList<OfflineDriveUnlockRequest> unlockRequestList = new ArrayList<>();
                    for (DriveUnlock unlock : unlocks) {
                        if (unlock.getOfflineDriveId() == summary.getId()) {
                            OfflineDriveUnlockRequest unlockRequest = new OfflineDriveUnlockRequest();
                            unlockRequest.setUnlockType(unlock.getUnlockType());
                            unlockRequest.setUnlockLocation(unlock.getUnlockLocation());
                            unlockRequest.setUnlockSpeed(unlock.getUnlockSpeed());
                            unlockRequest.setUnlockDate(unlock.getUnlockDate());
                            unlockRequest.setAppUsed(unlock.getAppUsed());

                            // A bluetooth value of -1 means neither bluetooth nor call duration is
                            // sent; otherwise 1 becomes true, any other value false, and call
                            // duration goes with it.
                            if (unlock.getBluetooth() != -1) {
                                unlockRequest.setBluetooth(unlock.getBluetooth() == 1);
                                unlockRequest.setCallDuration(unlock.getCallDuration());
                            }
                            unlockRequestList.add(unlockRequest);
                        }
                    }

                    // A drive without matching unlocks leaves its unlock list unset rather than
                    // sending an empty list.
                    if (!unlockRequestList.isEmpty()) {
                        request.setUnlocks(unlockRequestList);
                    }
                }
                mOfflineDrives.add(request);
            }

            // Sharing defaults to enabled; when it is disabled nothing is posted, yet the deletion
            // below still runs.
            boolean enabled = prefs.getBoolean(LifeSaver.enable_drive_data, true);

            if (enabled) {
                // Step 1: Upload offline drives
                try {
                    // The deletion below runs only when this post succeeds; otherwise the drives
                    // stay for the next run.
                    Response<Object> response = apiClient.createService(OfflineDriveApi.class).postOfflineDrives(mOfflineDrives).execute();
                    Logger.logDebug("KT", "Response to offlineDrivesResponse: " + response.code());
                    if (!response.isSuccessful()) return;
                } catch (Exception e) {
                    Logger.logResponseFailure(e);
                    return;
                }
            }

            // Step 2: Delete the stored offline drive data
            long offlineDriveId = prefs.getLong(DriveData.offlineDriveId, 0);

            // An id of 0, the default when unset, clears both tables. Any other value deletes only
            // the unlocks whose drive ids come back from takeFinishedDriveIds, and unlocks of
            // other drives are kept.
            if (offlineDriveId == 0) {
                // Delete entire set of offline data
                driveDao.deleteAll();

                if (unlockDao != null) {
                    unlockDao.deleteAll();
                }
            } else {
                ArrayList<Integer> drivesToDelete = driveDao.takeFinishedDriveIds();

                if (unlockDao != null && !drivesToDelete.isEmpty()) {
                    unlockDao.deleteByDriveIds(drivesToDelete);
                }
            }
        }
    }

}
