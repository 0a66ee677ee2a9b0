/*
 * Receives a yes or no result; ConfirmationDialog's listeners send it.
 */
package com.privinex.calendar.images;

public abstract interface BooleanCallback
{
	public abstract void onResult(boolean confirmed);
}
