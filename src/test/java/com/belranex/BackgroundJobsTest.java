/*
 * Robolectric tests of the app's background work, run against a backend that Start brings up once
 * per class. Before each test, a newly created server user is stored in preferences. A WorkManager
 * with inline executors is also installed, so scheduled work runs synchronously when started by
 * hand. The After step closes and unregisters that WorkManager so the next setup installs a fresh
 * one. Tests check what reached the server through Start.records or Start.backend().user, and wait
 * with Start.await where the app sends asynchronously.
 */
package com.belranex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.belranex.api.UserApi;
import com.belranex.jobscheduler.HealthCheckScheduler;
import com.belranex.lockscreen.ShowWhenLockedActivity;
import com.belranex.model.UserRequest;
import com.database.DriveSummaryDao;
import com.database.DriveUnlockDao;
import com.google.gson.JsonObject;
import com.lanrozo.MyFirebaseMessagingService;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;
import java.util.stream.Collectors;

/** The health check, the system event receivers and the push token. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    private LifeSaver app;
    private SharedPreferences prefs;
    private ConnectivityManager cm;
    /**
     * The server id of this test's user, used to filter the backend's records.
     */
    private int userId;

    @BeforeClass
    public static void backend() throws Exception {
        Start.startBackend();
    }

    /**
     * A registered user, as the intro leaves one (a server user, its id and verified number), on a
     * connected network, with WorkManager set up for this app as the manifest's InitializationProvider
     * does on a device (Robolectric installs no content providers); its executors run in place and
     * its database is in memory.
     */
    @Before
    public void registeredUser() throws Exception {
        app = (LifeSaver) RuntimeEnvironment.getApplication();
        cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Starts connected; tests that need to be offline switch the network off themselves.
        network(true);
        // With inline executors, enqueue and startWork run the work on the calling thread, so
        // assertions after startWork see its results.
        Configuration config = new Configuration.Builder().setExecutor(Runnable::run).setTaskExecutor(Runnable::run).build();
        // setDelegate makes WorkManagerImpl.getInstance(app) return this instance, which is also
        // what the app's own scheduling calls reach.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, config, new WorkManagerTaskExecutor(config.getTaskExecutor()), true));
        prefs = app.getSharedPreferences(LifeSaver.prefs_name, 0);
        UserRequest request = new UserRequest();
        request.setPhone("+1 555 010 2000");
        // Created through the real API client, so records the app later files under this id can be
        // found on the backend.
        userId = new ApiClient().createService(UserApi.class).createUser(request, "").execute().body().getData().getUserId();
        prefs.edit().putInt(LifeSaver.user_id, userId).putString(LifeSaver.mob_num_verified, "+1 555 010 2000").commit();
    }

    @After
    public void dropWorkManager() {
        WorkManagerImpl.getInstance(app).getWorkDatabase().close();
        WorkManagerImpl.setDelegate(null);
    }

    private void network(boolean on) {
        // Passing null models no active network at all.
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    private List<JsonObject> records(String kind) {
        return Start.records(kind, userId);
    }

    @Test
    public void healthCheckUploadsTheOfflineDriveWithItsUnlockAndClearsTheStore() throws Exception {
        // Offline while the drive starts and ends, so the drive and its passenger unlock stay in
        // the local store instead of reaching the server.
        network(false);
        // Start and end locations are set directly, so the uploaded values are known in advance.
        prefs.edit().putString(LifeSaver.drive_start_loc, "1.0,2.0").putString(LifeSaver.drive_end_loc, "3.0,4.0").commit();
        app.startDrive(app);
        app.sendUnlockEvent(app, ShowWhenLockedActivity.passengerUnlockEvent, "1.5,2.5");
        app.endDrive(app, "0", 12.0);
        network(true);

        // Scheduled as the app does, then started as its job is when its time and network come.
        HealthCheckScheduler.schedule(app);
        WorkManagerImpl workManager = WorkManagerImpl.getInstance(app);
        // Only the health check has been scheduled, so the single stored work spec is taken as its
        // id.
        String work = workManager.getWorkDatabase().workSpecDao().getAllWorkSpecIds().get(0);
        System.setProperty("belranex.api.url", "http://localhost:1/");   // a run that can't reach the server keeps the drive
        try {
            // The real URL is restored even if the run throws, so later work in this test and
            // later tests reach the backend.
            workManager.startWork(work);
            idleMainLooper();
        } finally {
            System.setProperty("belranex.api.url", Start.backend().baseUrl());
        }
        // The run that could not reach the server left the finished drive in place.
        assertEquals(1, new DriveSummaryDao(app).getFinishedDrives().size());
        workManager.getWorkDatabase().workSpecDao().setPeriodStartTime(work, 0);   // due again
        workManager.startWork(work);
        idleMainLooper();

        // The second run uploads one drive with its locations and its nested unlock, then empties
        // both local tables.
        List<JsonObject> drives = records("offline-drives");
        assertEquals(1, drives.size());
        JsonObject drive = drives.get(0);
        assertEquals("1.0,2.0", drive.get("start_drive_location").getAsString());
        assertEquals("3.0,4.0", drive.get("end_drive_location").getAsString());
        assertTrue(drive.get("end_drive_date").getAsLong() >= drive.get("start_drive_date").getAsLong());
        JsonObject unlock = drive.getAsJsonArray("unlocks").get(0).getAsJsonObject();
        assertEquals(ShowWhenLockedActivity.passengerUnlockEvent, unlock.get("unlock_type").getAsInt());
        assertEquals("1.5,2.5", unlock.get("unlock_location").getAsString());
        assertTrue(new DriveSummaryDao(app).getFinishedDrives().isEmpty());
        assertTrue(new DriveUnlockDao(app).getAllUnlocks().isEmpty());

        // The battery receiver it registered sends the user's status once.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50));
        // The status is sent asynchronously, so the test waits for the field to appear. A level of
        // 45 on a scale of 50 should read as 90%.
        Start.await(() -> Start.backend().user(userId).has("location_mode"));
        assertTrue(Start.backend().user(userId).get("location_mode").getAsString().contains("Battery 90%"));
    }

    @Test
    public void gpsOffThenOnReportsBothAndPostsThenRemovesTheNotification() {
        // Location permissions are granted so that provider changes are acted on in this test.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // Idling the main looper delivers each provider change to the app before the notification
        // is checked.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        idleMainLooper();
        assertNotNull(shadowOf(nm).getNotification(1001));

        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        idleMainLooper();
        assertNull(shadowOf(nm).getNotification(1001));

        // Both reports are sent asynchronously; once two have arrived, their order must be off
        // then on.
        Start.await(() -> records("drive-activities").size() >= 2);
        assertEquals(List.of("location_services_off", "location_services_on"), records("drive-activities").stream()
                .map(r -> r.get("lock_type").getAsString()).collect(Collectors.toList()));
    }

    @Test
    public void shutdownClearsDriveData() {
        // Drive state as a drive in progress leaves it in preferences; the shutdown broadcast
        // should remove all three keys.
        prefs.edit().putBoolean("drive_started", true).putString(LifeSaver.drive_id, "5").putLong(DriveData.offlineDriveId, 3).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        idleMainLooper();
        assertFalse(prefs.contains("drive_started"));
        assertFalse(prefs.contains(LifeSaver.drive_id));
        assertFalse(prefs.contains(DriveData.offlineDriveId));
    }

    @Test
    public void aNewTokenReachesTheServerAtTheNextRegistration() {
        // The new token is only expected on the server after the package-replaced broadcast leads
        // to a registration.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("token-after-refresh");
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        Start.await(() -> Start.backend().user(userId).has("reg_id"));
        assertEquals("token-after-refresh", Start.backend().user(userId).get("reg_id").getAsString());
    }
}
