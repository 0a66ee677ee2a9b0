package com.privinex.calendar.core;

/**
 * Base of the edit forms. Every getter casts getView() to the ScheduleFormDetailView set in the
 * constructor, so the view must stay that type.
 */
public class ScheduleSubmitter extends ViewBackedPart {

	final ScheduleForm owner;

	/** Set by the save button and the end time fields. */
	boolean needMoveListView;
	
	public ScheduleSubmitter(ScheduleForm owner, PartHost host, int gravity) {
		super(host);
		this.owner = owner;
		// Gravity is passed through: the memo form uses 1 and the title form uses 0.
		ScheduleFormDetailView view = new ScheduleFormDetailView(this, host.getContext(), owner.schedule, gravity);
		setView(view);
	}
	
	/**
	 * 開始時刻がセットされているかを調べます。
	 * @return 開始時刻がセットされている場合はtrueを返します。
	 */
	public boolean hasStartTime() {
		// Only the hour field decides, so a minute without an hour counts as no start time.
		return ((ScheduleFormDetailView)getView()).getFormData().hasStartTime();
	}
	
	/**
	 * 終了時刻がセットされているかを調べます。
	 * @return 終了時刻がセットされている場合はtrueを返します。
	 */
	public boolean hasEndTime() {
		return ((ScheduleFormDetailView)getView()).getFormData().hasEndTime();
	}
	/**
	 * 開始時刻の「時」部分を取得します。
	 * @return 開始時刻の「時」部分に含まれる数値
	 */
	public int getStartHour() {
		// Empty fields read as 0, so check hasStartTime or hasEndTime first.
		return ((ScheduleFormDetailView)getView()).getFormData().startHourValue();
	}
	
	/**
	 * 開始時刻の「分」部分を取得します。
	 * @return 開始時刻の「分」部分に含まれる数値
	 */
	public int getStartMinute() {
		return ((ScheduleFormDetailView)getView()).getFormData().startMinuteValue();
	}
	
	/**
	 * 終了時刻の「時」部分を取得します。
	 * @return 終了時刻の「時」部分に含まれる数値
	 */
	public int getEndHour() {
		return ((ScheduleFormDetailView)getView()).getFormData().endHourValue();
	}
	
	/**
	 * 終了時刻の「分」部分を取得します。
	 * @return 終了時刻の「分」部分に含まれる数値
	 */
	public int getEndMinute() {
		return ((ScheduleFormDetailView)getView()).getFormData().endMinuteValue();
	}
	
	/**
	 * タイトル部分入力文字列を取得します。
	 * @return タイトル部分に入力された文字列
	 */
	public String getPlace() {
		return ((ScheduleFormDetailView)getView()).getFormData().getPlace();
	}
	
	/**
	 * メモ部分入力文字列を取得します。
	 * @return メモ部分に入力された文字列
	 */
	public String getMemo() {
		return ((ScheduleFormDetailView)getView()).getFormData().getMemo();
	}
	
	/**
	 * ラジオボタンで選択中のスタンプタイプを返します。
	 * @return ラジオボタンで選択中のスタンプタイプ
	 */
	public int getStampType() {
		return ((ScheduleFormDetailView)getView()).getFormData().getStampType();
	}
	
	/**
	 * Called on every edit of the form: the form data takes the fields' current text.
	 */
	public void setRegistButtonState() {
		((ScheduleFormDetailView)getView()).getFormData().readFields();
	}

	/**
	 * Empty hooks; the subclasses override them to write the form back or to redraw.
	 */
	protected void onSave() {
		
	}
	
	protected void onCancel() {
		
	}

}
