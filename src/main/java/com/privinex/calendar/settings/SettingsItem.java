/*
 * Unchangeable description of one settings entry: id, title, preference key, a resource id, target
 * activity class, tag and New flag. It also holds the owning list activity when built in the list
 * form.
 */
package com.privinex.calendar.settings;

import android.app.Activity;

class SettingsItem {
	public final int id;
	public final String key;
	public final int summaryResId;
	public final String title;
	public final Class<? extends Activity> targetClass;
	public final String tag;
	public final boolean isNew;


	/**
	 * Null for items made with the seven-argument grid constructor.
	 */
	public final SettingsListActivity activity;
	/**
	 * List form; the New flag is always false.
	 */
	public SettingsItem(SettingsListActivity s, int id, String title, String key, int summaryResId, Class targetClass, String tag){
		this(s, id, title, key, summaryResId, targetClass, tag, false);
	}

	/** Grid cell form (SettingsActivity): no list activity. */
	public SettingsItem(int id, String title, String key, int summaryResId, Class targetClass, String tag, boolean isNew){
		this(null, id, title, key, summaryResId, targetClass, tag, isNew);
	}

	/**
	 * Fields are final and set only here, so an item cannot change after it is built.
	 */
	private SettingsItem(SettingsListActivity s, int id, String title, String key, int summaryResId, Class targetClass, String tag, boolean isNew){
		this.activity = s;
		this.key = key;
		this.summaryResId = summaryResId;
		this.id = id;
		this.title = title;
		this.targetClass = targetClass;
		this.tag = tag;
		this.isNew = isNew;
	}

	public int getId() { return id; }
	public String getTitle() { return title; }
	public String getKey() { return key; }
	public int getSummaryResId() { return summaryResId; }
	public Class<? extends Activity> getTargetClass() { return targetClass; }
	public String getTag() { return tag; }
	public boolean isNew() { return isNew; }
}
