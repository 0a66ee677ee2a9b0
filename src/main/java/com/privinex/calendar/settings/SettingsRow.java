/*
 * Holds one settings-list entry: an int code, a title and a description, plus the owning
 * SettingsActivity. The values are set once in the constructor and read through getters.
 */
package com.privinex.calendar.settings;

class SettingsRow{

	SettingsRow(SettingsActivity actvity, int aTag, String aTitle, String aDescription) {
		this.activity = actvity;
		code = aTag;
		title = aTitle;
		description = aDescription;
	}

	final int getCode() {
		return code;
	}

	final String getTitle() {
		return title;
	}

	final String getDescription() {
		return description;
	}

	final SettingsActivity activity;

	private int code = 0;

	private String title = null;

	private String description = null;
}
