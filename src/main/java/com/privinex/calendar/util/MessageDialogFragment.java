/*
 * newInstance puts the message and the button label into the fragment's arguments, and
 * onCreateDialog builds an AlertDialog from them. Because they are arguments, they are restored
 * when the fragment is recreated. The positive button hands that same bundle to the listener, if
 * one is set.
 */
package com.privinex.calendar.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A message with one button. Pressing the button passes the fragment's arguments (the message and
 * the button text) to the listener.
 */
public class MessageDialogFragment extends DialogFragment {
	private static final String ARG_MESSAGE = "message";
	private static final String ARG_BUTTON_TEXT = "button_text";

	/**
	 * Kept outside the arguments, so a recreated fragment has no listener until setListener is
	 * called again; until then the button only closes the dialog.
	 */
	private DialogResultListener listener = null;

	public static MessageDialogFragment newInstance(String message, String buttonText) {
		MessageDialogFragment fragment = new MessageDialogFragment();
		Bundle args = new Bundle();
		args.putString(ARG_MESSAGE, message);
		args.putString(ARG_BUTTON_TEXT, buttonText);
		fragment.setArguments(args);
		return fragment;
	}

	public void setListener(DialogResultListener listener) {
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Bundle args = getArguments();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(args.getString(ARG_MESSAGE));
		builder.setPositiveButton(args.getString(ARG_BUTTON_TEXT), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					// Passes the arguments bundle itself, so the listener reads the keys "message"
					// and "button_text".
					listener.onDialogResult(args);
				}
			}
		});
		return builder.create();
	}
}
