/*
 * Tests that tapping a day in the 4x4 widget shows that day's schedules. It stores an event three
 * days ahead, creates the widget and runs the service for the first draw. It then finds the grid
 * cell labelled with that day, clicks it, and follows the redirect activity to the service request
 * it starts. Running that request redraws the widget with the event in the first schedule row and
 * the tapped date in the header.
 */
package com.privinex.calendar.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.privinex.calendar.R;
import com.privinex.calendar.database.CalendarDatabase;
import com.privinex.calendar.event.EventRecord;
import com.privinex.calendar.event.Schedules;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class CalendarWidget4x4RedirectActivityTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Starts from a fresh database, an empty schedule cache and no selected date. These are
        // static, so they would otherwise carry over from an earlier test.
        CalendarDatabase.closeInstance();
        Schedules.clearCache();
        ScheduleWidget.selectedDay = ScheduleWidget.selectedMonth = ScheduleWidget.selectedYear = 0;
    }

    private static String rowTitle(View widget) {
        return ((TextView) widget.findViewById(R.id.widget_schedule_row_1_title)).getText().toString();
    }

    @Test
    public void tappedDayIsShownWithItsSchedules() {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 3);
        EventRecord r = new EventRecord();
        r.setStartDate(day);
        r.setEndDate(day);
        r.setTitle("Party");
        assertTrue(Schedules.getOrCreateDay(context, day.getTime()).saveSchedule(context, r, false));

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Creating the widget makes its provider start the service; that intent is taken and run
        // below with start id 1.
        int id = widgets.createWidget(CalendarWidget4x4.class, R.layout.calendar_appwidget_4x4);
        Robolectric.buildService(CalendarWidgetService.class, app.getNextStartedService()).create().startCommand(0, 1);
        View widget = widgets.getViewFor(id);
        // Before any tap, no event falls on the shown day, so the first row holds the none title.
        assertEquals(context.getString(R.string.widget_schedule_title_none), rowTitle(widget));

        // the grid cell that shows the day (labels are unique within the three weeks)
        String label = day.get(Calendar.DATE) == 1
                ? (day.get(Calendar.MONTH) + 1) + "/1" : Integer.toString(day.get(Calendar.DATE));
        int cell = -1;
        // The 21 cells cover three weeks. A later match would overwrite cell, which the unique
        // labels rule out.
        for (int i = 0; i < 21; i++) {
            TextView text = (TextView) widget.findViewById(MonthWidgetResources.getDayLabelViewId(i));
            if (label.equals(text.getText().toString())) {
                cell = i;
            }
        }
        // Clicking the cell's base view fires its pending intent, which is recorded as the next
        // started activity.
        widget.findViewById(MonthWidgetResources.getDayBaseViewId(cell)).performClick();
        Intent tap = app.getNextStartedActivity();
        assertEquals(CalendarWidget4x4RedirectActivity.class.getName(), tap.getComponent().getClassName());

        // Only create is needed, since it starts the redraw request read next.
        Robolectric.buildActivity(CalendarWidget4x4RedirectActivity.class, tap).create();
        Intent redraw = app.getNextStartedService();
        // Type 2 is the 4x4 widget's type, as in the service test.
        assertEquals(2, redraw.getIntExtra("widget_service_type", -1));
        Robolectric.buildService(CalendarWidgetService.class, redraw).create().startCommand(0, 2);

        widget = widgets.getViewFor(id);
        assertEquals("Party", rowTitle(widget));
        String header = ((TextView) widget.findViewById(R.id.widget_schedule_header_date)).getText().toString();
        // The header starts with month/day and a space, for example "4/17 ". The header itself is
        // used as the failure message.
        assertTrue(header, header.startsWith((day.get(Calendar.MONTH) + 1) + "/" + day.get(Calendar.DATE) + " "));
    }
}
