/*
 * Runs the settings screen that switches holiday and seasonal stamp display on or off as one
 * setting. onCreate first builds the on/off toggle from an int preference, where any value other
 * than 1 counts as off. It then builds two fixed arrays of stamp rows: seventeen StampSettingItem
 * holidays and twenty HolidayEventItem seasonal days. The two click listeners share the activity's
 * preference object and both arrays. Choosing on writes 1, hides the extra layout on API 11+ and
 * checks every row; choosing off writes 2, shows that layout again and unchecks every row.
 */
package com.privinex.calendar.settings;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privinex.calendar.R;
import com.privinex.calendar.core.FlurryWrapper;
import com.privinex.calendar.util.AppPrefs;
import com.privinex.calendar.util.StampEventSettings;
import com.privinex.calendar.util.StampHolidaySettings;

/** 祝日・記念日アクティビティ */
public class HolidayEventSettingActivity extends BaseSettingsActivity {

    /**
     * Preference store that setupToggle reads at once and both click listeners later write through
     * activity.displayPrefs, so it must be assigned before setupToggle runs in onCreate.
     */
    AppPrefs displayPrefs = null;

    StampHolidaySettings settingsRepo = null;

    StampEventSettings syncStore = null;

    @Override
    protected int contentViewId() {
        return R.layout.settings_holiday_event;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // displayPrefs must exist before setupToggle is called below; moving these lines after it
        // would dereference a null field.
        displayPrefs = new AppPrefs(getApplicationContext());
        settingsRepo = new StampHolidaySettings(getApplicationContext());
        syncStore = new StampEventSettings(getApplicationContext());

        // 表示ステータス
        setupToggle();

        // スタンプ種類の定義
        holidayStamps = createHolidayStamps();
        // The arrays are assigned after the listeners are registered. This works because a click
        // is only dispatched on the main thread after onCreate returns, and by then both arrays
        // are set.
        seasonalStamps = createSeasonalStamps();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The analytics session is opened here and closed in onStop, so each start is paired with
        // one end.
        FlurryWrapper.startSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryWrapper.endSession(this);
    }

    /**
     * Fills the two option rows (button, check image, label) found inside the on and off
     * containers, shows the check on the row matching the stored flag, and wires each button. Both
     * images get the same drawable, so only their visibility tells which row is selected.
     */
    private void setupToggle() {
        // Layout that is shown while the display flag is off and hidden once on is chosen; every
        // change to its visibility is limited to API 11+.
        final LinearLayout layout = (LinearLayout) findViewById(R.id.holiday_event_layout_off);

        View on = (View) findViewById(R.id.settings_holiday_event_on);
        View off = (View) findViewById(R.id.settings_holiday_event_off);

        // Both containers hold children with the same ids, so the lookups must go through on and
        // off; the activity's own findViewById would return only the first match in the hierarchy.
        Button btn_on = (Button) on.findViewById(R.id.settings_button);
        Button btn_off = (Button) off.findViewById(R.id.settings_button);

        final ImageView img_on = (ImageView) on.findViewById(R.id.settings_button_img);
        final ImageView img_off = (ImageView) off.findViewById(R.id.settings_button_img);

        TextView text_on = (TextView) on.findViewById(R.id.settings_button_label);
        TextView text_off = (TextView) off.findViewById(R.id.settings_button_label);

        text_on.setText(R.string.settings_holiday_event_on);
        text_off.setText(R.string.settings_holiday_event_off);

        img_on.setImageResource(R.drawable.settings_check);
        img_off.setImageResource(R.drawable.settings_check);

        // 1 = on, 2 = off (default)
        if (displayPrefs.getInt("PREF_KEY_HOLIDAY_EVENT_DISPLAY_FLG", 2) != 1) {
            // Any stored value other than 1 lands here. A missing key gives the default 2, and a
            // stray 0 or 3 does the same, so in each case the on check is hidden.
            img_on.setVisibility(View.INVISIBLE);
            // Below API 11 the layout keeps the visibility it was inflated with, matching the
            // listeners, which also touch it only on 11+.
            if (11 <= Build.VERSION.SDK_INT) {
                layout.setVisibility(View.VISIBLE);
            }
        } else {
            // With the flag at 1, only the off check is hidden; the layout's visibility is left as
            // inflated.
            img_off.setVisibility(View.INVISIBLE);
        }

        // DisplayOnClickListener takes the on mark first, while
        // DisplayOffClickListener takes the off mark first. Swapping the arguments would
        // invert the toggle.
        btn_on.setOnClickListener(new DisplayOnClickListener(this, img_on, img_off, layout));

        btn_off.setOnClickListener(new DisplayOffClickListener(this, img_off, img_on, layout));
    }

