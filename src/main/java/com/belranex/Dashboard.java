/*
 * Shows a read-only snapshot of the driving state each time the screen comes back to the front.
 * onCreate only sets the layout. onResume rereads the shared prefs, the duty check and the
 * finished offline drives, then rewrites every text view, so a value that changed while the screen
 * was away shows up on return. The private helpers turn the stored values into display text: yes
 * or no labels, whole minutes, and date and times formatted by the device.
 */
package com.belranex;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.database.DriveSummary;
import com.database.DriveSummaryDao;
import com.util.DeviceHelper;

import java.util.List;

/**
 * What the app itself keeps about driving: the drive state and this drive's totals from prefs
 * (written by DriveData and DriveTracker), and the finished offline drives waiting in
 * DriveSummaryDao. Read again on every resume.
 */
public class Dashboard extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every value below is read with a default, so a fresh install with empty prefs shows no,
        // 0 and 0 minutes rather than blank rows.
        SharedPreferences prefs = getSharedPreferences(LifeSaver.prefs_name, MODE_PRIVATE);

        setText(R.id.dashboard_driving, getString(R.string.dashboard_driving, yesNo(prefs.getBoolean(LifeSaver.driving, false))));
        setText(R.id.dashboard_on_duty, getString(R.string.dashboard_on_duty, yesNo(DeviceHelper.isOnDuty(this))));
        setText(R.id.dashboard_speed, getString(R.string.dashboard_speed, prefs.getString("current_speed", "0")));
        setText(R.id.dashboard_hwy_miles, getString(R.string.dashboard_hwy_miles, prefs.getString(LifeSaver.hwy_miles, "0")));
        // Drive times are stored in milliseconds, and the long division truncates to whole
        // minutes: 150000 ms shows as 2, and anything under 60000 ms shows as 0.
        setText(R.id.dashboard_hwy_minutes, getString(R.string.dashboard_hwy_minutes, prefs.getLong(LifeSaver.hwy_drive_time_ms, 0) / DateUtils.MINUTE_IN_MILLIS));
        setText(R.id.dashboard_non_hwy_miles, getString(R.string.dashboard_non_hwy_miles, prefs.getString(LifeSaver.non_hwy_miles, "0")));
        setText(R.id.dashboard_non_hwy_minutes, getString(R.string.dashboard_non_hwy_minutes, prefs.getLong(LifeSaver.non_hwy_drive_time_ms, 0) / DateUtils.MINUTE_IN_MILLIS));
        setText(R.id.dashboard_unlocks, getString(R.string.dashboard_unlocks, prefs.getString(LifeSaver.no_of_unlocks, "0")));

        List<DriveSummary> drives = new DriveSummaryDao(this).getFinishedDrives();
        // The header line carries the drive count, and each drive adds one line after a newline,
        // so with no finished drives the view holds only the header with 0.
        StringBuilder lines = new StringBuilder(getString(R.string.dashboard_offline_drives, drives.size()));
        for (DriveSummary drive : drives) {
            lines.append('\n').append(getString(R.string.dashboard_offline_drive, dateTime(drive.getStartTime()), dateTime(drive.getEndTime()),
                    drive.getHighwayMiles(), drive.getHighwayMins(), drive.getNonHighwayMiles(), drive.getNonHighwayMins(), drive.getUnlocks()));
        }
        setText(R.id.dashboard_offline_drives, lines.toString());
    }

    /** A stored time in epoch seconds, as the phone shows a date and time. */
    private String dateTime(String epochSeconds) {
        // The stored text must be a whole number of seconds, which is scaled to the milliseconds
        // formatDateTime takes: a stored 90 becomes 90000. Long.parseLong throws
        // NumberFormatException on null or non-numeric text.
        return DateUtils.formatDateTime(this, Long.parseLong(epochSeconds) * DateUtils.SECOND_IN_MILLIS,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME);
    }

    private String yesNo(boolean value) {
        return getString(value ? R.string.dashboard_yes : R.string.dashboard_no);
    }

    /**
     * The cast assumes each id passed here names a TextView in activity_dashboard.
     */
    private void setText(int viewId, String text) {
        ((TextView) findViewById(viewId)).setText(text);
    }
}
