/*
 * Holds the data for one promoted app in the reminder dialog: icon, title and URL resource ids, an
 * analytics name and a category. Values are set once in the constructor and only read through
 * getters.
 */
package com.privinex.calendar.reminder;

/**
 * プロモーションアプリアイテム
 */
class ReminderAd {
	/** アクティビティ */
	final ReminderListActivity activity;

	/** アプリカテゴリ */
	private int category;
	/** アプリアイコンリソース */
	private int imageRes;
	/** アプリタイトルリソースID */
	private int titleRes;
	/** アプリURLリソース */
	private int urlRes;
	/** 解析名 */
	private String analyticsName;

	public ReminderAd(ReminderListActivity activity, int imageRes, int titleRes, int urlRes, String analyticsName, int category) {
		this.activity = activity;
		this.category = 0;

		this.imageRes = imageRes;
		this.titleRes = titleRes;
		this.urlRes = urlRes;
		this.analyticsName = analyticsName;
		this.category = category;
	}

	public int getImageRes() {
		return this.imageRes;
	}

	public int getTitleRes() {
		return this.titleRes;
	}

	public int getUrlRes() {
		return this.urlRes;
	}

	/**
	 * Used as the label when ReminderListActivity records a click on this ad through
	 * AccessTracker.
	 */
	public String getAnalyticsName() {
		return this.analyticsName;
	}
}
