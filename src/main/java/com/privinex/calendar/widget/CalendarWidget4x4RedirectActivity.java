/*
 * Activity with no visible screen that copies a tapped date from its intent extras into
 * ScheduleWidget's static fields, starts CalendarWidgetService with service type 2, logs one event
 * and finishes at once.
 */
package com.privinex.calendar.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.privinex.calendar.core.FlurryWrapper;

/**
 * ウィジェットから渡された日付を保持して、ウィジェットサービスを起動する
 */
public class CalendarWidget4x4RedirectActivity extends Activity {

    /**
     * EXTRA
     */
    public static String EXTRA_YEAR = "intent_extra_year";
    /**
     * Extra keys read in onCreate; like EXTRA_YEAR these fields are public static and not final,
     * so any code can reassign them.
     */
    public static String EXTRA_MONTH = "intent_extra_month";
    public static String EXTRA_DAY_OF_MONTH = "intent_extra_day_of_month";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // タイトル非表示
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 情報取り出し
        Bundle extras = getIntent().getExtras();
        // With no extras nothing is stored or started and the activity only finishes.
        if (extras != null) {
            // Missing keys yield 0. The static fields are set before startService, so the values
            // are in place when the service is launched.
            ScheduleWidget.selectedDay = extras.getInt(EXTRA_DAY_OF_MONTH, 0);
            ScheduleWidget.selectedMonth = extras.getInt(EXTRA_MONTH, 0);
            ScheduleWidget.selectedYear = extras.getInt(EXTRA_YEAR, 0);

            // ウィジェットサービスへ
            Intent intent = new Intent();
            intent.setClass(CalendarWidget4x4RedirectActivity.this,
                    CalendarWidgetService.class);
            intent.putExtra("widget_service_type", 2);
            CalendarWidget4x4RedirectActivity.this.startService(intent);

            // A session is opened and closed around this single event because onCreate runs before
            // onStart opens its own session.
            FlurryWrapper.startSession(this);
            FlurryWrapper.logEvent("EVENT_WIDGET_SELECT_DAY");
            FlurryWrapper.endSession(this);

        }

        // Called on every path, so the activity never stays on screen; onStart and onStop still
        // pair a session around its brief life.
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        FlurryWrapper.startSession(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryWrapper.endSession(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
