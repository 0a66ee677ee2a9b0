/*
 * Drives CalendarWidgetService for each widget type and checks the drawn views. Creating a widget
 * through the Robolectric shadow makes its provider start the service. The draw helper takes that
 * intent, checks its widget_service_type (0 week, 1 month, 2 the 4x4) and runs the service, so
 * getViewFor returns the updated view. Schedules are saved for today with a stamp, and helpers
 * count the images showing that stamp. One helper matches by resource id; the native-graphics test
 * instead compares drawn bitmaps after laying each widget out at its provider's declared size.
 * setUp clears the database, schedule cache and selected date before each test.
 */
package com.privinex.calendar.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privinex.calendar.R;
import com.privinex.calendar.database.CalendarDatabase;
import com.privinex.calendar.event.EventRecord;
import com.privinex.calendar.event.Schedules;
import com.privinex.calendar.stamp.DecoStampDao;
import com.privinex.calendar.stamp.Stamp;
import com.privinex.calendar.stamp.StampManager;
import com.privinex.calendar.weather.WeatherApiClient;
import com.privinex.calendar.weather.WeatherManager;
import com.privinex.calendar.weather.WeatherSettingActivity;

import localserver.LocalServer;

import org.junit.Before;
import org.xmlpull.v1.XmlPullParser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class CalendarWidgetServiceTest {
    private Context context;
    /**
     * Shadow of the app widget manager, used to create widgets and read back their views.
     */
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        CalendarDatabase.closeInstance();
        Schedules.clearCache();
        ScheduleWidget.selectedDay = ScheduleWidget.selectedMonth = ScheduleWidget.selectedYear = 0;
        widgets = shadowOf(AppWidgetManager.getInstance(context));
    }

    private void addSchedule(Calendar day, String title) {
        // The default stamp for schedules; the assertions below find it as stamp_birthday.
        addSchedule(day, title, Stamp.getAlternateStamp(context, context.getResources()));
    }

    private void addSchedule(Calendar day, String title, Stamp stamp) {
        EventRecord r = new EventRecord();
        r.setStartDate(day);
        r.setEndDate(day);
        r.setTitle(title);
        r.setStamp(stamp);
        // saveSchedule returns whether the row was stored.
        assertTrue(Schedules.getOrCreateDay(context, day.getTime()).saveSchedule(context, r, false));
    }

    private static Calendar today() {
        Calendar c = Calendar.getInstance();
        // Noon of the current date, keeping the time away from either end of the day.
        c.set(Calendar.HOUR_OF_DAY, 12);
        return c;
    }

    /** Runs the service for the type, as the providers and the app's refresh requests start it. */
    private View draw(Class<? extends AppWidgetProvider> provider, int layout, int type) {
        int id = widgets.createWidget(provider, layout);
        // The provider starts the service as the widget is created; the test takes that intent
        // instead of issuing its own.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(type, started.getIntExtra("widget_service_type", -1));
        // Runs one start command so the service pushes its views into the shadow before they are
        // read.
        Robolectric.buildService(CalendarWidgetService.class, started).create().startCommand(0, 1);
        return widgets.getViewFor(id);
    }

    private static int countStamps(View v, int resId) {
        // An ImageView counts 1 when its drawable was made from resId. It has no children, so the
        // walk ends there.
        if (v instanceof ImageView) {
            ImageView image = (ImageView) v;
            return image.getDrawable() != null
                    && shadowOf(image.getDrawable()).getCreatedFromResId() == resId ? 1 : 0;
        }
        int n = 0;
        // Other views add up the counts of their children, so the result is the number of matching
        // images anywhere below v.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                n += countStamps(((ViewGroup) v).getChildAt(i), resId);
            }
        }
        return n;
    }

    @Test
    public void weekWidgetShowsTodaysStamp() {
        addSchedule(today(), "Dentist");
        View view = draw(CalendarWidget.class, R.layout.calendar_appwidget, 0);
        ImageView cell = (ImageView) view.findViewById(R.id.widget_day1_left_top);
        assertEquals(R.drawable.stamp_birthday, shadowOf(cell.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void monthWidgetShowsTodaysStamp() {
        addSchedule(today(), "Dentist");
        View view = draw(CalendarWidgetMonth.class, R.layout.calendar_appwidget_month, 1);
        // Exactly one month cell shows the stamp: today's.
        assertEquals(1, countStamps(view, R.drawable.stamp_birthday));
    }

    @Test
    public void scheduleWidgetShowsTodaysStampAndRow() {
        addSchedule(today(), "Dentist");
        View view = draw(CalendarWidget4x4.class, R.layout.calendar_appwidget_4x4, 2);
        // the grid cell and the day's first row
        assertEquals(2, countStamps(view, R.drawable.stamp_birthday));
        assertEquals("Dentist", ((TextView) view.findViewById(R.id.widget_schedule_row_1_title)).getText().toString());
    }

    @Test
    public void scheduleWidgetRowShowsACustomStampsOwnImage() {
        // A 72-pixel square bitmap, so the row icon's width tells it apart from other images.
        Bitmap image = Bitmap.createBitmap(72, 72, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Stored as deco row 1. Under the row + 3001 rule, ordinal 3002 below names it.
        DecoStampDao.insertStamp(context, 1, "http://backend.example/stamp/images/heart.png", png.toByteArray());
        // Reloads the manager so the custom stamp lookup finds the new row.
        StampManager.reloadStamps(context);
        addSchedule(today(), "Dentist", Stamp.getOrCreateCustom(context, 3002, context.getResources()));

        View view = draw(CalendarWidget4x4.class, R.layout.calendar_appwidget_4x4, 2);
        ImageView icon = (ImageView) view.findViewById(R.id.widget_schedule_row_1_icon);
        // the stored 72x72 image, not the built-in star that stands in when the lookup misses
        assertEquals(72, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void weatherFetchRedrawsTheMonthWidgetWithTodaysMaxAndMin() {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.JAPAN);
        try {
            // Area 1000's forecast comes from the local server.
            LocalServer.start();
            WeatherSettingActivity.setWeatherUsed(context, true);
            WeatherManager.saveSetting(context, "code", "1000");
            // The widget exists before the fetch, so the fetch's redraw has a month widget to
            // update.
            int id = widgets.createWidget(CalendarWidgetMonth.class, R.layout.calendar_appwidget_month);
            // Runs the fetch task inline, so it completes inside fetchAsync.
            ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
            WeatherApiClient.fetchAsync(context, Calendar.getInstance());

            Intent started;
            // Runs every started service intent in turn until none is left: the one from creating
            // the widget and any the fetch queued.
            while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                Robolectric.buildService(CalendarWidgetService.class, started).create().startCommand(0, 1);
            }
            View view = widgets.getViewFor(id);
            // area 1000 today: max 15, min 6 (stubs/server/data/weather/forecast.csv)
            assertEquals("15℃", ((TextView) view.findViewById(R.id.widget_weather_max)).getText().toString());
            assertEquals("6℃", ((TextView) view.findViewById(R.id.widget_weather_min)).getText().toString());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void dateChangeRedrawsEveryWidgetType() {
        // Only the week widget exists, yet the date change is expected to start requests for all
        // three types.
        int id = widgets.createWidget(CalendarWidget.class, R.layout.calendar_appwidget);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Drops the start made when the widget was created, so only starts caused by the broadcast
        // are collected.
        app.clearStartedServices();
        addSchedule(today(), "Dentist");

        context.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        // Delivers the broadcast to the registered receivers.
        shadowOf(Looper.getMainLooper()).idle();
        Set<Integer> types = new HashSet<Integer>();
        Intent started;
        while ((started = app.getNextStartedService()) != null) {
            // Each request is also run, so the week widget is redrawn with today's schedule.
            types.add(started.getIntExtra("widget_service_type", -1));
            Robolectric.buildService(CalendarWidgetService.class, started).create().startCommand(0, 1);
        }
        assertEquals(new HashSet<Integer>(Arrays.asList(0, 1, 2)), types);
        ImageView cell = (ImageView) widgets.getViewFor(id).findViewById(R.id.widget_day1_left_top);
        assertEquals(R.drawable.stamp_birthday, shadowOf(cell.getDrawable()).getCreatedFromResId());
    }

    /** The widget as the home screen shows it: laid out at the size its provider declares in res/xml, drawn. */
    private View picture(Class<? extends AppWidgetProvider> provider, int layout, int type, int info) throws Exception {
        View view = draw(provider, layout, type);
        android.content.res.XmlResourceParser xml = context.getResources().getXml(info);
        // Skips the document start and anything else up to the root element, whose attributes are
        // read next.
        while (xml.next() != XmlPullParser.START_TAG) {
        }
        // Reads minWidth and minHeight from that element in pixels; a missing attribute gives 0.
        TypedArray size = context.getResources().obtainAttributes(xml,
                new int[] { android.R.attr.minWidth, android.R.attr.minHeight });
        int width = size.getDimensionPixelSize(0, 0), height = size.getDimensionPixelSize(1, 0);
        size.recycle();
        // Measured at exactly the declared size and laid out from the origin.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Each widget's picture is written to target/widgets under the provider's simple name, for
        // example CalendarWidget.png.
        new File("target/widgets").mkdirs();
        FileOutputStream out = new FileOutputStream("target/widgets/" + provider.getSimpleName() + ".png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return view;
    }

    /** The visible image views inside the widget's bounds, at least 8 px square, that show the stamp. */
    private static int shownStamps(View root, View v, Bitmap stamp) {
        int n = 0;
        // An invisible view hides its whole subtree, so nothing under it is counted.
        if (v.getVisibility() != View.VISIBLE) {
            return 0;
        }
        // Compares pixel content with sameAs, not object identity.
        if (v instanceof ImageView && ((ImageView) v).getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap().sameAs(stamp)) {
            Rect r = new Rect();
            v.getDrawingRect(r);
            ((ViewGroup) root).offsetDescendantRectToMyCoords(v, r);
            // Counts only images at least 8 by 8 pixels that lie wholly inside the root. A 6 by 6
            // image, or one pushed past the right edge by the layout, adds 0.
            n = r.width() >= 8 && r.height() >= 8 && new Rect(0, 0, root.getWidth(), root.getHeight()).contains(r) ? 1 : 0;
        }
        // Children are searched whether or not this view matched.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                n += shownStamps(root, ((ViewGroup) v).getChildAt(i), stamp);
            }
        }
        return n;
    }

    /**
     * Native graphics draws real pixels, which the bitmap comparison and the saved pictures rely
     * on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void widgetsAtTheirDeclaredSizesShowTheDaysStamps() throws Exception {
        Stamp one = Stamp.getAlternateStamp(context, context.getResources()), second = new Stamp(0, 3, context.getResources());
        for (Stamp stamp : new Stamp[] { one, second }) {
            EventRecord r = new EventRecord();
            r.setStartDate(today());
            r.setEndDate(today());
            r.setStamp(stamp);
            // Two schedules for today, each with its own stamp, added through addSchedule instead
            // of the saveSchedule helper above.
            Schedules.getOrCreateDay(context, today().getTime()).addSchedule(context, r, 0);
        }
        // The bitmaps of the two stamps' drawables, matched against what each widget draws.
        Bitmap first = ((BitmapDrawable) context.getResources().getDrawable(one.getResourceId())).getBitmap();
        Bitmap other = ((BitmapDrawable) context.getResources().getDrawable(second.getResourceId())).getBitmap();

        // Each widget type is pictured at the size given in its provider XML and searched for each
        // stamp.
        View week = picture(CalendarWidget.class, R.layout.calendar_appwidget, 0, R.xml.calendar_widget);
        assertEquals(1, shownStamps(week, week, first));
        assertEquals(1, shownStamps(week, week, other));
        View month = picture(CalendarWidgetMonth.class, R.layout.calendar_appwidget_month, 1, R.xml.calendar_widget_month);
        assertEquals(1, shownStamps(month, month, first));
        assertEquals(1, shownStamps(month, month, other));
        // the 4x4 shows them in today's grid cell and in the day's schedule rows
        View memo = picture(CalendarWidget4x4.class, R.layout.calendar_appwidget_4x4, 2, R.xml.calendar_widget_4x4);
        assertEquals(2, shownStamps(memo, memo, first));
        assertEquals(2, shownStamps(memo, memo, other));
    }
}
