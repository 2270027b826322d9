/*
 * Shows two non-cancelable permission dialogs with a shared style. The usage-access dialog wires
 * both buttons to one listener. On allow, that listener opens the system usage-access settings; on
 * deny, it notifies the static callback set through setCallback. The system-alert dialog leaves
 * both buttons to the caller's listener. The callback is a single static slot, so setting it
 * replaces any earlier callback for all later dialogs.
 */
package com.belranex;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.util.Logger;

public class DialogHelper {
    /**
     * A single static slot that the usage-access deny button reads; while it is null, a denial
     * only dismisses the dialog.
     */
    public static PermissionCallback callback;

    public static void showUsageAccessDialog(Context context) {
        AlertDialog.Builder dialogBuilder = createBuilder(context);
        dialogBuilder.setMessage(context.getString(R.string.access_dialog_usage_message));
        dialogBuilder.setPositiveButton(context.getString(R.string.access_dialog_allow), new UsageAccessClickListener(dialogBuilder, context));
        dialogBuilder.setNegativeButton(context.getString(R.string.access_dialog_deny), new UsageAccessClickListener(dialogBuilder, context));
        // The dialog is non-cancelable, so it closes only through one of its buttons and each exit
        // reaches the listener.
        dialogBuilder.setCancelable(false);
        dialogBuilder.show();
    }

    public static void showSystemAlertDialog(Context context, DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder dialogBuilder = createBuilder(context);
        dialogBuilder.setMessage(context.getString(R.string.system_alert_permission_dialog_message));
        dialogBuilder.setPositiveButton(context.getString(R.string.system_alert_permission_allow), onClickListener);
        // The same listener is given both buttons, so it must tell them apart by its which
        // argument.
        dialogBuilder.setNegativeButton(context.getString(R.string.system_alert_permission_deny), onClickListener);
        dialogBuilder.setCancelable(false);
        dialogBuilder.show();
    }

    public static AlertDialog.Builder createBuilder(Context context) {
        return new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStylenew);
    }

    public static void setCallback(PermissionCallback callback) {
        DialogHelper.callback = callback;
    }

    /**
     * Handles both buttons of the usage-access dialog by switching on the button id; any other id
     * does nothing.
     */
    static class UsageAccessClickListener implements DialogInterface.OnClickListener {

        AlertDialog.Builder builder;
        Context context;

        public UsageAccessClickListener(AlertDialog.Builder builder, Context context) {
            this.builder = builder;
            this.context = context;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    dialog.dismiss();
                    openUsageAccessSettings(context);
                    return;
                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.dismiss();
                    // The null check covers the case where setCallback was never called.
                    if (DialogHelper.callback != null)
                        DialogHelper.callback.onDenied();

                    return;
            }
        }

        private void openUsageAccessSettings(Context context) {
            // Below Lollipop the allow button only dismisses the dialog, because the settings
            // screen is opened only from that level up.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                final Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                // NEW_TASK lets a non-activity context start the screen; NO_HISTORY and
                // EXCLUDE_FROM_RECENTS keep the settings screen out of the back stack and the
                // recents list.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // From Android Q the intent carries a package URI that targets this app's
                        // own entry.
                        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                    }
                    context.startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    // The first failure is recorded; an ActivityNotFoundException thrown by the
                    // retry below is not caught in this method.
                    Logger.recordException(ex);
                    // Without the package data, the general usage access screen opens instead.
                    intent.setData(null);
                    context.startActivity(intent);
                }
            }
        }
    }
}
