/*
 * Wraps one AlertDialog that asks the user to confirm the photo setting. show builds a new dialog
 * only when none is showing. Its three listeners dismiss through this object and send the same
 * callback true for the confirm button, or false for the cancel button or a cancel.
 */
package com.privinex.calendar.images;

import android.app.AlertDialog;
import android.content.Context;

import com.privinex.calendar.R;

class ConfirmationDialog
{

	final PhotoSettingActivity activity;
	AlertDialog dialog;

	ConfirmationDialog(PhotoSettingActivity activity)
	{
		this.activity = activity;
		this.dialog = null;
	}

	final void dismiss()
	{
		if ((this.dialog != null) && (this.dialog.isShowing()))
			dialog.dismiss();
	}

	private boolean isDialogShowing()
	{
		return (this.dialog != null) && (this.dialog.isShowing());
	}

	public void show(Context context, BooleanCallback callback)
	{
		// A second show while one dialog is visible is ignored, and that call's callback is never
		// invoked.
		if (isDialogShowing())
			return;
		
		// A new AlertDialog is built on each show, so listeners from an earlier dialog are not
		// reused.
		this.dialog = new AlertDialog.Builder(context).create();
		
		this.dialog.setTitle(context.getResources().getString(R.string.photo_setting_dialog_title));
		this.dialog.setIcon(R.drawable.ic_launcher);
		this.dialog.setMessage(context.getResources().getString(R.string.photo_setting_dialog_message));
		
		this.dialog.setButton(
				context.getResources().getString(R.string.photo_setting_dialog_confirm),
				new ConfirmListener(this, callback));
		this.dialog.setButton2(context.getString(R.string.dialog_cancel),
				new CancelListener(this, callback));
		this.dialog.setOnCancelListener(new CancelDismissListener(this, callback));
		
		this.dialog.show();
	}
}
