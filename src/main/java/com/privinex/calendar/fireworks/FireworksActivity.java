/*
 * Lets the user pick a region, fetches that region's fireworks events with a FireworksFetcher,
 * turns them into calendar events in Schedules, and then closes. onResume shows the region dialog,
 * and its positive button starts the fetch behind a progress spinner. The fetch's onCompleted
 * calls importEvents, whose callback ends the activity. A fetch that finds nothing reopens the
 * dialog in its retry form instead. The static selectedRegion and importer, together with the
 * importing flag, carry state between the dialog, the callbacks and onResume.
 */
package com.privinex.calendar.fireworks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.privinex.calendar.MainActivity;
import com.privinex.calendar.R;
import com.privinex.calendar.Settings2;
import com.privinex.calendar.core.FlurryWrapper;
import com.privinex.calendar.event.EventRecord;
import com.privinex.calendar.event.Schedules;

import java.util.Calendar;

public class FireworksActivity extends Activity {
	/**
	 * This is the region id passed to the fetcher; the spinner sets it as position + 1.
	 */
	static int selectedRegion = 0;
	private ProgressDialog progressDialog = null;
	AlertDialog optionsDialog = null;
	private AlertDialog confirmDialog = null;
	static FireworksFetcher importer;
	/**
	 * Set once fetched data starts importing, and reset to false only on the no-events paths.
	 * While it is true, onResume leaves the dialogs alone.
	 */
	boolean importing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Unless an import is under way, returning to the activity drops any confirm dialog and
		// shows a fresh region dialog.
		if (!importing) {
			dismissConfirmDialog();
			showImportDialog(0);
		}
	}

	/**
	 * Returns true only when it opens a new dialog. False means one is already showing, and the
	 * import button uses that to avoid starting a second fetch.
	 */
	final boolean showProgress(String message) {
		boolean isStarted = false;
		if (null == progressDialog || !progressDialog.isShowing()) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(message);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(false);
			progressDialog.show();
			isStarted = true;
		}
		return isStarted;
	}

	/**
	 * Returns false when no dialog is showing; otherwise it returns true, even if dismiss threw
	 * and was logged.
	 */
	final boolean dismissProgress() {
		boolean isFinished = false;
		try {
			if (null != progressDialog && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			} else {
				return false;
			}
		} catch (Exception exception) {
			FlurryWrapper.logError("FireworksActivity", "closeProgress", exception);
			exception.printStackTrace();
		}
		isFinished = true;
		return isFinished;
	}

	/**
	 * Builds and shows the dialog only when none exists, and returns whether it did.
	 * dismissConfirmDialog clears the field, so the dialog can be built again later.
	 */
	final boolean showConfirmDialog() {
		boolean showConfirm = false;
		if (confirmDialog == null) {
			showConfirm = true;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.app_name));
			builder.setIcon(R.drawable.ic_launcher);
			builder.setMessage(getString(R.string.fireworks_dialog_confirm_message));
			builder.setPositiveButton(getString(R.string.widget_recommend_dialog_off),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Choosing the off option stores never-show before closing; the cancel
							// button and the back key close without storing it.
							new FireworksPreferences(FireworksActivity.this).setNeverShow(true);
							dismissConfirmDialog();
							finish();
						}
					});

			builder.setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dismissConfirmDialog();
					finish();
				}
			});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dismissConfirmDialog();
					finish();
				}
			});
			confirmDialog = builder.create();
			if (null != confirmDialog) {
				confirmDialog.show();
			}
		}
		return showConfirm;
	}

	final void dismissConfirmDialog() {
		if (null != confirmDialog) {
			try {
				confirmDialog.dismiss();
				confirmDialog = null;
			} catch (Exception exception) {
				FlurryWrapper.logError("FireworksActivity", "closeConfirmDialog", exception);
				exception.printStackTrace();
			}
		}
	}

	/**
	 * Turns each fetched item into an EventRecord and adds it to that day's Schedules when it ends
	 * after 00:01 today. For example, an event that ended yesterday evening is skipped, and one
	 * ending tonight is added. Calls onCompleted if at least one event was added and onFailed if
	 * none was. It never calls onNoEvents, and makes no callback when the fetcher holds no list.
	 */
	final void importEvents(int region, FireworksImportCallback callback) {
		if (importer.getEvents() != null) {
			int count = 0;
			Calendar limit = Calendar.getInstance();
			limit.set(Calendar.HOUR_OF_DAY, 0);
			limit.set(Calendar.MINUTE, 1);
			limit.set(Calendar.SECOND, 0);
			limit.set(Calendar.MILLISECOND, 0);

			Settings2 settings = Settings2.load(this);

			for (int j = 0; j < importer.getEvents().size(); j++) {
				// The factory may return null for an item; such items are skipped and not counted.
				EventRecord event = FireworkEventFactory.createEvent(this, importer.getEvents().get(j), settings);
				if (event != null) {
					if (event.getEndCalendar().compareTo(limit) > 0) {
						Schedules schedules = Schedules.getDay(getApplicationContext(), event.getStartCalendar().getTime());
						if (null != schedules) {
							schedules.addSchedule(this, event, 0);
							count++;
						}
					}
				}
			}

			if (0 < count) {
				callback.onCompleted();
			} else {
				callback.onFailed();
			}
		}
	}

	/**
	 * Status 0 builds the first-run form, with the region spinner and an extra off button. Any
	 * other value shows the retry message used after a fetch found nothing. Any earlier options
	 * dialog is dismissed first, so only one is on screen.
	 */
	final void showImportDialog(int status) {
		String ok_label = "";
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (optionsDialog != null) {
			try {
				optionsDialog.dismiss();
			} catch (Exception exception) {
				FlurryWrapper.logError("FireworksActivity", "setDialog", exception);
				exception.printStackTrace();
			}
		}

		optionsDialog = builder.create();
		if (status == 0) {
			final String[] country = { "北海道", "東北", "関東", "甲信越", "東海", "北陸", "関西", "中国", "四国", "九州" };
			LayoutInflater inflater = LayoutInflater.from(this);
			View custom_layout = inflater.inflate(R.layout.fireworks_dialog, null);
			Spinner spinner = (Spinner) custom_layout.findViewById(R.id.fireworks_dialog_spinner);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, country);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
			// Preselects the third entry. Regions are numbered from 1, so when the spinner reports
			// this entry, selectedRegion becomes 3.
			spinner.setSelection(2);
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					selectedRegion = position + 1;
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});

			optionsDialog.setView(custom_layout);
			ok_label = getString(R.string.fireworks_import_on);
		} else {
			optionsDialog.setMessage(getString(R.string.fireworks_re_dialog_message));
			ok_label = getString(R.string.fireworks_re_import_on);
		}
		optionsDialog.setTitle(getString(R.string.app_name));
		optionsDialog.setIcon(R.drawable.ic_launcher);
		// Cancelling, including through the negative button below, closes the activity.
		optionsDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});

		optionsDialog.setButton(DialogInterface.BUTTON_POSITIVE, ok_label, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Schedules.clearCache();
				MainActivity.resumeFlag = true;

				// The new fetcher is kept in the static field because importEvents reads its
				// events after the fetch completes.
				importer = new FireworksFetcher();
				if (!showProgress(getString(R.string.sync_import_on))) {
					return;
				}
				importer.fetch(getApplicationContext(), selectedRegion, new FireworksImportCallback() {
					@Override
					public void onCompleted() {
						// Set before importing, so an onResume during the import does not replace
						// the progress spinner with a new region dialog.
						importing = true;
						importEvents(selectedRegion, new FireworksImportCallback() {
							@Override
							public void onNoEvents() {
								// runOnUiThread puts the dialog, toast and finish work on the UI
								// thread, whichever thread delivers the callback.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										dismissProgress();
										importing = false;
										showImportDialog(1);
									}
								});
							}

							@Override
							public void onFailed() {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										new FireworksPreferences(FireworksActivity.this).setNeverShow(true);
										dismissProgress();
										Toast.makeText(FireworksActivity.this,
												FireworksActivity.this.getResources().getString(R.string.fireworks_error_msg),
												Toast.LENGTH_LONG).show();
										finish();
									}
								});
							}

							@Override
							public void onCompleted() {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										new FireworksPreferences(FireworksActivity.this).setNeverShow(true);
										dismissProgress();
										finish();
									}
								});
							}
						});
					}

					@Override
					public void onFailed() {
						// A failed fetch closes with an error toast but, unlike a failed import,
						// does not set never-show.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dismissProgress();
								Toast.makeText(FireworksActivity.this,
										FireworksActivity.this.getResources().getString(R.string.fireworks_error_msg),
										Toast.LENGTH_LONG).show();
								finish();
							}
						});
					}

					@Override
					public void onNoEvents() {
						// When nothing was found, the spinner is closed and the retry form of the
						// dialog is shown.
						dismissProgress();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								importing = false;
								showImportDialog(1);
							}
						});
					}
				});
			}
		});

		if (status == 0) {
			// Only the first-run form offers the off button, which asks for confirmation before
			// storing never-show.
			optionsDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.widget_recommend_dialog_off),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							showConfirmDialog();
						}
					});
		}

		optionsDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.widget_recommend_dialog_no),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// cancel, unlike dismiss, fires the cancel listener set above, and that
						// listener finishes the activity.
						optionsDialog.cancel();
					}
				});

		optionsDialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandled = false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// The back key is always consumed, but it finishes the activity only when no
				// progress spinner is showing, so a running import cannot be left this way.
				if (null == progressDialog || !progressDialog.isShowing()) {
					finish();
				}
				isHandled = true;
				break;
			default:
				break;
		}
		return isHandled;
	}
}
