/*
 * Edits three weekday settings: which day starts the week, which weekdays count as holidays, and
 * whether weekday names are shown in Japanese or English. Every tap writes straight to the
 * settings, and the matching buttons are then set from the stored value. The language choice is
 * hidden unless LocaleUtils.isJapanese() is true. The display type read in onCreate is compared
 * again in onStop, and a change restarts the app through BootActivity.
 */
package com.privinex.calendar.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.privinex.calendar.BootActivity;
import com.privinex.calendar.R;
import com.privinex.calendar.core.FlurryWrapper;
import com.privinex.calendar.util.ViewUtil;

public class WeekdaySettingActivity extends BaseSettingsActivity {
    private long initialDisplayType = 0; // 0: Japanese, 1: English
    /**
     * Index 0 is Sunday and index 1 is Monday; the stored start weekday is the index plus one.
     */
    private RadioButton weekdayButtons[];

    @Override
    protected void onStart() {
        super.onStart();
        FlurryWrapper.startSession(getApplicationContext());
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryWrapper.endSession(getApplicationContext());

        // Only a changed display type restarts the app, and the check runs every time the screen
        // stops, whatever the reason.
        if (initialDisplayType != getSettings().getWeekdayDispType(this)) {
            Intent intent = new Intent(this, BootActivity.class);
            intent.putExtra("appRebootFlag", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();

            overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
        }
    }

    @Override
    protected int contentViewId() {
        return R.layout.settings_weekday;
    }

    @Override
    protected void onBeforeFinish() {
        ViewUtil.recycleViewDrawables(findViewById(R.id.settings_weekday_root));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initialDisplayType = getSettings().getWeekdayDispType(this); // 0: Japanese, 1: English

        TextView tv;
        // Each row is a layout whose children share ids, so every label is looked up inside its
        // own row view.
        tv = (TextView)findViewById(R.id.start_weekday_sunday).findViewById(R.id.settings_weekday_button_label);
        tv.setText(getString(R.string.settings_weekday_title_sunday));

        tv = (TextView)findViewById(R.id.start_weekday_monday).findViewById(R.id.settings_weekday_button_label);
        tv.setText(getString(R.string.settings_weekday_title_monday));

        tv = (TextView)findViewById(R.id.holiday_sunday).findViewById(R.id.settings_weekday_button_label);
        tv.setText(getString(R.string.settings_weekday_title_sunday));

        tv = (TextView)findViewById(R.id.holiday_monday).findViewById(R.id.settings_weekday_button_label);
        tv.setText(getString(R.string.settings_weekday_title_monday));

        tv = (TextView)findViewById(R.id.holiday_tuesday).findViewById(R.id.settings_weekday_button_label);
        tv.setText(getString(R.string.settings_weekday_title_tuesday));

        tv = (TextView)findViewById(R.id.holiday_wednesday).findViewById(R.id.settings_weekday_button_label);
        tv.setText(getString(R.string.settings_weekday_title_wednesday));

        tv = (TextView)findViewById(R.id.holiday_thursday).findViewById(R.id.settings_weekday_button_label);
        tv.setText(getString(R.string.settings_weekday_title_thurseday));

        tv = (TextView)findViewById(R.id.holiday_friday).findViewById(R.id.settings_weekday_button_label);
        tv.setText(getString(R.string.settings_weekday_title_friday));

        tv = (TextView)findViewById(R.id.holiday_saturday).findViewById(R.id.settings_weekday_button_label);
        tv.setText(getString(R.string.settings_weekday_title_saturday));

        // The order must match the start weekday values: Sunday is 1 and Monday is 2.
        weekdayButtons = new RadioButton[] {
                (RadioButton)findViewById(R.id.start_weekday_sunday)
                .findViewById(R.id.settings_weekday_button),
                (RadioButton)findViewById(R.id.start_weekday_monday)
                .findViewById(R.id.settings_weekday_button),
        };

        // The loop starts at 1 because the stored value is one-based; for example, tapping the
        // Monday button stores 2.
        for (int i = 1; i <= weekdayButtons.length; i++) {
            final int startValue = i;
            weekdayButtons[i-1].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getSettings().setStartWeekday(WeekdaySettingActivity.this, startValue);
                    // Sets both buttons from storage so that only the stored start day is checked.
                    refreshWeekdayChecks();
                }
            });
        }

        refreshWeekdayChecks();

        int[] holidayViews = new int[] { 
                R.id.holiday_sunday, R.id.holiday_monday, R.id.holiday_tuesday,
                R.id.holiday_wednesday, R.id.holiday_thursday, R.id.holiday_friday,
                R.id.holiday_saturday
        };

        // weekday runs from 1 for Sunday to 7 for Saturday, in holidayViews order.
        for (int i = 0; i < 7; i++) {
            final int weekday = i + 1;
            final RadioButton rb = (RadioButton)findViewById(holidayViews[i]).findViewById(R.id.settings_weekday_button);
            if (getSettings().isWeekdayHoliday(weekday)) {
                rb.setChecked(true);
            } else {
                rb.setChecked(false);
            }

            // A click can only check a RadioButton, never uncheck it. The handler therefore
            // toggles the setting and then sets the checked state from storage, which lets a
            // second tap clear a holiday.
            rb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getSettings().toggleWeekdayHoliday(WeekdaySettingActivity.this, weekday);

                    if (getSettings().isWeekdayHoliday(weekday)) {
                        rb.setChecked(true);
                    } else {
                        rb.setChecked(false);
                    }
                }
            });
        }

        final RadioButton japaneseButton = (RadioButton)findViewById(R.id.settings_weekday_disp_type_jp);
        final RadioButton englishButton = (RadioButton)findViewById(R.id.settings_weekday_disp_type_en);

        // Outside a Japanese locale the language choice is hidden, though its buttons are still
        // set up below.
        if (!LocaleUtils.isJapanese()) {
            findViewById(R.id.settigs_weekday_disp_type_title).setVisibility(View.GONE);
            japaneseButton.setVisibility(View.GONE);
            englishButton.setVisibility(View.GONE);
        }

        // A stored 0 checks Japanese; any other value checks English.
        if(getSettings().getWeekdayDispType(this) == 0L) {
        	japaneseButton.setChecked(true);
        	englishButton.setChecked(false);
        } else {
        	japaneseButton.setChecked(false);
        	englishButton.setChecked(true);
        }

        japaneseButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getSettings().setWeekdayDispType(WeekdaySettingActivity.this, 0);
				// Unchecking the other button here keeps the two choices mutually exclusive.
				englishButton.setChecked(false);
			}
		});
        
        englishButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getSettings().setWeekdayDispType(WeekdaySettingActivity.this, 1);
				japaneseButton.setChecked(false);
			}
		});
    }

    @Override
    public void onDestroy() {
        // Drops the button references once the activity is destroyed.
        weekdayButtons = null;
        super.onDestroy();
    }

    /**
     * Checks the button whose one-based position equals the stored start weekday; a stored value
     * outside 1 and 2 leaves both buttons unchecked.
     */
    final void refreshWeekdayChecks() {
        for (int i = 1; i <= weekdayButtons.length; i++) {
            if (getSettings().getStartWeekday() == i) {
                weekdayButtons[i-1].setChecked(true);
            } else {
                weekdayButtons[i-1].setChecked(false);
            }
        }
    }

}
