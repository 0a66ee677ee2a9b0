/*
 * Robolectric tests for the how-to guide screens. One test checks that two guide activities still
 * show their image after a pause and resume. The other drives HowToActivity from intent extras
 * (type, next_class, page_count). It taps the guide image until the activity launches the next
 * screen and finishes.
 */
package com.privinex.calendar.howto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.privinex.calendar.R;
import com.privinex.calendar.settings.NotificationSettingActivity;
import com.privinex.calendar.weather.WeatherGideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HowToActivityTest {

    /**
     * Sends only an ACTION_DOWN at (10, 400) with no matching ACTION_UP, so the guide must react
     * to the down event itself. The event is recycled after dispatch because MotionEvent.obtain
     * takes it from a shared pool.
     */
    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 400, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A guide left for a moment, as for a call, shows its picture again on return. */
    @Test
    public void guidesKeepTheirPictureAcrossAPause() {
        // The pause().resume() after setup() is the interruption under test. The list guide is
        // checked through its view background, the weather guide through its ImageView drawable.
        ListGideActivity list = Robolectric.buildActivity(ListGideActivity.class).setup().pause().resume().get();
        assertNotNull(list.findViewById(R.id.howto).getBackground());

        WeatherGideActivity weather = Robolectric.buildActivity(WeatherGideActivity.class).setup().pause().resume().get();
        assertNotNull(((ImageView) weather.findViewById(R.id.howto_img)).getDrawable());
    }

    /** With page_count 2, the first tap turns the page and the second opens the next screen. */
    @Test
    public void chainOpensItsNextScreenAfterItsPages() {
        // The assertions below tie next_class 6 to NotificationSettingActivity and page_count 2 to
        // one page turn before leaving.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HowToActivity.class)
                .putExtra("type", 1).putExtra("next_class", 6).putExtra("page_count", 2);
        HowToActivity activity = Robolectric.buildActivity(HowToActivity.class, intent).setup().get();
        View image = activity.findViewById(R.id.howto_img);

        tap(image);
        // After the first of two pages nothing has been started, and pageType has moved on to 2.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(2, activity.pageType);

        // A tap on the last page starts the next screen and finishes this one.
        tap(image);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NotificationSettingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(true, activity.isFinishing());
    }
}
