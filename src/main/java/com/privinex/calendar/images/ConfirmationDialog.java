package com.privinex.calendar.images;

import android.app.AlertDialog;
import android.content.Context;

import com.privinex.calendar.R;

/**
 * Holds at most one AlertDialog asking the user to confirm the photo setting, and reports the
 * answer to a BooleanCallback.
 */
class ConfirmationDialog
{

	final PhotoSettingActivity activity;
	AlertDialog dialog;

	ConfirmationDialog(PhotoSettingActivity paramSettingsActivity)
	{
		this.activity = paramSettingsActivity;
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

	public void show(Context paramContext, BooleanCallback paramBooleanCallback)
	{
		// A second call while the dialog is showing does nothing, so only the first caller's
		// callback fires.
		if (isDialogShowing())
			return;
		
		this.dialog = new AlertDialog.Builder(paramContext).create();
		
		this.dialog.setTitle(paramContext.getResources().getString(R.string.photo_setting_dialog_title));
		this.dialog.setIcon(R.drawable.ic_launcher);
		this.dialog.setMessage(paramContext.getResources().getString(R.string.photo_setting_dialog_message));
		
		// Confirm reports true. The cancel button and a back-key cancel both report false.
		this.dialog.setButton(
				paramContext.getResources().getString(R.string.photo_setting_dialog_confirm),
				new ConfirmListener(this, paramBooleanCallback));
		this.dialog.setButton2(paramContext.getString(R.string.dialog_cancel),
				new CancelListener(this, paramBooleanCallback));
		this.dialog.setOnCancelListener(new CancelDismissListener(this, paramBooleanCallback));
		
		this.dialog.show();
	}
}
