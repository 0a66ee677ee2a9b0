/*
 * A button drawn with the schedule time-form image whose click opens a full-screen
 * ScheduleSubmitter for the form's schedule and this time slot. Its size is fixed to that
 * drawable's intrinsic size. On save, the submitter copies the start and end times, memo, place
 * and stamp type into form.schedule, saves the form and refreshes the host. Cancel only redraws
 * and refreshes.
 */
package com.privinex.calendar.core;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.privinex.calendar.R;
import com.privinex.calendar.Settings2;

import java.util.Calendar;

class TimeFormPart extends DualStateButton {
    final ScheduleForm form;
    /**
     * The default of 2 is always overwritten by the constructor's argument.
     */
    int timeSlot = 2;
    private final int intrinsicWidth;
    private final int intrinsicHeight;

    public TimeFormPart(final ScheduleForm form, PartHost host, int timeSlot) {
        super(host, R.drawable.schedule_form_timeform);

        this.form = form;
        // The size is read once here; getWidth and getHeight return it, so the unscaled size
        // equals the image's size.
        Drawable d = host.getDrawable2(R.drawable.schedule_form_timeform);
        intrinsicWidth = d.getIntrinsicWidth();
        intrinsicHeight = d.getIntrinsicHeight();

        this.timeSlot = timeSlot;
    }

    @Override
    public float getWidth() {
        return intrinsicWidth;
    }

    @Override
    public float getHeight() {
        return intrinsicHeight;
    }

    @Override
    public void drawChildren(Canvas canvas) {
        canvas.save();
        try {
            // Resets the normal image on every draw, inside save and restore so canvas changes
            // made by super do not leak out.
            setNormalImage(R.drawable.schedule_form_timeform);
            super.drawChildren(canvas);
        }
        finally {
            canvas.restore();
        }
    }

    @Override
    public void onClick() {

        // Inside the factory, host means createPart's parameter, not this part's field, so the
        // submitter and its callbacks use the host that attachFactory supplies.
        final PartHost host2 = host.attachFactory(new PartFactory() {
            @Override
            public ViewPart createPart(PartHost host) {
                ScheduleSubmitter submitter = new ScheduleSubmitter(form, host, timeSlot) {
                    @Override
                    protected void onSave() {
                        // The reminder is reset to the default-alarm setting when a start time is
                        // set for the first time or its hour or minute changes; an unchanged time
                        // keeps the current reminder.
                        if (hasStartTime()) {
                            // Must run before setStartTime below, because the comparison uses the
                            // old start time.
                            if (!form.schedule.isStartTimeSpecified()) {
                                form.schedule.setReminder(Settings2.load(host.getContext()).isAlarmDefaultOn(form.context));
                            } else if (form.schedule.getStartCalendar() != null) {
                                Calendar cal = form.schedule.getStartCalendar();
                                if (cal.get(Calendar.HOUR_OF_DAY) != getStartHour()
                                        || cal.get(Calendar.MINUTE) != getStartMinute()) {
                                    form.schedule.setReminder(Settings2.load(host.getContext()).isAlarmDefaultOn(form.context));
                                }
                            }

                            form.schedule.setStartTime(getStartHour(), getStartMinute());
                        }
                        if (hasEndTime()) {
                            form.schedule.setEndTime(getEndHour(), getEndMinute());
                        }
                        // Memo and place overwrite the content and title even when no time is
                        // given; the place is stored as the title.
                        form.schedule.setContent(getMemo());
                        form.schedule.setTitle(getPlace());
                        form.schedule.setReminderOffset(getStampType());
                        // Saves only after every field has been copied.
                        form.save(true);

                        host.requestRedraw();
                        host.refresh();
                    }

                    @Override
                    protected void onCancel() {
                        host.requestRedraw();
                        host.refresh();
                    }
                };
                return new FullScreenLayer(host, submitter);
            }
        });

        // Posts a redraw and refresh to the new host, not the outer one.
        host2.postTask(new Runnable() {
            @Override
            public void run() {
                host2.requestRedraw();
                host2.refresh();
            }
        });
    }
}
