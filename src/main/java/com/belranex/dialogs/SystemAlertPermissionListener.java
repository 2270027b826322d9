/*
 * Handles both dialog buttons with one listener. The dialog is always dismissed first, and only
 * the positive button goes on to the overlay permission request, using the context given at
 * construction.
 */
package com.belranex.dialogs;

import android.content.Context;
import android.content.DialogInterface;

import com.belranex.LifeSaver;

/**
 * Both buttons of DialogHelper.showSystemAlertDialog: allow opens this app's overlay permission
 * screen, deny only closes the dialog.
 */
public class SystemAlertPermissionListener implements DialogInterface.OnClickListener {

    private Context context;

    public SystemAlertPermissionListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // A negative, neutral or any other which value only closes the dialog.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            LifeSaver.requestOverlayPermission(context);
        }
    }
}
