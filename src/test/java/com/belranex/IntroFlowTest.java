/*
 * Drives the intro, terms and permission screens under Robolectric against a backend that
 * Start.startBackend brings up once per class, checking what lands in shared preferences and in
 * the backend's users and SMS outbox. Each test starts the way the launcher does: launchIntro
 * opens MainActivity and follows the intent it fires into IntroActivity. The helpers then click
 * buttons, answer dialogs and permission requests, and flip shadowed system state (GPS, usage
 * access, overlays, battery optimisation). A pause().resume() afterwards lets the current screen
 * re-check that state. Backend round trips are waited on with Start.await, and UI effects are
 * flushed with idleMainLooper, so nav-destination assertions see the settled screen.
 */
package com.belranex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Process;
import android.os.UserManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.navigation.Navigation;
import androidx.startup.InitializationProvider;

import com.belranex.intro.IntroActivity;
import com.belranex.wizard.WizardThree;
import com.google.gson.JsonObject;
import com.util.TermsDialog;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

/** Registration, terms and the permission screens, from the launcher on. */
@RunWith(RobolectricTestRunner.class)
public class IntroFlowTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Opened under LifeSaver.prefs_name, the same file the app writes, so assertions read the
     * app's own values, such as user_id or mob_num_verified.
     */
    private final SharedPreferences prefs = app.getSharedPreferences(LifeSaver.prefs_name, Context.MODE_PRIVATE);

    @BeforeClass
    public static void backend() throws Exception {
        // The backend is shared by every test in the class, so lookups go by user id, and lastCode
        // scans the outbox newest first.
        Start.startBackend();
    }

    /** Android creates the manifest's providers at process start (WorkManager's initializer among them); Robolectric does not. */
    @Before
    public void providers() {
        // Without this, components that rely on startup initializers would not find them
        // initialised when the activities are created.
        Robolectric.setupContentProvider(InitializationProvider.class);
    }

    @Test
    public void newUserVerifiesRegistersAcceptsTermsIsGrantedPermissionsAndLandsHome() {
        // Usage access starts denied, so the flow has to stop at the app-usage screen, and access
        // is switched on only after the settings intent has been checked.
        usageAccess(AppOpsManager.MODE_IGNORED);
        ActivityController<IntroActivity> intro = launchIntro();
        Activity activity = intro.get();
        // The number is typed without a country code; the outbox lookup and the stored verified
        // number both carry a leading 1, so the app adds it.
        sendCodeTo(activity, "2015550100");
        ((EditText) activity.findViewById(R.id.otp_code_val)).setText(lastCode("12015550100"));
        activity.findViewById(R.id.btn_otp_verify).performClick();
        // Verification and registration finish asynchronously, and a non-zero user_id in prefs is
        // the signal, because 0 is the default read here.
        Start.await(() -> prefs.getInt(LifeSaver.user_id, 0) != 0);
        assertEquals(R.id.permissionLocationFragment, at(activity));
        assertEquals("12015550100", prefs.getString(LifeSaver.mob_num_verified, null));
        // The default of "0" makes a missing key fail the check, not just a different value.
        assertEquals("1", prefs.getString(LifeSaver.user_policy_present, "0"));
        int userId = prefs.getInt(LifeSaver.user_id, 0);

        ((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.checkBox)).setChecked(true);
        press(android.R.id.button1);
        // Acceptance is stored on the backend, where the user's record gains user_terms_date, and
        // locally termsAvailableKey is cleared.
        Start.await(() -> Start.backend().user(userId).has("user_terms_date"));
        assertFalse(prefs.getBoolean(TermsDialog.termsAvailableKey, false));

        // With GPS enabled beforehand, pressing continue requests the permission directly instead
        // of showing the enable-location dialog that the GPS test expects.
        gps(true);
        continueOn(activity, R.id.permissionLocationFragment);
        // The first request holds fine location alone, and background location follows in a second
        // request from the same screen.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        answerPermissionRequest(activity, PackageManager.PERMISSION_GRANTED);
        continueOn(activity, R.id.permissionLocationFragment);   // background location is asked on its own
        answerPermissionRequest(activity, PackageManager.PERMISSION_GRANTED);

        continueOn(activity, R.id.permissionDozeModeFragment);
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(activity).getNextStartedActivity().getAction());
        // The app learns of the change only on resume, so the pause().resume() below plays the
        // user returning from the system settings screen.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        intro.pause().resume();
        idleMainLooper();

        continueOn(activity, R.id.permissionAppUsageFragment);
        // The usage screen first shows a dialog, and only its positive button opens the system
        // settings.
        press(android.R.id.button1);
        assertEquals("android.settings.USAGE_ACCESS_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
        usageAccess(AppOpsManager.MODE_ALLOWED);
        intro.pause().resume();
        idleMainLooper();

        continueOn(activity, R.id.permissionAllowBackgroundActFragment);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
        ShadowSettings.setCanDrawOverlays(true);
        intro.pause().resume();
        idleMainLooper();

        // getNextStartedActivity consumes intents in order, so the overlay settings intent taken
        // earlier is gone and the next one must be home.
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Opening home with that intent checks that MainActivity now accepts the user and does not
        // finish straight away.
        Activity main = Start.open(MainActivity.class, home).get();
        assertFalse(main.isFinishing());
    }

    @Test
    public void aCodeAskedUnderARussianSimGoesToTheNumberWithoutTrunkPrefixEvenAfterTheScreenCloses() {
        // The SIM reports Russia, so the ten typed digits 9123456789 are expected at the backend
        // as 79123456789: country code 7 in front, no trunk prefix.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("ru");
        ActivityController<IntroActivity> intro = launchIntro();
        ((EditText) intro.get().findViewById(R.id.mobile_num_val)).setText("9123456789");
        intro.get().findViewById(R.id.btn_continue).performClick();
        // The activity is destroyed before the backend replies, so sending the code must not
        // depend on the screen still existing.
        intro.pause().stop().destroy();   // rotated or closed before the reply
        // The await holds only once the SMS exists and more than a second has passed since the
        // screen was destroyed.
        long sent = System.currentTimeMillis();
        Start.await(() -> Start.backend().outbox().stream().anyMatch(sms -> sms.get("to").getAsString().equals("79123456789"))
                && System.currentTimeMillis() > sent + 1000);
    }

    @Test
    public void aWrongCodeStaysOnTheCodeScreen() {
        Activity activity = launchIntro().get();
        sendCodeTo(activity, "2015550199");
        ((EditText) activity.findViewById(R.id.otp_code_val)).setText("12345");
        activity.findViewById(R.id.btn_otp_verify).performClick();
        // The toast is compared with the app's own string resource, so the check does not depend
        // on the locale.
        Start.await(() -> activity.getString(R.string.otp_wrong_code).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.id.otpFragment, at(activity));
        // A failed verification must leave the verified number unset.
        assertNull(prefs.getString(LifeSaver.mob_num_verified, null));
    }

    @Test
    public void withoutSimAnInvitationTokenRegistersTheDevice() {
        Activity activity = launchIntro().get();
        // This path skips the phone-number screen and reuses the code field for the token.
        activity.findViewById(R.id.btn_token_register).performClick();
        idleMainLooper();
        ((EditText) activity.findViewById(R.id.otp_code_val)).setText("FLEET-7Q2K");
        activity.findViewById(R.id.btn_otp_verify).performClick();
        Start.await(() -> prefs.getInt(LifeSaver.user_id, 0) != 0);
        assertEquals(R.id.permissionLocationFragment, at(activity));
        // The token ends up as the user's unique_device_id on the backend.
        assertEquals("FLEET-7Q2K", Start.backend().user(prefs.getInt(LifeSaver.user_id, 0)).get("unique_device_id").getAsString());
    }

    @Test
    public void aDeviceRegisteredByAppRestrictionsMustTickTheTermsBox() {
        Bundle restrictions = new Bundle();
        // A formatted number under the MobileNumber restriction lets the app register without the
        // number and code screens, so launching lands on the location screen at once.
        restrictions.putString("MobileNumber", "+1 (555) 010-0101");
        shadowOf((UserManager) app.getSystemService(Context.USER_SERVICE)).setApplicationRestrictions(app.getPackageName(), restrictions);
        Activity activity = launchIntro().get();
        assertEquals(R.id.permissionLocationFragment, at(activity));
        Start.await(() -> prefs.getInt(LifeSaver.user_id, 0) != 0);
        int userId = prefs.getInt(LifeSaver.user_id, 0);

        // Pressing accept without ticking the box shows the validation toast, keeps
        // termsAvailableKey set and sends nothing to the backend.
        press(android.R.id.button1);
        assertEquals(app.getString(R.string.terms_accept_validation), ShadowToast.getTextOfLatestToast());
        assertTrue(prefs.getBoolean(TermsDialog.termsAvailableKey, false));
        assertFalse(Start.backend().user(userId).has("user_terms_date"));

        continueOn(activity, R.id.permissionLocationFragment);
        // Continuing on the location screen brings the terms dialog back, and declining it shows a
        // dialog whose message is the terms_accept string.
        press(android.R.id.button2);
        assertEquals(app.getString(R.string.terms_accept), messageOf(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void missingPermissionsAreAskedInTheirOrder() {
        // Fine and background location are already granted, so the flow skips the location screen
        // and starts at battery optimisation.
        registeredWithCallPolicy();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        ActivityController<IntroActivity> intro = launchIntro();
        Activity activity = intro.get();
        activity.findViewById(R.id.btn_missing_continue).performClick();
        idleMainLooper();

        continueOn(activity, R.id.permissionDozeModeFragment);
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        intro.pause().resume();
        idleMainLooper();
        // Once the exemption is granted, the resume alone moves the flow to the next screen, with
        // no button press.
        assertEquals(R.id.permissionAllowBackgroundActFragment, at(activity));
        continueOn(activity, R.id.permissionAllowBackgroundActFragment);
        ShadowSettings.setCanDrawOverlays(true);
        intro.pause().resume();
        idleMainLooper();
        // The phone-state screen comes last, and it is there only because the saved policy counts
        // phone-call violations.
        assertEquals(R.id.permissionPhoneStateFragment, at(activity));
    }

    @Test
    public void theMissingPermissionsFlowFromHomeReturnsHome() {
        registeredWithCallPolicy();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        ShadowSettings.setCanDrawOverlays(true);
        Activity activity = launchIntro().get();
        // With everything else granted, the list holds a single bullet line for phone calls.
        assertEquals("\u2022 Phone Calls", ((TextView) activity.findViewById(R.id.missing_permissions_list)).getText().toString());
        activity.findViewById(R.id.btn_missing_continue).performClick();
        idleMainLooper();

        // Granted before pressing, so the phone screen finishes without raising a request and
        // hands over to home.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ANSWER_PHONE_CALLS);
        continueOn(activity, R.id.permissionPhoneStateFragment);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        ShadowSettings.setCanDrawOverlays(false); // switched off meanwhile: home shows once, the next resume asks again
        ActivityController<MainActivity> main = Start.open(MainActivity.class, home);
        assertFalse(main.get().isFinishing());
        main.pause().resume();
        // The resume re-checks the permissions and finishes MainActivity once it finds the overlay
        // permission off.
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void theLocationScreenPromptsForGpsAndSendsADenialToSettings() {
        registeredWithCallPolicy();
        // With GPS off, the first press on the location screen shows the enable-location dialog
        // instead of requesting the permission.
        gps(false);
        Activity activity = launchIntro().get();
        activity.findViewById(R.id.btn_missing_continue).performClick();
        idleMainLooper();

        continueOn(activity, R.id.permissionLocationFragment);
        assertEquals(app.getString(R.string.enable_location_service), messageOf(ShadowDialog.getLatestDialog()));
        gps(true);
        continueOn(activity, R.id.permissionLocationFragment);
        // A denial leads to the gps_required_body dialog, whose positive button opens the app's
        // details page in system settings while the flow stays on the location screen.
        answerPermissionRequest(activity, PackageManager.PERMISSION_DENIED);
        assertEquals(app.getString(R.string.gps_required_body), messageOf(ShadowDialog.getLatestDialog()));
        press(android.R.id.button1);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(R.id.permissionLocationFragment, at(activity));
    }

    @Test
    public void theWizardRegistersThenWalksPermissionsAndTermsToHome() {
        usageAccess(AppOpsManager.MODE_IGNORED);
        gps(true);
        // Once activity checks are on, starting an intent that resolves to nothing fails, so the
        // two settings screens below are registered on purpose.
        shadowOf(app).checkActivities(true);   // a settings screen for this package alone is missing
        for (String action : new String[]{"android.settings.USAGE_ACCESS_SETTINGS", Settings.ACTION_MANAGE_OVERLAY_PERMISSION}) {
            ComponentName screen = new ComponentName("com.android.settings", action);
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(screen);
            IntentFilter filter = new IntentFilter(action);
            // Implicit startActivity resolves only through filters that carry CATEGORY_DEFAULT, so
            // without it the screens would not match.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(screen, filter);
        }
        ActivityController<WizardThree> wizard = Start.open(WizardThree.class, null); // as Info on home opens it
        Activity activity = wizard.get();
        activity.findViewById(R.id.next).performClick();
        // Without a verified number, the wizard's next button shows the not-registered dialog
        // instead of moving on.
        assertEquals(app.getString(R.string.not_register_msg),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());

        // Writing the verified number and resuming the wizard makes it register, which the user_id
        // await confirms.
        prefs.edit().putString(LifeSaver.mob_num_verified, "12015550100").commit();
        wizard.pause().resume();
        Start.await(() -> prefs.getInt(LifeSaver.user_id, 0) != 0);
        activity.findViewById(R.id.next).performClick();
        press(android.R.id.button1);
        assertEquals("android.settings.USAGE_ACCESS_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
        usageAccess(AppOpsManager.MODE_ALLOWED);
        activity.findViewById(R.id.next).performClick();
        press(android.R.id.button1);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
        ShadowSettings.setCanDrawOverlays(true);
        // Activity checks are turned off again for the remaining steps, which start no settings
        // screen.
        shadowOf(app).checkActivities(false);
        activity.findViewById(R.id.next).performClick();
        // Each press asks for one missing permission at a time, fine location before background.
        // Grants go straight to the shadow because the wizard re-checks on the next press.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.findViewById(R.id.next).performClick();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        activity.findViewById(R.id.next).performClick();
        ((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.checkBox)).setChecked(true);
        press(android.R.id.button1);
        activity.findViewById(R.id.next).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Starts the app as the launcher does and opens the intro activity MainActivity sends it to. */
    private static ActivityController<IntroActivity> launchIntro() {
        // With no registered user, MainActivity sends the launch on to IntroActivity, and that
        // very intent opens the intro.
        Activity main = Start.open(MainActivity.class, null).get();
        return Start.open(IntroActivity.class, shadowOf(main).getNextStartedActivity());
    }

    /** Types the number on the phone-number screen and continues to the code screen. */
    private void sendCodeTo(Activity activity, String number) {
        ((EditText) activity.findViewById(R.id.mobile_num_val)).setText(number);
        activity.findViewById(R.id.btn_continue).performClick();
        // Sending the code is a backend call, so the wait is on the destination. The extra idle
        // then settles the code screen's UI.
        Start.await(() -> at(activity) == R.id.otpFragment);
        idleMainLooper();
    }

    /** The code in the newest SMS the stand-in sent to the number. */
    private static String lastCode(String number) {
        List<JsonObject> outbox = Start.backend().outbox();
        // Walking backwards returns the newest match, so a number that already received codes in
        // earlier tests yields its latest one.
        for (int i = outbox.size() - 1; i >= 0; i--) {
            if (outbox.get(i).get("to").getAsString().equals(number)) {
                // Every non-digit is stripped, so a message such as "Code: 48-21" gives "4821";
                // any other digits in the message would be kept too.
                return outbox.get(i).get("message").getAsString().replaceAll("\\D", "");
            }
        }
        // Fails the test here instead of typing a null code.
        throw new AssertionError("no code sent to " + number);
    }

    /** A user registered earlier (the id kept in prefs) whose saved policy counts phone-call violations. */
    private void registeredWithCallPolicy() {
        // A non-zero id makes the launch land on the missing-permissions screen, as the callers
        // click btn_missing_continue at once. The call-violation key adds phone calls to what is
        // missing.
        prefs.edit().putInt(LifeSaver.user_id, 999999).putInt("user_policy_inbound_phone_call_violations", 1).commit();
    }

    /** Answers the screen's last permission request (every permission asked) as the user would. */
    private void answerPermissionRequest(Activity activity, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // One result per requested permission, all of them the same answer.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        // Granted in the shadow first, so permission checks made inside the result callback agree
        // with the answer.
        if (result == PackageManager.PERMISSION_GRANTED) shadowOf(app).grantPermissions(request.requestedPermissions);
        // As Android hands the answer over, which also ends the request (a new one is then taken).
        ReflectionHelpers.callInstanceMethod(activity, "dispatchRequestPermissionsResult",
                ReflectionHelpers.ClassParameter.from(int.class, request.requestCode),
                ReflectionHelpers.ClassParameter.from(Intent.class, new Intent()
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results)));
        // Flushes the navigation or dialog that the result callback triggers.
        idleMainLooper();
    }

    private void gps(boolean on) {
        // The location screen reads this flag to choose between the enable-location dialog and the
        // permission request.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    private static String messageOf(android.app.Dialog dialog) {
        // Reads the standard message view of an AlertDialog, which is where the app's dialog text
        // appears.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Presses a button (android.R.id.button1 positive, button2 negative) of the dialog shown last. */
    private static void press(int button) {
        // A dialog must have been shown before this call; the button is clicked on whichever
        // dialog is newest.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        idleMainLooper();
    }

    /** Checks the screen shown and presses its button. */
    private static void continueOn(Activity activity, int destination) {
        assertEquals(destination, at(activity));
        // Every permission screen uses btn_verify as its continue button, so one helper serves
        // them all.
        activity.findViewById(R.id.btn_verify).performClick();
        idleMainLooper();
    }

    private void usageAccess(int mode) {
        // Sets the usage-stats app op for this process's uid and package, the state the app checks
        // for usage access.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
    }

    private static int at(Activity activity) {
        // The id of the nav host's current destination, compared with the fragment ids in the
        // navigation graph.
        return Navigation.findNavController(activity, R.id.nav_host_fragment).getCurrentDestination().getId();
    }
}