    /**
     * Builds the public-holiday rows, each pairing a row view id with its label and its stamp
     * drawable; the array order is the order in which enableStamps and disableStamps visit them.
     */
    private StampSettingItem[] createHolidayStamps() {

        StampSettingItem stampItems[] = {
                new StampSettingItem(this, R.id.settings_holiday_gantan, getString(R.string.settings_holiday_gantan), R.drawable.stamp_holiday_01_01),
                new StampSettingItem(this, R.id.settings_holiday_seijin, getString(R.string.settings_holiday_seijin), R.drawable.stamp_holiday_01_second_mon),
                new StampSettingItem(this, R.id.settings_holiday_kenkokukinen, getString(R.string.settings_holiday_kenkokukinen), R.drawable.stamp_holiday_02_11),
                new StampSettingItem(this, R.id.settings_holiday_shunbun, getString(R.string.settings_holiday_shunbun), R.drawable.stamp_holiday_03_21),
                new StampSettingItem(this, R.id.settings_holiday_shouwa, getString(R.string.settings_holiday_shouwa), R.drawable.stamp_holiday_04_29),
                new StampSettingItem(this, R.id.settings_holiday_kenpoukinenbi, getString(R.string.settings_holiday_kenpoukinenbi), R.drawable.stamp_holiday_05_03),
                new StampSettingItem(this, R.id.settings_holiday_midori, getString(R.string.settings_holiday_midori), R.drawable.stamp_holiday_05_04),
                new StampSettingItem(this, R.id.settings_holiday_kodomo, getString(R.string.settings_holiday_kodomo), R.drawable.stamp_holiday_05_05),
                new StampSettingItem(this, R.id.settings_holiday_umi, getString(R.string.settings_holiday_umi), R.drawable.stamp_holiday_07_third_mon),
                new StampSettingItem(this, R.id.settings_holiday_yama, getString(R.string.settings_holiday_yama), R.drawable.stamp_holiday_08_11),
                new StampSettingItem(this, R.id.settings_holiday_keirou, getString(R.string.settings_holiday_keirou), R.drawable.stamp_holiday_09_third_mon),
                new StampSettingItem(this, R.id.settings_holiday_shuubun, getString(R.string.settings_holiday_shuubun), R.drawable.stamp_holiday_09_23),
                new StampSettingItem(this, R.id.settings_holiday_taiku, getString(R.string.settings_holiday_taiku), R.drawable.stamp_holiday_10_second_mon),
                new StampSettingItem(this, R.id.settings_holiday_bunka, getString(R.string.settings_holiday_bunka), R.drawable.stamp_holiday_11_03),
                new StampSettingItem(this, R.id.settings_holiday_kinroukansha, getString(R.string.settings_holiday_kinroukansha), R.drawable.stamp_holiday_11_23),
                new StampSettingItem(this, R.id.settings_holiday_tennoutanzyoubi,
                        getString(R.string.settings_holiday_tennoutanzyoubi), R.drawable.stamp_holiday_12_23),
                new StampSettingItem(this, R.id.settings_holiday_furikae, getString(R.string.settings_holiday_furikae), R.drawable.stamp_holiday_00), };
        return stampItems;
    }

