/*
 * Lets the user choose the default alarm lead time, the alarm notification sound and whether
 * alarms are on by default, storing each through getSettings(). onCreate loads the saved lead and
 * sound URI, resolves the sound's title, builds the time option map, then wires the time button,
 * the sound button and the default-alarm checkbox. The time choice and the checkbox are saved as
 * soon as they change. The sound choice stays provisional in soundTitle and soundUri while the
 * dialog previews tones, and is saved only on OK. The ringtone cursor opened in onCreate backs
 * both the sound fallback and the sound list, and is closed in onDestroy.
 */
package com.privinex.calendar.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.privinex.calendar.R;
import com.privinex.calendar.core.FlurryWrapper;
import com.privinex.calendar.util.DateUtil;
import com.privinex.calendar.util.ViewUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

public class AlarmSettingActivity extends BaseSettingsActivity {

	RingtoneManager ringtoneManager;
	Cursor ringtoneCursor;
	long alarmTime; // アラーム時間
	/**
	 * Tone being previewed in the sound dialog; every selection, OK and cancel stop it first, so
	 * at most one preview plays.
	 */
	Ringtone currentRingtone = null;
	// アラーム時間リスト
	LinkedHashMap<String, Long> timeOptions = null;
	private String defaultAlarmState = "";
	private String soundAlarmState = "";
	String soundTitle = "";
	String soundUri = "";
	/**
	 * Set when the saved or default notification tone resolved; inside the sound dialog it decides
	 * whether row 1 is read as the default tone and whether cursor rows start at list index 2 or
	 * 1.
	 */
	boolean soundAvailable = false;

	/**
	 * The session opened here is ended in onStop, so one session spans each period the screen is
	 * visible.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		FlurryWrapper.startSession(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryWrapper.endSession(this);
	}

	@Override
	protected int contentViewId() {
		return R.layout.settings_alarm;
	}

	/**
	 * アラーム時間リストを初期化します.
	 */
	private void initTimeOptions() {
		// Insertion order is the order shown in the dialog. Keys are display labels, so two
		// identical labels would collapse into one entry. -1 means no alarm (the alarm code skips a
		// negative lead), and 1 is the 0-minute lead.
		timeOptions = new LinkedHashMap<String, Long>();
		timeOptions.put(getString(R.string.settings_alarm_none), -1L);
		timeOptions.put(getString(R.string.settings_alarm_0m), 1L);
		timeOptions.put(getString(R.string.settings_alarm_5m), DateUtil.minutesToMillis(5));
		timeOptions.put(getString(R.string.settings_alarm_10m), DateUtil.minutesToMillis(10));
		timeOptions.put(getString(R.string.settings_alarm_20m), DateUtil.minutesToMillis(20));
		timeOptions.put(getString(R.string.settings_alarm_30m), DateUtil.minutesToMillis(30));
		timeOptions.put(getString(R.string.settings_alarm_1h), DateUtil.hoursToMillis(1));
		timeOptions.put(getString(R.string.settings_alarm_2h), DateUtil.hoursToMillis(2));
		timeOptions.put(getString(R.string.settings_alarm_3h), DateUtil.hoursToMillis(3));
		timeOptions.put(getString(R.string.settings_alarm_6h), DateUtil.hoursToMillis(6));
		timeOptions.put(getString(R.string.settings_alarm_1d), DateUtil.hoursToMillis(24));
	}

