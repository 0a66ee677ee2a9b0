/*
 * Switches the board's schedule area between a ScheduleForm for editing a day's entries and a
 * DaySchedulePanel that lists them. current decides which one is drawn and receives touches, and
 * it starts on the list. Both views share one DateHeaderRenderer and get the same Schedules from
 * setDate. Each show method runs between host.resume() and host.stopAnimations(), and the finally
 * block stops animations even if a step throws. Callbacks from the list become form selections,
 * CalendarPanel hooks or new activities.
 */
package com.privinex.calendar.core;

import android.content.Intent;
import android.graphics.Canvas;
import android.net.Uri;

import com.privinex.calendar.MainActivity;
import com.privinex.calendar.Settings2;
import com.privinex.calendar.event.EventRecord;
import com.privinex.calendar.event.Schedules;
import com.privinex.calendar.stamp.Stamp;

import java.util.Calendar;

class ScheduleSwitcher extends ViewPart {

	private ViewPart current;
	
	final ScheduleForm dayView;
	
	final DaySchedulePanel eventView;
	
	final CalendarPanel owner;

	public ScheduleSwitcher(final CalendarPanel panel, PartHost host, final Settings2 settings) {
		super(host);

		this.owner = panel;
		
		DateHeaderRenderer r = new DateHeaderRenderer(host);

		dayView = new ScheduleForm(panel.context, host, r) {
			@Override
			protected void onNoSlotFound() {
				showDayView();
			}

			@Override
			protected void onScheduleChanged(EventRecord record) {
				owner.onEvent(record);
			}
		};

		dayView.setWidthKeepAspect(getWidth());
		addChild(dayView);

		eventView = new DaySchedulePanel(host, r, settings) {
			@Override
			protected void onEditClick() {

				MainActivity m = (MainActivity) panel.context;
				m.logScreenEvent("calendar_schedule_ditail", "ctap_edit", null, 6);

				// The form opens at the day's first entry position. A null Schedules and a
				// position of -1 both become 0.
				Schedules se = Schedules.getDay(panel.context, eventView.getDay().getTime());
				int index = 0;
				if (se == null) {
					index = 0;
				} else {
					index = se.getFirstPosition();
				}

				dayView.selectStamp(index == -1 ? 0 : index);
				showEventList();
			}

			@Override
			protected void onAddClick() {
				MainActivity m = (MainActivity) panel.context;
				m.logScreenEvent("calendar_schedule_ditail", "tap_add", null, 6);
				host.resume();
				try {
					showEditor();
				} finally {
					host.stopAnimations();
				}

			}

			@Override
			protected void onIndexChanged(int position) {
				MainActivity m = (MainActivity) panel.context;
				m.logScreenEvent("calendar_schedule_ditail", "ctap_edit", null, 6);

				dayView.selectStamp(position);
				showEventList();
			}

			@Override
			protected void onToggle(boolean expanded) {
				panel.onStateChanged(expanded);
			};

			@Override
			protected void onTitleChanged(String titleLabel) {
				// タイトルバーをクリックして、別アプリ(Google Play)へ遷移
				Uri uri = Uri.parse("market://details?id=" + titleLabel + "&referrer=petacal_schedulead");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				((MainActivity) panel.context).startActivity(intent);
			};

			@Override
			protected void onReset() {
				panel.context.startActivity(IntentFactory.holidayEventDialogIntent(panel.context));
			}

		};

		eventView.setWidthKeepAspect(getWidth());
		addChild(eventView);

		current = eventView;
	}

	public void showDayView() {
		host.resume();
		try {
			hideEventList();
			eventView.reloadSchedule();
			// Makes the DaySchedulePanel current after reloading it; the form is released first.
			current = eventView;
			host.invalidate();
		} finally {
			host.stopAnimations();
		}
	}

	public void showEventList() {
		host.resume();
		try {
			current = dayView;
			dayView.showEditMode();
			hideDayView();
			host.invalidate();
		} finally {
			host.stopAnimations();
		}
	}

	public void showEditor() {
		host.resume();
		try {
			current = dayView;
			// The form is loaded with an empty stamp, giving a blank entry to fill in.
			dayView.setStamp(Stamp.getEmptyStamp(host.getContext(), host.getResources()));
			hideDayView();
			host.invalidate();
		} finally {
			host.stopAnimations();
		}
	}

	@Override
	protected void drawChildren(Canvas c) {
		// The form is released on every frame in which it is not current.
		if (current != dayView)
			dayView.release();
		current.draw2(c);
	}

	@Override
	protected boolean dispatchTouch(TouchEvent e) {
		return current.deliverTouch(e);
	}

	/**
	 * hideDayView resumes the form and hideEventList releases it. The show methods call them to
	 * match whichever view is current.
	 */
	public void hideDayView() {
		dayView.resume();
	}

	public void hideEventList() {
		dayView.release();
	}

	public void setDate(Calendar date, int preSelect) {
		Schedules scs = Schedules.getDay(owner.context, date.getTime());

		// A single Schedules lookup serves both views, so they show the same day. preSelect goes
		// straight to the form.
		dayView.setDay(date, scs);
		dayView.selectStamp(preSelect);

		eventView.setSchedule(date, scs);
	}

	public Calendar getSelectedDate() {
		return eventView.getDay();
	}

	public void applySettings(Settings2 settings) {
		eventView.setLabelProvider(settings);
	}

}
