/*
 * Robolectric tests that drive MainActivity's calendar page by hand, with no draw thread running.
 * openPage builds the activity and gives the calendar layout window focus, which builds the page.
 * It then drains the main looper and reads the private calendarView field by reflection. Each test
 * advances the page with manual update and draw frames, either directly or through PageFrames.
 * Touches go either to the DrawingSurfaceView, as a finger would, or straight to the page through
 * deliverTouch. Every test must call openPage first, because the activity and layout fields are
 * set only there.
 */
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
import android.view.View;
import android.widget.TextView;

import com.privinex.calendar.BaseCalendarLayout;
import com.privinex.calendar.DrawingSurfaceView;
import com.privinex.calendar.MainActivity;
import com.privinex.calendar.PromoManager;
import com.privinex.calendar.R;
import com.privinex.calendar.event.EventRecord;
import com.privinex.calendar.event.Schedules;
import com.privinex.calendar.howto.ListGideActivity;
import com.privinex.calendar.settings.SettingsActivity;
import com.privinex.calendar.stamp.StampManager;
import com.privinex.calendar.stamp.Stamp;
import com.privinex.calendar.util.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Calendar;

import localserver.LocalServer;

/** MainActivity's own calendar page: built on window focus, touched through its surface. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainActivityPageTest {

    /**
     * Set by openPage. It stays null until that runs, so a test that skips openPage fails on first
     * use.
     */
    private MainActivity activity;
    /**
     * The first BaseCalendarLayout found depth first under the decor view. Tests also search it
     * for the DrawingSurfaceView.
     */
    private BaseCalendarLayout layout;

    /** The main screen as the start opens it, and its calendar page once the window has focus. */
    private CalendarPageView openPage() throws Exception {
        // setup() runs the activity through create, start, resume and visible, so the window and
        // its views exist before focus is given.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // first returns null when no such view exists, and the focus call on the next line would
        // then throw.
        layout = first(activity.getWindow().getDecorView(), BaseCalendarLayout.class);
        layout.onWindowFocusChanged(true);
        // Idling runs the main-thread work that the focus change posted. The page field is read
        // only after this.
        shadowOf(Looper.getMainLooper()).idle();
        // Reflection is used because the field is private. If the field is renamed, this throws
        // NoSuchFieldException.
        java.lang.reflect.Field f = MainActivity.class.getDeclaredField("calendarView");
        f.setAccessible(true);
        return (CalendarPageView) f.get(activity);
    }

    @Test
    public void theActivityPageOpensATappedDayAndItsHeaderFollowsTheGrid() throws Exception {
        CalendarPageView page = openPage();
        // The bitmap from this first frame is kept so that later frames can redraw into the same
        // 720 x 1280 surface.
        Bitmap bmp = PageFrames.frame(page);
        // The assertFalse(isExpanded) before the tap depends on the day panel being left in this
        // state.
        page.dayView.toggleClose(false);

        TextView header = (TextView) activity.findViewById(R.id.header_year_month_text);
        String before = header.getText().toString();
        page.moveForward();
        // The header text is read only after a drawn frame and an idle looper. These are the
        // points at which the test expects the month move to have reached the header.
        page.draw2(new Canvas(bmp));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(before, header.getText().toString());
        // the year/month text takes the theme's header colour
        assertEquals(activity.getResources().getColor(R.color.text_top_header_2), header.getCurrentTextColor());

        CalendarGridView g = page.gridView.monthGrid;
        // Cell size is the grid width over seven, rounded up. For a 720 px grid, ceil(102.86)
        // gives 103.
        float cell = (float) Math.ceil(g.getWidth() / 7f);
        // The date is read before the tap so it can be compared with the panel's date. The x of
        // 2.5 cells is the centre of the third column, and the y of 1.5 cells falls in the second
        // cell-high band.
        Calendar day = g.getDateAt(2.5f * cell, 1.5f * cell);
        PointF p = new PointF();
        // This turns grid-local coordinates into the root coordinates that the surface's touch
        // events use.
        g.mapToRoot(2.5f * cell, 1.5f * cell, p);
        DrawingSurfaceView surface = first(layout, DrawingSurfaceView.class);
        assertFalse(page.dayView.isExpanded());
        // The down and the up share a downTime of 0 and the same point, so the surface receives a
        // plain tap with no movement.
        surface.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        surface.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, p.x, p.y, 0));
        // The panel's opening is advanced by 20 manual updates about 20 ms apart, roughly 400 ms
        // of wall time. The test's loop is the only thing calling update.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            page.update();
        }

        assertTrue(page.dayView.isExpanded());
        // Millisecond values are equal only if the grid's date and the panel's date agree in every
        // field, including time of day.
        assertEquals(day.getTimeInMillis(), page.dayView.getCurrentDate().getTimeInMillis());
    }

    @Test
    public void fifthScheduleDroppedOnTheGridOpensTheListGuideWhichLeadsToTheList() throws Exception {
        // The flag is written through the application context before the activity is built.
        new AppPrefs(RuntimeEnvironment.getApplication()).putBoolean2("PREF_KEY_LIST_GUIDE_OPEN_FLG", true);
        CalendarPageView page = openPage();
        // Four schedules go on one day a year ahead. The dropped stamp is meant to become the
        // fifth.
        Calendar later = Calendar.getInstance();
        later.add(Calendar.YEAR, 1);
        for (int i = 0; i < 4; i++) {
            EventRecord rec = new EventRecord();
            rec.setStartDate(later);
            rec.setEndDate(later);
            Schedules.getOrCreateDay(activity, later.getTime()).addSchedule(activity, rec, 0);
        }
        // One frame, the panel call, then another frame, so the grid has been updated and drawn in
        // that state before the drop.
        PageFrames.frames(page, 1);
        page.dayView.toggleClose(false);
        PageFrames.frames(page, 1);
        // A stamp picked up as the palette's long-press does, dropped on a day of the grid.
        CalendarGridView g = page.gridView.monthGrid;
        float cell = (float) Math.ceil(g.getWidth() / 7f);
        PointF p = new PointF();
        // The x is 2.25 cells, a quarter into the third column. The y is cell*56/46 plus half a
        // cell, evaluated left to right in float. With a 103 px cell: 5768/46 is 125.39, plus 51.5
        // gives about 176.9.
        g.mapToRoot(2 * cell + cell / 4, cell * 56 / 46 + cell * 0.5f, p);
        EventRecord picked = new EventRecord();
        picked.setStamp(new Stamp(0, 3, activity.getResources()));
        page.stampDragHelper.select(picked, false, p.x, p.y);
        // A 100 px drag helper gives 100 * 0.1 * 1.5 = 15, so the release lands 15 px below the
        // pick point.
        float lift = page.stampDragHelper.getWidth() * 0.1f * 1.5f;
        // Only an UP reaches the page. The drag itself was begun by select, not by a DOWN or a
        // MOVE.
        page.deliverTouch(new TouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, p.x, p.y + lift, 0)));
        assertEquals(5, Schedules.countSchedules(activity, 5));

        // This takes the next started-for-result intent off the shadow's queue. If nothing was
        // started it is null, and the next line throws.
        ShadowActivity.IntentForResult guide = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ListGideActivity.class.getName(), guide.intent.getComponent().getClassName());
        assertEquals(7, guide.requestCode);
        // The guide is built from the same intent MainActivity sent. The howto click sets its
        // result.
        ListGideActivity list = Robolectric.buildActivity(ListGideActivity.class, guide.intent).setup().get();
        list.findViewById(R.id.howto).performClick();
        // receiveResult hands the guide's result code and intent back to MainActivity under the
        // original request.
        shadowOf(activity).receiveResult(guide.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertFalse(page.isGridMode());
    }

    @Test
    @Config(qualifiers = "ja-w360dp-h640dp-xhdpi")
    public void switchBackFromTheListAsksTheTopAdAgainAndTheSettingsButtonEndsTheStampDownload() throws Exception {
        // The local server records requests per host. The test counts those made to the ad host.
        LocalServer.start();
        // the top ad is asked for once the user is past the first days
        new AppPrefs(RuntimeEnvironment.getApplication()).setNewDateCount(PromoManager.promoThreshold + 1);
        CalendarPageView page = openPage();
        View switchButton = activity.findViewById(R.id.switch_calendar_button);
        // The first click leaves grid mode. The request count is taken only after it, so only
        // requests caused by switching back are counted.
        switchButton.performClick();
        assertFalse(page.isGridMode());
        final int asked = LocalServer.requests("ads.example").size();
        switchButton.performClick();
        assertTrue(page.isGridMode());
        // This polls up to 200 times at 25 ms, about 5 seconds, idling the looper each round so
        // posted callbacks can run. It stops as soon as the count rises.
        for (int i = 0; i < 200 && LocalServer.requests("ads.example").size() == asked; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(LocalServer.requests("ads.example").size() > asked);

        // The static flag is set directly, so the settings click alone must clear it before
        // SettingsActivity is started for result.
        StampManager.setDownloading(true);
        activity.findViewById(R.id.settings_button).performClick();
        assertFalse(StampManager.getDownloading());
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
