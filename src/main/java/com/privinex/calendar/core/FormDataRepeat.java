package com.privinex.calendar.core;

import android.widget.EditText;

import com.privinex.calendar.event.EventRecord;

import java.util.Calendar;

/**
 * The values typed into a schedule's detail form. They are seeded from the record, taken from the
 * fields on every edit (the fields are rebuilt on each tab visit), and the save button hands them
 * to the form's owner.
 */
class FormDataRepeat {

    private final ScheduleFormDetailView view;
    private String place = "";
    private String memo = "";
    private String startHour = "";
    private String startMinute = "";
    private String endHour = "";
    private String endMinute = "";
    private int stampType;

    FormDataRepeat(ScheduleFormDetailView view, EventRecord record) {
        this.view = view;
        if (record == null) {
            return;
        }
        place = record.getTitle() == null ? "" : record.getTitle();
        memo = record.getContent() == null ? "" : record.getContent();
        if (record.isStartTimeSpecified()) {
            Calendar start = record.getStartCalendar();
            startHour = String.valueOf(start.get(Calendar.HOUR_OF_DAY));
            startMinute = String.format("%02d", start.get(Calendar.MINUTE));
        }
        if (record.isEndTimeSpecified()) {
            Calendar end = record.getEndCalendar();
            endHour = String.valueOf(end.get(Calendar.HOUR_OF_DAY));
            endMinute = String.format("%02d", end.get(Calendar.MINUTE));
        }
        stampType = record.getReminderOffset();
    }

    /** Takes the text of the fields that exist now; a field not built yet keeps its value. */
    void readFields() {
        place = text(view.subjectEdit, place);
        memo = text(view.memoEdit, memo);
        startHour = text(view.startHourEdit, startHour);
        startMinute = text(view.startMinuteEdit, startMinute);
        endHour = text(view.endHourEdit, endHour);
        endMinute = text(view.endMinuteEdit, endMinute);
    }

    private static String text(EditText field, String current) {
        return field == null ? current : field.getText().toString();
    }

    /** The save button: the typed values go to the owner's save. */
    void addAnimationParams(boolean prevStartTime, boolean saved, boolean prevMemo) {
        readFields();
        view.owner.onSave();
    }

    String getPlace() {
        return place;
    }

    String getMemo() {
        return memo;
    }

    String getStartHour() {
        return startHour;
    }

    String getStartMinute() {
        return startMinute;
    }

    String getEndHour() {
        return endHour;
    }

    String getEndMinute() {
        return endMinute;
    }

    int startHourValue() {
        return value(startHour);
    }

    int startMinuteValue() {
        return value(startMinute);
    }

    int endHourValue() {
        return value(endHour);
    }

    int endMinuteValue() {
        return value(endMinute);
    }

    private static int value(String text) {
        try {
            return text.length() == 0 ? 0 : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    boolean hasStartTime() {
        return startHour.length() > 0;
    }

    boolean hasEndTime() {
        return endHour.length() > 0;
    }

    int getStampType() {
        return stampType;
    }

    void setStampType(int stampType) {
        this.stampType = stampType;
    }
}