    /**
     * Builds the seasonal rows the same way but as HolidayEventItem, so the two groups live in
     * separate arrays and are looped over separately.
     */
    private HolidayEventItem[] createSeasonalStamps() {
        HolidayEventItem holidayEventItems[] = {
                new HolidayEventItem(this, R.id.settings_holiday_nanakusa, getString(R.string.settings_holiday_nanakusa), R.drawable.stamp_holiday_01_07),
                new HolidayEventItem(this, R.id.settings_holiday_kagamibiraki, getString(R.string.settings_holiday_kagamibiraki), R.drawable.stamp_holiday_01_11),
                new HolidayEventItem(this, R.id.settings_holiday_setubun, getString(R.string.settings_holiday_setubun), R.drawable.stamp_holiday_02_03),
                new HolidayEventItem(this, R.id.settings_holiday_risshun, getString(R.string.settings_holiday_risshun), R.drawable.stamp_holiday_02_04),
                new HolidayEventItem(this, R.id.settings_holiday_valentine, getString(R.string.settings_holiday_valentine), R.drawable.stamp_holiday_02_14),
                new HolidayEventItem(this, R.id.settings_holiday_hinamaturi, getString(R.string.settings_holiday_hinamaturi), R.drawable.stamp_holiday_03_03),
                new HolidayEventItem(this, R.id.settings_holiday_whiteday, getString(R.string.settings_holiday_whiteday), R.drawable.stamp_holiday_03_14),
                new HolidayEventItem(this, R.id.settings_holiday_rikka, getString(R.string.settings_holiday_rikka), R.drawable.stamp_holiday_05_06),
                new HolidayEventItem(this, R.id.settings_holiday_mother_day, getString(R.string.settings_holiday_mother_day), R.drawable.stamp_holiday_05_second_mon),
                new HolidayEventItem(this, R.id.settings_holiday_father_day, getString(R.string.settings_holiday_father_day), R.drawable.stamp_holiday_06_third_mon),
                new HolidayEventItem(this, R.id.settings_holiday_gesi, getString(R.string.settings_holiday_gesi), R.drawable.stamp_holiday_06_21_22),
                new HolidayEventItem(this, R.id.settings_holiday_tanabata, getString(R.string.settings_holiday_tanabata), R.drawable.stamp_holiday_07_07),
                new HolidayEventItem(this, R.id.settings_holiday_risshuu, getString(R.string.settings_holiday_risshuu), R.drawable.stamp_holiday_08_08),
                new HolidayEventItem(this, R.id.settings_holiday_halloween, getString(R.string.settings_holiday_halloween), R.drawable.stamp_holiday_10_31),
                new HolidayEventItem(this, R.id.settings_holiday_rittou, getString(R.string.settings_holiday_rittou), R.drawable.stamp_holiday_11_07),
                new HolidayEventItem(this, R.id.settings_holiday_sitigosan, getString(R.string.settings_holiday_sitigosan), R.drawable.stamp_holiday_11_15),
                new HolidayEventItem(this, R.id.settings_holiday_touji, getString(R.string.settings_holiday_touji), R.drawable.stamp_holiday_12_22),
                new HolidayEventItem(this, R.id.settings_holiday_christmas_eve, getString(R.string.settings_holiday_christmas_eve), R.drawable.stamp_holiday_12_24),
                new HolidayEventItem(this, R.id.settings_holiday_christmas, getString(R.string.settings_holiday_christmas), R.drawable.stamp_holiday_12_25),
                new HolidayEventItem(this, R.id.settings_holiday_oomisoka, getString(R.string.settings_holiday_oomisoka), R.drawable.stamp_holiday_12_31), };
        return holidayEventItems;
    }

    /**
     * Set once in onCreate and null before it; enableStamps and disableStamps iterate it without a
     * null check.
     */
    StampSettingItem[] holidayStamps;

