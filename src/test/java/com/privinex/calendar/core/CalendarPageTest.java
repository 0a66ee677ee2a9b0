/*
 * Robolectric tests of CalendarPageView. Each test builds a MainActivity, adds an extra
 * BaseCalendarLayout whose renderer is a CalendarPageView that records its share and month-scroll
 * callbacks, and feeds it synthetic MotionEvents in root coordinates. Helpers map part-local
 * points to the root with mapToRoot and locate grid days from a cell one seventh of the grid's
 * width. A form page opened later is found by comparing the decor view's layouts with those
 * already seen. Results are read back from Schedules after clearing its cache, from page fields,
 * from shadowed dialogs and toasts, and, under native graphics, from rendered bitmaps.
 */
package com.privinex.calendar.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.privinex.calendar.BaseCalendarLayout;
import com.privinex.calendar.MainActivity;
import com.privinex.calendar.R;
import com.privinex.calendar.Settings2;
import com.privinex.calendar.database.CalendarDatabase;
import com.privinex.calendar.event.EventRecord;
import com.privinex.calendar.event.Schedules;
import com.privinex.calendar.stamp.Stamp;
import com.privinex.calendar.theme.Theme;
import com.privinex.calendar.util.DateUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import localserver.LocalServer;

/**
 * The calendar page on a MainActivity, hosted by a BaseCalendarLayout page as MainActivity hosts
 * it, driven by touches on its parts and by the native form views.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CalendarPageTest {
    private MainActivity activity;
    /**
     * Set inside createRenderer while setUp starts the extra layout; every helper depends on setUp
     * having run.
     */
    private CalendarPageView page;
    private final Calendar today = Calendar.getInstance();
    /**
     * Collects each record the page passes to onEventSelected; the share test expects exactly one.
     */
    private final List<EventRecord> shared = new ArrayList<EventRecord>();
    /**
     * Last month reported by onGridScrolled; -1 until the grid first reports.
     */
    private int shownMonth = -1;
    /**
     * Every BaseCalendarLayout already seen, starting with MainActivity's own; openedForm finds a
     * new page by removing these and then adds it here.
     */
    private final List<BaseCalendarLayout> started = new ArrayList<BaseCalendarLayout>();

    @Before
    public void setUp() throws Exception {
        // the day panel asks ads.example for its ad as it is built
        LocalServer.start();
        // Reset before MainActivity is built, so the activity starts from the reset state and not
        // from one left by an earlier test.
        CalendarDatabase.closeInstance();
        Schedules.clearCache();
        Schedules.clearListeners();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity's own pages go into started here so openedForm never takes them for a newly
        // opened form.
        started.addAll(find(activity.getWindow().getDecorView(), BaseCalendarLayout.class, new ArrayList<BaseCalendarLayout>()));
        // clear() zeroes every field, so the fixed day set next has its time at midnight.
        today.clear();
        today.set(2026, Calendar.MARCH, 11);
        // Anonymous layout whose renderer is the page under test; its two overrides record share
        // and scroll callbacks in the fields above.
        BaseCalendarLayout layout = new BaseCalendarLayout(activity) {
            protected ViewPart createRenderer() {
                page = new CalendarPageView(activity, this, today, Settings2.load(activity)) {
                    public void onEventSelected(EventRecord record) {
                        shared.add(record);
                    }

                    public void onGridScrolled(int year, int month) {
                        shownMonth = month;
                    }
                };
                return page;
            }
        };
        ((ViewGroup) activity.getWindow().getDecorView()).addView(layout, new FrameLayout.LayoutParams(720, 1280));
        started.add(layout);
        // The extra layout is started by hand with the same pass openedForm gives a later page.
        startPage(layout);
        frames(1);
    }

    /**
     * Measures and lays out at exactly the screen size, then calls initLayout; idling the main
     * looper runs whatever initLayout posted before the caller continues.
     */
    private static void startPage(BaseCalendarLayout layout) {
        layout.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 720, 1280);
        layout.initLayout();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void frames(int n) throws InterruptedException {
        // The tests ask for 1 frame to redraw and 20 to let animations run out.
        PageFrames.frames(page, n);
    }

    private void touch(int action, float x, float y) {
        // Down time 0 and meta state 0; x and y are in the page's root coordinates.
        page.deliverTouch(new TouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0)));
    }

    /** Taps a point given in a part's own coordinates. */
    private void tap(ViewPart part, float x, float y) {
        PointF p = new PointF();
        part.mapToRoot(x, y, p);
        // Down and up at one point with no move between, so the touch stays within the tap slop.
        touch(MotionEvent.ACTION_DOWN, p.x, p.y);
        touch(MotionEvent.ACTION_UP, p.x, p.y);
    }

    private float cell() {
        // Rounded up: a 700 px grid gives 100 and a 710 px grid ceil(101.43) = 102. The helpers
        // treat a row as 56/46 of this, so 100 gives rows of about 121.7 px.
        return (float) Math.ceil(page.gridView.monthGrid.getWidth() / 7f);
    }

    /** Taps a grid day (row, column of the visible weeks) and returns that day. */
    private Calendar tapDay(int row, int col) throws InterruptedException {
        CalendarGridView g = page.gridView.monthGrid;
        // Horizontally centred, but half a cell width below the row top: cell 100, row 1, column 3
        // gives x 350 and y 121.7 + 50 = 171.7.
        float x = col * cell() + cell() / 2, y = row * cell() * 56 / 46 + cell() / 2;
        // Read before the tap, so it is the day under the point as the grid was laid out before
        // the tap; twenty frames then let the day panel settle.
        Calendar day = g.getDateAt(x, y);
        tap(g, x, y);
        frames(20);
        return day;
    }

    private static <T extends View> List<T> find(View root, Class<T> type, List<T> out) {
        // Depth-first, root before its children, in child order; matches are appended to out,
        // which is also returned so callers can extend a list.
        if (type.isInstance(root)) out.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) find(((ViewGroup) root).getChildAt(i), type, out);
        }
        return out;
    }

    private static void click(View root, int drawable) {
        for (ImageView v : find(root, ImageView.class, new ArrayList<ImageView>())) {
            // Matches on the resource the drawable was created from and clicks only the first
            // match in traversal order.
            if (v.getDrawable() != null && shadowOf(v.getDrawable()).getCreatedFromResId() == drawable) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no image " + drawable);
    }

    /** The detail form of the page opened last. */
    private ScheduleFormDetailView openedForm() {
        List<BaseCalendarLayout> pages = find(activity.getWindow().getDecorView(), BaseCalendarLayout.class,
                new ArrayList<BaseCalendarLayout>());
        // What remains are the pages added since the last call; get(0) throws if none was opened.
        pages.removeAll(started);
        BaseCalendarLayout top = pages.get(0);
        // Recording it makes the next call look for a later page.
        started.add(top);
        // Idled first, since the new page may build its parts from posted work.
        shadowOf(Looper.getMainLooper()).idle();
        List<ScheduleFormDetailView> forms = find(top, ScheduleFormDetailView.class, new ArrayList<ScheduleFormDetailView>());
        if (forms.isEmpty()) {
            // the activity builds a page's parts once its window has focus
            startPage(top);
            forms = find(top, ScheduleFormDetailView.class, forms);
        }
        return forms.get(0);
    }

    /**
     * The schedule form inside the page's day panel; edit, delete and share are all tapped at
     * offsets in its own coordinates.
     */
    private ScheduleForm form() {
        return page.dayView.schedule.dayView;
    }

    /** Add button of the day list, title box of the form, typed title, optional repeat, Save. */
    private void addSchedule(String title, int repeatIcon) {
        // Offsets are in the day list's own coordinates; tap maps them to the root.
        tap(page.dayView.schedule.eventView, 504 + 48, 25);
        tap(form(), 236 + 100, 92 + 25);
        ScheduleFormDetailView detail = openedForm();
        // isShown needs the view and all its ancestors visible and attached to a window.
        assertTrue(detail.isShown());
        detail.subjectEdit.setText(title);
        // 0 skips repeat; otherwise the repeat tab is clicked before the chosen repeat icon.
        if (repeatIcon != 0) {
            click(detail, R.drawable.schedule_form_detail_tab_repeat);
            click(detail, repeatIcon);
        }
        click(detail, R.drawable.schedule_form_detail_save);
        // Idled so work posted by the save runs before callers read storage or toasts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private EventRecord stored(Calendar day, int slot) {
        // Clearing the cache first makes getDay read again rather than reuse an object the page
        // still holds; a day with no Schedules yields null, as the delete checks expect.
        Schedules.clearCache();
        Schedules s = Schedules.getDay(activity, day.getTime());
        return s == null ? null : s.getSchedule(slot);
    }

    private void answer(int button) {
        // Acts on the most recent AlertDialog, so it must follow the tap that opened it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tappedDayOpensItsPanelAndTappingItAgainClosesIt() throws Exception {
        // Row 1, column 3 of the visible weeks; tapping the same cell again closes the panel, and
        // another cell opens it.
        Calendar day = tapDay(1, 3);
        assertTrue(page.dayView.isExpanded());
        assertEquals(day.getTimeInMillis(), page.dayView.getCurrentDate().getTimeInMillis());

        tapDay(1, 3);
        assertFalse(page.dayView.isExpanded());
        tapDay(2, 5);
        assertTrue(page.dayView.isExpanded());
    }

    @Test
    public void scheduleTypedIntoTheFormIsSavedAndShownOnGridAndList() throws Exception {
        Calendar day = tapDay(1, 3);
        addSchedule("Dentist", 0);

        EventRecord rec = stored(day, 0);
        assertEquals("Dentist", rec.getTitle());
        // The saved message must be the latest toast.
        assertEquals(activity.getString(R.string.message_saved), ShadowToast.getTextOfLatestToast());
        // A non-null stamp view shows the grid draws the record; the list check repeats it after
        // switching modes and pointing the list at that day.
        assertNotNull(page.gridView.createStampView(rec));
        page.toggleViewMode();
        page.listView.setDate(day);
        frames(1);
        assertNotNull(page.listView.createStampView(rec));
    }

    @Test
    public void droppedStampAddsARecordAndOffersItsEdit() throws Exception {
        EventRecord dragged = new EventRecord();
        dragged.setStamp(new Stamp(0, 3, activity.getResources()));
        CalendarGridView g = page.gridView.monthGrid;
        // Three quarters across the cell and 0.9 of a cell width down its row; the record is
        // expected in slot 3 for this spot.
        float x = 4 * cell() + cell() * 3 / 4, y = 2 * cell() * 56 / 46 + cell() * 0.9f;
        Calendar day = g.getDateAt(x, y);
        PointF p = new PointF();
        g.mapToRoot(x, y, p);
        // the drag layer draws the stamp 1.5 stamp heights above the finger
        float lift = page.stampDragHelper.getWidth() * 0.1f * 1.5f;
        // select starts a drag of the new record without a long press, so only a move and an up
        // follow.
        page.stampDragHelper.select(dragged, false, p.x, p.y + lift);
        touch(MotionEvent.ACTION_MOVE, p.x, p.y + lift);
        touch(MotionEvent.ACTION_UP, p.x, p.y + lift);

        EventRecord rec = stored(day, 3);
        assertNotNull(rec);
        assertEquals(3, rec.getStamp().getOrdinal());
        // Identity check: the edit popup must be a child of this page.
        assertTrue(page.editPopup.getParent() == page);
    }

    @Test
    public void weeklyRepeatFillsItsSeriesAndDeletingAllRemovesIt() throws Exception {
        Calendar day = tapDay(1, 3);
        addSchedule("Piano", R.drawable.schedule_form_detail_repeat_everyweek);

        // Weeks 0 to 30 all hold the copy in slot 0, each with reminder offset 21; week 31, 217
        // days on, holds nothing.
        for (int week = 0; week <= 30; week++) {
            Calendar d = (Calendar) day.clone();
            d.add(Calendar.DATE, 7 * week);
            EventRecord rec = stored(d, 0);
            assertEquals("week " + week, "Piano", rec.getTitle());
            assertEquals(21, rec.getReminderOffset());
        }
        Calendar after = (Calendar) day.clone();
        after.add(Calendar.DATE, 7 * 31);
        assertNull(stored(after, 0));

        // closed and opened again, Edit shows the stored first occurrence
        tapDay(1, 3);
        tapDay(1, 3);
        // The list's edit position, then the form's delete position; confirming removes the first
        // day and the tenth week, 70 days on, alike.
        tap(page.dayView.schedule.eventView, 384 + 48, 25);
        tap(form(), 518 + 46, 30 + 22);
        answer(DialogInterface.BUTTON_POSITIVE);
        Calendar later = (Calendar) day.clone();
        later.add(Calendar.DATE, 70);
        assertNull(stored(day, 0));
        assertNull(stored(later, 0));
    }

    @Test
    public void deleteAfterConfirmRemovesTheSchedule() throws Exception {
        Calendar day = tapDay(1, 3);
        addSchedule("Lunch", 0);
        assertNotNull(stored(day, 0));

        // The same delete position twice: the negative button keeps the record, the positive one
        // removes it.
        tap(form(), 518 + 46, 30 + 22);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertNotNull(stored(day, 0));

        tap(form(), 518 + 46, 30 + 22);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertNull(stored(day, 0));
    }

    @Test
    public void aRepeatCopyOnAnOccupiedDayTakesTheNextFreeSlot() throws Exception {
        Calendar day = tapDay(1, 3);
        Calendar nextWeek = (Calendar) day.clone();
        nextWeek.add(Calendar.DATE, 7);
        EventRecord other = new EventRecord();
        other.setStartDate(nextWeek);
        other.setEndDate(nextWeek);
        other.setTitle("Exam");
        // Slot 0 of the next week is taken before the weekly schedule is saved.
        Schedules.getOrCreateDay(activity, nextWeek.getTime()).addSchedule(activity, other, 0);

        addSchedule("Piano", R.drawable.schedule_form_detail_repeat_everyweek);

        assertEquals("Exam", stored(nextWeek, 0).getTitle());
        // The week-one copy moves to slot 1, leaving Exam in slot 0.
        assertEquals("Piano", stored(nextWeek, 1).getTitle());
    }

    @Test
    public void titleIsCutTo24BytesOr12Characters() throws Exception {
        tapDay(1, 3);
        tap(page.dayView.schedule.eventView, 504 + 48, 25);
        tap(form(), 236 + 100, 92 + 25);
        ScheduleFormDetailView detail = openedForm();

        // Thirty ASCII characters keep only the first 24.
        detail.subjectEdit.setText("abcdefghijklmnopqrstuvwxyz0123");
        assertEquals("abcdefghijklmnopqrstuvwx", detail.subjectEdit.getText().toString());
        // Fifteen kana keep only the first 12, so each counts double against the same limit.
        detail.subjectEdit.setText("あいうえおかきくけこさしすせそ");
        assertEquals("あいうえおかきくけこさし", detail.subjectEdit.getText().toString());
    }

    @Test
    public void draggingASlotOntoAnotherSwapsTheSchedules() throws Exception {
        Calendar day = tapDay(1, 3);
        addSchedule("First", 0);
        tapDay(1, 3);
        tapDay(1, 3);
        addSchedule("Second", 0);
        assertEquals("First", stored(day, 0).getTitle());
        assertEquals("Second", stored(day, 1).getTitle());
        tapDay(1, 3);
        tapDay(1, 3);
        // Reopened in edit mode; the slots are then dragged between offsets 74 and 162 on one line
        // of the form, 88 px apart.
        tap(page.dayView.schedule.eventView, 384 + 48, 25);

        PointF from = new PointF(), to = new PointF();
        form().mapToRoot(74, 136, from);
        form().mapToRoot(162, 136, to);
        touch(MotionEvent.ACTION_DOWN, from.x, from.y);
        touch(MotionEvent.ACTION_MOVE, to.x, to.y);
        // After a down, one move and an up, the two titles have traded slots 0 and 1.
        touch(MotionEvent.ACTION_UP, to.x, to.y);

        assertEquals("Second", stored(day, 0).getTitle());
        assertEquals("First", stored(day, 1).getTitle());
    }

    @Test
    @Config(qualifiers = "ja-w360dp-h640dp-xhdpi")
    public void stampLongPressedInThePaletteAndDroppedOnADayIsStoredAndTheTutorialGoes() throws Exception {
        // Top-left visible day; the stamp tab is refreshed before its palette is read.
        tapDay(0, 0);
        page.dayView.updateStampTab();
        StampPalette palette = page.dayView.stampPane;
        // Second category; one frame lets the palette show it before its pages are read.
        palette.selectCategoryAt(palette.categories[1]);
        frames(1);
        // centerPage and cells are private, so reflection reaches the first stamp cell of the page
        // on screen.
        java.lang.reflect.Field f = StampPager.class.getDeclaredField("centerPage");
        f.setAccessible(true);
        StampGrid grid = (StampGrid) f.get(palette.stampPageView);
        f = StampGrid.class.getDeclaredField("cells");
        f.setAccessible(true);
        StampTouchTarget cell = ((StampTouchTarget[]) f.get(grid))[0];
        Stamp stamp = cell.getStamp();
        assertNotNull(stamp);

        PointF from = new PointF();
        cell.mapToRoot(cell.getWidth() / 2, cell.getHeight() / 2, from);
        touch(MotionEvent.ACTION_DOWN, from.x, from.y);
        // Holding 250 ms before update() turns the press into a long press.
        Thread.sleep(250);
        page.update();
        // The first long-press in Japanese shows the stamp tutorial over the palette.
        CachedDrawable tutorial = StampTutorial.overlay;
        assertNotNull(tutorial.getParent());
        CalendarGridView g = page.gridView.monthGrid;
        // A quarter across column 2 and half a cell down row 1.
        float x = 2 * cell() + cell() / 4, y = 1 * cell() * 56 / 46 + cell() * 0.5f;
        Calendar day = g.getDateAt(x, y);
        PointF to = new PointF();
        g.mapToRoot(x, y, to);
        float lift = page.stampDragHelper.getWidth() * 0.1f * 1.5f;
        // The same 1.5-stamp lift as the drop tests keeps the drawn stamp over the target.
        touch(MotionEvent.ACTION_MOVE, to.x, to.y + lift);
        touch(MotionEvent.ACTION_UP, to.x, to.y + lift);

        EventRecord rec = stored(day, 0);
        assertNotNull(rec);
        assertEquals(stamp.getOrdinal(), rec.getStamp().getOrdinal());
        assertEquals(stamp.getCategory(), rec.getStamp().getCategory());
        // After the drop the overlay is detached again.
        assertNull(tutorial.getParent());
    }

    @Test
    public void refreshedStampsKeepThePaletteOnItsCategory() throws Exception {
        StampCategory shown = page.dayView.stampPane.getSelectedCategory();
        page.refreshDays();
        // == checks that refreshDays kept the very same category object, not just an equal one.
        assertTrue(page.dayView.stampPane.getSelectedCategory() == shown);
    }

    @Test
    public void tapOnAListRowOpensThatDay() throws Exception {
        // Two days after the fixed day; the list is pointed at the fixed day itself.
        Calendar day = (Calendar) today.clone();
        day.add(Calendar.DATE, 2);
        EventRecord rec = new EventRecord();
        rec.setStartDate(day);
        rec.setEndDate(day);
        rec.setTitle("Swim");
        rec.setStamp(new Stamp(0, 3, activity.getResources()));
        Schedules.getOrCreateDay(activity, day.getTime()).addSchedule(activity, rec, 0);
        page.toggleViewMode();
        assertFalse(page.isGridMode());
        page.listView.setDate(today);
        frames(1);

        // The returned vector's x and y serve as the row's point in the list's own coordinates.
        FloatVector3 line = page.listView.createStampView(rec);
        tap(page.listView, line.x, line.y);
        frames(20);

        assertTrue(page.dayView.isExpanded());
        assertEquals(day.getTimeInMillis(), page.dayView.getCurrentDate().getTimeInMillis());
    }

    @Test
    public void shareInTheFormHandsTheScheduleToThePage() throws Exception {
        tapDay(1, 3);
        addSchedule("Concert", 0);

        // One tap at the form's share position passes the saved record to onEventSelected exactly
        // once.
        tap(form(), 417 + 46, 30 + 22);

        assertEquals(1, shared.size());
        assertEquals("Concert", shared.get(0).getTitle());
    }

    @Test
    public void aMoveBeyondTheSlopIsNoTap() throws Exception {
        CalendarGridView g = page.gridView.monthGrid;
        PointF p = new PointF();
        // Down in the grid, then up 100 px lower; the panel stays on the fixed day because the
        // move left the tap slop.
        g.mapToRoot(3 * cell() + cell() / 2, 2 * cell(), p);
        touch(MotionEvent.ACTION_DOWN, p.x, p.y);
        touch(MotionEvent.ACTION_MOVE, p.x, p.y + 100);
        touch(MotionEvent.ACTION_UP, p.x, p.y + 100);
        frames(20);

        assertEquals(today.getTimeInMillis(), page.dayView.getCurrentDate().getTimeInMillis());
    }

    @Test
    public void longPressOnAStoredStampPicksItUpForADrag() throws Exception {
        Calendar day = (Calendar) today.clone();
        EventRecord rec = new EventRecord();
        rec.setStartDate(day);
        rec.setEndDate(day);
        rec.setStamp(new Stamp(0, 3, activity.getResources()));
        // Stored in slot 1, and the panel is closed so the grid shows the stamp.
        Schedules.getOrCreateDay(activity, day.getTime()).addSchedule(activity, rec, 1);
        page.dayView.toggleClose(false);
        frames(1);
        FloatVector3 stamp = page.gridView.createStampView(rec);
        PointF p = new PointF();
        page.gridView.mapToRoot(stamp.x, stamp.y, p);

        touch(MotionEvent.ACTION_DOWN, p.x, p.y);
        // The 520 ms hold comes before a frame is drawn; the drag state is then read from the
        // private selection field.
        Thread.sleep(520);
        frames(1);
        java.lang.reflect.Field f = StampDragPart.class.getDeclaredField("selection");
        f.setAccessible(true);
        DragState drag = (DragState) f.get(page.stampDragHelper);
        assertEquals(1, drag.stamp.getCategory());
        assertTrue(drag.reversed);
    }

    @Test
    public void scrollingByWeeksMovesTheDaysAndTheHeaderMonth() throws Exception {
        assertEquals(Calendar.MARCH, shownMonth);
        CalendarGridView g = page.gridView.monthGrid;
        Calendar first = g.getDateAt(1, 1);
        // Four row heights upward; the first visible day moves on 4 x 7 = 28 days and the reported
        // month follows.
        g.scrollBy(0, -4 * cell() * 56 / 46);
        frames(1);

        assertEquals(Calendar.APRIL, shownMonth);
        Calendar now = g.getDateAt(1, 1);
        first.add(Calendar.DATE, 28);
        assertEquals(first.getTimeInMillis(), now.getTimeInMillis());
    }

    @Test
    public void aLaterWeekStartMovesTheGridBackToThatWeekday() throws Exception {
        CalendarGridView g = page.gridView.monthGrid;
        Calendar first = g.getDateAt(1, 1);
        Settings2 settings = Settings2.load(activity);
        // DAY_OF_WEEK runs 1 to 7, so % 7 + 1 gives the next weekday: 2 becomes 3, and 7 wraps to
        // 1.
        settings.setStartWeekday(activity, first.get(Calendar.DAY_OF_WEEK) % 7 + 1);
        page.updateDisplay(settings);

        first.add(Calendar.DATE, -6);
        // With the week starting one weekday later, the row holding the old first day now begins
        // six days earlier.
        assertEquals(first.getTimeInMillis(), g.getDateAt(1, 1).getTimeInMillis());
    }

    @Test
    public void dropOnAnOccupiedSlotOffersAddWhichKeepsBothSchedules() throws Exception {
        CalendarGridView g = page.gridView.monthGrid;
        // A quarter across and half a cell down: the cell the drop later targets.
        float x = 4 * cell() + cell() / 4, y = 2 * cell() * 56 / 46 + cell() * 0.5f;
        Calendar day = g.getDateAt(x, y);
        EventRecord old = new EventRecord();
        old.setStartDate(day);
        old.setEndDate(day);
        old.setTitle("Old");
        old.setStamp(new Stamp(0, 1, activity.getResources()));
        Schedules.getOrCreateDay(activity, day.getTime()).addSchedule(activity, old, 0);
        page.dayView.toggleClose(false);
        frames(1);

        EventRecord dragged = new EventRecord();
        dragged.setStamp(new Stamp(0, 3, activity.getResources()));
        PointF p = new PointF();
        g.mapToRoot(x, y, p);
        float lift = page.stampDragHelper.getWidth() * 0.1f * 1.5f;
        // Dropped with no move onto slot 0, which Old occupies.
        page.stampDragHelper.select(dragged, false, p.x, p.y + lift);
        touch(MotionEvent.ACTION_UP, p.x, p.y + lift);
        java.lang.reflect.Field f = CalendarPageView.class.getDeclaredField("dragPopup");
        f.setAccessible(true);
        ViewPart popup = (ViewPart) f.get(page);
        assertTrue(popup.getParent() == page);
        // Before any choice, the dropped stamp already sits in slot 0 and the private drag popup
        // is on the page.
        assertEquals(3, stored(day, 0).getStamp().getOrdinal());

        // Offset 10,10 inside the popup is taken as its add choice.
        tap(popup, 10, 10);

        Schedules.clearCache();
        Schedules s = Schedules.getDay(activity, day.getTime());
        assertEquals(2, s.getSchedules().size());
        EventRecord placed = s.getSchedule(0);
        // valueAt(1) reads by position, not by slot key, so it finds Old wherever it was moved.
        EventRecord moved = s.getSchedules().valueAt(1);
        assertEquals(3, placed.getStamp().getOrdinal());
        assertEquals("Old", moved.getTitle());
        assertEquals(1, moved.getStamp().getOrdinal());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void formDateKeepsClearOfShareAndInsideTheDetailHeader() throws Exception {
        tapDay(1, 3);
        tap(page.dayView.schedule.eventView, 504 + 48, 25);
        frames(5);
        // Under native graphics, PageFrames.frame returns the page as drawn.
        Bitmap bmp = PageFrames.frame(page);
        java.lang.reflect.Field f = ScheduleForm.class.getDeclaredField("shareButton");
        f.setAccessible(true);
        ViewPart share = (ViewPart) f.get(form());
        PointF from = new PointF(), to = new PointF();
        share.mapToRoot(0, 0, from);
        share.mapToRoot(share.getWidth(), share.getHeight(), to);
        // the black date text ends at least 10 px before the share button
        for (int x = (int) from.x - 10; x < (int) to.x; x++) {
            for (int y = (int) from.y; y < (int) to.y; y++) {
                int c = bmp.getPixel(x, y);
                assertFalse(x + "," + y, Color.red(c) < 0x40 && Color.green(c) < 0x40 && Color.blue(c) < 0x40);
            }
        }

        tap(form(), 236 + 100, 92 + 25);
        ScheduleFormDetailView detail = openedForm();
        click(detail, R.drawable.schedule_form_detail_tab_time);
        View root = activity.getWindow().getDecorView();
        // The detail form lives in the activity's window, so the root is laid out again at screen
        // size to give its views real heights.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        TextView date = null;
        for (TextView t : find(detail, TextView.class, new ArrayList<TextView>())) {
            // The date view is the one whose text begins with the fixed day's year; the last such
            // view wins.
            if (t.getText().toString().startsWith(Integer.toString(today.get(Calendar.YEAR)))) date = t;
        }
        assertTrue(date.isShown());
        // the header gives the date the height of its text
        assertTrue(date.getHeight() >= date.getLayout().getHeight());
    }

    @Test
    public void dayPanelTakesTheServedAdOfAnAppNotInstalled() throws Exception {
        DaySchedulePanel panel = page.dayView.schedule.eventView;
        // Polls up to 200 times at 20 ms, about 4 s, idling the main looper each time so the
        // served ad can reach the panel.
        for (int i = 0; i < 200 && panel.adImage == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("com.privinex.memora", panel.adUrl);
        assertEquals("Memora", panel.adTitle);
    }

    /** The page's colour inside a visible grid cell (index row * 7 + column), at its left edge or lower left. */
    private int cellPixel(Bitmap bmp, int cell, boolean edge) {
        PointF p = new PointF();
        float w = cell(), h = w * 56 / 46;
        // x is 4 px inside the left edge or a quarter across; y is 0.8 of a row down. Cell 9 with
        // w 100 is row 1, column 2: x 204 or 225, y 1.8 x 121.7 = 219.1.
        page.gridView.monthGrid.mapToRoot((cell % 7) * w + (edge ? 4 : w / 4), (cell / 7 + 0.8f) * h, p);
        return bmp.getPixel((int) p.x, (int) p.y);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void gridMarksTodayAndAHolidayWhileAnotherDayIsSelected() throws Exception {
        // Unlike the other tests, this one shows the real current date.
        page.setDate(Calendar.getInstance());
        frames(20);
        Settings2 settings = Settings2.load(activity);
        float w = cell(), h = w * 56 / 46;
        // This local today is a cell index and hides the field of the same name.
        int today = -1, holiday = -1, plain = -1, selected = -1;
        // The first 28 cells are four visible weeks; a holiday on a Saturday is not taken as the
        // holiday cell.
        for (int i = 0; i < 28; i++) {
            Calendar day = page.gridView.monthGrid.getDateAt((i % 7 + 0.5f) * w, (i / 7 + 0.5f) * h);
            if (DateUtil.isSameDay(day, Calendar.getInstance())) {
                today = i;
            } else if (settings.isHoliday(day) && day.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY) {
                holiday = i;
            } else if (!settings.isHoliday(day)) {
                // selected takes the previous plain cell, so it ends as the second-last plain day;
                // the loop needs at least two plain days in these weeks.
                selected = plain;
                plain = i;
            }
        }
        // The panel is closed after the tap so the whole grid is drawn with the selection.
        tapDay(selected / 7, selected % 7);
        page.dayView.toggleClose(false);
        frames(20);
        Bitmap bmp = PageFrames.frame(page);

        // Theme tint index 3 is expected for today, 2 for the holiday and 0 for a plain day.
        int[] tints = Theme.getTheme(settings.getTheme()).weekdayBgColors;
        assertEquals(activity.getResources().getColor(tints[3]), cellPixel(bmp, today, false));
        assertEquals(activity.getResources().getColor(tints[2]) - 0x1f1f, cellPixel(bmp, holiday, false));
        assertEquals(activity.getResources().getColor(tints[0]) - 0x1f1f1f, cellPixel(bmp, plain, false));
        // the selected day keeps its day's tint inside a frame of its own
        assertEquals(cellPixel(bmp, plain, false), cellPixel(bmp, selected, false));
        // A plain day's edge matches its inside, while the selected day's edge differs from the
        // plain edge.
        assertEquals(cellPixel(bmp, plain, false), cellPixel(bmp, plain, true));
        assertFalse(cellPixel(bmp, plain, true) == cellPixel(bmp, selected, true));
    }
}
