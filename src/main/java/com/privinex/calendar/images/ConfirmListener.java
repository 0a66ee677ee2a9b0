package com.privinex.calendar.images;

import android.content.DialogInterface;

/**
 * The positive button closes the dialog first and then reports true.
 */
class ConfirmListener
implements DialogInterface.OnClickListener
{

	final ConfirmationDialog owner;
	final BooleanCallback callback;

	ConfirmListener(ConfirmationDialog paramConfirmationDialog, BooleanCallback paramBooleanCallback)
	{
		this.owner = paramConfirmationDialog;
		this.callback = paramBooleanCallback;
	}

	public void onClick(DialogInterface paramDialogInterface, int paramInt)
	{
		this.owner.dismiss();
		this.callback.onResult(true);
	}
}
