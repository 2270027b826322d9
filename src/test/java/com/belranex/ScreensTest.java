/*
 * Each test registers its own user on the shared backend through home(). That helper also grants
 * the permissions and system settings home checks, then launches through Start.launch. click()
 * presses a view and returns the intent it started, open() and keys() build that started screen
 * with its full lifecycle, and send() writes JSON straight to the backend. The backend lives for
 * the whole run, so users and records pile up across tests. Checks therefore read the test's own
 * user id from prefs and filter records by it.
 */
package com.belranex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.PowerManager;
import android.os.Process;
import android.provider.ContactsContract;
import android.text.format.DateUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.startup.InitializationProvider;

import com.database.DriveSummaryDao;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/** The home screen and the screens its buttons open, for a registered user against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Keypad buttons by digit: keys() presses KEYS[c - '0'], so typing '7' presses R.id.c7, and
     * any non-digit character indexes out of range.
     */
    private static final int[] KEYS = {R.id.c0, R.id.c1, R.id.c2, R.id.c3, R.id.c4, R.id.c5, R.id.c6, R.id.c7, R.id.c8, R.id.c9};

    @BeforeClass
    public static void backend() throws Exception {
        Start.startBackend();
    }

    @Test
    public void homeShowsTheDisabledTextForADisabledUserAndReportsTheOpenAndCloseTimes() throws Exception {
        // Stored before launch so home finds a close time to report; the server must then receive
        // exactly this string.
        prefs().edit().putString(LocationTrackingService.appClosedKey, "01/02/26 10:00:00").commit();
        // Extra fields are spliced raw after user_terms_date, hence the leading comma; is_enabled
        // 0 makes this user disabled.
        MainActivity home = home("5550100171", ",\"is_enabled\":0");
        // The user's state comes from a server reply that lands later, so the looper is pumped
        // until the disabled text shows.
        Start.await(() -> home.findViewById(R.id.disabled_text).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.findViewById(R.id.sleep_mode).getVisibility());
        int userId = prefs().getInt(LifeSaver.user_id, 0);
        // The report is a separate request, so wait until the backend's copy of the user holds the
        // close time.
        Start.await(() -> Start.backend().user(userId).has("app_closed_time"));
        JsonObject user = Start.backend().user(userId);
        assertEquals("01/02/26 10:00:00", user.get("app_closed_time").getAsString());
        // The open time is whatever the app stored at launch, so it is compared with the pref
        // rather than a fixed value.
        assertEquals(prefs().getString(LocationTrackingService.appOpenedKey, null), user.get("app_opened_time").getAsString());
    }

    @Test
    public void homeOffersTheUpdateWhenANewerVersionIsForced() throws Exception {
        // setAppVersion edits the backend's shared seed, so the finally block puts back 1.0.0 and
        // no forced update; otherwise every later launch in the run would be offered the update.
        Start.backend().setAppVersion("2.0.0", "1");
        try {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.10.0";   // older, part by part
            home("5550100100", "");
            // The version reply arrives off the main thread, so wait for the dialog before reading
            // its title.
            Start.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertEquals("New Version Available", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        } finally {
            Start.backend().setAppVersion("1.0.0", "0");
        }
    }

    @Test
    public void homeButtonsOpenTheirScreensAndRestoreNotifications() throws Exception {
        // Set before launch so home starts with the re-enable notifications row showing.
        prefs().edit().putBoolean(LifeSaver.ringer_silenced, true).commit();
        MainActivity home = home("5550100172", "");
        assertEquals(View.VISIBLE, home.findViewById(R.id.re_enable_volume_layout).getVisibility());
        // This click starts nothing. It hides the row and must store false: the default true in
        // the check makes a missing key fail as well.
        click(home, R.id.btn_re_enable_notifications);
        assertEquals(View.GONE, home.findViewById(R.id.re_enable_volume_layout).getVisibility());
        assertFalse(prefs().getBoolean(LifeSaver.ringer_silenced, true));
        assertEquals(com.belranex.wizard.WizardThree.class.getName(), click(home, R.id.iv_info).getComponent().getClassName());
        assertEquals("market://details?id=com.google.android.apps.maps", click(home, R.id.iv_map).getDataString());
        // A null active network makes the device look offline, so the health check starts no
        // screen and only toasts.
        shadowOf(home.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertNull(click(home, R.id.health_check));
        assertEquals(home.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        // Storage permissions are not granted yet, so this click only toasts.
        click(home, R.id.send_logs_button);
        assertEquals("The Storage Permissions are not Enabled", ShadowToast.getTextOfLatestToast());
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Now permitted, but the log folder has no file for today, so again nothing starts.
        assertNull(click(home, R.id.send_logs_button));
        assertEquals("There are no logs to send", ShadowToast.getTextOfLatestToast());
        // The name must follow the yyyy-MM-dd pattern for the current day in the default locale,
        // or the app won't take it as today's log.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()) + ".txt";
        File log = new File(Environment.getExternalStorageDirectory(), "lifesaver/log/autoresponse/" + today);
        // Both calls must return true: a folder or file already there would make the && false and
        // fail the test.
        assertTrue(log.getParentFile().mkdirs() && log.createNewFile());
        // The click starts a chooser; the mail intent it wraps sits under EXTRA_INTENT.
        Intent mail = click(home, R.id.send_logs_button).getParcelableExtra(Intent.EXTRA_INTENT);
        // The log goes out as a content URI of the app's provider, ending in today's file name,
        // not as a file path.
        assertEquals(List.of(Uri.parse("content://com.belranex.provider/autoresponse_logs/" + today)),
                mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void settingsErasesDriveDataOnTheServerAndTurnsTheSwitchOff() throws Exception {
        MainActivity home = home("5550100173", "");
        int userId = prefs().getInt(LifeSaver.user_id, 0);
        // Gives the user a drive record on the server so the erase has something to remove.
        send("POST", "drives", "{\"user_id\":" + userId + "}");
        Activity settings = open(home, R.id.iv_setting, SettingsActivity.class);
        SwitchCompat driveData = settings.findViewById(R.id.enableDrivedata);
        // Turning the switch off asks first; the positive button of that dialog confirms the
        // erase.
        driveData.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The pref flips only after the server replies, so wait for it before checking the switch
        // and the backend's records.
        Start.await(() -> !prefs().getBoolean(LifeSaver.enable_drive_data, true));
        assertFalse(driveData.isChecked());
        assertTrue(Start.records("drives", userId).isEmpty());
    }

    @Test
    public void settingsRefreshLocksTheControlsOfAUserGivenAPolicy() throws Exception {
        MainActivity home = home("5550100178", "");
        // Changes the phone to one the seed lists under a policy. BackendStub looks policies up by
        // phone digits, so the next user reply carries that policy.
        send("PUT", "users/" + prefs().getInt(LifeSaver.user_id, 0), "{\"phone\":\"5550100101\"}");
        Activity settings = open(home, R.id.iv_setting, SettingsActivity.class);
        // Settings refreshes the user on open; once that reply lands, the drive data row is
        // hidden.
        Start.await(() -> settings.findViewById(R.id.drivedataLayout).getVisibility() == View.GONE);
        assertFalse(settings.findViewById(R.id.passwordProtect).isClickable());
        assertFalse(settings.findViewById(R.id.unlockScreen).isClickable());
    }

    @Test
    public void passcodeIsCreatedConfirmedAndThenAskedBeforeSettings() throws Exception {
        MainActivity home = home("5550100174", "");
        Activity settings = open(home, R.id.iv_setting, SettingsActivity.class);
        // The first screen creates the code; four digits move on to a second PasscodeActivity that
        // confirms it.
        Activity create = open(settings, R.id.passwordProtect, PasscodeActivity.class);
        Activity confirm = keys(create, "1234", PasscodeActivity.class);
        // A different code starts nothing: the confirm screen stays, toasts and starts an
        // animation on the dots.
        assertNull(keys(confirm, "4321", null));
        assertEquals(confirm.getString(R.string.password_no_match), ShadowToast.getTextOfLatestToast());
        assertTrue(confirm.findViewById(R.id.pin_code_oval_layout).getAnimation() != null);
        // The matching code returns to settings and turns protection on (password_protect 1).
        keys(confirm, "1234", SettingsActivity.class);
        assertEquals(1, prefs().getInt(LifeSaver.password_protect, 0));

        // With protection on, the settings button opens the passcode check instead of settings.
        Activity check = open(home, R.id.iv_setting, PasscodeActivity.class);
        assertNull(keys(check, "1111", null));
        assertEquals(check.getString(R.string.password_wrong), ShadowToast.getTextOfLatestToast());
        keys(check, "1234", SettingsActivity.class);

        prefs().edit().putBoolean(LifeSaver.confirm_step, true).commit();   // as a change left at its confirm step leaves it
        Activity again = open(home, R.id.iv_setting, PasscodeActivity.class);
        again.onBackPressed();
        assertNull(shadowOf(again).getNextStartedActivity());   // no way round the check to the creation screen
    }

    @Test
    public void aPickedContactKeepsItsOwnCountryCodeAndACancelledPickStillDropsThePasscodePass() throws Exception {
        MainActivity home = home("5550100178", "");
        // Registers PickedContact under the contacts authority, so the app's query of the picked
        // URI is answered by it.
        Robolectric.setupContentProvider(PickedContact.class, ContactsContract.AUTHORITY);
        // Opened with password true, the way the passcode screen opens it. The last check shows
        // this pass is dropped when settings stops.
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(home, SettingsActivity.class).putExtra(LifeSaver.password, true)).setup();   // as the passcode screen opens it
        Intent pick = click(settings.get(), R.id.contacts);
        // The URI's row id is never read: PickedContact gives the same row for any query.
        shadowOf(settings.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/data/1")));
        // Digits only, country code kept: "+44 20-7946-0958" loses its plus, spaces and dashes and
        // becomes 442079460958.
        assertEquals("442079460958", prefs().getString(LifeSaver.parent_phone_no, null));

        // A cancelled pick with no data must still let the pass be dropped below.
        shadowOf(settings.get()).receiveResult(click(settings.get(), R.id.contacts), Activity.RESULT_CANCELED, null);
        // Pausing and then stopping settings is what must remove the password extra from its
        // intent.
        settings.pause().stop();
        assertFalse(settings.get().getIntent().hasExtra(LifeSaver.password));
    }

    /** The contacts app's provider as a pick leaves it: one phone row, stored with its country code. */
    public static class PickedContact extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Values fill the requested columns by position, and addRow needs exactly one value
            // per column. The app must therefore ask for three columns: number, type, label, going
            // by the values. The uri, selection and order are ignored.
            MatrixCursor row = new MatrixCursor(projection);
            row.addRow(new Object[]{"+44 20-7946-0958", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, "Parent"});
            return row;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Nothing is stored: writes are ignored and report no uri or rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void supportShowsThePageWithItsTitle() throws Exception {
        Activity support = open(home("5550100175", ""), R.id.iv_support_activity, SupportActivity.class);
        // Robolectric's WebView records the URL it is handed and fetches no page.
        assertEquals("https://www.feedback.example/support", shadowOf((WebView) support.findViewById(R.id.support_webview)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, support.findViewById(R.id.ll_loading).getVisibility());
        // The title is read from the action bar's custom view, not from the action bar title.
        assertEquals(support.getString(R.string.support),
                ((TextView) ((AppCompatActivity) support).getSupportActionBar().getCustomView()).getText().toString());
    }

    @Test
    public void dashboardShowsTheDrivesMilesAndWhenOfflineDrivesRan() throws Exception {
        MainActivity home = home("5550100176", "");
        // Marks where the highway stretch began. Moving to 40.7418 at the same longitude is 0.029°
        // of latitude, about 2.00 miles at roughly 69 miles per degree, which is what the
        // dashboard shows.
        prefs().edit().putString(LifeSaver.hwy_start_loc, "40.7128,-74.0060").commit();
        new DriveTracker(home, (LifeSaver) home.getApplication()).updateHighwayMetrics(40.7418, -74.0060);
        // An offline drive in the local store. Start 1797367767 and end 1797367947 epoch seconds
        // are 180 s apart, matching the 3 non-highway minutes.
        DriveSummaryDao offline = new DriveSummaryDao(home);
        JSONObject end = new JSONObject("{unlocks:0,highway_miles:0,highway_mins:0,non_highway_miles:1,non_highway_mins:3,total_miles:1,"
                + "end_time_utc_secs:'1797367947',end_location:'40.7,-74.0'}");
        // insertDriveStart returns the row id, which updateDriveSummary needs to close that drive.
        offline.updateDriveSummary(offline.insertDriveStart(1797367767L, "40.6,-74.0"), end);
        prefs().edit().putInt("user_policy_duty_status", 1).putInt("driving_duty_status", DriveData.dutyStatusOffDuty).commit();   // the server said off duty
        Activity dashboard = open(home, R.id.iv_dashboard, Dashboard.class);
        assertEquals("Highway miles this drive: 2.00", text(dashboard, R.id.dashboard_hwy_miles));
        assertEquals("On duty: No", text(dashboard, R.id.dashboard_on_duty));
        // Formatting the expected times with these flags lets the check hold in any locale or
        // zone. The seconds go to DateUtils as milliseconds (×1000).
        int shown = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME;
        assertTrue(text(dashboard, R.id.dashboard_offline_drives).contains("Started " + DateUtils.formatDateTime(home, 1797367767000L, shown)
                + ", ended " + DateUtils.formatDateTime(home, 1797367947000L, shown) + ":"));
    }

    @Test
    public void healthCheckShowsAndPostsTheChecks() throws Exception {
        MainActivity home = home("5550100177", "");
        int userId = prefs().getInt(LifeSaver.user_id, 0);
        // The texts below follow from home(), which granted fine location and overlays; airplane
        // mode is off by default.
        Activity check = open(home, R.id.health_check, HealthCheck.class);
        assertEquals("Location permission and GPS: On", text(check, R.id.health_check_location));
        assertEquals("Airplane mode: Off", text(check, R.id.health_check_airplane_mode));
        assertEquals("Display over other apps: On", text(check, R.id.health_check_overlay));
        // The checks are posted as one array, which BackendStub stores in one locked step, so once
        // any record is visible the whole batch is.
        Start.await(() -> !Start.records("drive-activities", userId).isEmpty());
        List<String> states = new ArrayList<>();
        for (JsonObject r : Start.records("drive-activities", userId)) states.add(r.get("lock_type").getAsString());
        // Records keep arrival order, so this is the order in which the app listed its checks.
        assertEquals(List.of("data_on", "location_services_on", "foreground_services_off", "airplane_mode_off", "background_activity_on"), states);
    }

    /** Registers the user on the stand-in (terms already accepted), grants what home needs and launches the app. */
    private static MainActivity home(String phone, String fields) throws IOException {
        // The preset user_terms_date keeps terms out of the user reply, because BackendStub adds
        // them only when that date is missing. Start-up therefore doesn't stop at a terms step.
        int id = send("POST", "users", "{\"phone\":\"" + phone + "\",\"user_terms_date\":\"2026-01-01T00:00:00Z\"" + fields + "}");
        Application app = RuntimeEnvironment.getApplication();
        // A stored user id and verified number let launch reach home; a fresh install ends on the
        // intro screen instead, as in StartTest.
        prefs().edit().putInt(LifeSaver.user_id, id).putString(LifeSaver.mob_num_verified, phone).commit();
        // Location, usage stats, battery optimisation and overlay access are settled before
        // launch; the health check texts later read some of them back.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        ShadowSettings.setCanDrawOverlays(true);
        // Android creates the manifest's providers at process start (WorkManager's initializer among them); Robolectric does not.
        Robolectric.setupContentProvider(InitializationProvider.class);
        // The cast requires the chain of started screens to end on MainActivity.
        MainActivity home = (MainActivity) Start.launch();
        // Waits until the app has stored lifesaver_enabled, so tests begin after that part of
        // start-up; Start.await fails after 10 s.
        Start.await(() -> prefs().contains(LifeSaver.lifesaver_enabled));
        return home;
    }

    private static SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE; the tests and the app share this one prefs file by name.
        return RuntimeEnvironment.getApplication().getSharedPreferences(LifeSaver.prefs_name, 0);
    }

    private static Intent click(Activity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        // Takes the oldest started intent not yet taken, so earlier starts don't leak into later
        // checks; null when nothing started.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Activity open(Activity from, int viewId, Class<? extends Activity> type) {
        Intent next = click(from, viewId);
        assertEquals(type.getName(), next.getComponent().getClassName());
        // setup() runs create through resume and visible in one go; unlike Start.open, it doesn't
        // stop for a screen that finishes in onCreate.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Types the digits; returns the screen started (of the given type), or null when none is. */
    private static Activity keys(Activity passcode, String digits, Class<? extends Activity> next) {
        // Each digit c presses KEYS[c - '0'], so "1234" presses c1, c2, c3 and then c4.
        for (char c : digits.toCharArray()) passcode.findViewById(KEYS[c - '0']).performClick();
        Intent started = shadowOf(passcode).getNextStartedActivity();
        // A null type means the keys must start nothing, so a wrong code that opened a screen
        // fails here.
        if (next == null) {
            assertNull(started);
            return null;
        }
        assertEquals(next.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(next, started).setup().get();
    }

    private static String text(Activity activity, int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    /** A raw request to the stand-in; returns the id of the record it stores or changes. */
    private static int send(String method, String path, String json) throws IOException {
        // Goes straight to the backend on a new OkHttpClient, synchronously and outside the app's
        // Retrofit, so no looper pumping is needed.
        Request request = new Request.Builder().url(Start.backend().baseUrl() + path)
                .method(method, RequestBody.create(MediaType.get("application/json"), json)).build();
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            // Reads data.id, so only calls whose reply is a record with an id can use it, such as
            // POST users, POST drives and PUT users.
            return JsonParser.parseString(response.body().string()).getAsJsonObject().getAsJsonObject("data").get("id").getAsInt();
        }
    }
}
