/*
 * Robolectric tests of the main screen's photos of a day, built on real JPEG files whose rows
 * FakeMedia holds for the "media" authority. setUp clears static caches and fixes the day at
 * today's midnight. photo() adds pictures taken at given hours of that day. Each test shows that
 * day in list mode and taps the first row's thumbnail with touch events on the DrawingSurfaceView.
 * The update and draw frames run by hand through PageFrames, and queued main-thread work runs only
 * when idle() is called. The tests then drive the fullscreen pager's arrows, popup menu and
 * dialogs, and check the pager, the favourites database, started intents and toasts.
 */
package com.privinex.calendar;

import static com.privinex.calendar.core.PageFrames.first;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privinex.calendar.core.CalendarPageView;
import com.privinex.calendar.core.PageFrames;
import com.privinex.calendar.core.ListCalendarView;
import com.privinex.calendar.core.ViewPart;
import com.privinex.calendar.database.CalendarDatabase;
import com.privinex.calendar.event.Schedules;
import com.privinex.calendar.images.FoundImageCache;
import com.privinex.calendar.images.PhotoDialogActivity;
import com.privinex.calendar.images.PhotoSettingActivity;
import com.privinex.calendar.util.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.imageio.ImageIO;

import localserver.LocalServer;

/**
 * The main screen's photos of a day: the fullscreen pager opened from the list thumbnail, its
 * favourite, hide and help menu and the decopic ribbon. MediaStore is a provider among the tests
 * holding rows for real JPEG files.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DayPhotosTest {

    /** MediaStore's provider as the device has it: image rows in a table, answering the platform's columns. */
    public static class FakeMedia extends ContentProvider {
        /**
         * An in-memory database made in onCreate, so its rows last only as long as this provider
         * instance.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // The column names match MediaStore's DATA, DATE_TAKEN and ORIENTATION. Rows inserted
            // without an orientation read as 0, which means not rotated.
            db.execSQL("create table images(_id integer primary key, _data text, datetaken integer, orientation integer default 0)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The URI is ignored: every query reads the one images table, with no grouping.
            return db.query("images", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Answers with the content URI plus the new row id, for example ".../media/3" for the
            // third row.
            return Uri.withAppendedPath(uri, String.valueOf(db.insert("images", null, values)));
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private Application app;
    private MainActivity activity;
    private CalendarPageView page;
    /**
     * Set to midnight in setUp; hours are added to it to date each photo.
     */
    private final Calendar day = Calendar.getInstance();
    /**
     * The day as an eight-digit year-month-day string, the key under which the favourites database
     * stores the day's favourite photo.
     */
    private String key;

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        app = RuntimeEnvironment.getApplication();
        // The database singleton and the schedule cache are static, so without this, state from an
        // earlier test in the same process would carry over.
        CalendarDatabase.closeInstance();
        Schedules.clearCache();
        // The authority "media" is the one in MediaStore.Images.Media.EXTERNAL_CONTENT_URI, so the
        // app's resolver queries and photo() inserts both reach FakeMedia.
        Robolectric.buildContentProvider(FakeMedia.class).create("media");
        // today: the list's first row shows its photo only for today
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        key = new SimpleDateFormat("yyyyMMdd").format(day.getTime());
    }

    /** A camera photo: a real JPEG file and its MediaStore row, taken on the day at the hour. */
    private String photo(String name, int hour) throws Exception {
        // A name used twice overwrites the same file.
        File file = new File(app.getExternalFilesDir(null), name);
        // A small 64 x 48 RGB image with a filled square, encoded as a real JPEG, so the app has
        // actual pixels to decode.
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        image.getGraphics().fillRect(8, 8, 20, 20);
        ImageIO.write(image, "jpg", file);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, file.getPath());
        // Milliseconds since the epoch. Hour 9 gives midnight plus 32,400,000; the long literal
        // keeps the product in long arithmetic.
        row.put(MediaStore.Images.Media.DATE_TAKEN, day.getTimeInMillis() + hour * 3600000L);
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        // The path is what the favourites database and findFirstValidPath return, so tests compare
        // against it.
        return file.getPath();
    }

    private void idle() {
        // Runs every task queued on the main looper, such as posted callbacks and dialog work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void frames(int n) throws InterruptedException {
        PageFrames.frames(page, n);
    }

    /** The main screen in list mode on the day, the day's photo thumbnail tapped. */
    private void openDayPhotos() throws Exception {
        showDayInList();
        tapThumbnail();
    }

    private void showDayInList() {
        // The setting is stored before the activity is built, so the screen starts with photos
        // enabled.
        PhotoSettingActivity.setPhotoSettingOn(app, true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        first(activity.getWindow().getDecorView(), BaseCalendarLayout.class).onWindowFocusChanged(true);
        idle();
        page = (CalendarPageView) activity.calendarView;
        // Toggled before setDate, so the list shows the chosen day in its first row.
        page.toggleViewMode();
        page.setDate(day);
    }

    /** The thumbnail at the right end of the list's first row. */
    private void tapThumbnail() throws Exception {
        // One update and draw before the list's size is read, so the date set earlier is laid out.
        frames(1);
        // listView is private and read by reflection, so renaming that field breaks every test
        // here.
        java.lang.reflect.Field f = CalendarPageView.class.getDeclaredField("listView");
        f.setAccessible(true);
        ViewPart list = (ViewPart) f.get(page);

        PointF p = new PointF();
        // Ten pixels in from the list's right edge, at 13% of its width down. A 720 px wide list,
        // which is 360dp at xhdpi, gives (710, 93.6) in list coordinates; the point is written
        // into p in root coordinates.
        list.mapToRoot(list.getWidth() - 10, list.getWidth() * 0.13f, p);
        DrawingSurfaceView surface = first(activity.getWindow().getDecorView(), DrawingSurfaceView.class);
        // A down and an up at the same point make a tap; the arguments are down time, event time,
        // action, x, y and meta state.
        surface.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        surface.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, p.x, p.y, 0));
        // Five frames, 20 ms apart, let the page act on the tap; idle then runs the UI work it
        // posted.
        frames(5);
        idle();
    }

    private ViewPager pager() {
        return (ViewPager) activity.findViewById(R.id.view_pager);
    }

    /** The photo menu of the fullscreen header: its button, then the item at the position. */
    private void menu(int position) {
        // As the tests use the menu, position 0 makes the photo the favourite, 1 hides it and 2
        // opens help.
        activity.findViewById(R.id.fs_fav).performClick();
        ListView list = (ListView) activity.photoPopup.getContentView().findViewById(R.id.photopopup);
        // performItemClick needs an item view, so one is built from the adapter; the id passed
        // equals the position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** The OK (left) button of the dialog on top. */
    private void ok() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails the test if the menu choice left no dialog showing.
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialog_left).performClick();
        idle();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tappedPhotoOpensTheDayPagerWhoseArrowsTurnItsPages() throws Exception {
        // Three photos of the day at 9, 10 and 11 o'clock make the three pager pages.
        photo("a.jpg", 9);
        photo("b.jpg", 10);
        photo("c.jpg", 11);
        showDayInList();
        // the list row draws the day's thumbnail, made off the draw thread
        java.lang.reflect.Field f = ListCalendarView.class.getDeclaredField("bitmapCache");
        f.setAccessible(true);
        // Up to 100 rounds of one frame and a 20 ms sleep, since the thumbnail is made off the
        // draw thread and only shows up in the cache later.
        for (int i = 0; i < 100 && ((LruCache<Long, ?>) f.get(null)).get(day.getTimeInMillis()) == null; i++) {
            frames(1);
            Thread.sleep(20);
        }
        assertNotNull(((LruCache<Long, ?>) f.get(null)).get(day.getTimeInMillis()));
        tapThumbnail();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fullscreen_parent).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.header).getVisibility());
        assertEquals(3, pager().getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.fs_before_img).getVisibility());
        // the shown page gets its photo, decoded off the UI thread
        ImageView shown = (ImageView) pager().getChildAt(pager().getChildCount() - 1);
        // Each round sleeps and then idles, so a decode result posted to the main looper gets
        // applied.
        for (int i = 0; i < 100 && shown.getDrawable() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(shown.getDrawable() instanceof BitmapDrawable);

        activity.findViewById(R.id.fs_next_img).performClick();
        activity.findViewById(R.id.fs_next_img).performClick();
        // Two clicks from page 0 reach page 2, the last of three; there the next arrow hides and
        // the previous arrow shows.
        assertEquals(2, pager().getCurrentItem());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fs_before_img).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.fs_next_img).getVisibility());

        // back leaves the photos, not the app
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, activity.findViewById(R.id.fullscreen_parent).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.header).getVisibility());
        // No activity was started, so back only closed the pager.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void photoMadeFavouriteIsWhereTheDayOpensNextTime() throws Exception {
        photo("a.jpg", 9);
        String b = photo("b.jpg", 10);
        photo("c.jpg", 11);
        openDayPhotos();
        // Moves from the 9 o'clock photo to b, page 1, before marking it favourite.
        activity.findViewById(R.id.fs_next_img).performClick();
        menu(0);
        ok();
        assertEquals(b, CalendarDatabase.getInstance(app).getFavoritePath(key));

        // Closing and tapping again must reopen the pager on the favourite, page 1.
        activity.findViewById(R.id.fs_back).performClick();
        tapThumbnail();
        assertEquals(1, pager().getCurrentItem());
    }

    @Test
    public void hiddenPhotoLeavesTheDayAndTheLastOneClosesThePager() throws Exception {
        String a = photo("a.jpg", 9);
        String b = photo("b.jpg", 10);
        // With b as the favourite the pager opens on b, so the hide below removes b.
        CalendarDatabase.getInstance(app).insertFavorite(key, b);
        openDayPhotos();
        menu(1);
        ok();
        // the hidden photo was the favourite: the other one takes its place
        assertEquals(a, CalendarDatabase.getInstance(app).getFavoritePath(key));
        // the first hide explains where hidden photos go
        assertEquals(app.getString(R.string.photo_deleted_introduct),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
        // Only a is left in the pager.
        assertEquals(1, pager().getAdapter().getCount());
        assertEquals(a, FoundImageCache.findFirstValidPath(app, day.getTime()));

        menu(1);
        ok();
        // Hiding the last photo leaves the day with no valid path (an empty string) and closes the
        // fullscreen view.
        assertEquals("", FoundImageCache.findFirstValidPath(app, day.getTime()));
        assertEquals(View.GONE, activity.findViewById(R.id.fullscreen_parent).getVisibility());
    }

    @Test
    public void helpInThePhotoMenuOpensThePhotoHelp() throws Exception {
        photo("a.jpg", 9);
        openDayPhotos();
        menu(2);
        // Help is a separate activity started by intent, not a dialog of the main screen.
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoDialogActivity.class.getName(), help.getComponent().getClassName());
        // The started intent is built into its own activity to check the dialog it shows; the
        // centre button must finish it.
        PhotoDialogActivity helpActivity = Robolectric.buildActivity(PhotoDialogActivity.class, help).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.photo_menu_help_detail),
                ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        dialog.findViewById(R.id.dialog_center).performClick();
        assertTrue(helpActivity.isFinishing());
    }

    @Test
    public void ribbonOffersDecopicFromTheStoreThenOpensThePhotoInIt() throws Exception {
        String a = photo("a.jpg", 9);
        // Stored before the screen is built; the ribbon's fs_deco_img button is used below.
        new AppPrefs(app).putBoolean2("cat_decopic_flg", true);
        openDayPhotos();
        activity.findViewById(R.id.fs_deco_img).performClick();
        // the install dialog's picture leads to the store as its button does
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_image).performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.privinex.decopic&referrer=petacal", market.getDataString());

        PackageInfo decopic = new PackageInfo();
        decopic.packageName = "com.privinex.decopic";
        decopic.versionCode = 101;
        // Once the package is installed, reopening the photos and clicking the same button offers
        // to open the photo instead.
        shadowOf(app.getPackageManager()).installPackage(decopic);
        activity.findViewById(R.id.fs_back).performClick();
        tapThumbnail();
        activity.findViewById(R.id.fs_deco_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_center).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, edit.getAction());
        assertEquals("com.privinex.decopic", edit.getComponent().getPackageName());
        assertEquals(FoundImageCache.getMediaUri(app, a), edit.getData());
        // The extra carries the photo's taken time: midnight plus 9 × 3,600,000 = 32,400,000 ms.
        assertEquals(day.getTimeInMillis() + 9 * 3600000L, edit.getLongExtra("date_modified", 0));

        // the editor saves the decorated copy as a new photo of the day and returns to it
        photo("a-deco.jpg", 12);
        shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, null);
        assertEquals(2, pager().getAdapter().getCount());
        assertEquals(0, pager().getCurrentItem());
        // A result code of -2 makes the screen show the failure toast.
        shadowOf(activity).receiveResult(edit, -2, null);
        assertEquals(app.getString(R.string.photo_decopic_NG), ShadowToast.getTextOfLatestToast());
    }
}
