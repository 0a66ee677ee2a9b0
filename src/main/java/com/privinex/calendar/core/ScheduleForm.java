/*
 * Drives a schedule editor panel for one day. Seven stamp slots (a 2×2 main stamp plus three small
 * ones) pick which of the day's records is edited, and native TextViews laid over drawn boxes show
 * its title, memo and times. In add mode, entered by setStamp, one preview stamp is shown;
 * showEditMode and refresh instead load the record at the selected category from daySchedule into
 * the shared working record, schedule. save picks between plain, repeating and calendar-synced
 * paths by the record's reminder offset, and may ask before it changes more than one record;
 * deletion follows the same three paths. Drags between slots are handled in dispatchTouch, and a
 * day listener reloads the form when its day's Schedules change.
 */
package com.privinex.calendar.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

import com.privinex.calendar.MainActivity;
import com.privinex.calendar.R;
import com.privinex.calendar.Settings2;
import com.privinex.calendar.event.ClosableScheduleIterator;
import com.privinex.calendar.event.DayChangeListener;
import com.privinex.calendar.event.EventRecord;
import com.privinex.calendar.event.Schedules;
import com.privinex.calendar.googlecal.GoogleCalendarAccess;
import com.privinex.calendar.stamp.Stamp;
import com.privinex.calendar.util.AppPrefs;
import com.privinex.calendar.util.DateUtil;
import com.privinex.calendar.util.DialogHelper;
import com.privinex.calendar.util.DialogListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class ScheduleForm extends FixedPanel {

    final Context context;

    /** The hosting activity, the same object as context. */
    final MainActivity activity;

    /**
     * 0 means add mode, with a new stamp shown in stampPreview and title image index 0; 1 means
     * edit mode, with the slots shown and title index 1. The field starts at 0, so the
     * constructor's showEditMode call is what adds the slots and sub stamps.
     */
    private int mode;

    /**
     * Indexed by mode, so index 0 is shown while adding and index 1 while editing.
     */
    private final int[] titleImages = new int[] {
            R.drawable.schedule_form_title_add,
            R.drawable.schedule_form_title_edit };

    /**
     * Indexed by category 0 to 3 in the same order as the slot ids: 0 left top, 1 right top, 2
     * left bottom, 3 right bottom, matching id = 2 * row + column in the constructor.
     */
    private final int[] stampImages = new int[] {
            R.drawable.schedule_form_stamp_left_top,
            R.drawable.schedule_form_stamp_right_top,
            R.drawable.schedule_form_stamp_left_botttom,
            R.drawable.schedule_form_stamp_right_bottom };

    private final CachedDrawable mainStamp;
    private final CachedDrawable[] subStamps;
    /**
     * Ids 0 to 3 cover the quadrants of mainStamp and ids 4 to 6 the three sub stamps. Each id is
     * both the array index and the category of the day record that slot shows.
     */
    private final StampSlot[] stampSlots;
    /**
     * Attached as a child only in add mode, covering mainStamp's bounds exactly.
     */
    private final StampPart stampPreview;
    /**
     * Attached only while a stamp is being dragged; startDrag uses getParent() == null to tell
     * that no drag is running.
     */
    private final StampPart dragStamp;
    private final CachedDrawable titleStamp;
    final DualStateButton alarmButton;
    private final DualStateButton shareButton;
    private final DualStateButton deleteButton;
    private AppPrefs prefs;
    /**
     * Draws the day cell in drawChildren and supplies its height for centring.
     */
    private final DayRenderer host2;

    private final ViewPart subjectBox;
    private final TextView subjectField;
    private final ViewPart startTimeBox;
    private final TextView startTimeField;
    private final ViewPart endTimeBox;
    private final TextView endTimeField;
    private final ViewPart memoBox;
    private final TextView memoField;

    /**
     * Slot id of the stamp being dragged, or -1 when there is none. While it is 0 or more,
     * dispatchTouch takes every touch event.
     */
    private int selectedStamp;

    /**
     * Cleared by release and set by resume and the constructor. While it is false, drawChildren
     * does not lay out or show the native fields.
     */
    private boolean active;

    /**
     * Root position of subjectBox at the last layoutFields. Null forces the next layout to
     * reposition and show all four fields.
     */
    private PointF lastPosition;

    /**
     * Stored records of the day being edited. save replaces it with the day of schedule's start
     * date, and the day listener replaces it when that day changes.
     */
    Schedules daySchedule;

    /**
     * Working copy of the record being edited. In edit mode refresh clears it and copies in the
     * stored record at its category, so anything set on it and not saved before a refresh is lost.
     */
    final EventRecord schedule;

    DateChangeListener stampBar;

    /**
     * Set by setStamp when a new stamp is put in the form, and cleared on save or by showEditMode.
     * Saving in add mode adds a new record only while this is true; otherwise it edits the stored
     * one.
     */
    private boolean modified;

    /**
     * Lays out every part from fixed pixel sizes, each placed relative to one laid out before it,
     * so the order of creation matters. The sub stamps sit 18 above the bottom, mainStamp 18 above
     * them, the title 18 above mainStamp, and the fields to the right of mainStamp. The four
     * TextViews are added to the host's view tree, while the drawn boxes are children of this
     * panel; layoutFields later lines the views up with the boxes.
     */
    public ScheduleForm(final Context context, final PartHost host, DayRenderer dayRenderer) {
        super(host);
        this.context = context;
        this.activity = (MainActivity) context;
        this.host2 = dayRenderer;
        this.schedule = new EventRecord();
        // Category 0 selects the left top slot at the start.
        schedule.setCategory(0);

        this.selectedStamp = -1;

        this.subStamps = new CachedDrawable[3];
        // Example: a panel 600 tall puts the sub stamps, each 56 wide, at y 526 and at x 30, 90
        // and 150, leaving 4 between neighbours.
        float subOffsetY = getHeight() - 18 - 56;
        for (int i = 0; i < 3; i++) {
            subStamps[i] = new CachedDrawable(
                host, R.drawable.schedule_form_stamp_sub);
            subStamps[i].setWidthKeepAspect(56);
            subStamps[i].setOffsetX(30f + 60 * i);
            subStamps[i].setOffsetY(subOffsetY);
        }

        this.mainStamp = new CachedDrawable(host, stampImages[0]);
        mainStamp.setWidthKeepAspect(176);
        mainStamp.setOffsetX(30f);
        // Places mainStamp 18 above the sub stamps.
        mainStamp.setOffsetY(subStamps[0].getOffsetY() - 18 - mainStamp.getEffectiveHeight());
        addChild(mainStamp);

        this.stampSlots = new StampSlot[7];
        // Each main slot is one quadrant of mainStamp, inset by 5 on every side. With a stamp 176
        // wide the half is 88, so slot 1 starts at x 30 + 88 + 5 = 123 and is 78 wide.
        float slotWidth = mainStamp.getEffectiveWidth() / 2;
        float slotHeight = mainStamp.getEffectiveHeight() / 2;

        for (int j = 0; j < 2; j++) {
            float offsetY = j * slotHeight + mainStamp.getOffsetY();
            for (int i = 0; i < 2; i++) {
                // Row-major ids: j is the row and i the column, giving 0 and 1 on top and 2 and 3
                // below.
                int id = 2 * j + i;
                float offsetX = mainStamp.getOffsetX() + i * slotWidth;
                StampSlot slot = new StampSlot(this, host, id);
                slot.setFixedWidth(slotWidth - 10);
                slot.setFixedHeight(slotHeight - 10);
                slot.setOffsetX(offsetX + 5f);
                slot.setOffsetY(5f + offsetY);
                stampSlots[id] = slot;
            }
        }

        // Ids 4 to 6 cover the sub stamps, inset by 3 on each side.
        for (int i = 0; i < 3; i++) {
            int id = 4 + i;
            StampSlot slot = new StampSlot(this, host, id);
            slot.setFixedWidth(subStamps[i].getEffectiveWidth() - 6);
            slot.setFixedHeight(subStamps[i].getEffectiveHeight() - 6);
            slot.setOffsetX(subStamps[i].getOffsetX() + 3f);
            slot.setOffsetY(subStamps[i].getOffsetY() + 3f);
            stampSlots[id] = slot;
        }

        // The dragged copy is one quadrant in size, whichever slot it came from.
        this.dragStamp = new StampPart(host, false);
        dragStamp.setFixedWidth(slotWidth);
        dragStamp.setFixedHeight(slotHeight);

        // The add-mode preview takes mainStamp's exact bounds, so it covers where the four
        // quadrants were.
        this.stampPreview = new StampPart(host, false);
        stampPreview.setFixedWidth(mainStamp.getEffectiveWidth());
        stampPreview.setFixedHeight(mainStamp.getEffectiveHeight());
        stampPreview.setOffsetX(mainStamp.getOffsetX());
        stampPreview.setOffsetY(mainStamp.getOffsetY());

        prefs = new AppPrefs(host.getContext());

        // Starts with the edit title, matching the mode that showEditMode sets at the end of the
        // constructor.
        this.titleStamp = new CachedDrawable(
            host, titleImages[1]);
        titleStamp.setHeightKeepAspect(44);
        titleStamp.setOffsetY(mainStamp.getOffsetY() - 18 - titleStamp.getEffectiveHeight());
        addChild(titleStamp);

        // Horizontal text padding is 1.5% of the panel width; for example, 9 for a panel 600 wide.
        final int formPadding = (int) (getWidth() * 0.015f);

        this.subjectField = new TextView(host.getContext()) {
            {
                setBackgroundColor(0);
            }

            // Paints the form image under the text on every draw, because the view's own
            // background is set to transparent.
            @Override
            protected void onDraw(Canvas canvas) {
                Drawable drawable = host.getDrawable2(
                    R.drawable.schedule_form_titleform);
                drawable.setBounds(0, 0, (int) canvas.getWidth(), (int) canvas.getHeight());
                drawable.draw(canvas);
                super.onDraw(canvas);
            }

            // Logs the tap and returns false without calling super. The TextView therefore reports
            // the touch as not consumed and does nothing with it itself.
            @Override
            public boolean onTouchEvent(MotionEvent event) {
            	((MainActivity)context).logScreenEvent("calendar_schedule_edit", "tap_title", null, 6);
				return false;
            }
        };
        subjectField.setPadding(formPadding, 0, formPadding, 0);
        subjectField.setHint(R.string.schedule_form_subject_hint);
        subjectField.setHintTextColor(host.getResources().getColor(R.color.hint_color));
        subjectField.setGravity(Gravity.CENTER_VERTICAL);
        subjectField.setTextColor(Color.BLACK);

        // The drawn box that positions the subject TextView: 374 wide and 50 tall, 30 to the right
        // of mainStamp and level with its top.
        this.subjectBox = new TitleFormView(this, host);
        subjectBox.setOffsetX(mainStamp.getRight() + 30);
        subjectBox.setOffsetY(mainStamp.getOffsetY());
        subjectBox.setWidthKeepAspect(374);
        subjectBox.setFixedHeight(50);
        addChild(subjectBox);
        host.addView2(subjectField);

        this.memoField = new TextView(host.getContext()) {
            {
                setBackgroundColor(0);
            }

            @Override
            protected void onDraw(Canvas canvas) {
                Drawable drawable = host.getDrawable2(
                    R.drawable.schedule_form_memoform);
                drawable.setBounds(0, 0,
                    (int) canvas.getWidth(), (int) canvas.getHeight());
                drawable.draw(canvas);
                super.onDraw(canvas);
            }

            // Unlike the other fields, this one calls super.onTouchEvent, so the TextView still
            // processes the touch. It then returns false, so the event is reported as unhandled.
            @Override
            public boolean onTouchEvent(MotionEvent event) {
				((MainActivity)context).logScreenEvent("calendar_schedule_edit", "tap_memo", null, 6);
				super.onTouchEvent(event);
				return false;
            }
        };
        memoField.setPadding(formPadding, 0, formPadding, 0);
        memoField.setHint(R.string.schedule_form_memo_hint);
        memoField.setHintTextColor(host.getResources().getColor(R.color.hint_color));
        memoField.setGravity(Gravity.TOP);
        memoField.setTextColor(Color.BLACK);
        this.memoBox = new MemoFormView(this, host);
        memoBox.setOffsetX(subjectBox.getOffsetX());
        memoBox.setOffsetY(subjectBox.getBottom() + 6.0f);
        memoBox.setWidthKeepAspect(374);
        addChild(memoBox);
        host.addView2(memoField);

        this.startTimeField = new TextView(host.getContext()) {
            {
                setBackgroundColor(0);
            }

            @Override
            protected void onDraw(Canvas canvas) {
                // -1 is opaque white as an ARGB int. It fills the field before the time form image
                // is drawn over it.
                canvas.drawColor(-1);
                Drawable drawable = host.getDrawable2(
                    R.drawable.schedule_form_timeform);
                drawable.setBounds(0, 0,
                    (int) canvas.getWidth(), (int) canvas.getHeight());
                drawable.draw(canvas);
                super.onDraw(canvas);
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
				((MainActivity)context).logScreenEvent("calendar_schedule_edit", "tap_time", null, 6);
            	return false;
            }
        };
        startTimeField.setGravity(Gravity.CENTER);
        startTimeField.setTextColor(Color.BLACK);
        startTimeField.setHint(host.getResources().getString(R.string.timeform_hint));
        startTimeField.setHintTextColor(host.getResources().getColor(R.color.hint_color));
        this.startTimeBox = new TimeFormPart(this, host, 2);
        startTimeBox.setOffsetX(memoBox.getOffsetX());
        startTimeBox.setOffsetY(memoBox.getBottom() + 18.0f);
        startTimeBox.setWidthKeepAspect(100);
        addChild(startTimeBox);
        host.addView2(startTimeField);

        // Sits 10 to the right of the start box, and the end box sits 10 to the right of it, so
        // all three share one row 18 below the memo box.
        final CachedDrawable timeKara = new CachedDrawable(
            host, R.drawable.schedule_form_time_kara);
        timeKara.setWidthKeepAspect(22);
        timeKara.setOffsetX(startTimeBox.getRight() + 10);
        timeKara.setOffsetY(memoBox.getBottom() + 18.0f);
        addChild(timeKara);

        this.endTimeField = new TextView(host.getContext()) {
            {
                setBackgroundColor(0);
            }

            @Override
            protected void onDraw(Canvas canvas) {
                canvas.drawColor(-1);
                Drawable drawable = host.getDrawable2(
                    R.drawable.schedule_form_timeform);
                drawable.setBounds(0, 0,
                    (int) canvas.getWidth(), (int) canvas.getHeight());
                drawable.draw(canvas);
                super.onDraw(canvas);
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
				((MainActivity)context).logScreenEvent("calendar_schedule_edit", "tap_time", null, 6);
                return false;
            }
        };
        endTimeField.setGravity(Gravity.CENTER);
        endTimeField.setTextColor(Color.BLACK);
        endTimeField.setHint(host.getResources().getString(R.string.timeform_hint));
        endTimeField.setHintTextColor(host.getResources().getColor(R.color.hint_color));
        this.endTimeBox = new TimeFormPart(this, host, 3);
        endTimeBox.setOffsetX(timeKara.getRight() + 10);
        endTimeBox.setOffsetY(memoBox.getBottom() + 18.0f);
        endTimeBox.setWidthKeepAspect(100);
        addChild(endTimeBox);
        host.addView2(endTimeField);

        // Built with the image for the initial reminder state; refreshFields later sets the image
        // from the loaded record.
        this.alarmButton = new DualStateButton(host,
                schedule.isReminder() ? R.drawable.schedule_form_alarm_on : R.drawable.schedule_form_alarm_off) {
            @Override
            public void onClick() {
				((MainActivity)context).logScreenEvent("calendar_schedule_edit", "tap_alarm", null, 6);
                // An alarm needs a start time, so without one the only action is to hand the error
                // string to the host.
                if(!schedule.isStartTimeSet()) {
                	host.setBackgroundRes(R.string.alarm_set_error);
                }
                else if (schedule.isReminder()) {
                    schedule.setReminder(false);
                    alarmButton.setNormalImage(R.drawable.schedule_form_alarm_off);
                    // Saves at once with false, so no saved message replaces the alarm message
                    // shown next.
                    save(false);
                    host.setBackgroundRes(R.string.alarm_set_off);
                    FlurryWrapper.logEvent("EVENT_EDIT_ALARM_OFF");
                } else if (!schedule.isReminder()) {
                    schedule.setReminder(true);
                    alarmButton.setNormalImage(R.drawable.schedule_form_alarm_on);
                    save(false);
                    host.setBackgroundRes(R.string.alarm_set_on);
                    FlurryWrapper.logEvent("EVENT_EDIT_ALARM_ON");
                }
            }
        };
        alarmButton.setWidthKeepAspect(110);
        alarmButton.setOffsetX(endTimeBox.getRight() + 20);
        alarmButton.setOffsetY(memoBox.getBottom() + 18.0f);
        addChild(alarmButton);

        // Until the share_button_new preference is true, the share button shows its new-badge
        // image. shareSchedule sets that flag on first use.
        int share_button = !prefs.getBoolean("share_button_new", false) ? R.drawable.schedule_form_share_new : R.drawable.schedule_form_share;
        this.shareButton = new DualStateButton(host, share_button, R.drawable.schedule_form_share_active) {
            @Override
            public void onClick() {
				((MainActivity)context).logScreenEvent("calendar_schedule_edit", "tap_share", null, 6);
                shareSchedule();
            }
        };
        shareButton.setWidthKeepAspect(92);
        // If the delete button's effective width is 92, it spans W − 122 to W − 30 and the share
        // button's right edge lands at W − 131, leaving 9 between the two on a panel W wide.
        shareButton.setOffsetX(getWidth() - 5 - 30 - 96 - shareButton.getEffectiveWidth());
        shareButton.setOffsetY(titleStamp.getOffsetY());
        addChild(shareButton);
        this.deleteButton = new DualStateButton(host, R.drawable.schedule_form_delete, R.drawable.schedule_form_delete_active) {
            @Override
            public void onClick() {
				((MainActivity)context).logScreenEvent("calendar_schedule_edit", "tap_garbage", null, 6);
                FlurryWrapper.logEvent("EVENT_SCHEDULE_DELETE");
                deleteSchedule();
            }
        };
        deleteButton.setWidthKeepAspect(92);
        deleteButton.setOffsetX(getWidth() - 30 - deleteButton.getEffectiveWidth());
        deleteButton.setOffsetY(titleStamp.getOffsetY());
        addChild(deleteButton);

        CachedDrawable line = new CachedDrawable(
            host, R.drawable.schedule_form_line);
        // The top rule runs from the subject box's left edge to 10 before the share button, the
        // same band drawChildren centres the day in.
        line.setWidthKeepAspect(shareButton.getOffsetX() - 10 - subjectBox.getOffsetX());
        line.setOffsetX(subjectBox.getOffsetX());
        line.setOffsetY(titleStamp.getOffsetY());
        addChild(line);
        CachedDrawable line2 = new CachedDrawable(
                host, R.drawable.schedule_form_line);
            line2.setWidthKeepAspect(line.getEffectiveWidth());
            line2.setOffsetX(line.getOffsetX());
            // The bottom rule is aligned to the title's bottom edge, so the two rules bracket the
            // title row.
            line2.setOffsetY(titleStamp.getBottom() - line2.getEffectiveHeight());
            addChild(line2);

        active = true;

        // A change to any day's Schedules reaches this listener. Only a change to the day of the
        // form's record is taken: it replaces daySchedule and reloads the form.
        Schedules.addDayListener(new DayChangeListener() {
            @Override
            public void onDayChanged(Schedules schedule) {
                if (DateUtil.isSameDay(ScheduleForm.this.schedule.getStartCalendar(), schedule.getCalendar())) {
                    ScheduleForm.this.daySchedule = schedule;
                    refresh();
                }
            }
        });

        // Switches mode from its default 0 to 1, which adds the slots and sub stamps, and loads
        // the fields.
        showEditMode();
    }

    /**
     * Starts a new record from the picked stamp. The working record is cleared before the stamp is
     * set, and modified marks it as new so that saving adds rather than edits. Only a switch from
     * edit mode removes the slots and sub stamps and adds the preview, so repeated calls just swap
     * the preview's stamp. stopAnimations sits in finally, so it runs even if a step throws.
     */
    public void setStamp(Stamp stamp) {
        host.resume();
        try {
            stampPreview.setStamp(stamp);
            schedule.clear();
            schedule.setStamp(stamp);
            modified = true;
            if (mode != 0) {
                mode = 0;
                titleStamp.setResId(titleImages[mode]);
                for (StampSlot slot : stampSlots) {
                    removeChild(slot);
                }
                for (CachedDrawable stamp2 : subStamps) {
                    removeChild(stamp2);
                }
                mainStamp.setResId(R.drawable.schedule_form_stamp_one);
                addChild(stampPreview);
            }
            refresh();
        } finally {
            host.stopAnimations();
        }
        host.invalidate();
    }

    /**
     * Returns to edit mode and clears modified, so the next save edits the stored record. Children
     * are swapped only when the mode actually changes; refresh then reloads the record at the
     * current category. selectStamp calls this, so every slot change passes through here.
     */
    public void showEditMode() {
        host.resume();
        try {
            modified = false;
            if (mode != 1) {
                mode = 1;
                titleStamp.setResId(titleImages[mode]);
                removeChild(stampPreview);
                for (CachedDrawable stamp : subStamps) {
                    addChild(stamp);
                }
                for (StampSlot slot : stampSlots) {
                    addChild(slot);
                }
            }
            refresh();
        } finally {
            host.stopAnimations();
        }
        host.invalidate();
    }

    /**
     * Hides the four native fields and clears lastPosition. After resume, the next drawChildren
     * repositions the fields and shows them again.
     */
    public void release() {
        active = false;
        host.hideView(subjectField);
        host.hideView(memoField);
        host.hideView(startTimeField);
        host.hideView(endTimeField);
        lastPosition = null;
    }

    // Repositions the native text fields only when the form has moved.
    private void layoutFields() {
        // Maps subjectBox's offset to root coordinates. That one point stands for the whole form,
        // because all four fields move with the panel.
        PointF pointF = new PointF();
        mapToRoot(subjectBox.getOffsetX(), subjectBox.getOffsetY(), pointF);

        // An equal position means the fields are already in place and shown, so nothing is redone.
        if (lastPosition != null && lastPosition.x == pointF.x && lastPosition.y == pointF.y) {
            return;
        }

        // applyToView takes the local offset and size of each drawn box, so each TextView covers
        // its box exactly.
        applyToView(subjectField,
            subjectBox.getOffsetX(),
            subjectBox.getOffsetY(),
            subjectBox.getEffectiveWidth(),
            subjectBox.getEffectiveHeight());

        applyToView(memoField,
            memoBox.getOffsetX(),
            memoBox.getOffsetY(),
            memoBox.getEffectiveWidth(),
            memoBox.getEffectiveHeight());

        applyToView(startTimeField,
            startTimeBox.getOffsetX(),
            startTimeBox.getOffsetY(),
            startTimeBox.getEffectiveWidth(),
            startTimeBox.getEffectiveHeight());

        applyToView(endTimeField,
            endTimeBox.getOffsetX(),
            endTimeBox.getOffsetY(),
            endTimeBox.getEffectiveWidth(),
            endTimeBox.getEffectiveHeight());

        host.showView(subjectField);
        host.showView(memoField);
        host.showView(startTimeField);
        host.showView(endTimeField);

        lastPosition = pointF;
    }

    /**
     * Only sets the flag and redraws. The fields come back on the following drawChildren, through
     * layoutFields.
     */
    public void resume() {
        active = true;
        host.invalidate();
    }

    /**
     * Puts both start and end on the given day and switches daySchedule to that day's records
     * before reloading.
     */
    public void setDay(Calendar calendar, Schedules schedules) {
        this.daySchedule = schedules;
        schedule.setStartDate(calendar);
        schedule.setEndDate(calendar);
        refresh();
    }

    /**
     * Changing the category and then calling showEditMode makes refresh load the stored record at
     * that slot into the form.
     */
    public void selectStamp(int stamp) {
        schedule.setCategory(stamp);
        showEditMode();
    }

    /**
     * Saves the working record into the day of its start date. That day is looked up afresh, so a
     * changed date goes to the right day. The reminder offset picks the path: 21 to 25 save a
     * repeating series, 1 with an updatedAt of 0 or more handles a synced record, and anything
     * else is a plain single save. For a synced record, if more than one local record matches the
     * source, a dialog must confirm before all of them are edited.
     */
    void save(boolean callOnScheduleChanged) {
        daySchedule = Schedules.getOrCreateDay(context, schedule.getStartCalendar().getTime());
        int repeat = schedule.getReminderOffset();

        // 繰り返し予定を編集した場合の確認
        // 21-25: weekly, monthly, yearly, every two weeks, weekdays
		if (repeat == 21
				|| repeat == 22
				|| repeat == 23
				|| repeat == 24
				|| repeat == 25) {
            // saveRepeatSchedule does the whole save; a second plain save would overwrite the
            // first occurrence without its series id.
            saveRepeatSchedule(callOnScheduleChanged);
        }
		// 1: synced with Google Calendar
		else if(repeat == 1
				&& schedule.getUpdatedAt() >= 0) {
			// Counting stops at 2, because only whether there is more than one match matters. Five
			// matches give count 2 and the dialog; one match gives count 1 and the plain save
			// below.
			ClosableScheduleIterator iter = Schedules.findSyncSchedulesBySource(context, schedule.getUpdatedAt(), 
					repeat,
					-1,
					-1);

			boolean repeatEvent = false;
			if (iter != null) {
				int count = 0;
				while (iter.hasNext() && count <= 1) {
					iter.next();
			        count++;
		        }
				if(count >  1) repeatEvent = true;

				// A failing close is logged and printed, and the save goes on.
				try {
					iter.close();
				} catch (IOException e) {
			    	FlurryWrapper.logError("ScheduleForm", "saveSchedule", e);
					e.printStackTrace();
				}
			}

			if(repeatEvent) {
				DialogHelper dh = new DialogHelper();
				dh.showConfirmDialog(context,
				        null,
				        context.getResources().getString(R.string.sync_google_calendar_confirm_edit_message),
				        context.getResources().getString(R.string.repeat_schedule_edit_yes),
				        context.getResources().getString(R.string.dialog_cancel),
				            new DialogListener(){

								@Override
								public void onPositive() {
									// Runs the query again, because the first iterator was closed
									// after counting.
									ClosableScheduleIterator iter = Schedules.findSyncSchedulesBySource(host.getContext(), schedule.getUpdatedAt(), 
											schedule.getReminderOffset(), -1, -1);

									if (iter != null) {

										// 編集するEventRecordをリストに追加
										List<EventRecord> ListEdit = new ArrayList<EventRecord>();
										// All matches are read into a list first. Each then gets
										// the form's title and content, and also its start time
										// and reminder, or its end time, only when the form has
										// that time specified. Each is then replaced in its own
										// day, if getDay returns that day.
										while(iter.hasNext()){
											EventRecord record = iter.next();
											if(record != null) ListEdit.add(record);
										}
										for(int i=0; i < ListEdit.size(); i++) {
											EventRecord savedRecord = ListEdit.get(i);

											if(savedRecord != null) {
												savedRecord.setTitle(schedule.getTitle());
												savedRecord.setContent(schedule.getContent());
												if(schedule.isStartTimeSpecified()) {
													savedRecord.setStartTime(schedule.getStartCalendar().get(Calendar.HOUR_OF_DAY),
															schedule.getStartCalendar().get(Calendar.MINUTE));
													savedRecord.setReminder(schedule.isReminder());
												}
												if(schedule.isEndTimeSpecified()) {
													savedRecord.setEndTime(schedule.getEndCalendar().get(Calendar.HOUR_OF_DAY),
															schedule.getEndCalendar().get(Calendar.MINUTE));
												}
												Schedules recordDay = Schedules.getDay(host.getContext(), savedRecord.getStartCalendar().getTime());
												if(recordDay != null) recordDay.replaceSchedule(host.getContext(), savedRecord);
											}
										}

										// The remote event is updated once, from the form's
										// record, after all local copies.
										new GoogleCalendarAccess().updateEvent(host.getContext(), schedule);

										// iterを閉じる
										try {
											iter.close();
										} catch (IOException e) {
									    	FlurryWrapper.logError("ScheduleForm", "saveSchedule", e);
											e.printStackTrace();
										}
									}
								}

								@Override
								public void onNegative() {
								}

								@Override
								public void onCancel() {
								}

								@Override
								public void onNeutral() {
								}
				        });
			}
			else {
				// A synced record with a single match is saved locally first, then pushed with
				// updateEvent.
				saveSchedule(callOnScheduleChanged);
				new GoogleCalendarAccess().updateEvent(host.getContext(), schedule);
			}
        }
        else {
            // Every other offset, including 1 with a negative updatedAt, takes the plain save.
            saveSchedule(callOnScheduleChanged);
        }
    }

    /**
     * Copies the form's title, content, reminder and any specified start or end time onto every
     * record that findRepeatSchedules returns for this record's offset, repeatUntil value and
     * start date. Each record keeps its own date. Each is written back by replacing it in the day
     * of its start, which is created if needed. The form reloads only when a query ran, and the
     * method returns true in every case.
     */
    final boolean updateRepeatSchedules() {
        Schedules.clearCache();
        ClosableScheduleIterator iter = Schedules.findRepeatSchedules(context, schedule.getReminderOffset(), schedule.getRepeatUntil(), schedule.getStartCalendar().getTime());

        if (iter != null) {
            EventRecord resovedRecord = schedule;
            // One EventRecord is reused: each pass overwrites it with copyFrom before changing and
            // saving it.
            EventRecord eventRecord = new EventRecord();
            Calendar cal = Calendar.getInstance();
            try {
                while (iter.hasNext()) {
                    eventRecord.copyFrom(iter.next());
                    eventRecord.setTitle(resovedRecord.getTitle());
                    eventRecord.setContent(resovedRecord.getContent());
                    eventRecord.setReminder(resovedRecord.isReminder());
                    if(resovedRecord.isStartTimeSpecified()) {
                        eventRecord.setStartTime(resovedRecord.getStartCalendar().get(Calendar.HOUR_OF_DAY),
                                resovedRecord.getStartCalendar().get(Calendar.MINUTE));
                    }
                    if(resovedRecord.isEndTimeSpecified()) {
                        eventRecord.setEndTime(resovedRecord.getEndCalendar().get(Calendar.HOUR_OF_DAY),
                                resovedRecord.getEndCalendar().get(Calendar.MINUTE));
                    }
                    cal.setTimeInMillis(eventRecord.getStartCalendar().getTimeInMillis());
                    Schedules daySchedule = Schedules.getOrCreateDay(context, cal.getTime());
                    daySchedule.replaceSchedule(context, eventRecord);
                }
            } finally {
                try {
                    iter.close();
                } catch (IOException e) {
                	FlurryWrapper.logError("ScheduleForm", "updateRepeatSchedule", e);
                    e.printStackTrace();
                }
            }
            refresh();
        }

        return true;
    }

    /**
     * Generates future occurrences of the repeating record stored at the form's category and adds
     * each to the day it falls on, at the given position. Returns false, adding nothing, when that
     * slot is empty or the stored record's event id is negative. Stops with false at the first
     * occurrence that addSchedule rejects with a negative result; occurrences added before it
     * stay. First, the stored record's repeatUntil is set to its own event id and written back,
     * and the copies are made from that updated record.
     */
    private boolean checkRepeatConflict(int category) {
        Schedules daySchedule = Schedules.getOrCreateDay(context, schedule.getStartCalendar().getTime());
        EventRecord resolvedRecord = daySchedule.getSchedule(schedule.getCategory());
        if (resolvedRecord == null) {
            return false;
        } else if (resolvedRecord.getEventId() < 0) {
            return false;
        }
        resolvedRecord.setRepeatUntil(resolvedRecord.getEventId());
        daySchedule.replaceSchedule(context, resolvedRecord);

        int repeatMode = resolvedRecord.getReminderOffset();
        // The defaults, one day apart 30 times, apply to any offset other than 21 to 25.
        int field = Calendar.DATE;
        int amount = 1;
        int times = 30;
        // Resulting counts: 21 makes 30 weekly copies, about seven months; 22 makes 12 monthly; 23
        // makes 10 yearly; 24 makes 15 every 14 days; 25 makes 30 daily copies that skip holidays.
        if (repeatMode == 21) {
            field = Calendar.DATE;
            amount = 7;
            times = 30;
        }
        else if (repeatMode == 22) {
            field = Calendar.MONTH;
            amount = 1;
            times = 12;
        }
        else if (repeatMode == 23) {
            field = Calendar.YEAR;
            amount = 1;
            times = 10;
        }
        else if (repeatMode == 24) {
            field = Calendar.DATE;
            amount = 14;
            times = 15;
        }
        else if (repeatMode == 25) {
            field = Calendar.DATE;
            amount = 1;
            times = 30;
        }

        {
            EventRecord eventRecord = new EventRecord();
            eventRecord.copyFrom(resolvedRecord);

            // 次のレコードを作成
            Calendar cal = Calendar.getInstance();
            Settings2 settings = Settings2.load(host.getContext());
            // Each pass moves the same eventRecord on from its previous date, so occurrence n lies
            // n steps after the stored record.
            for (int i = 0; i < times; i++) {
                Calendar startCalendar = eventRecord.getStartCalendar();
                Calendar endCalendar = eventRecord.getEndCalendar();

                if (repeatMode == 22) {
                    // 末日補正する
                    int date = startCalendar.get(Calendar.DATE);
                    boolean correcting = true;
                    while (correcting) {
                        startCalendar.add(field, amount);
                        endCalendar.add(field, amount);
                        int maxDateStart = startCalendar.getActualMaximum(Calendar.DATE);
                        if (maxDateStart >= date) {
                            correcting = false;
                            startCalendar.set(Calendar.DATE, date);
                            endCalendar.set(Calendar.DATE, date);
                        }
                    }
                }
                else {
                    startCalendar.add(field, amount);
                    endCalendar.add(field, amount);
                }

                eventRecord.setStartDate(startCalendar);
                eventRecord.setEndDate(endCalendar);
                cal.setTimeInMillis(eventRecord.getStartCalendar().getTimeInMillis());
                Schedules daySchedule2 = Schedules.getOrCreateDay(context, cal.getTime());
                // A holiday in weekday mode is neither added nor counted. i-- repeats this pass
                // number, so 30 non-holiday days are still produced.
                if (repeatMode == 25
                        && settings.isHoliday(startCalendar)) {
                    i--;
                } else if (daySchedule2.addSchedule(context, eventRecord, category) < 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Saves a repeating record and creates or updates its series. A new record from add mode is
     * added at position 0 and its occurrences generated. In edit mode, a slot with no stored
     * record, or a repeatUntil of -1 or less, is also treated as new, saved and expanded.
     * Otherwise the host offers three answers: yes saves and applies the change to the whole
     * series through updateRepeatSchedules, no saves only this record, and no action is passed for
     * the cancel label.
     */
    private void saveRepeatSchedule(final boolean callOnScheduleChanged) {
        Schedules.clearCache();
        // Analytics parameter that names the repeat kind; an offset outside 21 to 25 leaves the
        // map empty.
        HashMap<String, String> params = new HashMap<String, String>();
        int repeatModeParam = schedule.getReminderOffset();
        if (repeatModeParam == 21) {
            params.put("EVENT_REPEAT_SCHEDULE_PARAMS_KEY",
                    "EVENT_REPEAT_SCHEDULE_PARAMS_EVERYWEEK");
        } else if (repeatModeParam == 22) {
            params.put("EVENT_REPEAT_SCHEDULE_PARAMS_KEY",
                    "EVENT_REPEAT_SCHEDULE_PARAMS_EVERYMONTH");
        } else if (repeatModeParam == 23) {
            params.put("EVENT_REPEAT_SCHEDULE_PARAMS_KEY",
                    "EVENT_REPEAT_SCHEDULE_PARAMS_EVERYYEAR");
        } else if (repeatModeParam == 24) {
            params.put("EVENT_REPEAT_SCHEDULE_PARAMS_KEY",
                    "EVENT_REPEAT_SCHEDULE_PARAMS_EVERYTWOWEEK");
        } else if (repeatModeParam == 25) {
            params.put("EVENT_REPEAT_SCHEDULE_PARAMS_KEY",
                    "EVENT_REPEAT_SCHEDULE_PARAMS_WEEKDAY");
        }
        if (mode == 0 && modified) {
            /* 繰り返し予定の新規登録 */
            FlurryWrapper.logEventWithParams("EVENT_REPEAT_SCHEDULE_COMMIT", params);
            // Added at position 0; checkRepeatConflict then reads the stored record at the form's
            // category to build the series.
            daySchedule.addSchedule(context, schedule, 0);
            checkRepeatConflict(schedule.getCategory());

            modified = false;
            refresh();
            if (callOnScheduleChanged) {
                host.setBackgroundRes(R.string.message_saved);
            }
        } else {
            if(daySchedule.getSchedule(schedule.getCategory()) == null
                    || schedule.getRepeatUntil() <= -1) {
                /* 繰り返し予定の新規登録 */
                FlurryWrapper.logEventWithParams("EVENT_REPEAT_SCHEDULE_COMMIT", params);
                daySchedule.saveSchedule(context, schedule, true);
                checkRepeatConflict(schedule.getCategory());

                if (callOnScheduleChanged) {
                    host.setBackgroundRes(R.string.message_saved);
                }
            } else {
                /* 繰り返し予定の編集 */
                FlurryWrapper.logEventWithParams("EVENT_REPEAT_SCHEDULE_EDIT", params);
                host.animateTransition(
                        R.string.repeat_schedule_edit,
                        R.string.repeat_schedule_edit_yes,
                        R.string.repeat_schedule_edit_no,
                        android.R.string.cancel,
                        new Runnable() {
                            @Override
                            public void run() {
                                daySchedule.saveSchedule(context, schedule, true);
                                updateRepeatSchedules();
                                if (callOnScheduleChanged) {
                                    host.setBackgroundRes(R.string.message_saved);
                                }
                            }
                        },
                        new Runnable() {
                            @Override
                            public void run() {
                                daySchedule.saveSchedule(context, schedule, true);
                                if (callOnScheduleChanged) {
                                    host.setBackgroundRes(R.string.message_saved);
                                }
                            }
                        }, null);
            }
        }

    }

    /**
     * Writes the working record into daySchedule. A new record from add mode is added at position
     * 0 and modified is cleared; anything else replaces the stored record through saveSchedule.
     * The analytics parameter combines the default alarm setting with the record's reminder,
     * giving one of four values. The edit path sends it only when the reminder differs from the
     * stored record's.
     */
    private void saveSchedule(final boolean callOnScheduleChanged) {

        HashMap<String, String> params = new HashMap<String, String>();
        if (Settings2.load((host.getContext())).isAlarmDefaultOn(context)) {
            if (schedule.isReminder()) {
                params.put("SCHEDULE_ALARAM_PARAM_KEY",
                        "SCHEDULE_ALARM_PARAM_DEFALUT_ON_SET_ON");
            } else {
                params.put("SCHEDULE_ALARAM_PARAM_KEY",
                        "SCHEDULE_ALARM_PARAM_DEFALUT_ON_SET_OFF");
            }
        } else {
            if(schedule.isReminder()) {
                params.put("SCHEDULE_ALARAM_PARAM_KEY",
                        "SCHEDULE_ALARM_PARAM_DEFALUT_OFF_SET_ON");
            } else {
                params.put("SCHEDULE_ALARAM_PARAM_KEY",
                        "SCHEDULE_ALARM_PARAM_DEFALUT_OFF_SET_OFF");
            }
        }
        if (mode == 0 && modified) {
            /* 予定の新規登録 */
            FlurryWrapper.logEventWithParams("EVENT_SCHEDULE_COMMIT", params);
            daySchedule.addSchedule(context, schedule, 0);
            modified = false;
        } else {
            /* 予定の編集 */
            FlurryWrapper.logEvent("EVENT_SCHEDULE_EDIT");

            if (daySchedule.getSchedule(schedule.getCategory()) != null
                    && schedule.isReminder() != daySchedule.getSchedule(schedule.getCategory()).isReminder()) {
                FlurryWrapper.logEventWithParams("EVENT_SCHEDULE_EDIT_WITH_ALARM", params);
            }

            daySchedule.saveSchedule(context, schedule, true);
        }
        // Shows the saved message only when asked; the alarm toggle passes false because it shows
        // its own message.
        if (callOnScheduleChanged) {
            host.setBackgroundRes(R.string.message_saved);
        }
    }
    /**
     * Does nothing unless a day is loaded and the current slot holds a stored record. The sharing
     * itself is the onScheduleChanged hook, which is empty in this class. The first share also
     * sets the share_button_new flag and swaps the badge image for the plain one.
     */
    final void shareSchedule() {
        if (daySchedule == null) {
            return;
        }
        if (daySchedule.getSchedule(schedule.getCategory()) == null) {
            return;
        }
        onScheduleChanged(schedule);
        if(!prefs.getBoolean("share_button_new", false)) {
            prefs.putBoolean2("share_button_new", true);
            shareButton.setNormalImage(R.drawable.schedule_form_share);
        }
    }

    /**
     * The slots show only positions 0 to 6, so a day whose computed extent is above 7 is
     * compacted. The extent is the category plus one of the last non-null record the iteration
     * yields; records at 2, 5 and 8, in that order, give 9 and trigger compactPositions.
     * daySchedule must be set, because it is iterated directly.
     */
    final void removeOverflow() {
        int maxPosition = 0;
        // schedule here is the loop variable, not the working record.
        for (EventRecord schedule : daySchedule) {
            if (schedule != null) {
                maxPosition = schedule.getCategory() + 1;
            }
        }

        if (maxPosition > 7) {
            daySchedule.compactPositions(context, maxPosition);
        }
    }

    /**
     * Deletes the record in the current slot after asking. For offsets 21 to 25 and 2, yes deletes
     * the whole series through deleteRepeatSchedules and no removes only this record. Offset 1
     * with updatedAt of 0 or more is a synced record: with more than one local match, a dialog
     * removes the remote event and every match; otherwise a plain confirm removes the remote event
     * and this record. Any other record gets a plain confirm before removeSchedule.
     */
    final void deleteSchedule() {
        if (daySchedule == null) {
            return;
        }
        if (daySchedule.getSchedule(schedule.getCategory()) == null) {
            return;
        }
        int repeat = schedule.getReminderOffset();

        if (repeat == 21
                || repeat == 22
                || repeat == 23
                || repeat == 24
                || repeat == 25
                || repeat == 2) {
            host.animateTransition(
                    R.string.repeat_schedule_delete,
                    R.string.repeat_schedule_delete_yes,
                    R.string.repeat_schedule_delete_no,
                    android.R.string.cancel,
                    new Runnable() {
                        @Override
                        public void run() {
                            deleteRepeatSchedules();
                        }
                    },
                    new Runnable() {
                        @Override
                        public void run() {
                            removeSchedule();
                        }
                    }, null);
        }
		else if(repeat == 1
				&& schedule.getUpdatedAt() >= 0) {
			ClosableScheduleIterator iter = Schedules.findSyncSchedulesBySource(context, schedule.getUpdatedAt(), 
					repeat,
					-1,
					-1);
			boolean repeatEvent = false;

			if (iter != null) {
				int count = 0;
				// Counts at most two matches, as in save; more than one leads to the dialog.
				while (iter.hasNext() && count <= 1) {
					iter.next();
			        count++;
		        }
				if(count >  1) repeatEvent = true;

				try {
					iter.close();
				} catch (IOException e) {
			    	FlurryWrapper.logError("ScheduleForm", "deleteSchedule", e);
					e.printStackTrace();
				}
			}

			if(repeatEvent) {
				DialogHelper dh = new DialogHelper();
		        dh.showConfirmDialog(context,
		                null,
		                context.getResources().getString(R.string.sync_google_calendar_confirm_delete_message),
		                context.getResources().getString(R.string.repeat_schedule_delete_yes),
		                context.getResources().getString(R.string.dialog_cancel),
		                    new DialogListener(){

								@Override
								public void onPositive() {
									ClosableScheduleIterator iter = Schedules.findSyncSchedulesBySource(host.getContext(), schedule.getUpdatedAt(),
											schedule.getReminderOffset(), -1, -1);
									if (iter != null) {
										// The remote event is deleted once, before the local
										// matches are read and removed.
										new GoogleCalendarAccess().deleteEvent(host.getContext(), schedule);

										List<EventRecord> ListDelete = new ArrayList<EventRecord>();
										while(iter.hasNext()){
											EventRecord record = iter.next();
											if(record != null) ListDelete.add(record);
										}
										for(int i=0; i < ListDelete.size(); i++) {
											// Each match is removed from its own day if getDay
											// returns it. removeOverflow after each removal
											// compacts daySchedule, the form's current day.
											Schedules recordDay = Schedules.getDay(host.getContext(), ListDelete.get(i).getStartCalendar().getTime());
											if(recordDay != null) {
												recordDay.removeSchedule(host.getContext(), ListDelete.get(i));
												removeOverflow();
											}
										}

										try {
											iter.close();
										} catch (IOException e) {
									    	FlurryWrapper.logError("ScheduleForm", "deleteSchedule", e);
											e.printStackTrace();
										}
									}
								}

								@Override
								public void onNegative() {
								}

								@Override
								public void onCancel() {
								}

								@Override
								public void onNeutral() {
								}
		                });
			}

			else {
				host.showConfirm(
						R.string.message_delete_confirm,
						new Runnable() {
							@Override
							public void run() {
								new GoogleCalendarAccess().deleteEvent(host.getContext(), schedule);
								removeSchedule();
							}
						}, null);
			}
    	}
		else {
			host.showConfirm(
			        R.string.message_delete_confirm,
			        new Runnable() {
			            @Override
			            public void run() {
			                removeSchedule();
			            }
			        }, null);
		}
    }

    /**
     * After a deletion, selects the first record the day yields whose category is 0 to 6: it
     * compacts, loads that record through selectStamp, refreshes and ends any drag. Exceptions
     * from the loop are printed and ignored. onNoSlotFound runs only when category is still -1
     * afterwards, as for a day with no non-null record. A null daySchedule makes the loop throw;
     * that is caught, and the hook then runs.
     */
    private void selectStampSlot() {
        int category = -1;
        try {
            // schedule here is the loop variable, not the working record.
            for (EventRecord schedule : daySchedule) {
                if (schedule != null) {
                    category = schedule.getCategory();
                    if (category > -1 && category < 7) {
                        removeOverflow();
                        selectStamp(category);
                        refresh();
                        endDrag();
                        host.invalidate();
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (category == -1) {
            onNoSlotFound();
        }
    }

    /**
     * Clears the two text fields first. When a day is loaded, it then removes the working record,
     * compacts positions, reloads and moves the selection to a remaining record.
     */
    final void removeSchedule() {
        subjectField.setText("");
        memoField.setText("");
        if (daySchedule != null) {
            daySchedule.removeSchedule(context, schedule);
            removeOverflow();
            refresh();
            selectStampSlot();
        }
    }

    /**
     * Removes every record that findRepeatSchedules returns for this record's offset, repeatUntil
     * value and the start date after DateUtil.clearTime. Each record is removed from its own day,
     * which is then compacted the same way removeOverflow compacts daySchedule. Without a loaded
     * day, only the fields are cleared. The iterator is closed in finally, then the form reloads
     * and selects a remaining slot.
     */
    final void deleteRepeatSchedules() {
    	subjectField.setText("");
        memoField.setText("");

        if (daySchedule != null) {
            Schedules.clearCache();
            Calendar startCal = schedule.getStartCalendar();
            DateUtil.clearTime(startCal);
            ClosableScheduleIterator iter = Schedules.findRepeatSchedules(context, schedule.getReminderOffset(), schedule.getRepeatUntil(), startCal.getTime());

            if (iter != null) {
                EventRecord savedRecord = new EventRecord();
                Calendar cal = Calendar.getInstance();
                try {
                    while (iter.hasNext()) {
                        EventRecord tmpRecord = iter.next();
                        cal.setTimeInMillis(tmpRecord.getStartCalendar().getTimeInMillis());
                        Schedules daySchedule2 = Schedules.getOrCreateDay(context, cal.getTime());
                        daySchedule2.removeSchedule(context, tmpRecord);
                        int maxPosition = 0;
                        for (EventRecord schedule : daySchedule2) {
                            if (schedule != null) {
                                maxPosition = schedule.getCategory() + 1;
                            }
                        }
                        if (maxPosition > 7) {
                            daySchedule2.compactPositions(context, maxPosition);
                        }
                    }
                } finally {
                    try {
                        iter.close();
                    } catch (IOException e) {
                    	FlurryWrapper.logError("ScheduleForm", "deleteRepeatScheduleWithoutConfirming", e);
                        e.printStackTrace();
                    }
                }
            }
            refresh();
            selectStampSlot();
        }
    }

    /**
     * Starts a drag from slot id, centred on x, y; an 88 by 80 drag stamp at 100, 100 gets offsets
     * 56 and 60. A call while dragStamp is attached is ignored, so only one drag runs at a time.
     * updateSize is called on the source slot here, and endDrag later calls restoreStamp on the
     * same slot.
     */
    void startDrag(final int id, float x, float y) {
        if (dragStamp.getParent() == null) {
            selectedStamp = id;
            dragStamp.setStamp(stampSlots[id].getStamp());
            stampSlots[id].updateSize();
            dragStamp.setOffsetX(x - dragStamp.getEffectiveWidth() / 2);
            dragStamp.setOffsetY(y - dragStamp.getEffectiveHeight() / 2);
            addChild(dragStamp);
            host.invalidate();
        }
    }

    /**
     * With no drag running (selectedStamp is -1) this does nothing. Otherwise it restores the
     * source slot before resetting selectedStamp, because selectedStamp is the index of that slot,
     * and then detaches dragStamp.
     */
    private void endDrag() {
    	if(selectedStamp >= 0) {
    		stampSlots[selectedStamp].restoreStamp();
    		selectedStamp = -1;
    		removeChild(dragStamp);
    		host.invalidate();
	    }
    }

    /**
     * Copies the working record into the four TextViews and the alarm image. A null title or
     * content shows as empty, and a time that is not specified leaves its field empty so the hint
     * shows. The end time is formatted with the record passed in, the start time with null.
     */
    private void refreshFields() {
        subjectField.setText(schedule.getTitle() == null ? "" : schedule.getTitle());
        memoField.setText(schedule.getContent() == null ? "" : schedule.getContent());
        alarmButton.setNormalImage(schedule.isReminder()
                ? R.drawable.schedule_form_alarm_on
                        : R.drawable.schedule_form_alarm_off);
        if(schedule.isStartTimeSpecified()) {
            startTimeField.setText(DateUtil.formatTime(schedule.getStartCalendar().getTime(), null));
        }
        else {
            startTimeField.setText("");
        }
        if(schedule.isEndTimeSpecified()) {
            endTimeField.setText(DateUtil.formatTime(schedule.getEndCalendar().getTime(), schedule));
        }
        else {
            endTimeField.setText("");
        }
    }

    /**
     * In add mode, only the preview and the fields update. In edit mode, the images follow the
     * category: below 4, the quadrant image for it; 4 to 6, the unselected main image with the
     * matching sub stamp active, so category 5 lights subStamps[1]. A category of 7 or more leaves
     * the images unchanged. All slots are emptied and then filled from the day's records 0 to 6,
     * and the record at the category becomes the working record.
     */
    final void refresh() {
        if (mode == 0) {
            stampPreview.setStamp(schedule.getStamp());
            refreshFields();
        } else {
            int category = schedule.getCategory();
            if (category < 4) {
                mainStamp.setResId(stampImages[category]);
                for (int i = 0; i < 3; i++) {
                    subStamps[i].setResId(R.drawable.schedule_form_stamp_sub);
                }
            } else if (category < 7) {
                mainStamp.setResId(R.drawable.schedule_form_stamp_unselected);
                for (int i = 0; i < 3; i++) {
                    subStamps[i].setResId(
                        4 + i == category
                            ? R.drawable.schedule_form_stamp_sub_active
                                    : R.drawable.schedule_form_stamp_sub);
                }
            }
            for (int i = 0; i < 7; i++) {
            	stampSlots[i].setStamp((Stamp) null);
            }

            // The working record is cleared before copying, so an empty slot at the category
            // leaves it blank rather than holding the previous record.
            schedule.clear();
            if (daySchedule != null) {
                for (int slot = 0; slot < 7; slot++) {
                    EventRecord schedule = daySchedule.getSchedule(slot);
                    if (schedule != null) {
                        Stamp stamp = schedule.getStamp();
                        if (stamp != null) {
                        	stampSlots[slot].setStamp(stamp);
                        }
                        if (slot == category) {
                            // Inside this loop, schedule is the local stored record and
                            // this.schedule is the form's working record.
                            this.schedule.copyFrom(schedule);
                        }
                    }
                }
            }
            refreshFields();
        }
        host.invalidate();
    }

    /**
     * Tests the slots in array order, with left and top inclusive and right and bottom exclusive.
     * Returns the index of the first slot that contains the point, or -1 in the gaps between slots
     * and outside them.
     */
    private int findStampAt(float x, float y) {
        for (StampSlot slot : stampSlots) {
            if (x >= slot.getOffsetX() && x < slot.getRight()
                    && y >= slot.getOffsetY() && y < slot.getBottom()) {
                return slot.index;
            }
        }
        return -1;
    }

    /**
     * Swaps the records at the two positions. Only when swapSchedules reports success does the
     * form move to the target slot, so the dropped stamp stays selected. The drag ends either way.
     */
    private void moveStamp(int fromSlot, int toSlot) {
        if (daySchedule != null && daySchedule.swapSchedules(context, fromSlot, toSlot)) {
            removeOverflow();
            selectStamp(toSlot);
            refresh();
        }
        endDrag();
        host.invalidate();
    }

    @Override
    protected void drawChildren(Canvas canvas) {
        super.drawChildren(canvas);
        float offsetX = subjectBox.getOffsetX();
        // The day is centred as a square of dayHeight in the band from the subject box to 10
        // before the share button, as the top rule is. With a 44-tall title, offsetY is
        // (44 − 28) × 2 = 32 below the title's top.
        float width = shareButton.getOffsetX() - 10 - subjectBox.getOffsetX();
        float dayHeight = host2.getDayHeight(true);
        float offsetX2 = offsetX + (width - dayHeight) / 2;
        float offsetY = titleStamp.getOffsetY() + (titleStamp.getEffectiveHeight() - 28) * 2;
        host2.drawDay(canvas, schedule.getStartCalendar(), offsetX2, offsetY, true);
        // Fields are laid out after the panel is drawn, and only while active, so a released form
        // keeps them hidden.
        if (active) {
            layoutFields();
        }
    }

    /**
     * While a drag is running, every event is consumed here and none reaches the children. A move
     * recentres dragStamp on the finger, and up or cancel drops it. A drop on another slot swaps
     * the two records; a drop on the source slot, in a gap or outside ends the drag with nothing
     * changed.
     */
    @Override
    protected boolean dispatchTouch(TouchEvent event) {
        if (selectedStamp >= 0) {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                dragStamp.setOffsetX(event.getLastX() - dragStamp.getEffectiveWidth() / 2);
                dragStamp.setOffsetY(event.getLastY() - dragStamp.getEffectiveHeight() / 2);
                host.invalidate();
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                ((MainActivity)context).logScreenEvent("calendar_schedule_regist", "tap_stamp", null, 6);
                int stampAt = findStampAt(event.getLastX(), event.getLastY());
                if (stampAt >= 0 && stampAt != selectedStamp) {
                    moveStamp(selectedStamp, stampAt);
                } else {
                    endDrag();
                }
            }
            return true;
        } else {
            return super.dispatchTouch(event);
        }
    }

    /**
     * Hook that shareSchedule calls with the working record; empty in this class.
     */
    protected void onScheduleChanged(EventRecord eventRecord) {

    }

    /**
     * Hook that selectStampSlot calls when no slot could be selected; empty in this class.
     */
    protected void onNoSlotFound() {

    }

    /**
     * Opens a full-screen ScheduleSubmitter layer for stampType on the new host that attachFactory
     * returns. Its save copies the picked values into the working record and saves with a message.
     * The first redraw is posted as a task on the new host rather than run at once.
     */
    public void showStampPicker(final int stampType) {
        final PartHost pickerHost = this.host.attachFactory(new PartFactory() {
            @Override
            public ViewPart createPart(PartHost host) {
                ScheduleSubmitter _sub = new ScheduleSubmitter(ScheduleForm.this, host, stampType) {
                    @Override
                    protected void onSave() {
                        // The reminder is reset to the default alarm setting when a start time is
                        // set for the first time or changed. A record at 9:00 with its alarm off
                        // stays off if 9:00 is picked again, but picking 10:00 applies the
                        // default.
                        if (hasStartTime()) {
                            if(!schedule.isStartTimeSpecified()) {
                                schedule.setReminder(Settings2.load((host.getContext())).isAlarmDefaultOn(context));
                            }
                            else if(schedule.getStartCalendar() != null) {
                                Calendar tmpCal = schedule.getStartCalendar();
                                if(tmpCal.get(Calendar.HOUR_OF_DAY) != getStartHour()
                                        || tmpCal.get(Calendar.MINUTE) != getStartMinute()) {
                                    schedule.setReminder(Settings2.load(host.getContext()).isAlarmDefaultOn(context));
                                }
                            }
                            // The start time is set only after the reminder check, because that
                            // check compares against the previous time.
                            schedule.setStartTime(getStartHour(), getStartMinute());
                        }
                        if (hasEndTime()) {
                            schedule.setEndTime(getEndHour(), getEndMinute());
                        }
                        schedule.setContent(getMemo());
                        schedule.setTitle(getPlace());
                        // The picked stamp type becomes the reminder offset, which save reads to
                        // choose the repeating, synced or plain path.
                        schedule.setReminderOffset(getStampType());
                        save(true);
                        host.requestRedraw();
                        host.refresh();
                    }

                    @Override
                    protected void onCancel() {
                        host.requestRedraw();
                        host.refresh();
                    }
                };

                return new FullScreenLayer(host, _sub);
            }
        });

        pickerHost.postTask(new Runnable() {
            @Override
            public void run() {
                pickerHost.requestRedraw();
                pickerHost.refresh();
            }
        });
    }

}
