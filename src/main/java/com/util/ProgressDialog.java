/*
 * Wraps an untitled, non-cancellable Dialog with a transparent window background and the app's
 * progress layout. Each call to show creates a new Dialog and keeps only the latest one in the
 * field. dismiss then closes that dialog if it is showing.
 */
package com.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.belranex.R;

public class ProgressDialog {
	private Context context;
	private Dialog dialog;
	
	public ProgressDialog(Context context) {
		this.context = context;
	}
	
	public Dialog show() {
		
		dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.app_themed_progress_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Together with the next line, back presses and outside touches do not close the dialog,
        // so only dismiss() closes it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        
        if(dialog != null && !dialog.isShowing()) {
        	dialog.show();
        }
		
		return dialog;
	}
	
	/**
	 * Does nothing if show was never called or the dialog is already gone.
	 */
	public void dismiss() {
		if(dialog != null && dialog.isShowing()) {
        	dialog.dismiss();
        }
	}
}