	/**
	 * Finds the label by exact match against the same values initTimeOptions uses. Any negative
	 * lead gives the none label, 1 gives the 0-minute label, and a value matching no option, such
	 * as 2, gives an empty string.
	 */
	private String getTimeLabel(long time) {
		String label = "";
		if (time < 0) {
			label = getString(R.string.settings_alarm_none);
		} else if (time == 1) {
			label = getString(R.string.settings_alarm_0m);
		} else if (time == DateUtil.minutesToMillis(5)) {
			label = getString(R.string.settings_alarm_5m);
		} else if (time == DateUtil.minutesToMillis(10)) {
			label = getString(R.string.settings_alarm_10m);
		} else if (time == DateUtil.minutesToMillis(20)) {
			label = getString(R.string.settings_alarm_20m);
		} else if (time == DateUtil.minutesToMillis(30)) {
			label = getString(R.string.settings_alarm_30m);
		} else if (time == DateUtil.hoursToMillis(1)) {
			label = getString(R.string.settings_alarm_1h);
		} else if (time == DateUtil.hoursToMillis(2)) {
			label = getString(R.string.settings_alarm_2h);
		} else if (time == DateUtil.hoursToMillis(3)) {
			label = getString(R.string.settings_alarm_3h);
		} else if (time == DateUtil.hoursToMillis(6)) {
			label = getString(R.string.settings_alarm_6h);
		} else if (time == DateUtil.hoursToMillis(24)) {
			label = getString(R.string.settings_alarm_1d);
		}
		return label;
	}

	/**
	 * Stores the flag as the string "on" or "off" rather than a boolean, and keeps that string in
	 * defaultAlarmState.
	 */
	private void saveDefaultAlarm(boolean checked) {
		if (checked) {
			defaultAlarmState = "on";
		} else {
			defaultAlarmState = "off";
		}
		getSettings().setAlarmDefault(this, defaultAlarmState);
	}

