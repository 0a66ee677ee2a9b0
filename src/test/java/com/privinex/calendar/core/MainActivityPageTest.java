package com.privinex.calendar.core;

import static com.privinex.calendar.core.PageFrames.first;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.privinex.calendar.BaseCalendarLayout;
import com.privinex.calendar.DrawingSurfaceView;
import com.privinex.calendar.MainActivity;
import com.privinex.calendar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

/** MainActivity's own calendar page: built on window focus, touched through its surface. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainActivityPageTest {

    @Test
    public void theActivityPageOpensATappedDayAndItsHeaderFollowsTheGrid() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BaseCalendarLayout layout = first(activity.getWindow().getDecorView(), BaseCalendarLayout.class);
        layout.onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        java.lang.reflect.Field f = MainActivity.class.getDeclaredField("calendarView");
        f.setAccessible(true);
        CalendarPageView page = (CalendarPageView) f.get(activity);
        Bitmap bmp = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        page.update();
        page.draw2(new Canvas(bmp));
        page.dayView.toggleClose(false);

        TextView header = (TextView) activity.findViewById(R.id.header_year_month_text);
        String before = header.getText().toString();
        page.moveForward();
        page.draw2(new Canvas(bmp));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(before, header.getText().toString());

        CalendarGridView g = page.gridView.monthGrid;
        float cell = (float) Math.ceil(g.getWidth() / 7f);
        Calendar day = g.getDateAt(2.5f * cell, 1.5f * cell);
        PointF p = new PointF();
        g.mapToRoot(2.5f * cell, 1.5f * cell, p);
        DrawingSurfaceView surface = first(layout, DrawingSurfaceView.class);
        assertFalse(page.dayView.isExpanded());
        surface.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        surface.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, p.x, p.y, 0));
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            page.update();
        }

        assertTrue(page.dayView.isExpanded());
        assertEquals(day.getTimeInMillis(), page.dayView.getCurrentDate().getTimeInMillis());
    }
}