    /**
     * Seasonal counterpart of holidayStamps, with the same lifetime and the same
     * null-before-onCreate rule.
     */
    HolidayEventItem[] seasonalStamps;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Called by DisplayOnClickListener after it stores 1; walks both arrays and calls markChecked
     * on every row, holidays first and then the seasonal ones.
     */
    final void enableStamps() {
        for (StampSettingItem item : holidayStamps) {
            item.markChecked();
        }
        for (HolidayEventItem item : seasonalStamps) {
            item.markChecked();
        }
    }

    /**
     * Inverse of enableStamps, called by DisplayOffClickListener after it stores 2.
     */
    final void disableStamps() {
        for (StampSettingItem item : holidayStamps) {
            item.markUnchecked();
        }
        for (HolidayEventItem item : seasonalStamps) {
            item.markUnchecked();
        }
    }

    /**
     * Handles the on button. It keeps its own references to both check images and the layout, so
     * it acts on exactly the views that setupToggle configured.
     */
    static class DisplayOnClickListener
        implements View.OnClickListener
    {
        final HolidayEventSettingActivity activity;
        final ImageView onView;
        final ImageView offView;
        final LinearLayout layout;

        DisplayOnClickListener(HolidayEventSettingActivity activity, ImageView onView, ImageView offView, LinearLayout layout)
        {
            this.activity = activity;
            this.onView = onView;
            this.offView = offView;
            this.layout = layout;
        }

        /**
         * Selecting on keeps the on mark visible and hides the off mark, then stores 1. On API
         * 11+ it removes the off layout and checks all stamps. Repeated clicks give the same result.
         */
        @Override
        public void onClick(View view)
        {
            // Both branches end with the on mark visible and the off mark hidden; the first branch
            // only skips a setVisibility that would change nothing.
            if (onView.getVisibility() == View.VISIBLE)
            {
                offView.setVisibility(View.INVISIBLE);
            }
            else
            {
                onView.setVisibility(View.VISIBLE);
                offView.setVisibility(View.INVISIBLE);
            }
            activity.displayPrefs.putInt2("PREF_KEY_HOLIDAY_EVENT_DISPLAY_FLG", 1);
            // Same API 11 gate as setupToggle, so on older versions this screen never hides or
            // shows the layout.
            if (Build.VERSION.SDK_INT >= 11)
                layout.setVisibility(View.GONE);
            activity.enableStamps();
        }
    }

    /**
     * Mirror of DisplayOnClickListener with the roles of the two marks swapped; its constructor
     * takes the off mark first.
     */
    static class DisplayOffClickListener
        implements View.OnClickListener
    {
        final HolidayEventSettingActivity activity;
        final ImageView offView;
        final ImageView onView;
        final LinearLayout layout;

        DisplayOffClickListener(HolidayEventSettingActivity activity, ImageView offView, ImageView onView, LinearLayout layout)
        {
            this.activity = activity;
            this.offView = offView;
            this.onView = onView;
            this.layout = layout;
        }

        @Override
        public void onClick(View view)
        {
            // Whichever branch runs, the off mark ends visible and the on mark hidden.
            if (offView.getVisibility() == View.VISIBLE)
            {
                onView.setVisibility(View.INVISIBLE);
            }
            else
            {
                offView.setVisibility(View.VISIBLE);
                onView.setVisibility(View.INVISIBLE);
            }
            // 2 is also the default that setupToggle reads for a missing key, so on the next
            // launch choosing off looks the same as never having chosen.
            activity.displayPrefs.putInt2("PREF_KEY_HOLIDAY_EVENT_DISPLAY_FLG", 2);
            // Shows the layout again, undoing the GONE set by the on listener.
            if (Build.VERSION.SDK_INT >= 11)
                layout.setVisibility(View.VISIBLE);
            // Unchecks every row of both groups after the flag is written.
            activity.disableStamps();
        }
    }

}
