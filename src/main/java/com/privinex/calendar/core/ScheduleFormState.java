/*
 * Holds the schedule form's fields as text, seeded from an EventRecord, and turns them into
 * numbers for the submitters, which reach it through the detail view's getFormData(). It also
 * checks that the times are in range and that the chosen stamp type fits the schedule's reminder
 * offset. An empty string means the field was left blank.
 */
package com.privinex.calendar.core;

import com.privinex.calendar.event.EventRecord;

import java.util.Calendar;

class ScheduleFormState {
	
	final ScheduleFormDetailView owner;
	
	private String startHour;
	private String startMinute;
	private String endHour;
	private String endMinute;
	private String place;
	private String memo;
	/**
	 * stampType starts as the schedule's reminder offset, and the submitters save it back through
	 * setReminderOffset.
	 */
	private int stampType;
	
	public ScheduleFormState(ScheduleFormDetailView owner, EventRecord schedule) {
		this.owner = owner;
		startHour = "";
		startMinute = "";
		endHour = "";
		endMinute = "";
		place = "";
		memo = "";
		stampType = 0;
		// Times taken from the schedule are zero-padded to two digits, so 9:05 becomes "09" and
		// "05"; a time that is not set stays an empty string.
		if(schedule.isStartTimeSpecified()){
			Calendar start = owner.owner.owner.schedule.getStartCalendar();
			startHour = String.valueOf(start.get(Calendar.HOUR_OF_DAY));
			startMinute = String.valueOf(start.get(Calendar.MINUTE));
			if(startHour.length() < 2){
				startHour = "0" + startHour;
			}
			if(startMinute.length() < 2){
				startMinute = "0" + startMinute;
			}
		}
		if(schedule.isEndTimeSpecified()){
			Calendar end = owner.owner.owner.schedule.getEndCalendar();
			// The end hour text comes from the schedule's getHourText() instead of the end
			// calendar, and is padded the same way.
			endHour = owner.owner.owner.schedule.getHourText();
			endMinute = String.valueOf(end.get(Calendar.MINUTE));
			if(endHour.length() < 2){
				endHour = "0" + endHour;
			}
			if(endMinute.length() < 2){
				endMinute = "0" + endMinute;
			}
		}
		// A null title or content leaves the field as an empty string.
		if(schedule.getTitle() != null){
			place = schedule.getTitle();
		}
		if(schedule.getContent() != null){
			memo = schedule.getContent();
		}
		stampType = schedule.getReminderOffset();
	}

	/**
	 * 開始時刻の「時」の値を文字列として格納します。
	 * @param startHour 開始時刻の「時」に入力する値
	 */
	public void setStartHour(String startHour){
		this.startHour = startHour;
	}
	
	/**
	 * 開始時刻の「時」の値を文字列で取得します。
	 * @return 開始時刻の「時」に入力された値
	 */
	public String getStartHour() {
		return startHour.toString();
	}

	/**
	 * 開始時刻の「時」の値を数値として取得します。
	 * @return 開始時刻の「時」に入力された値
	 */
	public int startHourValue() {
		return parseOr(startHour, 0);
	}
	
	/**
	 * 開始時刻の「分」の値を文字列として格納します。
	 * @param startMinute 開始時刻の「分」に入力する値
	 */
	public void setStartMinute(String startMinute){
		this.startMinute = startMinute;
	}
	
	/**
	 * 開始時刻の「分」の値を文字列で取得します。
	 * @return 開始時刻の「分」に入力された値
	 */
	public String getStartMinute() {
		return startMinute.toString();
	}

	/**
	 * Stores the end hour text as given; an empty string means no end time.
	 */
	public void setEndHour(String endHour){
		this.endHour = endHour;
	}
	
	/**
	 * 開始時刻の「分」の値を数値として取得します。
	 * @return 開始時刻の「分」に入力された値
	 */
	public int startMinuteValue() {
		return parseOr(startMinute, 0);
	}
	
	/**
	 * 終了時刻の「分」の値を文字列として格納します。
	 * @param endMinute 終了時刻の「分」に入力する値
	 */
	public void setEndMinute(String endMinute){
		this.endMinute = endMinute;
	}
	
	/**
	 * 終了時刻の「時」の値を文字列で取得します。
	 * @return 終了時刻の「時」に入力された値
	 */
	public String getEndHour() {
		return endHour;
	}
	
	/**
	 * タイトル欄に指定された文字列を格納します。
	 * @param place 格納するタイトル欄の文字列
	 */
	public void setPlace(String place) {
		this.place = place;
	}
	
	/**
	 * 終了時刻の「時」の値を数値として取得します。
	 * @return 終了時刻の「時」に入力された値
	 */
	public int endHourValue() {
		return parseOr(endHour, 0);
	}
	
