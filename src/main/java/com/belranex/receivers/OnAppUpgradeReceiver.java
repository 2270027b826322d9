/*
 * After the app is updated, clears the parent's phone number once, and then sets up background
 * work again. The clearing runs only if no policy is present and the one-time flag is unset. It
 * blanks parent_phone_no and turns off pUnlock_notification only when the verified mobile number
 * equals the parent number. The health check is scheduled only for a stored user, but the user is
 * registered again on every update.
 */
package com.belranex.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.belranex.LifeSaver;
import com.belranex.jobscheduler.HealthCheckScheduler;
import com.belranex.model.ApiCallback;

public class OnAppUpgradeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Any other action is ignored.
        if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(action)) {
            SharedPreferences prefs = context.getSharedPreferences(LifeSaver.prefs_name, Context.MODE_PRIVATE);
            String policyPresent = prefs.getString(LifeSaver.user_policy_present, "0");
            boolean hasAlerted = prefs.getBoolean("one_time_sms_alert_change", false);
            if (!hasAlerted && policyPresent.equals("0")) {
                String mobNumVerified = prefs.getString(LifeSaver.mob_num_verified, "no_phone");
                SharedPreferences.Editor editor = prefs.edit();
                //revert back SMS alert, clear parent phone number
                if (mobNumVerified.equals(prefs.getString(LifeSaver.parent_phone_no, ""))) {
                    editor.putBoolean("pUnlock_notification", false);
                    editor.putString(LifeSaver.parent_phone_no, "");
                }
                // The flag is set even when nothing was cleared, so this block runs at most once.
                editor.putBoolean("one_time_sms_alert_change", true);
                editor.apply();
            }

            if (prefs.getInt(LifeSaver.user_id, 0) != 0) {
                HealthCheckScheduler.schedule(context);
            }
            ((LifeSaver) context.getApplicationContext()).registerUser(context, new ApiCallback(), "", "", "", "origin_receiver");
        }
    }
}