	/**
	 * Same "on"/"off" encoding for the sound flag; the sound dialog's OK passes false exactly when
	 * the none entry is the current choice.
	 */
	final void saveSoundAlarm(boolean checked) {
		if (checked) {
			soundAlarmState = "on";
		} else {
			soundAlarmState = "off";
		}
		getSettings().setAlarmSound(this, soundAlarmState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// アラーム音用
		ringtoneManager = new RingtoneManager(this);
		// Notification tones only; ringtoneCursor and getRingtoneUri(position) in the sound dialog
		// both index this same list, so cursor positions and URIs line up.
		ringtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION);
		ringtoneCursor = ringtoneManager.getCursor();
		// 設定保存値を取得しています
		alarmTime = getSettings().getAlarmMilliseconds();
		soundUri = getSettings().getAlarmUri();
		// check whether or not the saved uri exists on the device
		Ringtone soundRingtone = RingtoneManager.getRingtone(this, Uri.parse(soundUri));
		// A saved URI that no longer resolves leaves soundTitle empty, which sends
		// setupSoundSetting down the default-tone path.
		if (soundRingtone != null) {
			soundTitle = soundRingtone.getTitle(this);
		} else {
			soundTitle = "";
		}
		// 設定保存値を取得・表示しています
		saveDefaultAlarm(getSettings().isAlarmDefaultOn(this));
		saveSoundAlarm(getSettings().isAlarmSoundOn(this));

		// アラーム時間のセットアップ
		initTimeOptions();
		// initTimeOptions must run first, since both the current label and the dialog list come
		// from timeOptions.
		setupTimeSetting();
		// アラーム音のセットアップ
		setupSoundSetting();

		CheckBox defaultalarm_checkbox = (CheckBox)findViewById(R.id.alarm_default_checkbox);
		defaultalarm_checkbox.setChecked(getSettings().isAlarmDefaultOn(this));
		// Re-saves the value just loaded, so the stored flag matches the box before any click.
		saveDefaultAlarm(defaultalarm_checkbox.isChecked());
		defaultalarm_checkbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				CheckBox cb = (CheckBox)v;
				saveDefaultAlarm(cb.isChecked());

				Toast toast = null;
				if (cb.isChecked()) {
					toast = Toast.makeText(AlarmSettingActivity.this, getString(R.string.settings_alarm_default_check_on),
						Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					toast = Toast.makeText(AlarmSettingActivity.this, getString(R.string.settings_alarm_default_check_off),
						Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		});
	}

	private void setupTimeSetting() {
		// Guards against this being reached before initTimeOptions, which would leave the dialog
		// with nothing to list.
		if (timeOptions == null) {
			initTimeOptions();
		}
		Button timeButton = (Button)findViewById(R.id.alarm_time_setting);
		String currentTimeLabel = getTimeLabel(alarmTime);
		((TextView)findViewById(R.id.alarm_time_setting_text)).setText(currentTimeLabel);
		timeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				/* alarm time list */
				final LinkedList<String> list = new LinkedList<String>();
				int pos = 0;
				// pos ends as the index of the option whose lead equals alarmTime; with no match
				// it stays 0, so the none row is preselected. Example: alarmTime 1 matches the
				// 0-minute entry at index 1.
				for (Map.Entry<String, Long> entry : timeOptions.entrySet()) {
					list.add(entry.getKey());
					if (alarmTime == entry.getValue()) {
						pos = list.size() - 1;
					}
				}
				final ArrayAdapter<String> adapter = new ArrayAdapter<String>(AlarmSettingActivity.this,
					android.R.layout.simple_spinner_dropdown_item,
					list);
				new AlertDialog.Builder(AlarmSettingActivity.this)
					.setTitle(R.string.settings_alarm_time_setting)
					.setSingleChoiceItems(adapter, pos, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Unlike the sound setting, a pick here is saved at once and the
							// dialog closes; there is no OK step.
							alarmTime = timeOptions.get(list.get(which));
							((TextView)findViewById(R.id.alarm_time_setting_text)).setText(list.get(which));
							getSettings().setAlarmMilliseconds(AlarmSettingActivity.this, alarmTime);
							dialog.dismiss();
						}
					})
					.setCancelable(true)
					.create()
					.show();

			}

		});
	}

	/**
	 * Settles which tone the label shows before wiring the button. It uses the saved tone if it
	 * still resolves, then the default notification tone, then the first cursor row whose title
	 * and URI read without error, and finally the none entry.
	 */
	private void setupSoundSetting() {

		Uri defaultUri;
		Button soundButton = (Button)findViewById(R.id.alarm_sound_setting);
		// check whether or not the previously saved audio uri exists on the device
		if (soundTitle != null && soundTitle.length() > 0) {
			Ringtone toneExists =
				RingtoneManager.getRingtone(this, Uri.parse(soundUri));
			if (toneExists == null) {
				// check whether or not the default audio uri exists on the device
				defaultUri = RingtoneManager.getDefaultUri(
					RingtoneManager.TYPE_NOTIFICATION);
				Ringtone defaultRingtone = null;
				try {
					if (defaultUri != null) {
						defaultRingtone =
							RingtoneManager.getRingtone(this, defaultUri);
					}
					if (defaultRingtone != null) {
						soundTitle = defaultRingtone.getTitle(this);
						soundUri = defaultUri.toString();
						soundAvailable = true;
					} else {
						soundAvailable = false;
					}
				} catch (Exception e) {
					FlurryWrapper.logError("AlarmSettingsActivity", "initAlarmSoundSpinner", e);
					e.printStackTrace();
					soundAvailable = false;
				}
			} else {
				soundAvailable = true;
			}
		} else {
			// get default notification ringtone
			defaultUri = RingtoneManager.getDefaultUri(
				RingtoneManager.TYPE_NOTIFICATION);
			Ringtone defaultRingtone = null;
			if (defaultUri != null) {
				defaultRingtone =
					RingtoneManager.getRingtone(this, defaultUri);
			}
			// store default ringtone data if available
			if (defaultRingtone != null) {
				try {
					soundTitle = defaultRingtone.getTitle(this);
					soundUri = defaultUri.toString();
					soundAvailable = true;
				} catch (Exception e) {
					FlurryWrapper.logError("AlarmSettingsActivity", "initAlarmSoundSpinner", e);
					e.printStackTrace();
					soundAvailable = false;
				}
			}
		}

		/* 音のリスト */
		if (soundButton != null) {
			// fall back to the first usable ringtone in the cursor
			boolean setTitleName = false;
			if (!soundAvailable) {
				if (ringtoneCursor != null) {
					// Rewinds to before the first row so the scan starts at row 0 whatever earlier
					// reads left.
					ringtoneCursor.moveToPosition(-1);
				}
				while (!setTitleName && ringtoneCursor.moveToNext()) {
					try {
						// Columns 1 and 2 are RingtoneManager's title and URI columns; this
						// fallback URI is persisted at once, without any OK from the user.
						soundTitle = ringtoneCursor.getString(1);
						soundUri = ringtoneCursor.getString(2);
						getSettings().setAlarmUri(this, ringtoneCursor.getString(2));
						setTitleName = true;
					} catch (Exception e) {
						FlurryWrapper.logError("AlarmSettingsActivity", "initAlarmSoundSpinner", e);
						e.printStackTrace();
					}
				}
				// An empty cursor, or every row failing to read, leaves the none entry with an
				// empty URI, and nothing is persisted.
				if (!setTitleName) {
					soundTitle = getString(R.string.alarm_none);
					soundUri = "";
				}
			}
			// An empty title leaves whatever text the layout already shows.
			if (soundTitle != null && soundTitle.length() > 0) {
				((TextView)findViewById(R.id.alarm_sound_setting_text)).setText(soundTitle);
			}

			soundButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					/* sound list */
					final HashMap<String, String> organizer = new HashMap<String, String>();
					final LinkedList<String> list = new LinkedList<String>();
					int position = 0;

					// Index 0 is always the none entry, with an empty URI, so which == 0 in the
					// click handler means no sound.
					organizer.put(getString(R.string.alarm_none), "");
					list.add(getString(R.string.alarm_none));
					if (soundTitle.equals(getString(R.string.alarm_none))) {
						// do nothing
					}

					Uri defaultUri = RingtoneManager.getDefaultUri(
						RingtoneManager.TYPE_NOTIFICATION);
					if (defaultUri != null) {
						// When the saved sound is the default tone, row 1 reuses its title and is
						// preselected; a cursor row with the same title later in the loop moves
						// the preselection there.
						if (soundUri.equals(
							defaultUri.toString())) {
							organizer.put(soundTitle, soundUri);
							list.add(soundTitle);
							soundAvailable = true;
							position = 1;
						} else {
							try {
								Ringtone defaultRingtone =
									RingtoneManager.getRingtone(AlarmSettingActivity.this, defaultUri);
								if (defaultRingtone != null) {
									organizer.put(defaultRingtone.getTitle(AlarmSettingActivity.this), defaultUri.toString());
									list.add(defaultRingtone.getTitle(AlarmSettingActivity.this));
									soundAvailable = true;
								}
							} catch (Exception e) {
								FlurryWrapper.logError("AlarmSettingsActivity", "initAlarmSoundSpinner", e);
								e.printStackTrace();
							}
						}
					} else {
						soundAvailable = false;
					}
					// Without a row 1, the label is refreshed with soundTitle once, on the first
					// cursor row that reads without error.
					boolean setTitleName = soundAvailable;

					if (ringtoneCursor != null) {
						ringtoneCursor.moveToPosition(-1);
					}
					// Cursor row n lands at list index n + 2 when row 1 holds the default tone, or
					// n + 1 otherwise, which is the offset the click handler undoes.
					while (ringtoneCursor.moveToNext()) {
						try {
							organizer.put(ringtoneCursor.getString(1), ringtoneCursor.getString(2));
							list.add(ringtoneCursor.getString(1));
							if (ringtoneCursor.getString(1).equals(soundTitle)) {
								position = organizer.size() - 1;
							}
							if (!setTitleName) {
								((TextView)findViewById(R.id.alarm_sound_setting_text)).setText(soundTitle);
								setTitleName = true;
							}
						} catch (Exception e) {
							FlurryWrapper.logError("AlarmSettingsActivity", "initAlarmSoundSpinner", e);
							e.printStackTrace();
						}
					}
					// Captured when the dialog opens so cancel can restore the choice the user had
					// before previewing.
					final String savedTitle = soundTitle;
					final String savedUri = soundUri;
					final ArrayAdapter<String> adapter = new ArrayAdapter<String>(AlarmSettingActivity.this,
						android.R.layout.simple_spinner_dropdown_item, list);
					new AlertDialog.Builder(AlarmSettingActivity.this).setTitle(R.string.settings_alarm_sound_check)
						.setSingleChoiceItems(adapter, position,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (currentRingtone != null)
										currentRingtone.stop();
									Uri currentUri;
									if (which == 0) {
										soundTitle = getString(R.string.alarm_none);
										soundUri = "";
									} else if (soundAvailable && which == 1) {
										currentUri = RingtoneManager.getDefaultUri(
											RingtoneManager.TYPE_NOTIFICATION);
										Ringtone ringtone =
											RingtoneManager.getRingtone(AlarmSettingActivity.this, currentUri);
										soundTitle = ringtone.getTitle(AlarmSettingActivity.this);
										soundUri = currentUri.toString();
										currentRingtone = RingtoneManager.getRingtone(AlarmSettingActivity.this,
											Uri.parse(soundUri));
										if (currentRingtone != null) {
											currentRingtone.play();
										}
									} else {
										// When the default row is present, list index which maps
										// to cursor position which - 2.
										if (soundAvailable) {
											currentUri = ringtoneManager.getRingtoneUri(which - 2);
										} else {
											// Without the default row the offset is 1: list index
											// 3 maps to cursor position 2.
											currentUri = ringtoneManager.getRingtoneUri(which - 1);
										}
										if (currentUri != null) {
											soundUri = currentUri.toString();
											currentRingtone = RingtoneManager.getRingtone(AlarmSettingActivity.this,
												Uri.parse(soundUri));
										}
										try {
											if (currentRingtone != null) {
												soundTitle = currentRingtone.getTitle(AlarmSettingActivity.this);
												currentRingtone.play();
											}
										} catch (Exception e) {
											FlurryWrapper.logError("AlarmSettingsActivity", "initAlarmSoundSpinner", e);
											e.printStackTrace();
										}
									}
								}
							}).setPositiveButton("OK", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Only OK persists: the label, the sound flag (off exactly
									// when none is chosen) and the URI, which is empty for none.
									if (currentRingtone != null)
										currentRingtone.stop();
									((TextView)findViewById(R.id.alarm_sound_setting_text)).setText(soundTitle);
									saveSoundAlarm(!soundTitle.equals(getString(R.string.alarm_none)));
									getSettings().setAlarmUri(AlarmSettingActivity.this, soundUri);
								}
							})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								// Cancel stops the preview without saving and restores soundTitle
								// and soundUri to their values from when the dialog opened.
								if (currentRingtone != null)
									currentRingtone.stop();
								soundTitle = savedTitle;
								soundUri = savedUri;
							}
						})
						.setCancelable(true).create().show();
				}

			});

		}
	}

	/**
	 * Only a BitmapDrawable background is changed; a null background or another drawable type is
	 * left as it is. The bitmap then tiles in both directions.
	 */
	public static void fixBackgroundRepeat(View view) {
		Drawable bg = view.getBackground();
		if (bg != null) {
			if (bg instanceof BitmapDrawable) {
				BitmapDrawable bmp = (BitmapDrawable)bg;
				bmp.mutate(); // make sure that we aren't sharing state anymore
				bmp.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the cursor opened in onCreate; the sound list and its fallback read it only while
		// the activity lives.
		ringtoneCursor.close();

	}

	@Override
	protected void onBeforeFinish() {
		// Frees the drawables under the root layout before the activity finishes.
		ViewUtil.recycleViewDrawables((findViewById(R.id.settings_alarm_root)));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 5 with RESULT_OK is handled, and the picked URI is only shown in a
		// toast, never stored.
		if (resultCode == RESULT_OK && requestCode == 5) {
			Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			if (uri != null) {
				Toast.makeText(this, uri.toString(), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "nothing selected", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
