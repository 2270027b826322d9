/*
 * Serves as the home screen: on launch it decides whether the device still needs onboarding, and
 * on each resume it re-checks permissions and location services, refreshes the user profile from
 * the server, checks for a newer app version and redraws the duty and sleep indicators. onCreate
 * sends unregistered devices to IntroActivity, with an MDM flag when a managed configuration was
 * saved, and otherwise binds the home tiles and reports the last open and close times. Profile
 * data arrives asynchronously: userIdCallback or profileCallback calls applyUserProfile, which
 * saves the settings, applies the policy, asks the server for policy duty and shows the terms
 * dialog. All state is shared through one SharedPreferences file and its single editor, plus the
 * static lastDutyStatus, so bindViews must run before anything that touches the indicator views.
 */
package com.belranex;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.UserManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.util.DeviceHelper;
import com.util.Logger;
import com.util.TermsDialog;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.belranex.reporting.PermissionReporter;
import com.belranex.api.AppVersionApi;
import com.belranex.api.DutyStatusApi;
import com.belranex.api.UserApi;
import com.belranex.jobscheduler.HealthCheckScheduler;
import com.belranex.model.ApiCallback;
import com.belranex.model.ApiResponse;
import com.belranex.model.AppOptionsData;
import com.belranex.model.AppVersionData;
import com.belranex.model.DutyStatusResponse;
import com.belranex.model.User;
import com.belranex.model.UserPolicy;
import com.belranex.model.UserRequest;
import com.belranex.intro.IntroActivity;
import com.belranex.intro.MissingPermissionsFragment;
import com.belranex.wizard.WizardThree;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends Activity implements View.OnClickListener, PermissionCallback {

    /**
     * Set to this activity in onCreate and used as the Context for helpers, dialogs and toasts.
     */
    Context context;
    /**
     * Opened in onCreate; the private preferences file that every policy, duty and profile key in
     * this class is read from.
     */
    private SharedPreferences prefs;
    /**
     * A single editor reused by all methods; puts stay pending until a commit, and each commit
     * here writes synchronously.
     */
    private SharedPreferences.Editor prefsEditor;
    LifeSaver app;
    private TextView sendLogsButton;
    /**
     * Read once in onCreate, where 0 means the device has not been registered yet; it decides
     * which branch onCreate takes and whether onResume refreshes the profile.
     */
    private int userId;
    /**
     * Static, so it is shared by every instance of this activity; onResume and applyUserProfile
     * redraw with it, and updateDutyStatus compares against it. Its default of 0 matches neither
     * statusNormal nor statusAlternate.
     */
    private static int lastDutyStatus;
    private ImageView sleepModeIcon;
    private TextView disabledText;
    /**
     * Kept so that checkAppVersion can tell whether its prompt is still on screen.
     */
    private AlertDialog versionDialog;
    /**
     * Shared by both permission explanations and checked by handleSettingsResponse, so permissions
     * are not requested again while an explanation is showing.
     */
    private AlertDialog permissionDialog;
    /**
     * Extra key that launchMdmIntro sets to true on the intent it sends to IntroActivity.
     */
    public static String mdmRegistrationKey = "mdm_registration";
    /**
     * Read in onResume and removed in onPause, so it suppresses the missing-permission redirect
     * for only one resume.
     */
    public static String comingFromMissingPermFlowKey = "coming_from_missing_perm_flow";
    /**
     * onResume resets this key to false whenever it does not redirect.
     */
    private static String gpsDeniedKey = "gps_denied";
    private static boolean dialogShown;
    /**
     * Looked up in updateVolumeLayout; onClick hides it once notifications are restored.
     */
    private RelativeLayout volumeLayout;
    /**
     * Holds the dialog that TermsDialog.showTermsDialog returns, so applyUserProfile does not open
     * a second one over it.
     */
    private androidx.appcompat.app.AlertDialog consentDialog;
    /**
     * Duty status codes passed to updateDutyStatus; a server value of 1 maps to statusAlternate
     * (2), and every other outcome maps to statusNormal (1).
     */
    private static int statusNormal = 1;
    private static int statusAlternate = 2;
    /**
     * Shared by the registration update, the policy duty request and the terms dialog.
     */
    private ApiClient apiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // draw the layout behind the status bar
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            Window w = getWindow();
            w.getDecorView().setSystemUiVisibility(uiOptions);
        }

        // Must be opened before anything below reads or writes preferences.
        prefs = getSharedPreferences(LifeSaver.prefs_name, Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        context = this;
        userId = DeviceHelper.getIntPref(this, LifeSaver.user_id, 0);
        // The cast assumes the manifest declares LifeSaver as the application class; any other
        // class would throw ClassCastException here.
        app = (LifeSaver) getApplicationContext();
        PermissionReporter.getAnalytics(context);

        apiClient = new ApiClient();

        // Branches on registration: a user id of 0 means initial setup was never completed.
        if (userId == 0) {
            // Saves a managed registration if the device carries app restrictions, and returns
            // true only in that case.
            boolean agencyReg = checkAppRestrictions();
            DeviceHelper.recordDeviceInfo(context);

            // Without a managed configuration the user goes to the intro flow. CLEAR_TOP plus
            // finish() keeps this activity out of the back stack.
            if (!agencyReg) {
                Intent intent = new Intent(this, IntroActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            } else {
                // Managed devices still get the open time recorded, the views bound and the
                // dynamic link read before launchMdmIntro finishes this activity.
                DeviceHelper.putStringPref(this, LocationTrackingService.appOpenedKey, DeviceHelper.getCurrentTimestamp());
                bindViews();
                handleDynamicLink();
                launchMdmIntro();
            }
        } else {
            // User has already completed initial setup
            DeviceHelper.putStringPref(this, LocationTrackingService.appOpenedKey, DeviceHelper.getCurrentTimestamp());
            bindViews();
            sendDeviceRegistration();
            // The health check job is scheduled only for users who have completed setup.
            HealthCheckScheduler.schedule(context);
            handleDynamicLink();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called again on each resume so that a managed configuration pushed while the app was in
        // the background gets saved; the result is not needed here.
        checkAppRestrictions();

        ArrayList<Integer> missingPerms = DeviceHelper.getMissingPermissionCodes(context);
        boolean comingFromMissingPermFlow = prefs.getBoolean(comingFromMissingPermFlowKey, false);

        // Missing permissions send the user back to the intro flow with their codes, unless they
        // have just come from that flow. onPause clears that flag, so the exemption lasts for one
        // resume.
        if (!missingPerms.isEmpty() && !comingFromMissingPermFlow) {
            Intent intent = new Intent(this, IntroActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(MissingPermissionsFragment.missingPermissionCodesKey, missingPerms);
            startActivity(intent);
            finish();
        } else {
            // Did not deny GPS so set value to false
            prefsEditor.putBoolean(gpsDeniedKey, false).commit();

            // The prompt is shown again on every resume for as long as location services stay off.
            if (!DeviceHelper.isGpsEnabled(context)) {
                promptEnableLocation();
            }

            // Only registered users refresh their profile; the response goes to userIdCallback.
            if (userId != 0) {
                String phoneNum = DeviceHelper.getStringPref(this, LifeSaver.mob_num_verified, null);
                app.registerUser(context, userIdCallback, "", phoneNum, "", "origin_foreground");
            }

            // Redraws the indicators with the last known status before any server reply arrives.
            updateDutyStatus(lastDutyStatus);
            if (!DeviceHelper.isDriveServiceRunning(context)) {
                Logger.logDebug("KT", "MainActivity.onResume: Restarting the GPS Service");
                // Restarts the repeating tracking service when it is not running; the two numbers
                // are passed as they stand.
                app.setRepeatingService(10, 60);
            }
            // Prompts for an update only when the server marks it as required; see
            // versionCallback.
            requestVersionInfo();
            updateVolumeLayout();
        }
    }

    /**
     * Handles results for the requests made in handleSettingsResponse. Only two cases act:
     * READ_PHONE_STATE denied while the phone-call violations policy is on, and ANSWER_PHONE_CALLS
     * denied on API 26+ while the blocked-calls policy is on. The method returns at the first
     * matching denial, so at most one dialog appears per result.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (int i=0; i < permissions.length; i++) {
            if (DeviceHelper.hasPhoneCallViolations(prefs) &&
                    permissions[i].equalsIgnoreCase(Manifest.permission.READ_PHONE_STATE) &&
                    grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                // The rationale check returns false when the user has chosen not to be asked
                // again, and then only the settings page can grant the permission. In that case
                // the dialog offers to open it.
                if (!androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.READ_PHONE_STATE)) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStylenew);
                    alertDialog.setTitle(getString(R.string.phone_state_required_title));
                    alertDialog.setCancelable(true);
                    alertDialog.setMessage(getString(R.string.phone_state_required_body));
                    alertDialog.setPositiveButton(getString(R.string.phone_state_required_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            openAppSettings();
                        }
                    });
                    // Stored in the shared field so handleSettingsResponse will not fire a new
                    // request while this dialog is visible.
                    permissionDialog = alertDialog.create();
                    if (permissionDialog != null && !permissionDialog.isShowing()) {
                        permissionDialog.show();
                    }
                }
                // Stops after the first handled denial, so the answer-calls check is skipped for
                // this result.
                return;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                    DeviceHelper.hasBlockedCallsPolicy(prefs) &&
                    permissions[i].equalsIgnoreCase(Manifest.permission.ANSWER_PHONE_CALLS) &&
                    grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                // Same rule as the phone-state branch: the settings dialog appears only when
                // Android will no longer show its own request.
                if (!androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ANSWER_PHONE_CALLS)) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStylenew);
                    alertDialog.setTitle(getString(R.string.answer_calls_required_title));
                    alertDialog.setCancelable(true);
                    alertDialog.setMessage(getString(R.string.answer_calls_required_body));
                    alertDialog.setPositiveButton(getString(R.string.answer_calls_required_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            openAppSettings();
                        }
                    });
                    permissionDialog = alertDialog.create();
                    if (permissionDialog != null && !permissionDialog.isShowing()) {
                        permissionDialog.show();
                    }
                }
                return;
            }
        }
    }

    /**
     * Opens this app's detail page in system settings, where the user can grant a permission by
     * hand. After returning, the next onResume fetches the profile again, and
     * handleSettingsResponse requests anything still missing.
     */
    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, RequestCodes.systemAlertRequestCode);
    }

    /**
     * Non-cancelable, so the user has to pick YES, which opens the location settings, or NO. A new
     * dialog is built on each call.
     */
    private void promptEnableLocation() {
        android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(this, R.style.AppCompatAlertDialogStylenew);
        alertDialog.setTitle(getResources().getString(R.string.notice));
        alertDialog.setMessage(getString(R.string.enable_location_service));
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                context.startActivity(i);
                dialog.dismiss();
            }
        });

        alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.create().show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the flag means the next resume will redirect to the intro flow again if
        // permissions are still missing.
        prefsEditor.remove(comingFromMissingPermFlowKey).commit();
    }

    /**
     * Routes every home tile to onClick. It must run before updateDutyStatus or
     * updateVolumeLayout, which use sleepModeIcon, disabledText and sendLogsButton.
     */
    private void bindViews() {
        ImageView dashboardLayout = findViewById(R.id.iv_dashboard);
        ImageView settingLayout = findViewById(R.id.iv_setting);
        ImageView infoLayout = findViewById(R.id.iv_info);
        ImageView supportActivityLayout = findViewById(R.id.iv_support_activity);
        ImageView mapLayout = findViewById(R.id.iv_map);
        sleepModeIcon = findViewById(R.id.sleep_mode);
        disabledText = findViewById(R.id.disabled_text);
        Button healthCheckButton = findViewById(R.id.health_check);
        sendLogsButton = findViewById(R.id.send_logs_button);

        dashboardLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        infoLayout.setOnClickListener(this);
        supportActivityLayout.setOnClickListener(this);
        mapLayout.setOnClickListener(this);
        healthCheckButton.setOnClickListener(this);
        sendLogsButton.setOnClickListener(this);
    }

    /**
     * Reads the managed configuration, which UserManager provides from API 21 (Lollipop). It
     * returns false on older devices, when the service is missing, or when there are no
     * restrictions; otherwise it returns whether DeviceHelper.saveDeviceRegistration accepted the
     * bundle.
     */
    private boolean checkAppRestrictions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            UserManager um = (UserManager) getSystemService(Context.USER_SERVICE);
            if (um == null) {
                return false;
            }
            Bundle restrictions = um.getApplicationRestrictions(this.getPackageName());

            if ((restrictions != null) && (!restrictions.isEmpty())) {
                Logger.logDebug("KT", "bundle toString: " + restrictions.toString());
                Logger.logDebug("KT", "Size of keyset: " + restrictions.keySet().size());

                for (String key : restrictions.keySet()) {
                    Logger.logDebug("KT", "Name of each Key: " + key + "; Value: " + restrictions.get(key).toString());
                }
                return DeviceHelper.saveDeviceRegistration(context, restrictions);
            }
        }
        return false;
    }

    /**
     * Sends a managed device to the intro flow with the MDM flag set, then finishes so that this
     * activity is cleared from the stack.
     */
    private void launchMdmIntro() {
        Intent intent = new Intent(this, IntroActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(MainActivity.mdmRegistrationKey, true);
        startActivity(intent);
        finish();
    }

    /**
     * Shows the re-enable banner when the ringer was silenced. In debug mode the send-logs button
     * appears only while the banner is hidden, so the two never show together.
     */
    private void updateVolumeLayout(){
        volumeLayout = findViewById(R.id.re_enable_volume_layout);
        Button reEnableButton = findViewById(R.id.btn_re_enable_notifications);
        reEnableButton.setOnClickListener(this);

        if (prefs.getBoolean(LifeSaver.ringer_silenced, false)){
            if (LifeSaver.debugMode) {
                sendLogsButton.setVisibility(View.GONE);
            }
            volumeLayout.setVisibility(View.VISIBLE);
        } else {
            volumeLayout.setVisibility(View.GONE);
            // This button should only be visible in debug mode, when volume has not been silenced
            if (LifeSaver.debugMode) {
                sendLogsButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Reports open and close times only when a close time was stored; the empty-string default
     * skips the request. Exceptions thrown while building the call are logged, and the reply goes
     * to a plain ApiCallback.
     */
    private void sendDeviceRegistration() {
        // Send an update to the API when the app has been opened and subsequently closed.
        if (userId != 0 && LifeSaver.isNetworkAvailable(this)) {
            try {
                String timeAppClosed = prefs.getString(LocationTrackingService.appClosedKey, "");

                if (!TextUtils.isEmpty(timeAppClosed)) {
                    UserApi api = apiClient.createService(UserApi.class);
                    UserRequest request = new UserRequest();
                    request.setAppClosedTime(timeAppClosed);
                    request.setAppOpenedTime(prefs.getString(LocationTrackingService.appOpenedKey, ""));
                    api.updateUser(request, userId, "").enqueue(new ApiCallback());
                }
            } catch (Exception ex) {
                Logger.logResponseFailure(ex);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each tile logs a Home_Screen analytics event with the name of the clicked item before it
        // navigates.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.iv_dashboard:
                bundle.putString("Item_Clicked", "Dashboard");
                PermissionReporter.getAnalytics(context).logEvent("Home_Screen", bundle);
                Intent intent = new Intent(MainActivity.this, Dashboard.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;

            case R.id.iv_info:
                bundle.putString("Item_Clicked", "Info");
                PermissionReporter.getAnalytics(context).logEvent("Home_Screen", bundle);
                intent = new Intent(MainActivity.this, WizardThree.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;

            case R.id.iv_setting:
                bundle.putString("Item_Clicked", "Settings");
                PermissionReporter.getAnalytics(context).logEvent("Home_Screen", bundle);
                // When password protection is set to 1, settings are reached through
                // PasscodeActivity, with the auth-step extra set to true, instead of directly.
                if (prefs.getInt(LifeSaver.password_protect, 0) == 1) {
                    Intent passcodeIntent = new Intent(MainActivity.this, PasscodeActivity.class);
                    passcodeIntent.putExtra(LifeSaver.auth_step, true);
                    startActivity(passcodeIntent);
                } else {
                    intent = new Intent(MainActivity.this, SettingsActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                break;

            case R.id.iv_support_activity:
                bundle.putString("Item_Clicked", "Support");
                PermissionReporter.getAnalytics(context).logEvent("Home_Screen", bundle);
                intent = new Intent(MainActivity.this, SupportActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;

            case R.id.iv_map:
                bundle.putString("Item_Clicked", "Map");
                PermissionReporter.getAnalytics(context).logEvent("Home_Screen", bundle);
                // The base context is used only to query the package manager for installed
                // navigation apps.
                openNavigation(getBaseContext());
                break;

            case R.id.health_check:
                bundle.putString("Item_Clicked", "Health Check");
                PermissionReporter.getAnalytics(context).logEvent("Home_Screen", bundle);
                // Health check needs a network connection; without one the user only gets a toast.
                if (!LifeSaver.isNetworkAvailable(context)) {
                    Toast.makeText(context, R.string.no_internet, Toast.LENGTH_SHORT).show();
                } else {
                    intent = new Intent(MainActivity.this, HealthCheck.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                break;

            case R.id.btn_re_enable_notifications:
                // Restores notifications, then hides the banner and, in debug mode, shows the
                // send-logs button, just as updateVolumeLayout would.
                LifeSaver.restoreNotifications(context);
                volumeLayout.setVisibility(View.GONE);
                if (LifeSaver.debugMode) {
                    sendLogsButton.setVisibility(View.VISIBLE);
                }
                break;
                
            case R.id.send_logs_button:
                sendLogs();
                break;


        }
    }

    /**
     * Needs both storage permissions granted. It attaches today's and yesterday's auto-response
     * logs, either of which may be null, and stops with a toast when both are null.
     */
    private void sendLogs() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(context, "The Storage Permissions are not Enabled", Toast.LENGTH_LONG).show();
        } else {
            File file = DeviceHelper.getAutoResponseLogToday();
            File yesterday = DeviceHelper.getAutoResponseLogYesterday();

            if (file == null && yesterday == null) {
                Toast.makeText(context, "There are no logs to send", Toast.LENGTH_LONG).show();
                return;
            }

            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
            emailIntent.setType("text/plain");
            // The read grant lets the chosen email app open the content URIs attached below.
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"logs@mail.example"});
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "LifeSaver Debug Logs");
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Debug Logs are attached to this email.");

            ArrayList<Uri> uris = new ArrayList<>();
            if (file != null) {
                // The authority is the package name plus ".provider"; it must match the
                // FileProvider declared in the manifest, or getUriForFile throws
                // IllegalArgumentException.
                Uri fileUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
                uris.add(fileUri);
            }

            if (yesterday != null) {
                Uri fileUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", yesterday);
                uris.add(fileUri);
            }
            emailIntent.putParcelableArrayListExtra (Intent.EXTRA_STREAM, uris);
            // The chooser lets the user pick which app sends the message with both attachments.
            this.startActivity(Intent.createChooser(emailIntent, "Pick an Email provider."));
        }
    }

    /**
     * Tries two navigation apps in order by their launch intents. When neither is installed, it
     * opens the second app's store listing through the market: scheme.
     */
    public void openNavigation(Context context) {
        Intent navIntent = context.getPackageManager().getLaunchIntentForPackage("com.waze");
        if (navIntent != null) {
            startActivity(navIntent);
        } else {
            navIntent = context.getPackageManager().getLaunchIntentForPackage("com.google.android.apps" + ".maps");
            if (navIntent != null) {
                startActivity(navIntent);
            } else { //Open the Google Maps page in the Play Store
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // NO_HISTORY keeps the store page out of the back stack once the user leaves it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.setData(Uri.parse("market://details?id=com.google.android.apps" + ".maps"));
                startActivity(intent);
            }
        }
    }

    /**
     * Versions are compared part by part as numbers, a missing part counting as 0, so 1.10.0 is
     * newer than 1.9.3 and older than 2.0. A non-numeric part throws NumberFormatException, which
     * is caught below, and no dialog is shown.
     */
    private void checkAppVersion(String version) {
        // Guards against a null context and an empty version string; in either case no comparison
        // is made.
        if (context != null) {
            if (!version.isEmpty()) {
                try {
                    PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
                    String appVersion = pInfo.versionName;

                    // The dot is escaped because split takes a regular expression, and a bare dot
                    // would match every character.
                    String[] currentVersion = appVersion.split("\\.");
                    String[] latestVersion = version.split("\\.");
                    int compared = 0;
                    // The loop stops at the first part that differs. For example, installed 2.1
                    // against latest 2.1.0 compares 2 with 2, then 1 with 1, then the padded 0
                    // with 0, so compared stays 0 and no prompt appears.
                    for (int i = 0; compared == 0 && i < Math.max(currentVersion.length, latestVersion.length); i++) {
                        compared = Integer.compare(i < currentVersion.length ? Integer.parseInt(currentVersion[i]) : 0,
                                i < latestVersion.length ? Integer.parseInt(latestVersion[i]) : 0);
                    }

                    // A dialog still showing from an earlier resume is not stacked on.
                    if (compared < 0 && (versionDialog == null || !versionDialog.isShowing())) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStylenew);
                        alertDialog.setTitle("New Version Available");
                        alertDialog.setMessage(getString(R.string.version_msg));
                        alertDialog.setCancelable(true);
                        alertDialog.setPositiveButton(getString(R.string.get_it), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens the store page for this package in whatever app handles
                                // the web link.
                                final String appPackageName = getPackageName();
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                            }
                        });
                        alertDialog.setNegativeButton(getString(R.string.later), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        versionDialog = alertDialog.create();
                        if (versionDialog != null && !versionDialog.isShowing()) {
                            versionDialog.show();
                        }
                    }
                } catch (Exception e) {
                    // Catches a missing package entry, non-numeric version parts and a null
                    // versionName alike; all of them end here with no prompt.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * savePolicy runs before the policy checks below. When a phone policy is on, missing call
     * permissions are requested, with the results handled in onRequestPermissionsResult. Otherwise
     * the inbound-notification flag may show the Do Not Disturb dialog.
     */
    private void handleSettingsResponse(UserPolicy userPolicy) {
        // Use this method to trigger UI events
        DeviceHelper.savePolicy(context, userPolicy);

        if (DeviceHelper.hasPhoneCallViolations(prefs) || DeviceHelper.hasBlockedCallsPolicy(prefs)) {
            // Stays quiet while a permission explanation is on screen, so the user is not asked
            // again on top of it.
            if (permissionDialog != null && permissionDialog.isShowing()) {
                return;
            }
            List<String> policyList = new ArrayList<>();
            if (!LifeSaver.hasPhoneStatePermission(context)) {
                policyList.add(Manifest.permission.READ_PHONE_STATE);
            }
            // ANSWER_PHONE_CALLS exists only from API 26 (O), so it is never requested on older
            // devices.
            if (!LifeSaver.hasAnswerCallsPermission(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                policyList.add(Manifest.permission.ANSWER_PHONE_CALLS);
            }
            if (!policyList.isEmpty()) {
                // requestPermissions is called only when something is missing. Both permissions go
                // out in one request, so the user sees them together.
                androidx.core.app.ActivityCompat.requestPermissions(this, policyList.toArray(new String[policyList.size()]), RequestCodes.usageAccessRequestCode);
            }
        } else if (prefs.getBoolean("enable_inbound_notification", false)){
            DeviceHelper.showDoNotDisturbPermissionDialog(context);
        }
    }

    private void requestVersionInfo() {
        try {
            if (LifeSaver.isNetworkAvailable(this)) {
                // Builds its own client for each request rather than using the shared apiClient;
                // the reply goes to versionCallback. The user id may still be 0 here.
                ApiClient versionClient = new ApiClient();
                AppVersionApi api = versionClient.createService(AppVersionApi.class);
                api.getAppVersion(userId).enqueue(versionCallback);
            }
        } catch (Exception ex) {
            Logger.logResponseFailure(ex);
        }
    }

    /**
     * Handles the profile refresh from onResume. A successful body applies the profile, and a 404
     * sets the retry flag and registers again through profileCallback. Other HTTP errors are
     * ignored, and network failures are only logged.
     */
    private final Callback<ApiResponse<User>> userIdCallback = new Callback<ApiResponse<User>>() {

        @Override
        public void onResponse(Call<ApiResponse<User>> call, Response<ApiResponse<User>> response) {
            if (response.body() != null && response.isSuccessful()) {
                User user = response.body().getData();
                if (user != null) {
                    applyUserProfile(user);
                }
            } else if (response.code() == 404) {
                // Server doesn't have this user yet so try to re-register them and to get id
                prefsEditor.putBoolean("retry_user_id_retrieval", true).commit();
                String phoneNum = DeviceHelper.getStringPref(context, LifeSaver.mob_num_verified, null);
                app.registerUser(context, profileCallback, "", phoneNum, "", "origin_foreground");
            }
        }

        @Override
        public void onFailure(Call<ApiResponse<User>> call, Throwable t) {
            Logger.logResponseFailure(t);
        }
    };

    /**
     * Handles re-registration after a 404. It stores the returned id in the user_id preference
     * before applying the profile, so checkUserPolicyDuty, which reads that preference, uses the
     * new id.
     */
    private final Callback<ApiResponse<User>> profileCallback = new Callback<ApiResponse<User>>() {

        @Override
        public void onResponse(Call<ApiResponse<User>> call, Response<ApiResponse<User>> response) {
            if (response.body() != null && response.isSuccessful()) {
                User user = response.body().getData();
                if (user != null) {
                    DeviceHelper.putIntPref(context, LifeSaver.user_id, user.getUserId());
                    applyUserProfile(user);
                }
            }
        }

        @Override
        public void onFailure(Call<ApiResponse<User>> call, Throwable t) {
            Logger.logResponseFailure(t);
        }
    };

    // Call back for Server API
    private final Callback<ApiResponse<AppVersionData>> versionCallback = new Callback<ApiResponse<AppVersionData>>() {
        @Override
        public void onResponse(Call<ApiResponse<AppVersionData>> call, Response<ApiResponse<AppVersionData>> response) {
            if (response.body() != null && response.isSuccessful()) {
                AppVersionData appVersion = response.body().getData();

                if (appVersion != null){
                    boolean force = appVersion.getAppUpdate().equals("1");
                    String version = appVersion.getLatestAndroid();

                    if (force) {
                        checkAppVersion(version);
                    }
                }
            }
        }

        @Override
        public void onFailure(Call<ApiResponse<AppVersionData>> call, Throwable t) {
            Logger.logResponseFailure(t);
        }
    };

    /**
     * Copies the server profile into preferences, applies its policy, refreshes the duty
     * indicators and terms, and then opens the terms dialog unless one is already showing.
     */
    private void applyUserProfile(User user) {
        prefsEditor.putInt(LifeSaver.lifesaver_enabled, user.getIsEnabled());
        prefsEditor.putString(LifeSaver.premium_status, user.getPremium());
        prefsEditor.putString(LifeSaver.parent_phone_no, user.getParentNo());

        // The unlock notification flag is true only for a non-null, non-empty parent number.
        if (user.getParentNo() != null && !user.getParentNo().isEmpty()) {
            prefsEditor.putBoolean("pUnlock_notification", true);
        } else {
            prefsEditor.putBoolean("pUnlock_notification", false);
        }

        // When info is present but has no text, an empty string is stored; when info itself is
        // null, the stored terms text is left as it was.
        if (user.getInfo() != null) {
            prefsEditor.putString(TermsDialog.termsDriveDataTextKey,
                    user.getInfo().getText() != null ? user.getInfo().getText() : "");
        }

        if (user.getUserPolicy() != null) {
            handleSettingsResponse(user.getUserPolicy());
        } else {
            // Marks that no policy was present, so that "0" is committed together with the other
            // profile fields.
            prefsEditor.putString(LifeSaver.user_policy_present, "0");
        }

        // Writes every put since the last commit, including lifesaver_enabled. updateDutyStatus
        // reads that value back from prefs below, so the commit has to come first.
        prefsEditor.commit();

        AppOptionsData options = user.getOptions();
        if (options != null) {
            DeviceHelper.saveAppOptions(context, options);
        }

        updateDutyStatus(lastDutyStatus);

        // Asks the server for policy duty only when the stored policy duty flag is 1.
        boolean userOnPolicyDuty = prefs.getInt("user_policy_duty_status", 0) == 1;
        if (userOnPolicyDuty) {
            checkUserPolicyDuty();
        }

        if (user.getTerms() != null) {
            TermsDialog.saveTerms(context, user.getTerms());
        } else {
            TermsDialog.clearTerms(context);
        }

        // Show the terms dialog unless one is already showing
        if (consentDialog == null || !consentDialog.isShowing()) {
            consentDialog = TermsDialog.showTermsDialog(context, apiClient);
        }
    }

    /**
     * Looks up dynamic link data for the launch intent. The listeners are tied to this activity,
     * so they are removed when it stops.
     */
    private void handleDynamicLink() {
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        // The link data is not used here
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {

                    }
                });
    }

    /**
     * Redraws the indicators in one of three states. Example: with policy duty off, not on duty,
     * status 1 and lifesaver_enabled 0, only the disabled text shows; if lifesaver_enabled is
     * missing it defaults to 1, and the sleep icon shows instead.
     */
    private void updateDutyStatus(int dutyStatus) {
        // Nothing to do when policy duty is enabled and the status equals the last known one.
        boolean userOnPolicyDuty = prefs.getInt("user_policy_duty_status", 0) == 1;
        if (userOnPolicyDuty && dutyStatus == lastDutyStatus) {
            return;
        }

        // With policy duty on, a status of 2 and a lastDutyStatus of 0 pass the early return
        // above; the drive check below then runs, and both indicators are hidden.
        if (userOnPolicyDuty) {
            // We need to see if we need to do force drive end. Only do if policy duty is enabled
            checkDriveStatusChange(dutyStatus);
        }

        // Being on duty or on alternate duty hides both the sleep icon and the disabled text.
        if (DeviceHelper.isOnDuty(context) || (dutyStatus == statusAlternate)) {
            this.sleepModeIcon.setVisibility(View.GONE);
            this.disabledText.setVisibility(View.GONE);
        } else {
            boolean displaySleepMode = prefs.getInt(LifeSaver.lifesaver_enabled, 1) == 0;
            if (displaySleepMode) {
                this.sleepModeIcon.setVisibility(View.GONE);
                this.disabledText.setVisibility(View.VISIBLE);
            } else {
                this.sleepModeIcon.setVisibility(View.VISIBLE);
                this.disabledText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Offline or out-of-office users get statusNormal without a request. Otherwise the server
     * value decides, and every response or failure path ends in exactly one updateDutyStatus call.
     */
    private void checkUserPolicyDuty() {
        // Fetches the policy duty status from the server and updates the UI accordingly
        if (!LifeSaver.isNetworkAvailable(context)) {
            updateDutyStatus(statusNormal);
            return;
        }

        if (DeviceHelper.isOutOfOffice(prefs)) {
            updateDutyStatus(statusNormal);
            return;
        }

        // Reads the id from preferences rather than the field, which picks up an id stored by
        // profileCallback after onCreate.
        int userId = this.prefs.getInt(LifeSaver.user_id,0);
        DutyStatusApi dutyStatusApi = apiClient.createService(DutyStatusApi.class);
        dutyStatusApi.getDutyStatus(userId).enqueue(new Callback<ApiResponse<DutyStatusResponse>>() {
            @Override
            public void onResponse(Call<ApiResponse<DutyStatusResponse>> call, Response<ApiResponse<DutyStatusResponse>> response) {
                if (response.body() != null && response.isSuccessful()) {
                    DutyStatusResponse dutyStatusResponse = response.body().getData();
                    if (dutyStatusResponse != null && dutyStatusResponse.getDutyStatus() != null) {
                        // If the user has a duty status of 1, then that means they're on alternate duty
                        if (dutyStatusResponse.getDutyStatus() == 1) {
                            updateDutyStatus(statusAlternate);
                        } else {
                            updateDutyStatus(statusNormal);
                        }
                    } else {
                        updateDutyStatus(statusNormal);
                    }
                } else {
                    updateDutyStatus(statusNormal);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<DutyStatusResponse>> call, Throwable t) {
                Logger.logResponseFailure(t);
                updateDutyStatus(statusNormal);
            }
        });

    }

    /**
     * Runs only while the non_drive preference is true. It sets the force-drive-end flag when the
     * policy status and the current driving status disagree, and it never clears that flag.
     */
    private void checkDriveStatusChange(int policyDutyStatus) {
        // Only relevant while the non-drive mode is set
        if (!prefs.getBoolean("non_drive", false)) {
            return;
        }

        int currentDrivingStatus = prefs.getInt("driving_duty_status", DriveData.dutyStatusNone);
        boolean driveChanged = false;
        // Example: with policy status 2 and a driving status of dutyStatusDriving, driveChanged
        // becomes true. With policy status 1 and a driving status of dutyStatusDriving, it stays
        // false.
        if ((policyDutyStatus == statusAlternate && // From Driving back to alt duty
                currentDrivingStatus == DriveData.dutyStatusDriving) ||
                (policyDutyStatus == statusNormal && // From alt duty back to driving
                        currentDrivingStatus == DriveData.dutyStatusOffDuty)) {
            driveChanged = true;
        }

        if (driveChanged) {
            prefsEditor.putBoolean("duty_status_force_drive_end", true).commit();
        }
        // The outcome is logged whether or not the flag was set.
        Logger.logDebug("Duty Status Check",
                "CheckDutyStatus on MainActivity, drive changed? " + driveChanged);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Repeats the dynamic link lookup when a new intent reaches the running activity; both
        // results are ignored.
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {

                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {

                    }
                });
    }

    /**
     * Required by PermissionCallback; nothing happens here when a permission is denied.
     */
    @Override
    public void onDenied() {
    }

}
