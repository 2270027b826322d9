/*
 * Builds the health-check screen once, in onCreate. Each check is computed, written into its own
 * row as on or off, and that row is made visible; then the same state is handed to
 * PermissionReporter. Rows for skipped checks are never touched, so they keep the visibility the
 * layout gives them. Because everything runs in onCreate, the rows do not refresh if a setting
 * changes while the screen stays open.
 */
package com.belranex;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belranex.reporting.PermissionReporter;
import com.util.DeviceHelper;

/**
 * Runs the checks the health-check report is made of, shows each as on or off, and sends them
 * through PermissionReporter.reportPermissionState. Overlay is checked from API 29 and phone state
 * only when the policy needs it, as in the report.
 */
public class HealthCheck extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_check);
        SharedPreferences prefs = getSharedPreferences(LifeSaver.prefs_name, MODE_PRIVATE);

        showCheck(R.id.health_check_data, R.string.health_check_data, DeviceHelper.hasUsableMobileData(this));
        showCheck(R.id.health_check_location, R.string.health_check_location, DeviceHelper.updateLocationPermissionStatus(this));
        showCheck(R.id.health_check_drive_service, R.string.health_check_drive_service, DeviceHelper.isDriveServiceRunning(this));
        showCheck(R.id.health_check_airplane_mode, R.string.health_check_airplane_mode, DeviceHelper.isAirplaneModeOn(this));
        // VERSION_CODES.Q is API 29, so on older devices the overlay row stays as laid out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            showCheck(R.id.health_check_overlay, R.string.health_check_overlay, LifeSaver.canDrawOverlays(this));
        }
        // The phone-state row is filled only when either of the two phone-call policy checks on
        // the prefs is true.
        if (DeviceHelper.hasPhoneCallViolations(prefs) || DeviceHelper.hasBlockedCallsPolicy(prefs)) {
            showCheck(R.id.health_check_phone_state, R.string.health_check_phone_state, LifeSaver.hasPhoneStatePermission(this));
        }

        PermissionReporter.reportPermissionState(this);
    }

    private void showCheck(int viewId, int labelId, boolean on) {
        TextView view = findViewById(viewId);
        // The label takes the on or off word as its format argument, so one label resource serves
        // both states.
        view.setText(getString(labelId, getString(on ? R.string.health_check_on : R.string.health_check_off)));
        view.setVisibility(View.VISIBLE);
    }
}