	/**
	 * メモ欄に指定された文字列を格納します。
	 * @param memo 格納するメモ欄の文字列
	 */
	public void setMemo(String memo) {
		this.memo = memo;
	}

	/**
	 * 終了時刻の「分」の値を文字列で取得します。
	 * @return 終了時刻の「分」に入力された値
	 */
	public String getEndMinute() {
		return endMinute;
	}
	
	/**
	 * 選択されたスタンプタイプを数値で格納します。
	 * @param stampType 格納するスタンプタイプ
	 */
	public void setStampType(int stampType) {
		this.stampType = stampType;
	}
	
	/**
	 * 終了時刻の「分」の値を数値として取得します。
	 * @return 終了時刻の「分」に入力された値
	 */
	public int endMinuteValue() {
		return parseOr(endMinute, 0);
	}
	
	/**
	 * タイトル欄の文字列を取得します。
	 * @return タイトル欄の文字列
	 */
	public String getPlace() {
		return place;
	}
	
	/**
	 * メモ欄の文字列を取得します。
	 * @return メモ欄の文字列
	 */
	public String getMemo() {
		return memo;
	}
	
	/**
	 * ラジオボタンで選択中のスタンプタイプを返します。
	 * @return ラジオボタンで選択中のスタンプタイプ
	 */
	public int getStampType() {
		return stampType;
	}
	
	/**
	 * 入力された開始・終了時刻が適切か判定します。
	 * @return 適切な時刻が指定されている場合はtrueを返します。
	 */
	public boolean isStartTimeValid() {
		// 両欄とも空欄の場合は有効な時刻が入力されているものとして扱う
		if ("".equals(startHour) && "".equals(startMinute)
				&& "".equals(endHour) && "".equals(endMinute)) {
			// A fully blank form counts as valid. Examples: start "" with end "10" fails, start
			// "25" fails, and start "09" with a blank minute reads minute 0 and passes.
			return true;
		}
		if ("".equals(startHour)) {
			return false;
		}
		int startHour = startHourValue();
		int startMinute = startMinuteValue();
		if (!isValidHour(startHour)) {
			return false;
		}
		if (!isValidMinute(startMinute)) {
			return false;
		}
		// With a blank end hour the end minute is never checked; a given end hour may run from 0
		// to 48, so 26 passes while 49 fails.
		if ("".equals(this.endHour)) {
			return true;
		}
		int endHour = endHourValue();
		int endMinute = endMinuteValue();
		if (endHour < 0 || endHour > 48) {
			return false;
		}
		if (!isValidMinute(endMinute)) {
			return false;
		}
		return true;
	}
	
	/**
	 * スケジュールの種類に対して、選択中のスタンプタイプが適切か調べます。
	 * @return 適切な場合はtrueを返します。
	 */
	public boolean isStampTypeMatch() {
		// Offsets 21 to 25 and 1 to 3 require stampType to equal the offset, so offset 22 with
		// type 21 fails; any other offset, such as 0, accepts every type.
		int reminderOffset = owner.owner.owner.schedule.getReminderOffset();
		if (reminderOffset == 21 || reminderOffset == 22 || reminderOffset == 23 ||
			reminderOffset == 24 || reminderOffset == 25) {
				if (reminderOffset != this.stampType) {
					return false;
				}
		} else if (reminderOffset == 1) {
			if (stampType != 1) {
				return false;
			}
	} else if (reminderOffset == 2) {
		if (stampType != 2) {
			return false;
		}
	} else if (reminderOffset == 3) {
		if (stampType != 3) {
			return false;
		}
	}
		return true;
	}

	/**
	 * 開始時刻が指定されているかを調べます。
	 * @return 開始時刻が指定されていればtrueを返します。
	 */
	public boolean hasStartTime() {
		// Only the hour text decides this; a null hour also counts as set, since "".equals(null)
		// is false.
		return !"".equals(startHour);
	}
	
	/**
	 * 終了時刻が指定されているかを調べます。
	 * @return 終了時刻が指定されていればtrueを返します。
	 */
	public boolean hasEndTime() {
		return !"".equals(endHour);
	}
	
	/**
	 * Null or empty text gives defValue; any other text must be a whole number, or Integer.valueOf
	 * throws NumberFormatException.
	 */
	private int parseOr(String value, int defValue) {
		int ret = defValue;
		if (value != null && !"".equals(value)) {
			ret = Integer.valueOf(value);
		}
		return ret;
	}

	
	/**
	 * Accepts 0 to 23.
	 */
	private boolean isValidHour(int value) {
		return -1 < value && value < 24;
	}
	
	/**
	 * Accepts 0 to 59.
	 */
	private boolean isValidMinute(int value) {
		return -1 < value && value < 60;
	}
}
