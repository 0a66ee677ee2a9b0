/*
 * Handles ConfirmationDialog being cancelled rather than answered: closes the dialog, then reports
 * false to the same callback the buttons use.
 */
package com.privinex.calendar.images;

import android.content.DialogInterface;

class CancelDismissListener
implements DialogInterface.OnCancelListener
{

	final ConfirmationDialog owner;
	final BooleanCallback callback;

	CancelDismissListener(ConfirmationDialog owner, BooleanCallback callback)
	{
		this.owner = owner;
		this.callback = callback;
	}

	public void onCancel(DialogInterface dialog)
	{
		// Dismissing before the callback runs leaves no dialog showing when the callback's code
		// runs.
		this.owner.dismiss();
		this.callback.onResult(false);
	}
}
