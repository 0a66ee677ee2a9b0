/*
 * Settings screen that links the app's schedules to Google Calendar events and unlinks them.
 * Confirming the link button starts a chain of twelve one-week imports that begins today at 00:01,
 * and each import runs on its own worker thread. syncCallback moves syncStartTime forward after
 * each window. After the last window it updates the check mark, the stored setting and the remove
 * button on the UI thread. Within a window, synced records whose source key has vanished are
 * deleted, one-off events go through updateSyncSchedule, and recurring occurrences are matched to
 * existing records by position. The non-cancelable progress dialog also blocks a second run while
 * one is in progress.
 */
package com.privinex.calendar.settings;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.privinex.calendar.MainActivity;
import com.privinex.calendar.R;
import com.privinex.calendar.Settings2;
import com.privinex.calendar.core.FlurryWrapper;
import com.privinex.calendar.event.ClosableScheduleIterator;
import com.privinex.calendar.event.EventRecord;
import com.privinex.calendar.event.Schedules;
import com.privinex.calendar.googlecal.GoogleCalendarAccess;
import com.privinex.calendar.googlecal.GoogleEventConverter;
import com.privinex.calendar.util.DialogHelper;
import com.privinex.calendar.util.DialogListener;
import com.privinex.calendar.util.ViewUtil;
import com.privinex.calendar.widget.WidgetIntents;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Google Calendar同期設定Activity.
 *
 */
public class SyncSettingActivity extends BaseSettingsActivity {

    // 初回連携時のカレンダー取得処理パラメータ
    private static final long SYNC_PERIOD = 7 * 24 * 60 * 60 * 1000; // 同期期間（1週間）
    /**
     * Count of finished import windows in the current run. It is reset to 0 when a run starts and
     * after its last window, so during a run it ranges from 0 to maxSyncCount.
     */
    int syncIndex = 0;
    /**
     * Start of the window being imported. It begins at today 00:01 and grows by syncPeriod after
     * each window, so the third window starts 14 days after the first.
     */
    long syncStartTime;
    /**
     * SYNC_PERIOD is 604,800,000 ms, which still fits in int arithmetic before it is widened to
     * long.
     */
    long syncPeriod = SYNC_PERIOD;
    /**
     * With one-week windows, twelve windows cover 84 days from today.
     */
    int maxSyncCount = 12;
    /**
     * Set once any window fetches at least one Google event, counted before filtering. At the end
     * of the run it decides between turning the setting on and showing the no-schedule toast.
     */
    boolean isInitSync = false;
    /**
     * One callback is reused for every window of a run, so it keeps no state of its own and reads
     * the fields above instead.
     */
    SettingsCallback syncCallback;
    SharedPreferences prefs = null;
    private final String prefsName = "preference_sync";
    /**
     * Stays true until the first run that finds events, then is written false, so the follow-up
     * dialog appears only after that first successful link.
     */
    private final String initSyncKey = "pref_key_google_calendar_is_init_sync";
    private final boolean defaultInitSync = true;

    @Override
    protected void onStart() {
        super.onStart();
        // The analytics session spans the time the screen is visible and is ended in onStop.
        FlurryWrapper.startSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryWrapper.endSession(this);
    }

    @Override
    protected int contentViewId() {
        return R.layout.settings_sync;
    }

