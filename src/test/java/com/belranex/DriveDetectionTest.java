/*
 * Robolectric tests that run the real LifeSaver and its DriveData service against the backend
 * started by Start. They feed simulated GPS fixes, then check preferences, the local drive store,
 * notification state and the server's records. Robolectric only records service starts and stops,
 * so followService replays them after each fix, keeping one live DriveData controller in service
 * and collecting all other starts in otherServices. fix paces fixes on both clocks and drive
 * builds the sequence a first drive needs. idle backdates the stored stop start so a stop seems
 * long without any waiting.
 */
package com.belranex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.provider.Settings;

import com.belranex.lockscreen.SecureLockService;
import com.belranex.receivers.ForegroundNotificationReceiver;
import com.database.DriveSummary;
import com.database.DriveSummaryDao;
import com.google.android.gms.common.ConnectionResult;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Drive detection and recording, notifications silenced while driving and the drive service's
 * notification, from the app's start for a registered user: LifeSaver
 * starts DriveData, and GPS fixes go to Android's location provider, which it listens to.
 * To drive in a test: drive(miles, mph) leaves home and starts a drive, fix(...) feeds one more
 * fix, idle(minutes) makes the current stop that long; otherServices holds the lock-service starts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DriveDetectionTest.RegisteredApp.class)
public class DriveDetectionTest {

    /** LifeSaver starting for a user registered earlier; each test gets a new user id. */
    public static class RegisteredApp extends LifeSaver {
        /**
         * Static, so the id keeps rising across the run. Each new application bumps it in
         * onCreate, which is why records() finds only the current test's data.
         */
        static int userId = 600;

        @Override
        public void onCreate() {
            // Committed before super.onCreate, so the app already sees a registered user when it
            // starts DriveData.
            getSharedPreferences(LifeSaver.prefs_name, 0).edit().putInt(LifeSaver.user_id, ++userId).commit();
            super.onCreate();
        }
    }

    /** Home, where the first fix sets the geofence point; fix(miles, mph) goes north from it. */
    static final double HOME_LAT = 40.0, HOME_LON = -75.0;

    /** The running DriveData service. */
    static ServiceController<DriveData> service;
    /** Services other than DriveData the app started (SecureLockService while driving). */
    static final List<Intent> otherServices = new ArrayList<>();
    /**
     * Wall time of the last fix fed, used to keep fixes at least 1 s apart.
     */
    private static long lastFixWallMs;

    @BeforeClass
    public static void backend() throws Exception {
        Start.startBackend();
    }

    @Before
    public void gpsOn() {
        begin();
    }

