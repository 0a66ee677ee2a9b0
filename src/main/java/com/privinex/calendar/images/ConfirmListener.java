/*
 * Confirm-button handler for ConfirmationDialog: closes the dialog, then reports true to the
 * callback given to show.
 */
package com.privinex.calendar.images;

import android.content.DialogInterface;

class ConfirmListener
implements DialogInterface.OnClickListener
{

	final ConfirmationDialog owner;
	final BooleanCallback callback;

	ConfirmListener(ConfirmationDialog owner, BooleanCallback callback)
	{
		this.owner = owner;
		this.callback = callback;
	}

	public void onClick(DialogInterface dialog, int which)
	{
		this.owner.dismiss();
		this.callback.onResult(true);
	}
}
