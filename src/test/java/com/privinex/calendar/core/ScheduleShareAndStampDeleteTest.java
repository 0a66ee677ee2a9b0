/*
 * Robolectric tests, run against the main screen's calendar page, for sharing a schedule from its
 * form and for deleting a downloaded stamp in the day panel's palette. setUp resets the database
 * singleton and the schedule cache. start() builds the activity with window focus and reads the
 * private page through reflection. The helpers convert part-local points to root coordinates and
 * deliver touches straight to the page with deliverTouch. They advance the page with manual
 * frames, and they read or press the dialogs that the actions open. The order shown matters: open
 * a day, tap, run frames, then inspect the dialog or the started intent.
 */
package com.privinex.calendar.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.privinex.calendar.MainActivity;
import com.privinex.calendar.R;
import com.privinex.calendar.database.CalendarDatabase;
import com.privinex.calendar.event.EventRecord;
import com.privinex.calendar.event.Schedules;
import com.privinex.calendar.share.ShareFacebookActivity;
import com.privinex.calendar.share.ShareHelper;
import com.privinex.calendar.stamp.DecoStampDao;
import com.privinex.calendar.stamp.StampManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.Calendar;

import localserver.LocalServer;

/** Sharing a schedule and deleting a downloaded stamp, from the main screen's own calendar page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScheduleShareAndStampDeleteTest {
    /**
     * Fields are filled by setUp and start(). page is null until start() runs.
     */
    private Application app;
    private MainActivity activity;
    private CalendarPageView page;

    @Before
    public void setUp() {
        LocalServer.start();
        app = RuntimeEnvironment.getApplication();
        // Closing the singleton and clearing the cache mean each test reads the database again,
        // instead of reusing open handles or days cached by an earlier test.
        CalendarDatabase.closeInstance();
        Schedules.clearCache();
    }

    private void start() throws Exception {
        // The focus change passed through the controller is what builds the page. The looper is
        // then idled so its posted work completes.
        activity = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
        shadowOf(Looper.getMainLooper()).idle();
        page = (CalendarPageView) field(MainActivity.class, "calendarView", activity);
        // One frame lays out and draws the page before any coordinate is computed from it.
        frames(1);
    }

    /**
     * This reads a private field by reflection. It throws NoSuchFieldException if the name is not
     * declared on exactly that type.
     */
    private static Object field(Class<?> type, String name, Object of) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(of);
    }

    private void frames(int n) throws InterruptedException {
        PageFrames.frames(page, n);
    }

    /**
     * The point is mapped from the part's own coordinates to the root, then sent straight to the
     * page, bypassing the surface view.
     */
    private void touch(int action, ViewPart part, float x, float y) {
        PointF p = new PointF();
        part.mapToRoot(x, y, p);
        page.deliverTouch(new TouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, p.x, p.y, 0)));
    }

    /**
     * Down and up go to the same point with no frame between them.
     */
    private void tap(ViewPart part, float x, float y) {
        touch(MotionEvent.ACTION_DOWN, part, x, y);
        touch(MotionEvent.ACTION_UP, part, x, y);
    }

    /** Opens the day panel of the grid's second-row Wednesday, after the schedule is stored on it. */
    private void openDay(String title) throws InterruptedException {
        // The column is 3.5 cells in, the centre of the fourth column. The y is 1.5f*cell*56/46,
        // evaluated left to right: with a 103 px cell that is 154.5*56/46, about 188.1.
        CalendarGridView g = page.gridView.monthGrid;
        float cell = (float) Math.ceil(g.getWidth() / 7f);
        Calendar day = g.getDateAt(3.5f * cell, 1.5f * cell * 56 / 46);
        EventRecord rec = new EventRecord();
        rec.setStartDate(day);
        rec.setEndDate(day);
        rec.setTitle(title);
        // The schedule is stored before the tap, so the panel that opens already lists it.
        Schedules.getOrCreateDay(activity, day.getTime()).addSchedule(activity, rec, 0);
        tap(g, 3.5f * cell, 1.5f * cell * 56 / 46);
        // Twenty frames about 20 ms apart, roughly 400 ms, let the panel finish opening.
        frames(20);
    }

    /**
     * With a negative row, no chooser dialog is expected, and the next started intent is returned;
     * it is null if none was started. Otherwise the given row of the chooser list is clicked,
     * passing that row as both the position and the id.
     */
    private Intent shareVia(int row) throws Exception {
        ViewPart share = (ViewPart) field(ScheduleForm.class, "shareButton", page.dayView.schedule.dayView);
        tap(share, share.getWidth() / 2, share.getHeight() / 2);
        shadowOf(Looper.getMainLooper()).idle();
        if (row < 0) {
            return shadowOf(activity).getNextStartedActivity();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.dialog_list);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // Choosing a row must also dismiss the chooser.
        assertFalse(dialog.isShowing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void scheduleIsSharedThroughTheChosenAppOrTheSystemShare() throws Exception {
        start();
        openDay("Dentist");
        // Edit on the day's list opens the schedule's form
        tap(page.dayView.schedule.eventView, 384 + 48, 25);
        frames(5);

        // nothing on the device takes a share: the user is told
        shadowOf(app).checkActivities(true);
        // The returned intent is not used. Only the toast is checked.
        shareVia(-1);
        assertEquals(app.getString(R.string.applicaton_error_msg), ShadowToast.getTextOfLatestToast());
        shadowOf(app).checkActivities(false);
        // no known app: the system share gets the text
        Intent plain = shareVia(-1);
        assertEquals(Intent.ACTION_SEND, plain.getAction());
        assertTrue(plain.getStringExtra(Intent.EXTRA_TEXT).contains("Dentist"));

        // Installing the two packages makes the share offer the chooser list. Row 0 maps to the
        // in-app ShareFacebookActivity, and row 1 maps to the second package.
        for (String pkg : new String[] {"com.facebook.katana", "com.google.android.gm"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        Intent facebook = shareVia(0);
        assertEquals(ShareFacebookActivity.class.getName(), facebook.getComponent().getClassName());
        assertTrue(facebook.getStringExtra("msg").contains("Dentist"));
        Intent gmail = shareVia(1);
        assertEquals("com.google.android.gm", gmail.getComponent().getPackageName());
        assertTrue(gmail.getStringExtra(Intent.EXTRA_TEXT).contains("Dentist"));
    }

    @Test
    public void aTimedScheduleIsSharedWithItsTitleBelowTheTimes() {
        EventRecord rec = new EventRecord();
        Calendar day = Calendar.getInstance();
        rec.setStartDate(day);
        rec.setEndDate(day);
        rec.setStartTime(10, 0);
        rec.setEndTime(11, 30);
        rec.setTitle("Dentist");
        // The times come first, joined by the separator character, then a line break, then the
        // title.
        assertTrue(ShareHelper.buildScheduleShareText(app, rec)
                .contains("10:00〜11:30" + System.getProperty("line.separator") + "Dentist"));
    }

    /**
     * This reaches the palette's centre grid page and its private cells array. An index past the
     * array's end throws.
     */
    private StampTouchTarget cell(int index) throws Exception {
        StampPalette palette = page.dayView.stampPane;
        StampGrid grid = (StampGrid) field(StampPager.class, "centerPage", palette.stampPageView);
        return ((StampTouchTarget[]) field(StampGrid.class, "cells", grid))[index];
    }

    /**
     * A frame follows both the down and the up, and the looper is idled after. Dialogs the tap
     * posts are then showing when the caller looks for them.
     */
    private void tapCell(int index) throws Exception {
        StampTouchTarget cell = cell(index);
        touch(MotionEvent.ACTION_DOWN, cell, cell.getWidth() / 2, cell.getHeight() / 2);
        frames(1);
        touch(MotionEvent.ACTION_UP, cell, cell.getWidth() / 2, cell.getHeight() / 2);
        frames(1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * This builds a 40 x 40 PNG with AWT on the host JVM. It serves as the image bytes of the
     * downloaded stamp.
     */
    private static byte[] png() throws Exception {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(40, 40, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        image.getGraphics().fillOval(4, 4, 32, 32);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /**
     * Fails unless the latest dialog is showing. It returns the dialog's message, then dismisses
     * it with the centre button and idles.
     */
    private String centreNotice() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String text = ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString();
        dialog.findViewById(R.id.dialog_center).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return text;
    }

    @Test
    @Config(qualifiers = "ja-w360dp-h640dp-xhdpi")
    public void downloadedStampDeletedInThePaletteAfterConfirmIsGone() throws Exception {
        start();
        // The tab is updated, and the sixth category selected, before cells are read, so the cells
        // belong to that category.
        page.dayView.updateStampTab();
        StampPalette palette = page.dayView.stampPane;
        palette.selectCategoryAt(palette.categories[5]);
        frames(1);
        // minus with nothing downloaded: a notice, and the palette leaves deleting
        tapCell(1);
        assertEquals(app.getString(R.string.stamp_download_not_exists), centreNotice());
        // With nothing downloaded, the tap leaves the delete state unset.
        assertFalse(StampManager.getDownloading());

        // A stamp row is stored and the stamps reloaded. Reselecting the category rebuilds the
        // cells so that they include it.
        DecoStampDao.insertStamp(app, 1, "http://stamp.example/star.png", png());
        StampManager.reloadStamps(app);
        palette.selectCategoryAt(palette.categories[5]);
        frames(1);
        // The downloaded stamp is expected in the third cell.
        assertEquals(3002, cell(2).getStamp().getOrdinal());
        // the first minus explains deleting, then a tapped stamp asks before it goes
        tapCell(1);
        assertEquals(app.getString(R.string.stamp_download_delete_navi), centreNotice());
        assertTrue(StampManager.getDownloading());
        tapCell(2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The right button keeps the stamp, so one id remains.
        dialog.findViewById(R.id.dialog_right).performClick();
        assertEquals(1, DecoStampDao.getStampIds(app).size());

        tapCell(2);
        // The left button confirms the deletion. The store empties and delete mode ends in the
        // same step.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_left).performClick();
        assertTrue(DecoStampDao.getStampIds(app).isEmpty());
        assertFalse(StampManager.getDownloading());
        // the palette reloads without the deleted stamp
        frames(2);
        // Two frames let the palette rebuild. Afterwards the third cell is either empty or holds a
        // different stamp.
        assertTrue(cell(2).getStamp() == null || cell(2).getStamp().getOrdinal() != 3002);
    }
}
