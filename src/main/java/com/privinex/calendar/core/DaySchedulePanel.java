/*
 * Shows one day's header and its schedule list: the date is drawn through a DayRenderer, over a
 * holiday stamp when the label provider returns a non-empty holiday name, above add and edit
 * buttons and a scrolling stamp list. Schedules arrive by two paths, a direct setSchedule call or
 * a global day listener that ignores other days; both store the Schedules and call reloadSchedule.
 * The click and state hooks at the end are empty, so subclasses supply the actions. An ad task may
 * fill the ad fields later through its callback.
 */
package com.privinex.calendar.core;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.privinex.calendar.MainActivity;
import com.privinex.calendar.R;
import com.privinex.calendar.Settings2;
import com.privinex.calendar.ads.ScheduleAdListener;
import com.privinex.calendar.ads.ScheduleAdTask;
import com.privinex.calendar.event.DayChangeListener;
import com.privinex.calendar.event.Schedules;
import com.privinex.calendar.ui.AsyncLoaderImageView;
import com.privinex.calendar.util.DateUtil;
import com.privinex.calendar.util.StampEventSettings;
import com.privinex.calendar.util.StampHolidaySettings;

import java.util.Calendar;

public class DaySchedulePanel extends FixedPanel {
	/**
	 * Final and only ever overwritten through setTimeInMillis, so getDay hands out this one live
	 * object, whose time changes on later setSchedule calls.
	 */
	final Calendar day;
	private final DayRenderer renderer;
	private final float topOffset;
	private final float sideMargin;
	private final float spacing;
	private final Drawable holidayDrawable;
	private final DualStateButton addButton;
	private final DualStateButton editButton;
	final DayScheduleScroller stampList;
	Settings2 labelProvider;
	StampHolidaySettings iconLoader;
	StampEventSettings eventIconLoader;
	
	Schedules daySchedule;
	
	// ads
	DualStateButton adButton;
	String adTitle = null;
	String adUrl = null;
	AsyncLoaderImageView adImage = null;
	