    @Override
    protected void onBeforeFinish() {
        ViewUtil.recycleViewDrawables(findViewById(R.id.settings_sync_root));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before any import window can finish, because the final step of syncCallback
        // reads it.
        prefs = this.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

        // onConfirm and onCancel are invoked from the worker threads of importGoogleCalendar, so
        // every view change goes through runOnUiThread. onConfirm either starts the next window,
        // whose worker thread reports back here, or ends the run.
        syncCallback = new SettingsCallback() {
            @Override
            public void onConfirm() {
                syncIndex++;
                // After the first window syncIndex becomes 1; after the twelfth it reaches 12 and
                // the run ends, so exactly maxSyncCount windows are imported per run.
                if (syncIndex < maxSyncCount) {
                    syncStartTime = syncStartTime + syncPeriod;
                    // Only the first window passes isFirstSync as true, so later windows drop
                    // untimed events that started before them.
                    importGoogleCalendar(false, syncStartTime, syncStartTime + syncPeriod, syncCallback);
                } else {
                    // Runs once per run, after the last window; resetting syncIndex lets the next
                    // run start from zero.
                    MainActivity.resumeFlag = true;
                    Schedules.clearCache();
                    syncIndex = 0;
                    // Any window with fetched events counts as a successful link, even if every
                    // fetched event was filtered out.
                    if (isInitSync) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgress();
                                findViewById(R.id.sync_google_calendar_check).setVisibility(View.VISIBLE);
                                // The setting is turned on only here, on the UI thread; it is
                                // never turned on when no window found events.
                                Settings2 settings = Settings2.load(SyncSettingActivity.this);
                                settings.setSyncGoogleCalendar(true);
                                enableRemoveButton();
                            }
                        });
                        // The flag is committed before the dialog is queued, so later runs skip
                        // the dialog even if this one is never answered.
                        if (prefs.getBoolean(initSyncKey, defaultInitSync)) {
                            SharedPreferences.Editor editer = prefs.edit();
                            editer.putBoolean(initSyncKey, false);
                            editer.commit();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Outside Japanese locales the dialog gets no listener; in
                                    // Japanese, the neutral and cancel choices open the how-to
                                    // screen.
                                    DialogListener dialogListener = null;
                                    if (LocaleUtils.isJapanese()) {
                                        dialogListener = new DialogListener() {
                                            @Override
                                            public void onPositive() {}

                                            @Override
                                            public void onNeutral() {
                                                Intent lIntent = WidgetIntents.getHowToIntent(SyncSettingActivity.this, 3, 1, 0);
                                                startActivity(lIntent);
                                            }

                                            @Override
                                            public void onNegative() {}

                                            @Override
                                            public void onCancel() {
                                                Intent lIntent = WidgetIntents.getHowToIntent(SyncSettingActivity.this, 3, 1, 0);
                                                startActivity(lIntent);
                                            }
                                        };
                                    }
                                    String initializedMsg = getResources().getString(R.string.sync_google_calendar_init_dialog_message);
                                    DialogHelper dialogHelper = new DialogHelper();
                                    dialogHelper.showSimpleDialog(SyncSettingActivity.this, null, initializedMsg, getResources().getString(R.string.okay), dialogListener);
                                }
                            });
                        }
                    } else {
                        // No window fetched any event: the progress dialog closes and the stored
                        // setting is left as it was.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgress();
                                Toast.makeText(SyncSettingActivity.this, getResources().getString(R.string.sync_no_schedule), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }

            @Override
            public void onCancel() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                        Toast.makeText(SyncSettingActivity.this, getResources().getString(R.string.sync_no_gmail_account), Toast.LENGTH_SHORT).show();
                    }
                });
            }

        };

        // 連携ボタン
        View lLoadView = findViewById(R.id.sync_google_calendar_button);
        // The row view itself takes neither clicks nor focus; linking starts only from
        // sync_button_load below.
        lLoadView.setClickable(false);
        lLoadView.setFocusable(false);

        // 「連携」ボタンが押された際の処理
        findViewById(R.id.sync_button_load).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only confirming starts the import and records "on"; the other choices do
                // nothing.
                DialogListener dialogListener = new DialogListener() {
                    @Override
                    public void onPositive() {
                        recordSettingChange("on");
                        startImport(1);
                    }
                    @Override
                    public void onNegative() {}

                    @Override
                    public void onNeutral() {}

                    @Override
                    public void onCancel() {}
                };

                Settings2 settings = Settings2.load(SyncSettingActivity.this);
                String message;
                DialogHelper dialogHelper = new DialogHelper();

                // When already linked, a re-sync message is shown; otherwise the first-link
                // message. Both use the same button labels and listener.
                if (settings.isSyncGoogleCalendar()) {
                    message = getResources().getString(R.string.settings_sync_dialog_google_calendar_on_message);
                    dialogHelper.showConfirmDialog(SyncSettingActivity.this, null, message, getResources().getString(R.string.settings_sync_dialog_google_calendar_on_button),
                            getResources().getString(R.string.dialog_cancel), dialogListener);
                } else {
                    message = getResources().getString(R.string.settings_sync_dialog_google_calendar_on_init_message);
                    dialogHelper.showConfirmDialog(SyncSettingActivity.this, null, message, getResources().getString(R.string.settings_sync_dialog_google_calendar_on_button),
                            getResources().getString(R.string.dialog_cancel), dialogListener);
                }
            }
        });

        // 「解除」ボタンが押された際の処理
        findViewById(R.id.sync_button_remove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only confirming records "off" and starts the removal.
                DialogListener dialogListener = new DialogListener() {
                    @Override
                    public void onPositive() {
                        recordSettingChange("off");
                        startRemove(1);
                    }
                    @Override
                    public void onNegative() {}

                    @Override
                    public void onNeutral() {}

                    @Override
                    public void onCancel() {}
                };

                DialogHelper dialogHelper = new DialogHelper();
                String message = getResources().getString(R.string.settings_sync_dialog_google_calendar_off_message);
                dialogHelper.showConfirmDialog(SyncSettingActivity.this, null, message, getResources().getString(R.string.settings_sync_dialog_google_calendar_off_button),
                        getResources().getString(R.string.dialog_cancel), dialogListener);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs after onCreate, whose setOnClickListener makes the remove button clickable, so this
        // is what greys it out again when sync is off.
        Settings2 settings = Settings2.load(this);

        if (settings.isSyncGoogleCalendar()) {
            findViewById(R.id.sync_google_calendar_check).setVisibility(View.VISIBLE);
            enableRemoveButton();
        } else {
            findViewById(R.id.sync_google_calendar_check).setVisibility(View.INVISIBLE);
            disableRemoveButton();
        }

    }

    /**
     * 「解除」ボタンを無効化する。
     */
    final void disableRemoveButton() {
        // The button is disabled only by the grey style and setClickable(false); the listener from
        // onCreate stays attached.
        Button lButton = (Button) findViewById(R.id.sync_button_remove);
        lButton.setBackgroundResource(R.drawable.settings_password_button_default);
        lButton.setTextColor(0xffd3d3d3);
        lButton.setClickable(false);
    }

    /**
     * 「解除」ボタンを有効化する。
     */
    final void enableRemoveButton() {
        Button lButton = (Button) findViewById(R.id.sync_button_remove);
        lButton.setBackgroundResource(R.drawable.settings_password_button);
        lButton.setTextColor(0xff000000);
        lButton.setClickable(true);
    }

    /**
     * 進行状況ダイアログを表示.
     * @param message ダイアログに表示するメッセージ
     * @return ダイアログの表示に成功した場合はtrue、それ以外はfalse
     */
    private boolean showProgress(String message) {
        // Returns false without touching the dialog when one is already showing, which is how
        // startImport and startRemove refuse a second run. The dialog is not cancelable, so it
        // stays until dismissProgress is called.
        boolean lResult = false;
        // ダイアログが表示されている場合は表示しない
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(message);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
            lResult = true;
        }

        return lResult;
    }

    /** 進行状況ダイアログ */
    private ProgressDialog progressDialog = null;

    /**
     * 進行状況ダイアログを閉じる.
     * @return ダイアログを閉じた場合はtrue、それ以外（既に閉じている、表示されていない）はfalse
     */
    final boolean dismissProgress() {
        boolean lResult = false;
        // Clears the field so the next showProgress builds a new dialog; returns false if nothing
        // was showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
            lResult = true;
        }

        return lResult;
    }

    /**
     * 「連携」ボタンが押されたときのトランザクション処理の振り分けを行う。
     * @param type トランザクション連携タイプ
     */
    private void startImport(int type) {
        switch (type) {
        case 1:   // Google Calendar連携処理
            // If a progress dialog is already showing, the click is ignored.
            if (showProgress(getResources().getString(R.string.sync_import_on))) {
                // 初回連携処理実行
                Calendar calendarToday = Calendar.getInstance();
                // The window starts at 00:01 today in the device time zone, so timeMin - 60000 in
                // importGoogleCalendar lands on midnight.
                calendarToday.set(Calendar.HOUR_OF_DAY, 0);
                calendarToday.set(Calendar.MINUTE, 1);
                calendarToday.set(Calendar.SECOND, 0);
                calendarToday.set(Calendar.MILLISECOND, 0);
                syncStartTime = calendarToday.getTimeInMillis();
                syncIndex = 0;
                // Reset here so a previous run's result cannot turn the setting on.
                isInitSync = false;
                importGoogleCalendar(true, syncStartTime, syncStartTime + syncPeriod, syncCallback);
            }
            break;
        default:  // 連携処理（現状、Google Calendarのみ）
            break;
        }
    }

    /**
     * 「解除」ボタンが押された時のトランザクション処理の振り分けを行う。
     * @param type トランザクション連携タイプ
     */
    private void startRemove(int type) {
        switch (type) {
        case 1:   // Google Calendar連携処理
            if (showProgress(getResources().getString(R.string.sync_import_off))) {
                // This callback is invoked on the worker thread of removeGoogleCalendar.
                removeGoogleCalendar(new SettingsCallback() {
                    @Override
                    public void onConfirm() {
                        // Posted from the worker thread, this runs after the removals the worker
                        // already posted, so the re-query sees them applied. The setting is turned
                        // off only if no synced record remains, and the iterator is closed either
                        // way.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 「解除」ボタンの表示状態の変更
                                ClosableScheduleIterator it = Schedules.findSyncSchedulesByType(SyncSettingActivity.this, 1, -1, -1);
                                if (it == null || !it.hasNext()) {
                                    findViewById(R.id.sync_google_calendar_check).setVisibility(View.INVISIBLE);
                                    Settings2 settings = Settings2.load(SyncSettingActivity.this);
                                    settings.setSyncGoogleCalendar(false);
                                    disableRemoveButton();
                                }
                                if (it != null) {
                                    try {
                                        it.close();
                                    } catch (IOException e) {
                                        FlurryWrapper.logError("SyncSettingActivity", "startRemove", e);
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                        dismissProgress();
                        // Clears the schedule cache after the removals, as is also done at the end
                        // of an import.
                        Schedules.clearCache();
                        MainActivity.resumeFlag = true;
                    }

                    @Override
                    public void onCancel() {}
                });
            }
            break;
        default:  // 連携処理（現状、Google Calendarのみ）
            break;
        }
    }

    /**
     * Google Calendar Event解除処理。
     * @param callback 処理完了後コールバック
     */
    private void removeGoogleCalendar(final SettingsCallback callback) {

        // All records are copied into eventList before any removal, so no deletion happens while
        // the query iterator is being read. Each removal is posted to the UI thread rather than
        // done on this worker thread. The callback fires even when the query returns null.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Google Calendar連携のEvent一覧を取得
                ClosableScheduleIterator it = Schedules.findSyncSchedulesByType(SyncSettingActivity.this, 1, -1, -1);
                List<EventRecord> eventList = new ArrayList<EventRecord>();
                if (it != null) {
                    while (it.hasNext()) {
                        EventRecord record = it.next();
                        if (record != null ) {
                            eventList.add(record);
                        }
                    }

                    // Google Calendar連携条件の恒常Eventを一括解除
                    for (int i = 0; i < eventList.size(); ++i) {
                        final EventRecord record = eventList.get(i);
                        if (record != null) {
                            // A record whose start date yields no Schedules day is left in place.
                            final Schedules day = Schedules.getDay(SyncSettingActivity.this, record.getStartCalendar().getTime());
                            if (day != null) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        day.removeSchedule(SyncSettingActivity.this, record);
                                    }
                                });
                            }
                        }
                    }

                    try {
                        // The iterator is closed once the removals are queued, which may be before
                        // they run.
                        it.close();
                    } catch (IOException e) {
                        FlurryWrapper.logError("SyncSettingActivity", "removeGoogleCalendar", e);
                        e.printStackTrace();
                    }
                }
                // Called on this worker thread, after the removals have been posted.
                callback.onConfirm();
            }
        }).start();
    }

    /**
     * Google Calendar Event連携処理.
     * @param isFirstSync 最初の取得範囲ならtrue
     * @param timeMin 同期開始日付
     * @param timeMax 同期終了日付
     * @param callback 処理完了後コールバック
     */
    final void importGoogleCalendar(final boolean isFirstSync, final long timeMin, final long timeMax, final SettingsCallback callback) {

        // Each call runs on a new worker thread. It ends with onCancel when no calendar ids are
        // found, and otherwise with onConfirm once the window is processed. Within a window it
        // collects old keys, converts and sorts the fetched events, deletes records whose key
        // vanished, then saves one-off and recurring records. Each of the three write phases has
        // its own try block, so an exception ends only the rest of that phase.
        new Thread(new Runnable() {
            @Override
            public void run() {
                GoogleCalendarAccess gcAccess = new GoogleCalendarAccess();

                // 利用可能なGoogleアカウントからカレンダーID取得
                gcAccess.loadCalendars(SyncSettingActivity.this);
                List<Long> calIds = gcAccess.getCalendarIds(0, true);

                // With no calendars the run stops here, and syncCallback shows the
                // sync_no_gmail_account toast.
                if (calIds == null || calIds.size() <= 0) {
                    callback.onCancel();
                    return;
                }

                if (calIds != null) {
                    // Events are loaded from every calendar for the same window before getEvents
                    // is read below.
                    for (int k = 0; k < calIds.size(); k++) {
                        //カレンダーから指定の期間の予定データを取得
                        gcAccess.loadEvents(SyncSettingActivity.this, calIds.get(k), timeMin, timeMax, false);
                    }

                    // 取得したGoogle Calendar EventごとにEventRecord作成
                    if (gcAccess.getEvents() != null) {

                        // 既存の連携済みのupdateAtのリスト作成
                        List<Long> oldIds = new ArrayList<Long>();
                        // Collects the distinct non-negative getUpdatedAt() values of records
                        // already synced in this window. These values are compared with Google
                        // event ids when grouping recurring records, so they act as source event
                        // keys. Rows store the day's midnight, so the range moves one day back,
                        // as for recurring records below, to cover the window's days from today.
                        ClosableScheduleIterator oldIt = Schedules.findSyncSchedulesByType(SyncSettingActivity.this, 1, timeMin - 86400000L, timeMax - 86400000L);
                        if (oldIt != null) {
                            while (oldIt.hasNext()) {
                                EventRecord oldRecord = oldIt.next();
                                if (oldRecord != null) {
                                    if (oldRecord.getUpdatedAt() >= 0 && !oldIds.contains(oldRecord.getUpdatedAt())) {
                                        oldIds.add(oldRecord.getUpdatedAt());
                                    }
                                }
                            }
                            try {
                                oldIt.close();
                            } catch (IOException e) {
                                FlurryWrapper.logError("SyncSettingActivity", "importGoogleCalendar", e);
                                e.printStackTrace();
                            }
                        }

                        // 今回連携分のupdateAtのリスト作成
                        List<Long> newIds = new ArrayList<Long>();

                        // 連携期間の開始時刻、終了時刻を取得
                        Calendar cal = Calendar.getInstance();
                        cal.setTimeInMillis(timeMin);
                        Calendar calMin = cal;
                        Calendar cal1 = Calendar.getInstance();
                        cal1.setTimeInMillis(timeMax);
                        Calendar calMax = cal1;

                        // 繰り返し連携の際に引数として渡すリスト
                        List<List<EventRecord>> cycleList = new ArrayList<List<EventRecord>>();
                        List<EventRecord> singleList = new ArrayList<EventRecord>();
                        // 設定情報取得
                        Settings2 settings = Settings2.load(SyncSettingActivity.this);

                        // Set before filtering, so fetched events that are dropped later still
                        // count as a successful link.
                        if (gcAccess.getEvents().size() > 0) {
                            isInitSync = true;
                        }

                        for (int i = 0; i < gcAccess.getEvents().size(); i++) {
                            EventRecord newRecord = GoogleEventConverter.toCalendarEvent(SyncSettingActivity.this, gcAccess.getEvents().get(i), settings);

                            // For a later window starting on day D at 00:01, timeMin - 60000 is D
                            // 00:00. An untimed event starting D-1 00:00 is dropped, while one
                            // starting D 00:00 is kept. Null or dropped records add no key, so
                            // their old records in this window are deleted below.
                            if (newRecord == null) {
                                // NOP
                            } else if (!isFirstSync && !newRecord.isStartTimeSpecified() && !newRecord.isEndTimeSpecified()
                                    && timeMin - 60000L > newRecord.getStartCalendar().getTimeInMillis()) {
                                // 最初の取得範囲以外では、範囲開始前から始まる時刻指定なしの予定を除外
                            } else {
                                // 今回連携分のupdateAtを追加
                                if (newRecord.getUpdatedAt() >= 0 && !newIds.contains(newRecord.getUpdatedAt())) {
                                    // Keys are kept distinct and negative values are ignored, the
                                    // same rule used for oldIds.
                                    newIds.add(newRecord.getUpdatedAt());
                                }

                                // 繰り返し不可の場合
                                if (!gcAccess.getEvents().get(i).hasRecurrence()) {
                                    singleList.add(newRecord);
                                } else {
                                    // 繰り返し連携の場合
                                    for (int k = 0; k < cycleList.size(); k++) {
                                        // A group matches when its first record's getUpdatedAt
                                        // equals this Google event's id. With groups [A] and [B],
                                        // a B occurrence misses at k=0 and is appended at k=1. A C
                                        // occurrence misses at k=0 and again at k=1, the last
                                        // index, so it opens a third group.
                                        if (cycleList.get(k) != null && cycleList.get(k).size() > 0 && cycleList.get(k).get(0).getUpdatedAt() == gcAccess.getEvents().get(i).getId()) {
                                            cycleList.get(k).add(newRecord);
                                            break;
                                        } else if (k >= cycleList.size() - 1) {
                                            cycleList.add(new ArrayList<EventRecord>());
                                            cycleList.get(cycleList.size() - 1).add(newRecord);
                                            break;
                                        }
                                    }
                                    // The loop body never runs while cycleList is empty, so the
                                    // first recurring occurrence opens the first group here.
                                    if (cycleList.size() <= 0) {
                                        cycleList.add(new ArrayList<EventRecord>());
                                        cycleList.get(cycleList.size() - 1).add(newRecord);
                                    }
                                }
                            }
                        }

                        // An exception from any lookup or removal skips the remaining old keys,
                        // but the save phases below still run.
                        try {
                            if (!oldIds.isEmpty()) {
                                for (int i = 0; i < oldIds.size(); ++i) {
                                    // This old key is missing from this window's new keys. That
                                    // happens when the event was not fetched, failed conversion or
                                    // was filtered above. Its synced records inside [timeMin,
                                    // timeMax] (moved one day back, as above) are then deleted.
                                    if (!newIds.contains(oldIds.get(i))) {
                                        // 既存の連携済みのEventで連携対象外になったものを削除
                                        final ClosableScheduleIterator targetIt = Schedules.findSyncSchedulesBySource(SyncSettingActivity.this, oldIds.get(i), 1, timeMin - 86400000L, timeMax - 86400000L);
                                        if (targetIt != null) {
                                            while (targetIt.hasNext()) {
                                                EventRecord deleteRecord = targetIt.next();
                                                if (deleteRecord != null) {
                                                    final Schedules day = Schedules.getDay(SyncSettingActivity.this, deleteRecord.getStartCalendar().getTime());
                                                    if (day != null) {
                                                        // Removed directly on this worker thread.
                                                        day.removeSchedule(SyncSettingActivity.this, deleteRecord);
                                                    }
                                                }
                                            }
                                            targetIt.close();
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            FlurryWrapper.logError("SyncSettingActivity", "importGoogleCalendar", e);
                            e.printStackTrace();
                        }

                        // DBへ保存
                        try {
                            // 繰り返し不可
                            for (int i = 0; i < singleList.size(); ++i) {
                                // getDay may return null, and then this record is not saved.
                                final Schedules day = Schedules.getDay(SyncSettingActivity.this, singleList.get(i).getStartCalendar().getTime());
                                if (day != null) {
                                    // The first synced record that matches this one, over all
                                    // dates, supplies the event id. When there is no match, -1 is
                                    // passed to updateSyncSchedule.
                                    final ClosableScheduleIterator targetIt = day.findSyncSchedules(SyncSettingActivity.this, singleList.get(i), -1, -1);
                                    long eventid = -1;
                                    if (targetIt != null) {
                                        if (targetIt.hasNext()) {
                                            final EventRecord targetRecord = targetIt.next();
                                            eventid = targetRecord.getEventId();
                                        }
                                    }
                                    targetIt.close();
                                    day.updateSyncSchedule(SyncSettingActivity.this, singleList.get(i), eventid);
                                }
                            }
                        } catch (Exception e) {
                            FlurryWrapper.logError("SyncSettingActivity", "importGoogleCalendar", e);
                            e.printStackTrace();
                        }

                        try {
                            // 繰り返し可能
                            for (int i = 0; i < cycleList.size(); ++i) {
                                // The group's first occurrence picks the day used to look up
                                // existing synced records within the window.
                                final Schedules day = Schedules.getDay(SyncSettingActivity.this, cycleList.get(i).get(0).getStartCalendar().getTime());
                                if (day != null) {
                                    final ClosableScheduleIterator targetIt = day.findSyncSchedules(SyncSettingActivity.this, cycleList.get(i).get(0), timeMin - 86400000L, timeMax - 86400000L);
                                    // deleteList holds the existing records that get overwritten,
                                    // not deleted.
                                    List<EventRecord> deleteList = new ArrayList<EventRecord>();
                                    if (targetIt != null) {
                                        while (targetIt.hasNext()) {
                                            deleteList.add(targetIt.next());
                                        }
                                    }

                                    targetIt.close();

                                    // Occurrences are paired with existing records by position
                                    // only. With 3 existing and 5 new, the first 3 are updated and
                                    // 2 are added. With 4 existing and 2 new, 2 are updated and
                                    // the other 2 are left untouched. Updates go to the existing
                                    // record's day; additions go to the occurrence's own day,
                                    // which is created if missing.
                                    for (int j = 0; j < cycleList.get(i).size(); ++j) {
                                        if (deleteList.size() > j) {
                                            // 既に連携済みのものはUpdate
                                            Schedules day1 = Schedules.getOrCreateDay(SyncSettingActivity.this, deleteList.get(j).getStartCalendar().getTime());
                                            day1.updateSyncSchedule(SyncSettingActivity.this, cycleList.get(i).get(j), deleteList.get(j).getEventId());
                                        } else {
                                            // 新規追加
                                            Schedules day2 = Schedules.getOrCreateDay(SyncSettingActivity.this, cycleList.get(i).get(j).getStartCalendar().getTime());
                                            day2.addSchedule(SyncSettingActivity.this, cycleList.get(i).get(j), 0);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            FlurryWrapper.logError("SyncSettingActivity", "importGoogleCalendar", e);
                            e.printStackTrace();
                        }
                    }
                }
                // Also reached when getEvents is null, so the window chain still advances.
                callback.onConfirm();

                return;
            }

        }).start();
    }
    
    /**
     * アナリティクスに設定変更を送信する。
     * @param key GCs連携設定（"on" or "off"）
     */
    private void recordSettingChange(String key) {
        // Sends the link state, "on" or "off", as the single parameter of one analytics event.
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("EVENT_SETTINGS_GOOGLE_CALENDAR_KEY", key);
        FlurryWrapper.logEventWithParams("EVENT_SETTINGS_GOOGLE_CALENDAR_SAVE", param);
    }

}
