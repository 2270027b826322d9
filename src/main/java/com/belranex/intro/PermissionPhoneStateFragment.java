/*
 * Runs the phone-permission step of the intro flow. It needs READ_PHONE_STATE and, on API 26 or
 * higher, ANSWER_PHONE_CALLS. The button moves on at once if these are held and otherwise requests
 * the missing ones. onRequestPermissionsResult points to app settings after a permanent denial,
 * stays put after an interrupted request, and otherwise moves to the next destination. No network
 * or preference state is involved; the only shared field is the hosting activity.
 */
package com.belranex.intro;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.navigation.Navigation;

import com.google.android.material.button.MaterialButton;
import com.belranex.LifeSaver;
import com.belranex.R;
import com.belranex.RequestCodes;

import java.util.ArrayList;
import java.util.List;

public class PermissionPhoneStateFragment extends PermissionBaseFragment {

  /**
   * Hosting activity, set in onCreate and used for permission checks, dialogs and the settings
   * intent.
   */
  private Context context;

  @Override
  public void onCreate(@Nullable Bundle savedInstance) {
    super.onCreate(savedInstance);
    context = requireActivity();
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The base class inflates the shared permission layout; only the texts, icon and button are
    // set here.
    View rootView = super.onCreateView(inflater, container, savedInstanceState);

    TextView t = rootView.findViewById(R.id.title_text);
    t.setText("Phone State Permission");

    TextView desc = rootView.findViewById(R.id.permission_desc_txt);
    desc.setText(R.string.phone_state_permission_desc_text);

    ImageView icon_image = rootView.findViewById(R.id.permission_icon);
    icon_image.setImageResource(R.drawable.outline_phone_24);

    TextView continue_desc = rootView.findViewById(R.id.permission_continue_text);

    continue_desc.setText(R.string.phone_state_permission_continue_text);

    MaterialButton btnVerify = rootView.findViewById(R.id.btn_verify);
    btnVerify.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            checkPhoneStatePermissions();
          }
        });

    return rootView;
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  /**
   * The request code is not checked. A denied READ_PHONE_STATE or, on API 26 or higher,
   * ANSWER_PHONE_CALLS ends the method, showing the settings dialog only when no rationale is due.
   */
  @Override
  public void onRequestPermissionsResult(
      int requestCode, String[] permissions, int[] grantResults) {

    for (int i = 0; i < permissions.length; i++) {
      if (permissions[i].equalsIgnoreCase(Manifest.permission.READ_PHONE_STATE)
          && grantResults[i] != PackageManager.PERMISSION_GRANTED) {
        // user rejected the permission
        boolean showRationale =
            shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE);
        if (!showRationale) {
          // user also CHECKED "never show again"

          AlertDialog.Builder builder =
              new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStylenew);

          builder.setTitle(getString(R.string.phone_state_required_title));
          builder.setCancelable(true);
          builder.setMessage(getString(R.string.phone_state_required_body));

          builder.setPositiveButton(
              getString(R.string.phone_state_required_ok),
              new AlertDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();
                  // redirect to App Settings
                  openAppSettings();
                }
              });

          AlertDialog alertDialog = builder.create();

          if (null != alertDialog && !alertDialog.isShowing()) {
            alertDialog.show();
          }
        }
        // we don't continue the app, until this minimum permission
        return;
      } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
          && permissions[i].equalsIgnoreCase(Manifest.permission.ANSWER_PHONE_CALLS)
          && grantResults[i] != PackageManager.PERMISSION_GRANTED) {
        // user rejected the permission
        boolean showRationale =
            shouldShowRequestPermissionRationale(Manifest.permission.ANSWER_PHONE_CALLS);
        if (!showRationale) {
          // user also CHECKED "never show again"
          AlertDialog.Builder builder =
              new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStylenew);

          builder.setTitle(getString(R.string.answer_calls_required_title));
          builder.setCancelable(true);
          builder.setMessage(getString(R.string.answer_calls_required_body));

          builder.setPositiveButton(
              getString(R.string.answer_calls_required_ok),
              new AlertDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();
                  // redirect to App Settings
                  openAppSettings();
                }
              });

          AlertDialog alertDialog = builder.create();

          if (null != alertDialog && !alertDialog.isShowing()) {
            alertDialog.show();
          }
        }
        // we don't continue the app, until this minimum permission requirements
        return;
      }
    }

    // This is reached only when neither checked permission was denied. An interrupted request
    // (empty results) keeps the user here.
    if (grantResults.length == 0) return;
    // Unlike the location step, this does not recheck permissions; any non-empty result without a
    // denied checked permission navigates.
    navigateByDestination(
        Navigation.findNavController(requireActivity(), R.id.nav_host_fragment)
            .getCurrentDestination()
            .getId());
  }

  /**
   * For example, on API 25 with phone state granted, the API test makes hasAllPermissions true and
   * the user moves on. On API 28 with neither granted, both permissions are requested together.
   */
  private void checkPhoneStatePermissions() {
    boolean hasAllPermissions =
        LifeSaver.hasPhoneStatePermission(context)
            && (LifeSaver.hasAnswerCallsPermission(context)
                || android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O);

    if (hasAllPermissions) {
      navigateByDestination(
          Navigation.findNavController(requireActivity(), R.id.nav_host_fragment)
              .getCurrentDestination()
              .getId());
      return;
    }

    int granted_phone_state =
        androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);

    List<String> permissionRequests = new ArrayList<>();

    if (granted_phone_state != PackageManager.PERMISSION_GRANTED)
      permissionRequests.add(Manifest.permission.READ_PHONE_STATE);

    // Uses the LifeSaver helper for ANSWER_PHONE_CALLS but a direct ContextCompat check for phone
    // state above.
    if (!LifeSaver.hasAnswerCallsPermission(context)
        && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      permissionRequests.add(Manifest.permission.ANSWER_PHONE_CALLS);
    }

    // An empty list requests nothing, leaving the user on this screen.
    if (!permissionRequests.isEmpty())
      requestPermissions(
          permissionRequests.toArray(new String[permissionRequests.size()]),
          RequestCodes.usageAccessRequestCode);
  }

  /**
   * Opens this app's details page in system settings so a permanently denied permission can be
   * granted there.
   */
  private void openAppSettings() {
    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    Uri uri = Uri.fromParts("package", context.getPackageName(), null);
    intent.setData(uri);
    startActivityForResult(
        intent, RequestCodes.systemAlertRequestCode);
  }
}
