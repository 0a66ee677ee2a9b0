/*
 * Stacks a weekday header strip over a month grid and serves as the stamp drag-and-drop target for
 * both. The grid's callbacks for selection changes, date taps and stamp taps are forwarded to
 * overridable hooks on this part. Drops, moves and point queries are translated from this part's
 * coordinates into the grid's before delegating. Changing the week start realigns the grid's base
 * date, replaces the header and resets the grid's data source, in that order.
 */
package com.privinex.calendar.core;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Typeface;

import com.privinex.calendar.Settings2;
import com.privinex.calendar.event.EventRecord;
import com.privinex.calendar.util.DateUtil;

import java.util.Calendar;

public class CalendarView extends ViewPart implements StampController{
		/**
		 * Five percent of this part's width, taken once in the constructor, so a width of 720
		 * gives 36. It is both the header height and the grid's downward offset, so the grid
		 * starts where the header ends.
		 */
		private final float cellSize;
		public static Settings2 pageRenderer;
		final Typeface typeface;
		final CalendarGridView monthGrid;
		private WeekdayHeaderView eventPanel;
		
		/**
		 * Stays null until setListener is called.
		 */
		Refreshable listener = null;
		public void setListener(Refreshable listener){
			this.listener = listener;
		}

		public CalendarView(final Context context, PartHost host,
				Calendar selectedDate,Settings2 data) {
			super(host);
			this.context = context;
			//選択した日から週の開始を調節した日付を生成する
			Calendar date = (Calendar)selectedDate.clone();
			DateUtil.alignToWeekStart(date, data.getStartWeekday());
			DateUtil.clearTime(date);
			
			cellSize = getWidth() * 0.05f;


		    typeface = Typeface.createFromAsset(context.getAssets(),
					   "font/MiuraLiner.TTF");
			// The anonymous subclass reroutes the grid's callbacks to this part's hooks, so
			// behaviour is changed by overriding CalendarView rather than the grid.
			monthGrid = new CalendarGridView(this, this.context, host, date,data) {
				@Override
				protected void onSelectionChanged(Calendar selDate) {
					CalendarView.this.onSelectionChanged(selDate);
				}
				@Override
				protected void onDateTapped(Calendar date) {
					CalendarView.this.onDateTapped(date);
				}
				@Override
				protected void onStampTapped(EventRecord stamp,float x,float y){
					 PointF point = new PointF();
					 // The tap position arrives in grid coordinates and is converted back to this
					 // part's coordinates before the hook receives it.
					 monthGrid.unmapPoint(x, y, point);
	                 CalendarView.this.onStampTapped(stamp,point.x,point.y);
				}
			};
			monthGrid.setOffsetY(cellSize);
			monthGrid.setWidthKeepAspect(this.getWidth());
			addChild(monthGrid);
			 
			eventPanel = new WeekdayHeaderView(this, host,data);
			eventPanel.setFixedWidth(this.getWidth());
			eventPanel.setFixedHeight(cellSize);
			addChild(eventPanel);

			monthGrid.setSelectedDate(selectedDate);
		}

		public void rebuildEventPanel(Settings2 data){
			// The old header is removed first so it is not left beside the new one; the
			// replacement gets the same width and height as in the constructor.
			removeChild(eventPanel);
		    eventPanel = new WeekdayHeaderView(this, host,data);
			eventPanel.setFixedWidth(this.getWidth());
			eventPanel.setFixedHeight(cellSize);
			addChild(eventPanel);
		}

		public void onSizeChanged(int oldw, int oldh) {
			
		}

		@Override
		public ViewPart getRootPart(){
			return this;
		}
		/* Listener */

		public void setYearMonth(int year, int month) {
		}

		protected void onStampTapped(EventRecord stamp,float x,float y){
			
		}
		
		protected void onSelectionChanged(Calendar date) {
			
		}

		protected void onDateTapped(Calendar date) {

		}

		// 曜日見出しの外側であればtrue
		@Override
		public boolean containsPoint(float x, float y) {
			if( eventPanel.getOffsetX() <= x && 
			    x < eventPanel.getOffsetX()+eventPanel.getEffectiveWidth() &&
			    eventPanel.getOffsetY() <= y &&
			    y < eventPanel.getOffsetY()+eventPanel.getEffectiveHeight()){
				return false;
			}
			return true;
		}
		
		@Override
		public boolean onStampDrop(EventRecord stamp,float x,float y){
			PointF point = new PointF();
			monthGrid.mapPointFrom(x, y, point,this);
			return monthGrid.dropStamp(stamp,point.x,point.y);
		}
		
		@Override
		public void onStampMove(EventRecord stamp,float x,float y){
			PointF point = new PointF();
			monthGrid.mapPoint(x, y, point);
			monthGrid.startMovingStamp(stamp,point.x,point.y);
		}
		
		@Override
		public void clear(){
			monthGrid.cancelMovingStamp();
		}

		@Override
		public FloatVector3 createStampView(EventRecord stamp) {
			FloatVector3 stampPos = monthGrid.getStampPoint(stamp);
			PointF point = new PointF();
			try{
				monthGrid.unmapPoint(stampPos.x,stampPos.y,point);
				stampPos.x = point.x;
				stampPos.y = point.y;
			}catch(NullPointerException ne){
				//使用されているイベントがないので、NULL
				stampPos = null;
			}
			return stampPos;
		}

		public void changeWeekStart(Settings2 data) {
			// Cloning keeps the grid's own base calendar unchanged until setBaseCalendar receives
			// the aligned copy; the header is then rebuilt before the data source is reset.
			Calendar base = (Calendar)monthGrid.getBaseCalendar().clone();
			DateUtil.alignToWeekStart(base, data.getStartWeekday());
			monthGrid.setBaseCalendar(base);
			rebuildEventPanel(data);
			monthGrid.setDataSource(data);
		}

		public void setDate(Calendar date) {
			monthGrid.moveToDate(date);
		}

		public void previousPage() {
			monthGrid.moveToPreviousPeriod();
		}

		public void nextPage() {
			monthGrid.moveToNextPeriod();
		}

		public void scrollToDate(Calendar date) {
			monthGrid.setSelectedDate(date);
		}
		
		/**
		 * The point is mapped into grid coordinates first, because getDateAt and getCellIndex work
		 * in the grid's own space.
		 */
		public Calendar dateAt(float x,float y){
			PointF point = new PointF();
			monthGrid.mapPointFrom(x, y, point,this);
			return monthGrid.getDateAt(point.x,point.y);
		}
		public int cellIndexAt( float x,float y){
			PointF point = new PointF();
			monthGrid.mapPointFrom(x, y, point,this);
			return monthGrid.getCellIndex(point.x, point.y);
		}

		/**
		 * Assigned at the start of the constructor, before the grid that reads it is created.
		 */
		private final Context context;
}
