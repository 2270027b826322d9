/*
 * Runs the location-permission step of the intro flow. Each time the screen resumes, it registers
 * the user through the application object. registrationCallback hands the returned user to
 * handleResult, which stores the user id, policy, options and terms, then shows the terms dialog.
 * The button runs checkPermissions, which passes through four gates in order: a stored user id, no
 * pending terms, GPS enabled, then permissions. It either moves to the next destination or
 * requests fine and background location (plus storage in debug mode). onRequestPermissionsResult
 * either points the user to app settings after a permanent denial or moves on once location
 * permission is held.
 */
package com.belranex.intro;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.navigation.Navigation;

import com.google.android.material.button.MaterialButton;
import com.belranex.ApiClient;
import com.belranex.LifeSaver;
import com.belranex.R;
import com.belranex.RequestCodes;
import com.belranex.jobscheduler.HealthCheckScheduler;
import com.belranex.model.ApiResponse;
import com.belranex.model.User;
import com.util.DeviceHelper;
import com.util.Logger;
import com.util.TermsDialog;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class PermissionLocationFragment extends PermissionBaseFragment {

  /**
   * Hosting activity, set in onCreate; every dialog, preference read and intent here uses it, so
   * nothing below may run before onCreate.
   */
  private Context context;
  /**
   * Last terms dialog shown by either handleResult or checkPermissions; handleResult reads it to
   * avoid opening a second one.
   */
  private androidx.appcompat.app.AlertDialog dialog;
  private ApiClient apiClient;
  private SharedPreferences preferences;
  private LifeSaver app;

  /**
   * Ignores every reply except a successful one with a non-null body and non-null data, so a
   * rejected or empty registration changes nothing stored; transport failures are only logged.
   */
  private final retrofit2.Callback<ApiResponse<User>> registrationCallback =
      new retrofit2.Callback<ApiResponse<User>>() {
        @Override
        public void onResponse(retrofit2.Call<ApiResponse<User>> call, Response<ApiResponse<User>> response) {
          // Retrofit leaves body() null for unsuccessful HTTP responses, so this null check also
          // filters most error replies before isSuccessful is tested.
          ApiResponse<User> apiResponse = response.body();

          if (apiResponse != null) {
            if (response.isSuccessful()) {
              User user = apiResponse.getData();
              if (user != null) {
                handleResult(user);
              }
            }
          }
        }

        @Override
        public void onFailure(retrofit2.Call<ApiResponse<User>> call, Throwable t) {
          Logger.logResponseFailure(t);
        }
      };

  @Override
  public void onCreate(@Nullable Bundle savedInstance) {
    super.onCreate(savedInstance);
    // requireActivity throws if the fragment is not attached, so context is non-null from here on.
    context = requireActivity();
    // The cast assumes the application class is LifeSaver; registerUser in onResume depends on it.
    app = (LifeSaver) context.getApplicationContext();
    apiClient = new ApiClient();
    // checkPermissions reads the user id and the terms-available flag from this file.
    preferences = context.getSharedPreferences(LifeSaver.prefs_name, Context.MODE_PRIVATE);
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The base class inflates the shared permission layout; this method only fills in the title,
    // texts, icon and button for the location case.
    View rootView = super.onCreateView(inflater, container, savedInstanceState);

    TextView t = rootView.findViewById(R.id.title_text);
    t.setText("Location Permission");

    TextView desc = rootView.findViewById(R.id.permission_desc_txt);
    desc.setText(R.string.location_permission_desc_text);

    ImageView icon_image = rootView.findViewById(R.id.permission_icon);
    icon_image.setImageResource(R.drawable.outline_location_on_24);

    TextView continue_desc = rootView.findViewById(R.id.permission_continue_text);
    // Picks the continue text by API level: below 28, 28 to 29, and 30 or higher. For example, API
    // 29 fails the first test and passes the second, so it gets the android9 text.
    int sdkVer = Build.VERSION.SDK_INT;
    if (sdkVer < Build.VERSION_CODES.P) {
      continue_desc.setText(R.string.location_permission_continue_android6_text);
    } else if (sdkVer < Build.VERSION_CODES.R) {
      continue_desc.setText(R.string.location_permission_continue_android9_text);
    } else {
      continue_desc.setText(R.string.location_permission_continue_android11_text);
    }

    MaterialButton btnVerify = rootView.findViewById(R.id.btn_verify);
    btnVerify.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            checkPermissions();
          }
        });
    // Runs on every view creation, so returning to this screen schedules the health check again.
    HealthCheckScheduler.schedule(context);
    return rootView;
  }

  @Override
  public void onResume() {
    super.onResume();

    // Each value defaults to null when the preference was never written.
    String mobileNumber =
        DeviceHelper.getStringPref(requireActivity(), LifeSaver.mob_num_verified, null);

    String secondaryEmail =
        DeviceHelper.getStringPref(requireActivity(), LifeSaver.mdm_user_email, null);

    String deviceSerialNumber =
        DeviceHelper.getStringPref(requireActivity(), LifeSaver.mdm_device_serial_number, null);

    // Registration runs on every resume. Missing prefs are passed as null. The result arrives in
    // registrationCallback, which stores the user id, policy and terms that checkPermissions later
    // depends on.
    app.registerUser(
        context,
        registrationCallback,
        secondaryEmail,
        mobileNumber,
        deviceSerialNumber,
        "origin_foreground");
  }

  /**
   * Runs on the main thread from the Retrofit callback and persists the server's view of the user
   * before any dialog is shown.
   */
  private void handleResult(User result) {

    // An id of 0 is treated as absent and is not written, so an earlier stored id survives;
    // checkPermissions uses the same 0 to mean no id.
    if (result.getUserId() != 0)
      DeviceHelper.putIntPref(this.context, LifeSaver.user_id, result.getUserId());

    if (result.getUserPolicy() != null)
      DeviceHelper.savePolicy(context, result.getUserPolicy());

    if (result.getOptions() != null)
      DeviceHelper.saveAppOptions(context, result.getOptions());


    // A null terms value clears any saved terms instead of keeping stale ones.
    if (result.getTerms() != null) {
      TermsDialog.saveTerms(context, result.getTerms());
    } else {
      TermsDialog.clearTerms(context);
    }

    // onResume registers on every resume, so this check stops a second terms dialog from stacking
    // on one already visible. A reply that comes after the screen has gone shows no dialog.
    if (isAdded() && (null == dialog || !dialog.isShowing())) {
      dialog = TermsDialog.showTermsDialog(context, apiClient);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  /**
   * The request code is not checked, so any permission result delivered to this fragment is
   * handled here. The first denied fine or background entry ends the method. When no rationale is
   * due, a dialog offers app settings; otherwise the method returns silently so the user can tap
   * the button and be asked again.
   */
  @Override
  public void onRequestPermissionsResult(
      int requestCode, String[] permissions, int[] grantResults) {

    // Walks permissions and grantResults by the same index, relying on the platform giving both
    // arrays the same length.
    for (int i = 0; i < permissions.length; i++) {
      // Fine location is tested before background at each index, so a denial of either one stops
      // the loop at its own position.
      if (permissions[i].equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION)
          && grantResults[i] != PackageManager.PERMISSION_GRANTED) {
        // user rejected the permission
        boolean showRationale =
            shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION);
        if (!showRationale) {
          // user also CHECKED "never show again"

          androidx.appcompat.app.AlertDialog.Builder builder =
              new androidx.appcompat.app.AlertDialog.Builder(
                  context, R.style.MaterialDesignDialogStyle);
          builder.setTitle(getString(R.string.gps_required_title));
          builder.setCancelable(true);
          builder.setMessage(getString(R.string.gps_required_body));

          builder.setPositiveButton(
              getString(R.string.gps_required_ok),
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();
                  // redirect to App Settings
                  openAppSettings();
                }
              });

          androidx.appcompat.app.AlertDialog alertDialog = builder.create();

          if (null != alertDialog && !alertDialog.isShowing()) {
            alertDialog.show();
          }
        }
        // we don't continue the app, until atleast we are granted FINE_LOCATION permission
        return;
      } else if (permissions[i].equalsIgnoreCase(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
          && grantResults[i] != PackageManager.PERMISSION_GRANTED) {
        // user rejected the permission
        boolean showRationale =
            shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        if (!showRationale) {
          // user also CHECKED "never show again"
          androidx.appcompat.app.AlertDialog.Builder builder =
              new androidx.appcompat.app.AlertDialog.Builder(
                  context, R.style.MaterialDesignDialogStyle);
          builder.setTitle(getString(R.string.gps_background_required_title));
          builder.setCancelable(true);
          builder.setMessage(getString(R.string.gps_background_required_body));

          builder.setPositiveButton(
              getString(R.string.gps_background_required_ok),
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();
                  // redirect to App Settings
                  openAppSettings();
                }
              });

          androidx.appcompat.app.AlertDialog alertDialog = builder.create();

          if (null != alertDialog && !alertDialog.isShowing()) {
            alertDialog.show();
          }
        }
        // A denied background permission also blocks navigation, matching the fine-location case.
        return;
      }
    }

    // This is reached only when neither location permission was denied, which includes empty
    // result arrays. While background location is still missing (on API 30 or higher it is asked
    // after fine location), the user stays here and taps again.
    if (LifeSaver.hasLocationPermission(context))
      navigateByDestination(
        Navigation.findNavController(requireActivity(), R.id.nav_host_fragment)
            .getCurrentDestination()
            .getId());
  }

  /**
   * Gate order matters: without a user id nothing proceeds, pending terms take priority over
   * permissions, and a GPS check comes before any request. For example, with an id stored, no
   * terms, GPS on and nothing granted on API 30, only fine location (plus storage in debug mode)
   * is requested.
   */
  private void checkPermissions() {
    // 0 is the default when registration has not yet stored an id.
    int userId = preferences.getInt(LifeSaver.user_id, 0);
    if (userId == 0) {
      Toast.makeText(context, "No User Id can be found!", Toast.LENGTH_LONG).show();
    } else {
      boolean termsAvailable = preferences.getBoolean(TermsDialog.termsAvailableKey, false);
      // Pending terms replace the permission flow; the user must deal with the dialog and tap
      // again.
      if (termsAvailable) dialog = TermsDialog.showTermsDialog(context, apiClient);
      else {
        if (DeviceHelper.isGpsEnabled(context)) {
          if (LifeSaver.hasLocationPermission(context)) {

            // permission already granted, move on to the next destination
            navigateByDestination(
                Navigation.findNavController(requireActivity(), R.id.nav_host_fragment)
                    .getCurrentDestination()
                    .getId());
          } else {
            // BACKGROUND_LOCATION is only made to work in Android Q and above
            int granted_fine =
                androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
            // Starts as granted so that below API 29, where background location is not a separate
            // permission, the later dialog check treats it as held.
            int granted_background = PackageManager.PERMISSION_GRANTED;

            // Collects only what is still missing; the same list is requested directly or handed
            // to showBackgroundLocationDialog.
            List<String> permissionRequests = new ArrayList<>();
            if (granted_fine != PackageManager.PERMISSION_GRANTED)
              permissionRequests.add(Manifest.permission.ACCESS_FINE_LOCATION);

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
              granted_background =
                  androidx.core.content.ContextCompat.checkSelfPermission(
                      context, Manifest.permission.ACCESS_BACKGROUND_LOCATION);

              // From API 30 the system ignores a request for background location made together
              // with fine location, so background is asked once fine is granted.
              if (granted_background != PackageManager.PERMISSION_GRANTED
                  && (Build.VERSION.SDK_INT < Build.VERSION_CODES.R
                      || granted_fine == PackageManager.PERMISSION_GRANTED))
                permissionRequests.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            }

            // In debug mode storage permission joins the same batch, but
            // onRequestPermissionsResult never checks its result.
            if (LifeSaver.debugMode) {
              int write_external =
                  androidx.core.content.ContextCompat.checkSelfPermission(
                      context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

              if (write_external != PackageManager.PERMISSION_GRANTED)
                permissionRequests.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            // The explanation dialog appears only on API 30 or higher, when fine location is
            // already granted, background is not, and a rationale should be shown. Every other
            // case requests directly. For example, on API 29 with nothing granted, the list holds
            // fine and background and both are requested together; on API 30 it holds fine alone.
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.R
                || granted_fine != PackageManager.PERMISSION_GRANTED
                || granted_background == PackageManager.PERMISSION_GRANTED
                || (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                    && !shouldShowRequestPermissionRationale(
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION))) {

              // An empty list requests nothing, so the user stays on this screen with no feedback.
              if (!permissionRequests.isEmpty())
                requestPermissions(
                    permissionRequests.toArray(new String[permissionRequests.size()]),
                    RequestCodes.usageAccessRequestCode);
            } else {
              // Reached only on API 30 or higher with fine granted, background missing and a
              // rationale due, so the list holds background location and, in debug mode, storage.
              showBackgroundLocationDialog(permissionRequests);
            }
          }
        } else {
          // gps is not enabled
          // if GPS is not enabled, we will prompt for displaying the GPS settings
          showLocationServiceDialog();
        }
      }
    }
  }

  /**
   * The package URI opens this app's own details page in system settings. No code in this class
   * handles the request code passed here.
   */
  private void openAppSettings() {
    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    Uri uri = Uri.fromParts("package", context.getPackageName(), null);
    intent.setData(uri);
    startActivityForResult(
        intent, RequestCodes.systemAlertRequestCode);
  }

  /**
   * Explains background location first, then requests the given list only when OK is tapped;
   * cancelling or tapping outside the dialog requests nothing.
   */
  private void showBackgroundLocationDialog(final List<String> permissionRequests) {
    String content =
        getString(R.string.location_background_permission_explain_dialog_text);
    String keyword =
        getString(R.string.location_background_permission_explain_dialog_hyperlink_text);

    SpannableString text = new SpannableString(content);
    // The keyword must occur in content, because otherwise indexOf returns -1 and setSpan throws.
    // The final 0 passes no span flags.
    text.setSpan(
        new StyleSpan(android.graphics.Typeface.BOLD),
        content.indexOf(keyword),
        content.indexOf(keyword) + keyword.length(),
        0);

    androidx.appcompat.app.AlertDialog.Builder builder =
        new androidx.appcompat.app.AlertDialog.Builder(context, R.style.MaterialDesignDialogStyle);
    builder.setTitle(getString(R.string.location_background_permission_explain_dialog_title));
    builder.setCancelable(true);
    builder.setMessage(text);

    builder.setPositiveButton(
        getString(R.string.ok),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();

            // request user to enable location permission
            requestPermissions(
                permissionRequests.toArray(new String[permissionRequests.size()]),
                RequestCodes.usageAccessRequestCode);
          }
        });
    androidx.appcompat.app.AlertDialog alertDialog = builder.create();
    // A freshly created dialog is never showing, so this always shows it.
    if (!alertDialog.isShowing()) alertDialog.show();
  }

  /**
   * Offers the system location-source settings when GPS is off. Nothing rechecks the state on
   * return, so the user taps the button again.
   */
  private void showLocationServiceDialog() {
    androidx.appcompat.app.AlertDialog.Builder builder =
        new androidx.appcompat.app.AlertDialog.Builder(context, R.style.AppCompatAlertDialogStylenew);

    builder.setTitle(getResources().getString(R.string.notice));
    builder.setMessage(getString(R.string.enable_location_service));
    // Not cancelable, so the dialog closes only through YES or NO.
    builder.setCancelable(false);

    DialogInterface.OnClickListener dialogClickListener =
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            // Starts the settings screen from the activity context without expecting a result.
            context.startActivity(intent);

            dialog.dismiss();
          }
        };

    builder.setPositiveButton("YES", dialogClickListener);
    builder.setNegativeButton(
        "NO",
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        });

    androidx.appcompat.app.AlertDialog alert = builder.create();
    alert.show();
  }
}