	public DaySchedulePanel(PartHost host, DayRenderer renderer, Settings2 provider) {
		super(host);
		labelProvider = provider;
			
		iconLoader = new StampHolidaySettings(host.getContext());
		eventIconLoader = new StampEventSettings(host.getContext());

		this.renderer = renderer;

		// Holds the current time until the first setSchedule call.
		day = Calendar.getInstance();

		topOffset = 25;
		sideMargin = 40;
		spacing = 28;

		holidayDrawable = host.getDrawable2(R.drawable.stamp_syukujitu);
		
		// Both buttons are 15% of the panel width; a 600-wide panel gives 90.
		float imageWidth = getWidth() * 0.15f;
		
		addButton = new DualStateButton(host, R.drawable.schedule_list_button_add, R.drawable.schedule_list_button_add_active) {
			@Override
			public void onClick() {
				FlurryWrapper.logEvent("EVENT_DAY_ADD");
				DaySchedulePanel.this.onAddClick();
			}
		};
		addButton.setWidthKeepAspect(imageWidth);
		addButton.setOffsetY(5);
		// Right-aligns the add button inside the side margin: 600 − 40 − 90 puts it at x = 470 in
		// that example.
		addButton.setOffsetX(getWidth() - sideMargin - addButton.getEffectiveWidth());
		addButton.setScaleX(2);
		addButton.setScaleY(1.5f);
		addChild(addButton);

		editButton = new DualStateButton(host, R.drawable.schedule_list_button_edit, R.drawable.schedule_list_button_edit_active) {
			@Override
			public void onClick() {
				FlurryWrapper.logEvent("EVENT_DAY_EDIT");
				DaySchedulePanel.this.onEditClick();
			}
		};
		// Unlike the add button, this one is not added as a child here; reloadSchedule attaches it
		// only when the day has schedules.
		editButton.setWidthKeepAspect(imageWidth);
		editButton.setOffsetY(addButton.getOffsetY());
		// Places edit to the left of add with a gap of a quarter of add's width: 470 − 22.5 − 90 =
		// 357.5 with the numbers above.
		editButton.setOffsetX(addButton.getOffsetX() - addButton.getEffectiveWidth() * 0.25f - editButton.getEffectiveWidth());
		editButton.setScaleX(2);
		editButton.setScaleY(1.5f);
		

		Schedules.addDayListener(new DayChangeListener() {
			
			@Override
			public void onDayChanged(Schedules inSchedules) {
				
				// The listener is global, so changes for any other day are dropped before touching
				// state.
				if (!DateUtil.isSameDay(day, inSchedules.getCalendar())) {
					return;
				}
				
				DaySchedulePanel.this.host.resume();
				
				try {
					daySchedule = inSchedules;
					reloadSchedule();
					DaySchedulePanel.this.host.invalidate();
				}
				finally {
					// In finally so animations are stopped even if reloadSchedule throws.
					DaySchedulePanel.this.host.stopAnimations();
				}
			}
		});
		
		// Divider spanning the area between the side margins, at y = 25 + 28 + 6 = 59, just under
		// the date label.
		CachedDrawable lineDrawable = new CachedDrawable(host, R.drawable.day_schedule_list_line_width);
		lineDrawable.setFixedWidth(getWidth() - sideMargin*2);
		lineDrawable.setFixedHeight(3);
		lineDrawable.setOffsetX(sideMargin);
		lineDrawable.setOffsetY(topOffset + spacing + 6);
		addChild(lineDrawable);
		
		// The list starts at the divider's bottom and shares its left edge and width.
		stampList = new DayScheduleScroller(this, host);
		stampList.setWidthKeepAspect(getWidth() - sideMargin * 2);
		stampList.setOffsetX(sideMargin);
		stampList.setOffsetY(lineDrawable.getBottom() );
		addChild(stampList);
		
		// ads
		new ScheduleAdTask(new ScheduleAdListener(){
			// If the ad's link is already installed nothing is stored, so adTitle, adUrl and
			// adImage stay null.
			@Override
			public void onAdSelected(String linkUrl, String adTitle,
					String imageUrl) {
				// すでにインストールされている場合では何もしない
				if(MainActivity.isPackageInstalled(linkUrl)) {
				
				} else {
					DaySchedulePanel.this.adTitle = adTitle;
					DaySchedulePanel.this.adUrl  = linkUrl;
					
					adImage = new AsyncLoaderImageView(host.getContext(), imageUrl,
							"scheduleAd.png");

					adImage.startLoad(2);
				}

			}
		}).execute();
		
		
	}
	
	/**
	 * Redraws because the holiday check in drawChildren reads this provider.
	 */
	public void setLabelProvider(Settings2 labelProvider) {
		this.labelProvider = labelProvider;
		host.invalidate();
	}
	
	public void setSchedule(Calendar day, Schedules schedule) {
		// Copies the time instead of keeping the caller's Calendar.
		this.day.setTimeInMillis(day.getTimeInMillis());
		this.daySchedule = schedule;
		reloadSchedule();
		host.invalidate();
	}
	
	public Calendar getDay() {
		return day;
	}
	
	@Override
	protected void drawChildren(Canvas canvas) {
		super.drawChildren(canvas);
		float ox = sideMargin+10;
		float oy = topOffset + 25;
		// An empty holiday name means an ordinary day; any other value, including null, selects
		// the holiday background.
		if ("".equals(labelProvider.getHolidayName(day))) //祝日でない場合。
			renderer.drawDay(canvas, day, ox, oy, false);
		else
			renderer.drawDayWithBackground(canvas, day, ox, oy, false, holidayDrawable);
	}
	
	public void reloadSchedule() {
		
		// Removing first keeps repeated reloads from adding the edit button twice; a null or empty
		// schedule leaves it hidden.
		removeChild(editButton);
		
		if (this.daySchedule != null) {			
			if (this.daySchedule.getSchedules().size() > 0) {
				addChild(editButton);
			}
		}
		// Each reload rebuilds the list and scrolls it back to the top.
		stampList.rebuildList();
		stampList.setScrollOffset(0);
		
	}

	/**
	 * These hooks do nothing here; subclasses override the ones they need.
	 */
	protected void onAddClick() {
	}
	
	protected void onEditClick() {
	}

	protected void onToggle(boolean down) {
	}
	
	protected void onTitleChanged(String title) {
	}
	
	protected void onIndexChanged(int index) {
	}
	
	protected void onReset() {
	}
}
