/*
 * Holds one search text, which is empty until set, along with the activity that owns it.
 */
package com.privinex.calendar.widget;

public class SearchItem {
	
	private String text;
	final CalendarWidgetSearchActivity activity; 
	
	public SearchItem(CalendarWidgetSearchActivity act){
		this.activity = act;
		this.text = "";
	}
	
	public void setText(String text) {
		this.text = text;
	}
	
	public String getText() {
		return this.text;
	}

}
