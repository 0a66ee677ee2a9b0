package com.privinex.calendar.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

/**
 * The progress dialog of DialogHelper. The dialog is shown before the task runs; the callback then
 * runs off the UI thread, and the dialog stays up until DialogHelper.cancelTask cancels the task.
 * With a maximum the dialog is a horizontal bar that updateProgress moves.
 */
class ProgressDialogTask extends AsyncTask<Void, Integer, Void> {

	final DialogHelper owner;
	private final Context context;
	private final String message;
	private final boolean cancelable;
	private final long maxProgress;
	private final TaskCallback callback;
	private ProgressDialog dialog = null;

	public ProgressDialogTask(DialogHelper owner, Context context, String message, boolean cancelable) {
		this(owner, context, message, -1, cancelable, null);
	}

	public ProgressDialogTask(DialogHelper owner, Context context, String message, boolean cancelable,
			TaskCallback callback) {
		this(owner, context, message, -1, cancelable, callback);
	}

	public ProgressDialogTask(DialogHelper owner, Context context, String message, long maxProgress,
			boolean cancelable, TaskCallback callback) {
		this.owner = owner;
		this.context = context;
		this.message = message;
		this.maxProgress = maxProgress;
		this.cancelable = cancelable;
		this.callback = callback;
	}

	@Override
	protected void onPreExecute() {
		dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		dialog.setCancelable(cancelable);
		if (maxProgress >= 0) {
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setMax((int) maxProgress);
			dialog.setProgress(0);
		}
		try {
			dialog.show();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		if (callback != null) {
			callback.onComplete();
		}
		// Waits for cancelTask, which dismisses the dialog in onCancelled.
		while (!isCancelled()) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				break;
			}
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if (dialog != null) {
			dialog.setProgress(values[0]);
		}
	}

	@Override
	protected void onCancelled() {
		dismiss();
	}

	@Override
	protected void onPostExecute(Void result) {
		dismiss();
	}

	private void dismiss() {
		if (dialog != null) {
			try {
				dialog.dismiss();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			dialog = null;
		}
	}

	public boolean isShowing() {
		return dialog != null && dialog.isShowing();
	}

	public void updateProgress(int progress) {
		publishProgress(progress);
	}

	/**
	 * Hides the dialog while its activity is paused.
	 */
	public void pause() {
		if (dialog != null) {
			dialog.hide();
		}
	}

	/**
	 * Shows the dialog again when its activity resumes.
	 */
	public void resume() {
		if (dialog != null && !dialog.isShowing()) {
			try {
				dialog.show();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}
}
