/*
 * Lets the user pick a colour theme from a grid of preview images and applies it right away.
 * onCreate builds a table three cells wide, with one clickable cell per theme, and keeps the
 * preview views in themeViews indexed by theme id. A tap stores the theme, calls resetTheme,
 * starts CalendarWidgetService once for each of three widget types, and moves the highlight
 * through refreshSelection. On finish, the theme read in onCreate is compared with the stored one,
 * and a change restarts the app through BootActivity.
 */
package com.privinex.calendar.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.privinex.calendar.BootActivity;
import com.privinex.calendar.R;
import com.privinex.calendar.core.FlurryWrapper;
import com.privinex.calendar.theme.Theme;
import com.privinex.calendar.util.ViewUtil;
import com.privinex.calendar.widget.CalendarWidgetService;

import java.util.HashMap;

public class ThemeSettingActivity extends BaseSettingsActivity {
    /**
     * Theme stored when onCreate ran; finishWithResult compares against it to see whether the
     * theme changed.
     */
    private int currentThemeId = 0;
    /**
     * Background colours for the highlighted and unhighlighted previews, read from resources in
     * onCreate.
     */
    int selectedColor = 0;
    int transparentColor = 0;

    /**
     * One preview per theme, at the index equal to its theme id, sized from Theme.getThemeCount().
     */
    private ImageView themeViews[];

    @Override
    protected int contentViewId() {
        return R.layout.settings_theme;
    }

    @Override
    protected void finishWithResult() {
        if (currentThemeId == settings.getTheme()) {
            super.finishWithResult();
        } else {
            // theme changed: restart through BootActivity
            Intent intent = new Intent(this, BootActivity.class);
            // CLEAR_TOP clears the activities above BootActivity if it is already in the task, and
            // the extra marks the start as a reboot.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("appRebootFlag", true);
            startActivity(intent);
            finish();

            // The transition override comes right after finish() so that it applies to this
            // switch.
            overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
        }
    }

    @Override
    protected void onBeforeFinish() {
        ViewUtil.recycleViewDrawables(findViewById(R.id.settings_theme_root));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        float scaleDisplay = getResources().getDisplayMetrics().scaledDensity;

        TableLayout table = (TableLayout) findViewById(R.id.settings_theme_table);
        final int numThemes = Theme.getThemeCount();

        currentThemeId = settings.getTheme();
        selectedColor = getResources().getColor(R.color.notices_title);
        transparentColor = getResources().getColor(android.R.color.transparent);

        themeViews = new ImageView[numThemes];

        // i advances in the inner loop once per cell, so each row uses three ids. Example: 7
        // themes give rows holding themes 0-2, 3-5 and 6, and the last row is padded with two
        // empty cells.
        for (int i = 0; i < numThemes;) {
            TableRow row = new TableRow(this);
            for (int j = 0; j < 3; j++) {

                LinearLayout layout = new LinearLayout(this);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setGravity(Gravity.CENTER);

                // Cells past the last theme get no listener or image but still take a weighted
                // slot, so the columns stay aligned.
                if (i < numThemes) {
                    // Copied into a final local so that each click listener keeps its own theme
                    // id.
                    final int themeId = i;
                    layout.setClickable(true);

                    layout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            HashMap<String, String> params = new HashMap<String, String>();
                            params.put("THEME_ID", String.valueOf(themeId));
                            FlurryWrapper.logEventWithParams("EVENT_THEME_CHANGE", params);

                            getSettings().setTheme(ThemeSettingActivity.this, themeId);
                            resetTheme();

                            // refreshSelection reads the stored theme, so it must run after
                            // setTheme.
                            refreshSelection();

                            // The service is started once for each widget type, 0, 1 and 2, so
                            // each type is told about the new theme.
                            Intent calendarIntent0 = new Intent();
                            calendarIntent0.setClass(ThemeSettingActivity.this, CalendarWidgetService.class);
                            calendarIntent0.putExtra("widget_service_type", 0); // widget service type
                            startService(calendarIntent0);
                            Intent calendarIntent1 = new Intent();
                            calendarIntent1.setClass(ThemeSettingActivity.this, CalendarWidgetService.class);
                            calendarIntent1.putExtra("widget_service_type", 1); // widget service type
                            startService(calendarIntent1);
                            Intent calendarIntent2 = new Intent();
                            calendarIntent2.setClass(ThemeSettingActivity.this, CalendarWidgetService.class);
                            calendarIntent2.putExtra("widget_service_type", 2); // widget service type
                            startService(calendarIntent2);

                            refreshSelection();
                        }
                    });

                    Theme theme = Theme.getTheme(i);
                    themeViews[i] = new ImageView(this);
                    themeViews[i].setAdjustViewBounds(true);
                    ViewUtil.setImageResourceAndRefresh(themeViews[i], theme.settingsIcon);
                    layout.addView(themeViews[i], new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.FILL_PARENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT));
                }

                TableRow.LayoutParams lp = new TableRow.LayoutParams(
                        TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                // Equal weights split the row width evenly among the three cells.
                lp.weight = 1.0f;
                row.addView(layout, lp);
                i++;
            }
            TableLayout.LayoutParams lp = new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
            // The 40 is multiplied by scaledDensity. Example: a scaledDensity of 2.0 gives an 80 px
            // top margin.
            lp.topMargin = (int)(40f * scaleDisplay);
            table.addView(row, lp);
        }

        // Highlights the stored theme once all previews exist.
        refreshSelection();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reads the stored theme rather than the currentThemeId field, so the highlight follows each
     * tap. It needs one themeViews entry per theme.
     */
    final void refreshSelection() {
        int currentThemeId = getSettings().getTheme();
        for (int i = 0; i < Theme.getThemeCount(); i++) {
            if (currentThemeId == i) {
                themeViews[i].setBackgroundColor(selectedColor);
            } else {
                themeViews[i].setBackgroundColor(transparentColor);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryWrapper.startSession(getApplicationContext());
        FlurryWrapper.logLaunchSource(getApplicationContext(), getIntent());
    }

    @Override
    protected String getYSSensBeaconerSpaceID() {
        return "2080429924";
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryWrapper.endSession(this);
    }

}