    /** Location granted, GPS on, and the services the app starts followed (for other test classes too). */
    static void begin() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Reset for each test; the followService call below then picks up the DriveData start the
        // new application made while creating itself.
        service = null;
        otherServices.clear();
        followService();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return app().getSharedPreferences(LifeSaver.prefs_name, 0);
    }

    static LocationManager locationManager() {
        return (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Does with the app's stopService / startService of DriveData what Android does (Robolectric
     * only records them): a stop destroys the running instance, a start creates and starts one.
     */
    static void followService() {
        Intent intent;
        // Stops are handled before starts, so when a restart records both, the old instance is
        // destroyed before the new one is built. Stops of other services are dropped.
        while ((intent = shadowOf(app()).getNextStoppedService()) != null) {
            if (service != null && isDriveData(intent)) {
                service.destroy();
                service = null;
            }
        }
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (!isDriveData(intent)) {
                otherServices.add(intent);
                continue;
            }
            // A start while one is running replaces it, so this helper keeps at most one
            // controller live.
            if (service != null) service.destroy();
            // startCommand(0, 1) means no flags and start id 1.
            service = Robolectric.buildService(DriveData.class, intent).create().startCommand(0, 1);
        }
    }

    private static boolean isDriveData(Intent intent) {
        return DriveData.class.getName().equals(intent.getComponent().getClassName());
    }

    /** Feeds one GPS fix `miles` north of home at `mph`. */
    static void fix(double miles, double mph) {
        fix(lat(miles), HOME_LON, mph);
    }

    /**
     * Feeds one GPS fix to the GPS provider as Android delivers it: 8 s after the last on the
     * system clock (the request asks for 7 s) and at least 1 s after it on the wall clock, which
     * the app reads. Then lets the app handle it and follows the service restarts it asks for.
     */
    static void fix(double lat, double lon, double mph) {
        // Sleeps only for the part of the second not already spent. E.g. a fix 300 ms after the
        // last waits 700 ms; the first fix of the run waits none.
        long wait = lastFixWallMs + 1000 - System.currentTimeMillis();
        try {
            if (wait > 0) Thread.sleep(wait);
        } catch (InterruptedException e) {
            // An interrupt fails the test rather than feeding the fix early.
            throw new AssertionError(e);
        }
        lastFixWallMs = System.currentTimeMillis();
        // Advances the looper's clock by 8 s and runs whatever falls due in that time, so
        // SystemClock moves as it would between real fixes.
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        // Location speeds are in metres per second: 30 mph / 2.23694 ≈ 13.41 m/s.
        location.setSpeed((float) (mph / 2.23694));
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        // Taken after the 8 s advance, so each fix's elapsed time is later than the last one's.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager()).simulateLocation(location);
        // Delivers the fix to the app's listener, then applies any service stop or start the fix
        // caused.
        ShadowLooper.idleMainLooper();
        followService();
    }

    /**
     * Leaves home and starts driving as a first drive must: the first fix sets the geofence point
     * at home, the next, `miles` north, switches to timing GPS, then three readings at `mph` there
     * span more than 12 s of the wall clock (the app's window for the speeds of a first drive).
     */
    static void drive(double miles, double mph) throws InterruptedException {
        fix(0, 0);
        fix(miles, 0);
        fix(miles, mph);
        // A real sleep, because the window is measured on the wall clock; with the 1 s spacing,
        // the three speed fixes span about 13 s.
        Thread.sleep(12_000);
        fix(miles, mph);
        fix(miles, mph);
    }

    /** As if the phone had stood still for `minutes`: the app times a stop with the wall clock. */
    static void idle(int minutes) {
        long since = prefs().getLong(DriveData.driveStopStartTimeMs, 0);
        // Moves the stored stop start back, so idle(4) makes a stop that began at T read as begun
        // at T − 4 min.
        prefs().edit().putLong(DriveData.driveStopStartTimeMs, since - minutes * 60_000L).commit();
    }

    static double lat(double milesNorth) {
        // 1609.344 m per mile over about 111,035 m per degree of latitude, so 0.4 miles north adds
        // about 0.0058°.
        return HOME_LAT + milesNorth * 1609.344 / 111_035;
    }

    static String at(double milesNorth) {
        // The same "lat,lon" string form the tests compare against the server's and the store's
        // locations.
        return lat(milesNorth) + "," + HOME_LON;
    }

    /** This test's records of a kind on the backend stand-in. */
    static List<JsonObject> records(String kind) {
        return Start.records(kind, RegisteredApp.userId);
    }

    @Test
    public void theDriveServiceShowsItsNotificationWhoseTapOpensTheNotificationSettings() throws Exception {
        // DriveData is already running from the app's start, so its foreground notification exists
        // before any fix.
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("ls_channel", notification.getChannelId());
        assertEquals(new ComponentName(app(), ForegroundNotificationReceiver.class),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent());

        // Sending the PendingIntent delivers the broadcast to the receiver; the activity it
        // started is then read back.
        notification.contentIntent.send();
        ShadowLooper.idleMainLooper();
        Intent settings = shadowOf(app()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(app().getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void fixesStartAndEndAServerDriveWithTheMilesSplitAndTheNextDriveIsRecorded() throws Exception {
        drive(0.4, 30);
        assertTrue(prefs().getBoolean(LifeSaver.driving, false));
        assertEquals(SecureLockService.class.getName(), otherServices.get(0).getComponent().getClassName());
        // The server drive is created asynchronously; its id replaces the 0 placeholder when it
        // arrives.
        Start.await(() -> !"0".equals(prefs().getString(LifeSaver.drive_id, "0")));
        JsonObject drive = records("drives").get(0);
        assertEquals(prefs().getString(LifeSaver.drive_id, ""), drive.get("id").getAsString());
        assertEquals(at(0.4), drive.get("start_drive_location").getAsString());

        fix(1.4, 60);   // on the highway
        fix(2.4, 60);
        fix(4.4, 30);   // off it
        fix(4.9, 5);    // stops
        // The 5 mph fix opens a stop on the server. idle(4) then ages the stop four minutes, so
        // the still fix after it ends the drive.
        Start.await(() -> !"0".equals(prefs().getString(LifeSaver.stopIdPref, "0")));
        idle(4);
        fix(4.9, 0);
        Start.await(() -> records("drives").get(0).has("end_drive_location"));

        drive = records("drives").get(0);
        assertEquals(at(4.9), drive.get("end_drive_location").getAsString());
        // The expected split follows if each leg counts at the speed of the fix it leaves. Legs
        // 1.4→2.4 and 2.4→4.4 at 60 give 3.0 highway miles; 0.4→1.4 and 4.4→4.9 at 30 give 1.5
        // other miles.
        assertEquals(3.0, drive.get("hwy_miles").getAsDouble(), 0.01);
        assertEquals(1.5, drive.get("non_hwy_miles").getAsDouble(), 0.01);
        assertEquals(4.5, drive.get("total_drive_miles").getAsDouble(), 0.01);
        // Ending the drive removes its id and sets the displacement back to the 60 that the
        // rejected-start test also expects.
        assertFalse(prefs().contains(LifeSaver.drive_id));
        assertEquals(60, prefs().getInt("location_displacement", 0));

        drive(0.4, 30);   // the next drive
        // The second drive gets its own server record.
        Start.await(() -> records("drives").size() == 2);
    }

    @Test
    public void startSpeedsAcrossMidnightStartADrive() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        long day = 24 * 60 * 60 * 1000L;
        long offset = day - 10_000 - System.currentTimeMillis() % day;   // the local time is now 23:59:50
        // An offset of 12 h or more is made negative (offset − day) so it stays within a normal
        // zone range without changing the local clock; e.g. 20 h becomes −4 h.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset >= day / 2 ? offset - day : offset), "Ten seconds to midnight"));
        try {
            drive(0.4, 30);   // the first speed comes before midnight, the third after
            assertTrue(prefs().getBoolean(LifeSaver.driving, false));
        } finally {
            // The default zone is JVM-wide, so it is put back even when the drive fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aFailedConnectionToPlayServicesStoresItsKind() {
        service.get().onConnectionFailed(new ConnectionResult(ConnectionResult.NETWORK_ERROR));   // as Play services reports them
        // Each failure overwrites the stored code, so each check sees only the latest failure.
        assertEquals(2, prefs().getInt(LifeSaver.gps_error_code, 0));
        service.get().onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_DISABLED));
        assertEquals(3, prefs().getInt(LifeSaver.gps_error_code, 0));
    }

    @Test
    public void aDriveWithoutNetworkLandsInTheOfflineStore() throws Exception {
        // No active network from the start, so nothing reaches the server and the finished drive
        // stays in the local store.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        drive(0.4, 30);
        fix(1.4, 60);
        fix(3.4, 30);
        fix(3.9, 5);
        idle(4);
        fix(3.9, 0);

        List<DriveSummary> drives = new DriveSummaryDao(app()).getFinishedDrives();
        assertEquals(1, drives.size());
        assertEquals(at(0.4), drives.get(0).getStartLocationValue());
        assertEquals(at(3.9), drives.get(0).getEndLocation());
        // The split rule as above: 1.4→3.4 at 60 gives 2.0 highway miles, and 0.4→1.4 plus 3.4→3.9
        // at 30 give 1.5 other miles.
        assertEquals(2.0, drives.get(0).getHighwayMiles(), 0.01);
        assertEquals(1.5, drives.get(0).getNonHighwayMiles(), 0.01);
        assertTrue(records("drives").isEmpty());
    }

    @Test
    public void aStartWithin150MetresOfTheGeofencePointIsRejected() throws Exception {
        drive(0.08, 30);   // 129 m from home
        // The same three speed readings as in a normal drive, yet no drive starts this close to
        // home.
        assertFalse(prefs().getBoolean(LifeSaver.driving, false));
        assertEquals(60, prefs().getInt("location_displacement", 0));   // geofence GPS again
        assertTrue(records("drives").isEmpty());
    }

    @Test
    public void aStopIsCreatedAndClosedWithItsWaitWhenDrivingResumes() throws Exception {
        drive(0.4, 30);
        Start.await(() -> !"0".equals(prefs().getString(LifeSaver.drive_id, "0")));
        // A 5 mph fix reads as a stop, and a stop is opened on the server under the current drive.
        fix(0.6, 5);
        Start.await(() -> !"0".equals(prefs().getString(LifeSaver.stopIdPref, "0")));
        String stopId = prefs().getString(LifeSaver.stopIdPref, "");
        JsonObject stop = records("drive-stops").get(0);
        assertEquals(stopId, stop.get("id").getAsString());
        assertEquals(prefs().getString(LifeSaver.drive_id, ""), stop.get("drive_id").getAsString());
        assertEquals(at(0.6), stop.get("stop_location").getAsString());

        // The stop is backdated a minute, so when 30 mph resumes driving the server's wait time is
        // at least 60 s.
        idle(1);
        fix(0.7, 30);
        // The stored stop id drops back to 0 at once, before the server update arrives.
        assertEquals("0", prefs().getString(LifeSaver.stopIdPref, ""));
        Start.await(() -> records("drive-stops").get(0).has("wait_time"));
        assertTrue(records("drive-stops").get(0).get("wait_time").getAsInt() >= 60);
    }

    @Test
    public void notificationsAreSilencedWhileDrivingWhenThePolicyBlocksThemAndRestoredAfter() throws Exception {
        prefs().edit().putBoolean("enable_inbound_notification", true).commit();   // as the policy saves it
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Policy access lets the app change the interruption filter; the calls-only policy set
        // here is what should come back afterwards.
        shadowOf(notifications).setNotificationPolicyAccessGranted(true);
        notifications.setNotificationPolicy(new NotificationManager.Policy(NotificationManager.Policy.PRIORITY_CATEGORY_CALLS,
                NotificationManager.Policy.PRIORITY_SENDERS_CONTACTS, NotificationManager.Policy.PRIORITY_SENDERS_STARRED));
        drive(0.4, 30);
        // With the policy blocking inbound notifications, driving switches the phone to
        // priority-only.
        assertEquals(NotificationManager.INTERRUPTION_FILTER_PRIORITY, notifications.getCurrentInterruptionFilter());

        fix(0.5, 5);
        idle(4);
        fix(0.5, 0);
        // Once the stop ends the drive, the filter is back to all and the earlier policy's
        // categories are in place again.
        assertEquals(NotificationManager.INTERRUPTION_FILTER_ALL, notifications.getCurrentInterruptionFilter());
        assertEquals(NotificationManager.Policy.PRIORITY_CATEGORY_CALLS, notifications.getNotificationPolicy().priorityCategories);
    }
}
