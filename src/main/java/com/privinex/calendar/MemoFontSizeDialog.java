/*
 * Offers large, normal and small memo font sizes as a single-choice list and reports the pick
 * through FontSizeCallback. The list preselects the entry matching the stored memo_font_size. The
 * builder field doubles as a guard: while it is non-null, show does nothing, and it is cleared on
 * cancel and on any selection.
 */
package com.privinex.calendar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

class MemoFontSizeDialog {
	AlertDialog.Builder dialog;
	final MemoActivity activity;

	MemoFontSizeDialog(MemoActivity activity) {
		this.activity = activity;
		this.dialog = null;
	}

	final void show(Context context, final FontSizeCallback callback) {
		if (dialog == null) {
			int checked = 1;
			final String[] items = new String[] {
					context.getResources().getString(
							R.string.memo_font_size_large),
					context.getResources().getString(
							R.string.memo_font_size_normal),
					context.getResources().getString(
							R.string.memo_font_size_small) };

			int size = MemoActivity.getMemoInt(context, "memo_font_size");
			// Each size is the dimension resource in pixels divided by screen density, then
			// truncated, so 24 px at density 1.5 gives 16.
			final int largeSize = (int) (context.getResources().getDimension(
					R.dimen.widget_schedule_memo_large) / context
					.getResources().getDisplayMetrics().density);
			final int normalSize = (int) (context.getResources().getDimension(
					R.dimen.widget_schedule_memo_normal) / context
					.getResources().getDisplayMetrics().density);
			final int smallSize = (int) (context.getResources().getDimension(
					R.dimen.widget_schedule_memo_small) / context
					.getResources().getDisplayMetrics().density);
			// A stored size matching none of the three leaves normal, index 1, preselected; if two
			// sizes are equal, the earlier branch wins.
			if (size == largeSize) {
				checked = 0;
			} else if (size == normalSize) {
				checked = 1;
			} else if (size == smallSize) {
				checked = 2;
			}
			dialog = new AlertDialog.Builder(context);
			dialog.setTitle(R.string.memo_font_size_dialog_title);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (dialog != null) {
						dialog.dismiss();
					}
					MemoFontSizeDialog.this.dialog = null;
				}
			});
			dialog.setSingleChoiceItems(items, checked,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Tapping an item commits at once, with no OK step. An index outside 0
							// to 2 reports 0. The guard is cleared before the callback, which must
							// be non-null.
							int sizePx = 0;
							switch (which) {
							case 0:
								sizePx = largeSize;
								break;
							case 1:
								sizePx = normalSize;
								break;
							case 2:
								sizePx = smallSize;
								break;
							default:
								break;
							}
							if (dialog != null) {
								dialog.dismiss();
							}
							MemoFontSizeDialog.this.dialog = null;
							callback.onSizeSelected(sizePx);
						}
					});
			dialog.show();
		}
	}
}
