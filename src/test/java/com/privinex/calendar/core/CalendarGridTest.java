package com.privinex.calendar.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.privinex.calendar.Settings2;
import com.privinex.calendar.database.CalendarDatabase;
import com.privinex.calendar.event.EventRecord;
import com.privinex.calendar.event.Schedules;
import com.privinex.calendar.stamp.Stamp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The month grid (CalendarView over CalendarGridView), driven the way CalendarPageView drives it.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarGridTest {

    /** A host the size of a 720x1280 screen; counts redraw requests. */
    static class Host implements PartHost {
        final Activity activity;
        int redraws;

        Host(Activity activity) {
            this.activity = activity;
        }

        public void pause() {}
        public void resume() {}
        public void invalidate() { redraws++; }
        public void requestRedraw() {}
        public void refresh() {}
        public Drawable getDrawable2(int res) { return res == 0 ? null : activity.getResources().getDrawable(res); }
        public void postTask(Runnable task) {}
        public Context getContext() { return activity; }
        public void stopAnimations() {}
        public void animateTransition(int a, int b, int c, int d, Runnable r1, Runnable r2, Runnable r3) {}
        public PartHost attachFactory(PartFactory factory) { return this; }
        public void setBackgroundRes(int res) {}
        public void layoutView(View view, float x, float y, float w, float h) {}
        public void addView2(View view) {}
        public void hideView(View view) {}
        public void showView(View view) {}
        public void showConfirm(int title, Runnable ok, Runnable cancel) {}
        public void vibrateFor(long duration) {}
        public int getScreenWidth() { return 720; }
        public int getScreenHeight() { return 1280; }
        public Resources getResources() { return activity.getResources(); }
    }

    private Host host;
    private Calendar today;
    private final List<Calendar> tapped = new ArrayList<Calendar>();
    private final List<EventRecord> longPressed = new ArrayList<EventRecord>();
    private CalendarView view;
    private int shownMonth = -1;

    @Before
    public void setUp() {
        CalendarDatabase.closeInstance();
        Schedules.clearCache();
        Schedules.clearListeners();
        host = new Host(Robolectric.buildActivity(Activity.class).setup().get());
        today = Calendar.getInstance();
        today.clear();
        today.set(2026, Calendar.MARCH, 11);
        view = new CalendarView(host.activity, host, today, Settings2.load(host.activity)) {
            protected void onDateTapped(Calendar date) {
                tapped.add((Calendar) date.clone());
            }

            protected void onStampTapped(EventRecord e, float x, float y) {
                longPressed.add(e);
            }

            public void setYearMonth(int year, int month) {
                shownMonth = month;
            }
        };
        view.setListener(new Refreshable() {
            public void refresh() {}
        });
    }

    /** First cell of the grid: the week start on or before the given day. */
    private Calendar firstCell() {
        Calendar c = (Calendar) today.clone();
        while (c.get(Calendar.DAY_OF_WEEK) != Settings2.load(host.activity).getStartWeekday()) {
            c.add(Calendar.DATE, -1);
        }
        return c;
    }

    private boolean touch(int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        return view.deliverTouch(new TouchEvent(e));
    }

    /** Centre of a stamp slot (0..3) of a cell, in the view's coordinates. */
    private float[] slotPoint(int row, int col, int slot) {
        CalendarGridView g = view.monthGrid;
        float cw = (float) Math.ceil(g.getWidth() / 7f);
        float ch = cw * host.getDrawable2(com.privinex.calendar.R.drawable.month_day).getIntrinsicHeight()
                / host.getDrawable2(com.privinex.calendar.R.drawable.month_day).getIntrinsicWidth();
        float header = cw * 28f / 91f;
        float scale = g.getEffectiveWidth() / g.getWidth();
        float x = col * cw + (slot % 2) * cw / 2 + cw / 4;
        float y = row * ch + header + (slot / 2) * (ch - header) / 2 + (ch - header) / 4;
        return new float[] { x * scale + g.getOffsetX(), y * scale + g.getOffsetY() };
    }

    @Test
    public void tapOnADayReportsThatDay() {
        float[] p = slotPoint(1, 3, 0);
        touch(MotionEvent.ACTION_DOWN, p[0], p[1]);
        touch(MotionEvent.ACTION_UP, p[0], p[1]);

        assertEquals(1, tapped.size());
        Calendar expected = firstCell();
        expected.add(Calendar.DATE, 10);
        assertEquals(expected.get(Calendar.YEAR), tapped.get(0).get(Calendar.YEAR));
        assertEquals(expected.get(Calendar.DAY_OF_YEAR), tapped.get(0).get(Calendar.DAY_OF_YEAR));
    }

    @Test
    public void aMoveBeyondTheSlopIsNoTap() {
        float[] p = slotPoint(1, 3, 0);
        touch(MotionEvent.ACTION_DOWN, p[0], p[1]);
        touch(MotionEvent.ACTION_MOVE, p[0], p[1] + 100);
        touch(MotionEvent.ACTION_UP, p[0], p[1] + 100);

        assertTrue(tapped.isEmpty());
    }

    @Test
    public void droppedStampIsStoredInTheSlotUnderThePoint() {
        Stamp stamp = new Stamp(0, 3, host.getResources());
        EventRecord rec = new EventRecord();
        rec.setStamp(stamp);
        float[] p = slotPoint(2, 4, 3);

        assertTrue(view.onStampDrop(rec, p[0], p[1]));

        Calendar day = firstCell();
        day.add(Calendar.DATE, 2 * 7 + 4);
        Schedules.clearCache();
        Schedules stored = Schedules.getDay(host.activity, day.getTime());
        assertNotNull(stored);
        EventRecord saved = stored.getSchedule(3);
        assertNotNull(saved);
        assertEquals(stamp.getCategory(), saved.getStamp().getCategory());
        assertEquals(stamp.getOrdinal(), saved.getStamp().getOrdinal());
        assertNull(stored.getSchedule(0));
    }

    @Test
    public void longPressOnAStoredStampStartsItsDrag() throws Exception {
        EventRecord rec = new EventRecord();
        rec.setStamp(new Stamp(0, 3, host.getResources()));
        float[] p = slotPoint(0, 2, 1);
        assertTrue(view.onStampDrop(rec, p[0], p[1]));

        touch(MotionEvent.ACTION_DOWN, p[0], p[1]);
        Thread.sleep(520);
        view.update();
        touch(MotionEvent.ACTION_UP, p[0], p[1]);

        assertEquals(1, longPressed.size());
        assertEquals(1, longPressed.get(0).getCategory());
        // the release after a long press is no tap
        assertTrue(tapped.isEmpty());
    }

    @Test
    public void scrollingByWeeksMovesTheDaysAndTheHeaderMonth() {
        Bitmap bmp = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        view.draw2(new Canvas(bmp));
        assertEquals(Calendar.MARCH, shownMonth);

        float[] row0 = slotPoint(0, 0, 0);
        float[] row1 = slotPoint(1, 0, 0);
        float rowHeight = (row1[1] - row0[1]) * view.monthGrid.getWidth() / view.monthGrid.getEffectiveWidth();
        int before = host.redraws;
        view.monthGrid.scrollBy(0, -4 * rowHeight);
        assertTrue(host.redraws > before);
        view.draw2(new Canvas(bmp));
        assertEquals(Calendar.APRIL, shownMonth);

        touch(MotionEvent.ACTION_DOWN, row0[0], row0[1]);
        touch(MotionEvent.ACTION_UP, row0[0], row0[1]);
        Calendar expected = firstCell();
        expected.add(Calendar.DATE, 28);
        assertEquals(expected.get(Calendar.DAY_OF_YEAR), tapped.get(0).get(Calendar.DAY_OF_YEAR));
    }
}
