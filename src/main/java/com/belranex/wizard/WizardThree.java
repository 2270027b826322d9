/*
 * Runs one onboarding step that shows the app version, re-registers the user with the server on
 * each resume and asks for a battery-optimization exemption while the app lacks one. The server
 * reply goes through configCallback into preferences as a user id and terms text, and navigateNext
 * reads these when Next is tapped. navigateNext checks, in a fixed order, registration, GPS and a
 * chain of access rights, and prompts for the first missing one. Only when all are present does it
 * end the drive session, schedule the health check and move on to the terms dialog or the main
 * screen. Denied permissions that Android will no longer ask for lead to a dialog that opens the
 * app settings.
 */
package com.belranex.wizard;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.belranex.ApiClient;
import com.belranex.DriveData;
import com.belranex.LifeSaver;
import com.belranex.MainActivity;
import com.belranex.PermissionCallback;
import com.belranex.R;
import com.belranex.RequestCodes;
import com.belranex.DialogHelper;
import com.belranex.dialogs.SystemAlertPermissionListener;
import com.belranex.jobscheduler.HealthCheckScheduler;
import com.belranex.model.ApiResponse;
import com.belranex.model.User;
import com.util.CrashHandler;
import com.util.DeviceHelper;
import com.util.Logger;
import com.util.TermsDialog;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WizardThree extends AppCompatActivity {

    /**
     * Opened in onCreate under LifeSaver.prefs_name; read for the user id, the call-policy flags
     * and the terms flag.
     */
    private SharedPreferences prefs;
    /**
     * Holds this activity, set in onCreate; configCallback returns early while it is null.
     */
    private Context context;
    private ApiClient apiClient;
    private LifeSaver lifeSaver;

    /**
     * Built once in onCreate and passed to the overlay-permission dialog on each tap that reaches
     * that step.
     */
    private DialogInterface.OnClickListener dialogClickListener;
    /**
     * Registered with DialogHelper just before the usage-access dialog; when that access is
     * refused, a confirm dialog offers OK to reopen the usage-access dialog or Cancel to dismiss,
     * so the user can retry without tapping Next again.
     */
    private final PermissionCallback usageWarningListener = new PermissionCallback() {
        @Override
        public void onDenied() {
            showConfirmDialog(getString(R.string.access_dialog_usage_warn_message), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        DialogHelper.showUsageAccessDialog(context);
                    } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                        dialog.dismiss();
                    }
                }
            });
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.wizard_three);


        context = this;
        // Replaces the process-wide default handler, so uncaught exceptions on any thread go to
        // CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context));


        apiClient = new ApiClient();
        // The cast holds only when the application class is LifeSaver; any other class throws
        // ClassCastException here.
        lifeSaver = (LifeSaver) context.getApplicationContext();
        prefs = context.getSharedPreferences(LifeSaver.prefs_name, Context.MODE_PRIVATE);
        TextView version = findViewById(R.id.version);
        TextView next = findViewById(R.id.next);
        dialogClickListener = new SystemAlertPermissionListener(context);
        try {
            // Reads the version name of this app's own package; a NameNotFoundException is only
            // printed and the label keeps its layout text.
            version.setText("Version : " + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs on every tap, before the checks in navigateNext, whether or not the user
                // can move on.
                DeviceHelper.logBatteryOptimizationStatus(context, apiClient);

                // Proceed to next step
                navigateNext();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // A missing verified number gives null, which is passed as is; the reply is handled by
        // configCallback, which can change the stored user id that navigateNext reads.
        String number = DeviceHelper.getStringPref(context, LifeSaver.mob_num_verified, null);
        lifeSaver.registerUser(context, configCallback, "", number, "", "origin_foreground");

        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The version check comes first so that isIgnoringBatteryOptimizations, an API 23 method,
        // runs only where it exists; the exemption is asked for again on each resume until it is
        // granted.
        if (DeviceHelper.isAtLeastMarshmallow() && !powerManager.isIgnoringBatteryOptimizations(context.getPackageName())) {
            LifeSaver.requestBatteryOptimizationExemption(context);
        }
    }

    /**
     * A user id of 0 is not written, so a stored id is never overwritten with zero; terms are
     * saved when present and cleared otherwise, so the terms step follows the latest reply.
     */
    private void applyServerConfig(User user) {
        if (user.getUserId() != 0)
            DeviceHelper.putIntPref(context, LifeSaver.user_id, user.getUserId());

        if (user.getTerms() != null) {
            TermsDialog.saveTerms(context, user.getTerms());
        } else {
            TermsDialog.clearTerms(context);
        }
    }

    /**
     * Handles at most one missing item per tap. Example: user id 42, GPS on, API 29, usage access
     * granted, overlay not allowed: the overlay dialog is shown and location and phone rights are
     * not looked at until a later tap.
     */
    private void navigateNext() {
        int userID = prefs.getInt(LifeSaver.user_id, 0);
        // Phone-call rights count as needed only when a call-violation or blocked-calls flag is
        // set in preferences.
        boolean phoneCallsRequired = DeviceHelper.hasPhoneCallViolations(prefs) || DeviceHelper.hasBlockedCallsPolicy(prefs);
        boolean phoneCallsGranted = LifeSaver.hasPhoneStatePermission(context) && LifeSaver.hasAnswerCallsPermission(context);

        if(userID != 0) {
            if (DeviceHelper.isGpsEnabled(context)) {
                // Below Lollipop the whole condition is false, so the code goes straight to the
                // finishing branch.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                        (!LifeSaver.hasUsageStatsPermission(context) ||
                                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !LifeSaver.canDrawOverlays(context)) ||
                                !LifeSaver.hasLocationPermission(context) ||
                                (phoneCallsRequired && !phoneCallsGranted))) {

                    // The branches repeat the tests of the condition above in the same order, so
                    // the first missing item in that order is the one prompted for.
                    if (!LifeSaver.hasUsageStatsPermission(context)) {
                        DialogHelper.setCallback(usageWarningListener);
                        DialogHelper.showUsageAccessDialog(context);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !LifeSaver.canDrawOverlays(context)) {
                        DialogHelper.showSystemAlertDialog(context, dialogClickListener);
                    } else if (!LifeSaver.hasLocationPermission(context) || (phoneCallsRequired && !phoneCallsGranted)) {
                        // A running DriveData service is stopped through the application context
                        // before the permission request is made.
                        if (DeviceHelper.isDriveServiceRunning(context)) {
                            Context appContext = context.getApplicationContext();
                            appContext.stopService(new Intent(appContext, DriveData.class));
                        }
                        requestMissingPermissions(context);
                    }
                } else {
                    // All permissions granted: proceed to dashboard
                    lifeSaver.endDriveSession(context);
                    // Reached only after registration, GPS and every access check have passed.
                    HealthCheckScheduler.schedule(context);
                    continueSetup();
                }
            }else {
                showLocationDisabledDialog();
            }
        }else {
            // Ensure the user is registered before navigating to the dashboard
            lifeSaver.showAlertDialog(context,getResources().getString(R.string.not_register_title),getResources().getString(R.string.not_register_msg));
        }
    }
    /**
     * Opens the details page of this app's own package, using systemAlertRequestCode as the
     * request code.
     */
    private void openAppSettings() {
        Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.setData(Uri.fromParts("package", context.getPackageName(), null));
        startActivityForResult(i, RequestCodes.systemAlertRequestCode);
    }
    /**
     * Both buttons share one listener, which tells them apart by the which argument.
     */
    protected void showConfirmDialog(String message, DialogInterface.OnClickListener listener) {
        DialogHelper.createBuilder(context)
                .setMessage(message)
                .setPositiveButton("OK", listener)
                .setNegativeButton("Cancel", listener)
                .create()
                .show();
    }
    /**
     * The parameter shadows the field of the same name; only permissions not yet granted go into
     * the request.
     */
    private void requestMissingPermissions(Context context){
        int writeStoragePermission = ContextCompat.checkSelfPermission(context,  Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int locationPermission = ContextCompat.checkSelfPermission(context,  Manifest.permission.ACCESS_FINE_LOCATION);
        int readPhonePermission = ContextCompat.checkSelfPermission(context,  Manifest.permission.READ_PHONE_STATE);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (locationPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        // Background (Allow all the time). From API 30 the system ignores it when asked together
        // with fine location, so it is asked at the next tap, once fine is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            int bgLocationPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            // Example: on API 30 with fine location not granted, only fine location is asked for;
            // after it is granted the next tap adds background location, while on API 29 both can
            // go in one request.
            if (bgLocationPermission != PackageManager.PERMISSION_GRANTED
                    && (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || locationPermission == PackageManager.PERMISSION_GRANTED)) {
                listPermissionsNeeded.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            }
        }


        if (DeviceHelper.hasPhoneCallViolations(prefs) || DeviceHelper.hasBlockedCallsPolicy(prefs)) {
            if (readPhonePermission != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
            }
            // ANSWER_PHONE_CALLS exists from API 26, hence the version test.
            if (!(LifeSaver.hasAnswerCallsPermission(context)) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                listPermissionsNeeded.add(Manifest.permission.ANSWER_PHONE_CALLS);
            }
        }
        // Write storage is asked for only when LifeSaver.debugMode is set.
        if (LifeSaver.debugMode) {
            if (writeStoragePermission != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
        // An empty list makes no request, so the tap then has no visible effect.
        if (!listPermissionsNeeded.isEmpty()) {
            String[] params = listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]);
            // onRequestPermissionsResult does not check the request code; it reacts to the names
            // and results that come back.
            ActivityCompat.requestPermissions(this, params, RequestCodes.usageAccessRequestCode);
        }

    }



    /**
     * When the terms flag is unset or false the main screen opens at once; otherwise the terms
     * dialog is shown and this activity stays open.
     */
    public void continueSetup() {
        boolean shouldShowTerms = prefs.getBoolean(TermsDialog.termsAvailableKey, false);
        if (!shouldShowTerms) {
            openMainActivity();
            return;
        }

        TermsDialog.showTermsDialog(context,apiClient);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first denied permission among fine location, background location, phone state
        // and answer calls gets a dialog, then the method returns. Example: fine location and
        // phone state both denied gives only the location dialog. The dialog appears only when no
        // rationale is to be shown, which after a denial means Android will no longer prompt, so
        // app settings is the way left. A denied write-storage permission gets no response.
        for (int i = 0; i < permissions.length; i++) {
            if (permissions[i].equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION) &&
                    grantResults[i] != PackageManager.PERMISSION_GRANTED) {

                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStylenew);
                    builder.setTitle(getString(R.string.gps_required_title));
                    builder.setCancelable(true);
                    builder.setMessage(getString(R.string.gps_required_body));
                    builder.setPositiveButton(getString(R.string.gps_required_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            openAppSettings();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    if (dialog != null && !dialog.isShowing()) {
                        dialog.show();
                    }
                }
                return;
            } else if (permissions[i].equalsIgnoreCase(Manifest.permission.ACCESS_BACKGROUND_LOCATION) &&
                    grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                // Direct user to Settings for all-the-time
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStylenew);
                    builder.setTitle(getString(R.string.gps_background_required_title));
                    builder.setCancelable(true);
                    builder.setMessage(getString(R.string.gps_background_required_body));
                    builder.setPositiveButton(getString(R.string.gps_background_required_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            openAppSettings();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    if (dialog != null && !dialog.isShowing()) {
                        dialog.show();
                    }
                }
                return;
            } else if (permissions[i].equalsIgnoreCase(Manifest.permission.READ_PHONE_STATE) &&
                    grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStylenew);
                    builder.setTitle(getString(R.string.phone_state_required_title));
                    builder.setCancelable(true);
                    builder.setMessage(getString(R.string.phone_state_required_body));
                    builder.setPositiveButton(getString(R.string.phone_state_required_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            openAppSettings();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    if (dialog != null && !dialog.isShowing()) {
                        dialog.show();
                    }
                }
                return;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                    permissions[i].equalsIgnoreCase(Manifest.permission.ANSWER_PHONE_CALLS) &&
                    grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ANSWER_PHONE_CALLS)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStylenew);
                    builder.setTitle(getString(R.string.answer_calls_required_title));
                    builder.setCancelable(true);
                    builder.setMessage(getString(R.string.answer_calls_required_body));
                    builder.setPositiveButton(getString(R.string.answer_calls_required_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            openAppSettings();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    if (dialog != null && !dialog.isShowing()) {
                        dialog.show();
                    }
                }
                return;
            }
        }
    }
    /**
     * The dialog cannot be cancelled, so the user must pick YES, which opens the location
     * settings, or NO, which only closes it.
     */
    private void showLocationDisabledDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStylenew);
        alertDialogBuilder.setTitle(getResources().getString(R.string.notice));
        alertDialogBuilder.setMessage(getString(R.string.enable_location_service));
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                openLocationSettings();
                dialog.dismiss();
            }
        });
        alertDialogBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.dismiss();
            }
        });

        alertDialogBuilder.create().show();
    }


    // Open location settings
    private void openLocationSettings() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        context.startActivity(intent);
    }

    private void openMainActivity() {
        Intent mainIntent = new Intent(context, MainActivity.class);
        // CLEAR_TOP removes any activities above an existing MainActivity in its task, and finish
        // then takes this step off the back stack.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mainIntent);
        finish();
    }

    /**
     * Applies the config only when the call succeeded, the body is present and it holds a user;
     * any other outcome leaves the stored preferences as they were.
     */
    private final Callback<ApiResponse<User>> configCallback = new Callback<ApiResponse<User>>() {
        @Override
        public void onResponse(@NonNull Call<ApiResponse<User>> call, @NonNull Response<ApiResponse<User>> response) {
            if (context == null) return;

            if(response.body() == null || !response.isSuccessful()) {
                return;
            }

            User user = response.body().getData();
            if(user == null) {
                return;
            }

            applyServerConfig(user);

        }

        @Override
        public void onFailure(@NonNull Call<ApiResponse<User>> call, @NonNull Throwable t) {
            // Failures are only logged, and the next onResume sends the request again.
            Logger.logResponseFailure(t);
        }
    };
}
