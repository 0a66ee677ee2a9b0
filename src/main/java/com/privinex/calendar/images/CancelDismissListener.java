package com.privinex.calendar.images;

import android.content.DialogInterface;

/**
 * A back-key or outside-touch cancel reports false, the same as the cancel button.
 */
class CancelDismissListener
implements DialogInterface.OnCancelListener
{

	final ConfirmationDialog owner;
	final BooleanCallback callback;

	CancelDismissListener(ConfirmationDialog paramConfirmationDialog, BooleanCallback paramBooleanCallback)
	{
		this.owner = paramConfirmationDialog;
		this.callback = paramBooleanCallback;
	}

	public void onCancel(DialogInterface paramDialogInterface)
	{
		this.owner.dismiss();
		this.callback.onResult(false);
	}
}
