package com.privinex.calendar.images;

import android.content.DialogInterface;

/**
 * The negative button closes the dialog first and then reports false.
 */
class CancelListener
implements DialogInterface.OnClickListener
{

	final ConfirmationDialog owner;
	final BooleanCallback callback;

	CancelListener(ConfirmationDialog paramConfirmationDialog, BooleanCallback paramBooleanCallback)
	{
		this.owner = paramConfirmationDialog;
		this.callback = paramBooleanCallback;
	}

	public void onClick(DialogInterface paramDialogInterface, int paramInt)
	{
		this.owner.dismiss();
		this.callback.onResult(false);
	}
}
