/*
 * Works out which permissions and settings the app still lacks and moves the permission
 * walk-through to the next screen that asks for one. navigateByDestination checks location, doze
 * exemption, usage stats, overlay and phone-state access. From the screen id it is given, it picks
 * the first missing item that comes later in that fixed order and uses the matching Directions
 * class. If nothing later is missing, it opens MainActivity instead. Both methods rely on the
 * context stored in onCreate, which must be an Activity.
 */
package com.belranex.intro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavDirections;
import androidx.navigation.Navigation;

import com.util.DeviceHelper;
import com.belranex.LifeSaver;
import com.belranex.MainActivity;
import com.belranex.R;

public class PermissionBaseFragment extends Fragment {
    /**
     * Set from getActivity() in onCreate. navigateByDestination and goToMainActivity get services
     * from it or cast it to Activity, so neither may run before onCreate.
     */
    private Context context;
    /**
     * Preference key that navigateByDestination removes on every call, whether it then navigates
     * or opens MainActivity.
     */
    public static String KEY_CONTINUE_PRESSED = "continue_pressed";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.intro_permission_base, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void navigateByDestination(int destinationId){
        SharedPreferences prefs = context.getSharedPreferences(LifeSaver.prefs_name, Context.MODE_PRIVATE);
        PowerManager pwr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        // Each flag starts false, so a check skipped on an older API level counts as granted.
        boolean missingLocationPermission = false;
        boolean missingUsageStatsPermission = false;
        boolean missingDozeModePermission = false;
        boolean missingBackgroundActionsPermission = false;
        boolean missingPhoneStatePermission = false;

        // Location permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            missingLocationPermission = !LifeSaver.hasLocationPermission(context);
        }

        // Doze permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A null PowerManager leaves the doze flag false, so that screen is skipped.
            if (pwr != null)
                missingDozeModePermission  = !pwr.isIgnoringBatteryOptimizations(context.getPackageName());
        }

        // Use stats permission
        if (DeviceHelper.isAtLeastLollipop()) {
            missingUsageStatsPermission = !LifeSaver.hasUsageStatsPermission(context);
        }

        // Background permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Background activity is judged by the overlay check, and only on API 28 and up.
            missingBackgroundActionsPermission  = !LifeSaver.canDrawOverlays(context);
        }

        // Phone permission
        boolean hasPhoneStateViolations = DeviceHelper.hasPhoneCallViolations(prefs) || DeviceHelper.hasBlockedCallsPolicy(prefs);

        if (hasPhoneStateViolations) {
            // Missing when the phone-state check fails, or on API 26 and up when the answer-calls
            // check fails. Example: on API 29 with phone state granted but answer calls denied,
            // the flag is true; the same grants on API 25 give false.
            missingPhoneStatePermission = !(LifeSaver.hasPhoneStatePermission(context) &&
                    (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O || LifeSaver.hasAnswerCallsPermission(context)));
        }

        NavDirections nextAction = null;

        // Navigate to next destination according to the missing permission
        switch (destinationId){
            case R.id.missingPermissionsFragment:
                if (missingLocationPermission){
                    nextAction = MissingPermissionsFragmentDirections.toPermissionLocationFragment();
                } else if (missingDozeModePermission) {
                    nextAction = MissingPermissionsFragmentDirections.toPermissionDozeModeFragment();
                } else if (missingUsageStatsPermission) {
                    nextAction = MissingPermissionsFragmentDirections.toPermissionAppUsageFragment();
                } else if (missingBackgroundActionsPermission){
                    nextAction = MissingPermissionsFragmentDirections.toPermissionAllowBackgroundActFragment();
                } else if (missingPhoneStatePermission) {
                    nextAction = MissingPermissionsFragmentDirections.toPermissionPhoneStateFragment();
                }
                break;

            case R.id.permissionLocationFragment:
                // Leaving the location screen calls endDriveSession on the application object,
                // which must be a LifeSaver for the cast to succeed.
                LifeSaver app = (LifeSaver) context.getApplicationContext();
                app.endDriveSession(context);

                if (missingDozeModePermission) {
                    nextAction = PermissionLocationFragmentDirections.toPermissionDozeModeFragment();
                } else if (missingUsageStatsPermission) {
                    nextAction = PermissionLocationFragmentDirections.toPermissionAppUsageFragment();
                } else if (missingBackgroundActionsPermission) {
                    nextAction = PermissionLocationFragmentDirections.toPermissionAllowBackgroundActFragment();
                } else if (missingPhoneStatePermission) {
                    nextAction = PermissionLocationFragmentDirections.toPermissionPhoneStateFragment();
                }
                break;

            case R.id.permissionDozeModeFragment:
                if (missingUsageStatsPermission) {
                    nextAction = PermissionDozeModeFragmentDirections.toPermissionAppUsageFragment();
                } else if (missingBackgroundActionsPermission) {
                    nextAction = PermissionDozeModeFragmentDirections.toPermissionAllowBackgroundActFragment();
                } else if (missingPhoneStatePermission) {
                    nextAction = PermissionDozeModeFragmentDirections.toPermissionPhoneStateFragment();
                }
                break;

            case R.id.permissionAppUsageFragment:
                if (missingBackgroundActionsPermission) {
                    nextAction = PermissionAppUsageFragmentDirections.toPermissionAllowBackgroundActFragment();
                } else if (missingPhoneStatePermission) {
                    nextAction = PermissionAppUsageFragmentDirections.toPermissionPhoneStateFragment();
                }
                break;

            case R.id.permissionAllowBackgroundActFragment:
                if (missingPhoneStatePermission) {
                    nextAction = PermissionAllowBackgroundActFragmentDirections.toPermissionPhoneStateFragment();
                }
                break;
        }

        // Clear the continue-pressed flag
        SharedPreferences prefsGate = context.getSharedPreferences(LifeSaver.prefs_name, Context.MODE_PRIVATE);
        prefsGate.edit().remove(KEY_CONTINUE_PRESSED).apply();

        if (nextAction != null) {
            Navigation.findNavController(getActivity(), R.id.nav_host_fragment).navigate(nextAction);
        } else {
            // go directly to Main activity
            goToMainActivity();
        }
    }


    /**
     * The comingFromMissingPermFlowKey pref is set to true only when the launching intent carries
     * the MissingPermissionsFragment codes extra; otherwise it is left as it was. The host
     * activity finishes first, then MainActivity starts with NEW_TASK and CLEAR_TOP, which clears
     * activities above an existing MainActivity in that task.
     */
    public void goToMainActivity() {
        if (((Activity)context).getIntent().hasExtra(MissingPermissionsFragment.missingPermissionCodesKey))
            DeviceHelper.putBooleanPref(context, MainActivity.comingFromMissingPermFlowKey, true);
        ((Activity)context).finish();
        Intent mainIntent = new Intent(context, MainActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mainIntent);
    }

}
