/*
 * Holds the label and icon type for one PhotoPopupAdapter row; the adapter handles types 0 to 3.
 */
package com.privinex.calendar.images;

public class PopupItem {
	String label;
	int iconType;
	
	public PopupItem(String label, int iconType){
		this.label = label;
		this.iconType = iconType;
	}
	
	public int getIconType(){
		return iconType;
	}
	
	public String getLabel(){
		return label;
	}
}
