/*
 * Shows a confirmation dialog for clearing the memo, one at a time per instance. The dialog field
 * is non-null while the dialog is up and is reset by cancel or by either button.
 */
package com.privinex.calendar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

class MemoClearDialog {
	AlertDialog dialog;
	final MemoActivity activity;

	MemoClearDialog(MemoActivity activity) {
		this.activity = activity;
		this.dialog = null;
	}

	final void show(Context context, final MemoClearCallback callback) {
		// A second show while the dialog is up does nothing.
		if (dialog == null) {
			dialog = new AlertDialog.Builder(context).create();
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					MemoClearDialog.this.dialog = null;
				}
			});
			dialog.setMessage(context.getResources().getString(
					R.string.memo_clear_dialog_message));
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, context
					.getResources().getString(R.string.memo_clear_dialog_confirm),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The callback may be null, and it runs before the dialog is
							// dismissed.
							if (callback != null) {
								callback.onConfirm();
							}
							dialog.dismiss();
							MemoClearDialog.this.dialog = null;
						}
					});
			dialog.setButton(
					DialogInterface.BUTTON_NEGATIVE,
					context.getApplicationContext().getString(
							R.string.dialog_cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							MemoClearDialog.this.dialog = null;
						}
					});
			dialog.show();
		}
	}
}
