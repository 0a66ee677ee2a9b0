/*
 * Screen for choosing when reminder notifications fire. Each choice is a ReminderItem bound to one
 * view in the layout, with its label and index. The items are rebuilt and refreshed in onCreate
 * and again in every onResume, so the shown state follows the stored setting whenever the screen
 * comes back. onResume also hooks the label view to open a how-to screen.
 */
package com.privinex.calendar.settings;

import android.os.Bundle;
import android.view.View;

import com.privinex.calendar.R;
import com.privinex.calendar.core.FlurryWrapper;
import com.privinex.calendar.reminder.ReminderPreferences;
import com.privinex.calendar.util.ViewUtil;
import com.privinex.calendar.widget.WidgetIntents;

/**
 *
 *
 * リマインダーの通知時刻を変更します。
 *
 */
public class ReminderSettingActivity extends BaseSettingsActivity {

    /**
     * Created in onCreate after the first refresh, from the application context rather than the
     * activity.
     */
    ReminderPreferences reminderManager = null;

    /**
     * Starts the FlurryWrapper session here and ends it in onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();

        FlurryWrapper.startSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryWrapper.endSession(this);
    }

    @Override
    protected int contentViewId() {
        return R.layout.settings_reminder;
    }

    /**
     * Builds a new set of twelve items on each call. The indexes 0 to 11 follow the order of the
     * list: "none" first, then the 10h to 5h choices, then the y11h to y7h choices. Each item
     * holds this activity, the id of its view and the text of its label.
     */
    private ReminderItem[] createReminderItems() {
        return new ReminderItem[] {
                new ReminderItem(this, R.id.settings_schedule_reminder_none, getString(R.string.settings_schedule_reminder_none), 0),
                new ReminderItem(this, R.id.settings_schedule_reminder_10h, getString(R.string.settings_schedule_reminder_10h), 1),
                new ReminderItem(this, R.id.settings_schedule_reminder_9h, getString(R.string.settings_schedule_reminder_9h), 2),
                new ReminderItem(this, R.id.settings_schedule_reminder_8h, getString(R.string.settings_schedule_reminder_8h), 3),
                new ReminderItem(this, R.id.settings_schedule_reminder_7h, getString(R.string.settings_schedule_reminder_7h), 4),
                new ReminderItem(this, R.id.settings_schedule_reminder_6h, getString(R.string.settings_schedule_reminder_6h), 5),
                new ReminderItem(this, R.id.settings_schedule_reminder_5h, getString(R.string.settings_schedule_reminder_5h), 6),
                new ReminderItem(this, R.id.settings_schedule_reminder_y11h, getString(R.string.settings_schedule_reminder_y11h), 7),
                new ReminderItem(this, R.id.settings_schedule_reminder_y10h, getString(R.string.settings_schedule_reminder_y10h), 8),
                new ReminderItem(this, R.id.settings_schedule_reminder_y9h, getString(R.string.settings_schedule_reminder_y9h), 9),
                new ReminderItem(this, R.id.settings_schedule_reminder_y8h, getString(R.string.settings_schedule_reminder_y8h), 10),
                new ReminderItem(this, R.id.settings_schedule_reminder_y7h, getString(R.string.settings_schedule_reminder_y7h), 11)
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //ここでreminder itemsの初期化
        refreshReminderItems();
        reminderManager = new ReminderPreferences(getApplicationContext());
    }

    /**
     * Each call makes new ReminderItem objects through createReminderItems and refreshes each one;
     * nothing is kept between calls.
     */
    final void refreshReminderItems() {
        final ReminderItem[] items = createReminderItems();
        for (ReminderItem item : items) {
            item.refresh();
        }
    }

    @Override
    protected void onBeforeFinish() {
        // Recycles the drawables under the reminder root view before the screen finishes.
        ViewUtil.recycleViewDrawables(findViewById(R.id.settings_schedule_reminder_root));
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshing here as well as in onCreate updates the display after a return from another
        // screen.
        refreshReminderItems();

        // The listener is set again on every resume and replaces the last one, so only one stays
        // active.
        findViewById(R.id.settings_reminder_button_label).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(WidgetIntents.getHowToIntent(ReminderSettingActivity.this, 7, 2, 0));
            }
        });
    }
}
