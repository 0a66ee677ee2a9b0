/*
 * Cancel-button handler for ConfirmationDialog: closes the dialog, then reports false, so the
 * caller treats the press as a decline.
 */
package com.privinex.calendar.images;

import android.content.DialogInterface;

class CancelListener
implements DialogInterface.OnClickListener
{

	final ConfirmationDialog owner;
	final BooleanCallback callback;

	CancelListener(ConfirmationDialog owner, BooleanCallback callback)
	{
		this.owner = owner;
		this.callback = callback;
	}

	public void onClick(DialogInterface dialog, int which)
	{
		this.owner.dismiss();
		this.callback.onResult(false);
	}
}
