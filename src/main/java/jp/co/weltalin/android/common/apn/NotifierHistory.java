/*
 * Holds one device's notification history and the refresh settings taken from the model, and
 * answers timing questions about them. Dates live as Date objects in memory and are turned into
 * text by the format methods when HistoryStore saves them. recordNotification files a sent
 * notification under either the Always record or the normal record. The interval getters clamp the
 * stored value and write the clamped value back into the field, so toString shows the raw field
 * only until a getter has run.
 */
package jp.co.weltalin.android.common.apn;

import java.util.Date;

import org.apache.http.impl.cookie.DateUtils;

/**
 * ペロン履歴
 */
public class NotifierHistory {
	
	/**
	 * リフレッシュの間隔(分)
	 */
	private int intervalRefreshMin;

    /**
     *  ペロンの間隔(分) 
     */
	private int intervalPeronMin;

	/**
	 * 前回の通常アプリのペロン成功時刻
	 */
	private Date normalLastPeronDate;
	
	/**
	 * 前回の通常アプリペロン成功時刻のパッケージ名
	 */
	private String normalLastPeronPackage;
	
	/**
	 * 前回のAlwaysアプリのペロン成功時刻
	 */
	private Date alwaysLastPeronDate;

	/**
	 * 前回のAlwaysアプリペロン成功時刻のパッケージ名
	 */
	private String alwaysLastPeronPackage;

	/**
	 * 最後のペロン判定処理開始時刻
	 */
	private Date lastRefreshDate;

	/**
	 * 前回ペロンしたモデルの配置日
	 */
	private String publishDate;

	/**
	 * 【Always】の配置日
	 */
    private String alwaysPublishDate;

    /**
     * 配置の有効フラグ
     */
    private boolean enabled;
    
    /**
     * 初回ペロン表示判定開始時刻
     */
    private Date initialLaunchDate;
    
	/**
	 * LIMIT_CAP
	 */
	private String limitCap;
	
    /**
     * RESET_LIMIT_CAP
     */
    private String resetLimitCap;
    
    /**
     * CARRIER
     */
    private String carrier;
	    
	/**
	 * リフレッシュ(モデルのfetch)が可能な状態かチェックを行う
	 * 
	 * @return リフレッシュ可能な場合はtrue
	 */
	public boolean canRefresh() {
		// The result is true when no refresh has been recorded; otherwise it is true only once the
		// clamped refresh interval has passed. Example: lastRefreshDate 45 minutes ago with an
		// interval of 60 gives 60 > 45, so false; at 60 minutes or more it gives true. The minute
		// difference is truncated, so 59.9 minutes counts as 59, and a lastRefreshDate in the
		// future keeps the result false.
		boolean success = true;
		Date currentDate = new Date();
		if (lastRefreshDate != null) {
			Long lastCheckDiffTime = Long.valueOf(currentDate.getTime() - lastRefreshDate.getTime());
			int intervalTime = getIntervalRefreshMin();
			if (intervalTime > (int)(lastCheckDiffTime / 1000 / 60)) {
				success = false;
			}
		}
		return success;
	}
	
	/**
	 * ログ出力用の前回リフレッシュ日時の文字列を取得
	 */
	public String formatLastRefreshDate() {
		String lastRefreshDateStr = null;
		if (lastRefreshDate != null) {
			// All four format methods use this pattern, and HistoryStore stores this text and
			// reparses it on load, so changing the pattern changes the text that saved data must
			// parse from.
			lastRefreshDateStr = DateUtils.formatDate(lastRefreshDate, "EEE MMM d HH:mm:ss yyyy");
		}
		return lastRefreshDateStr;
	}
	
	/**
	 * 現在日時を処理日とするためのタッチ。
	 * @param date タッチ後の値(指定なしの場合は現在日時)
	 */
	public void touchLastRefreshDate(Date date) {
		// Passing null records the current time.
		setLastRefreshDate(date == null ? new Date() : date);
	}
	
	/**
	 * ペロンを行った記録を履歴に落とす
	 */
	public void recordNotification(YAINModel model, YAINModel.AppInfo appInfo, Date date) {
        // 前回アプリはAlwaysかそれ以外かによって適切な場所に落とす
        if (appInfo.hasAlwaysPublishedDate()) {
            // The Always record takes the app's own Always publish date, while the normal record
            // takes the model-wide publish date, so the two records follow different publish
            // dates.
            alwaysLastPeronPackage = appInfo.getPackageName();
            // date may be null; YAINService passes null in its debug without-check mode, which
            // leaves the last date unset so that saving removes the key.
            alwaysLastPeronDate = date;
        	alwaysPublishDate = appInfo.getAlwaysPublishedDate();
        } else {
            normalLastPeronPackage = appInfo.getPackageName();
            normalLastPeronDate = date;
            publishDate = model.getPublishedDate();
        }
	}

	public int getIntervalRefreshMin() {
	    // Clamps to 60–1440 minutes (one hour to one day) and stores the result; for example 30
	    // becomes 60 and 2000 becomes 1440.
	    if (intervalRefreshMin < 60) {
	        intervalRefreshMin = 60;
	    } else if (intervalRefreshMin > 1440) {
	        intervalRefreshMin = 1440;
	    }
		return intervalRefreshMin;
	}

	public void setIntervalRefreshMin(int intervalRefreshMin) {
		this.intervalRefreshMin = intervalRefreshMin;
	}

	public int getIntervalPeronMin() {
		// Only a lower bound of 5 minutes is applied; larger values pass unchanged.
		if (intervalPeronMin < 5) {
			intervalPeronMin = 5;
		}
		return intervalPeronMin;
	}

	public void setIntervalPeronMin(int intervalPeronMin) {
		this.intervalPeronMin = intervalPeronMin;
	}

	public String getPublishDate() {
		return publishDate;
	}
	
	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}
	
	public String getAlwaysPublishDate() {
		return alwaysPublishDate;
	}
	
	public void setAlwaysPublishDate(String alwaysPublishDate) {
		this.alwaysPublishDate = alwaysPublishDate;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setLastRefreshDate(Date lastRefreshDate) {
		this.lastRefreshDate = lastRefreshDate;
	}
	
	public Date getNormalLastPeronDate() {
		return normalLastPeronDate;
	}

	public void setNormalLastPeronDate(Date lastPeronDate) {
		this.normalLastPeronDate = lastPeronDate;
	}
	
	/**
	 * ログ出力用の前回ペロン出力日時の文字列を取得
	 */
	public String formatNormalLastPeronDate() {
		String lastPeronDateStr = null;
		if (normalLastPeronDate != null) {
			lastPeronDateStr = DateUtils.formatDate(normalLastPeronDate, "EEE MMM d HH:mm:ss yyyy");
		}
		return lastPeronDateStr;
	}

	public String getNormalLastPeronPackage() {
		return normalLastPeronPackage;
	}
	
	public void setNormalLastPeronPackage(String lastPeronPackage) {
		this.normalLastPeronPackage = lastPeronPackage;
	}

	public Date getAlwaysLastPeronDate() {
		return alwaysLastPeronDate;
	}

	public void setAlwaysLastPeronDate(Date lastPeronDate) {
		this.alwaysLastPeronDate = lastPeronDate;
	}
	
	/**
	 * ログ出力用の前回ペロン出力日時(Always)の文字列を取得
	 */
	public String formatAlwaysLastPeronDate() {
		String lastPeronDateStr = null;
		if (alwaysLastPeronDate != null) {
			lastPeronDateStr = DateUtils.formatDate(this.alwaysLastPeronDate, "EEE MMM d HH:mm:ss yyyy");
		}
		return lastPeronDateStr;
	}

	public String getAlwaysLastPeronPackage() {
		return alwaysLastPeronPackage;
	}

	public void setAlwaysLastPeronPackage(String lastPeronPackage) {
		this.alwaysLastPeronPackage = lastPeronPackage;
	}

	public Date getInitialLaunchDate() {
		return initialLaunchDate;
	}

	public void setInitialLaunchDate(Date lastPeronDate) {
		this.initialLaunchDate = lastPeronDate;
	}

	/**
	 * ログ出力用の「アプリで起動時」の時刻
	 */
	public String formatInitialLaunchDate() {
		String initialLaunchDateStr = null;
		if (initialLaunchDate != null) {
			initialLaunchDateStr = DateUtils.formatDate(initialLaunchDate, "EEE MMM d HH:mm:ss yyyy");
		}
		return initialLaunchDateStr;
	}

	@Override
	public String toString() {
		// Intervals and dates are read straight from the fields rather than through the getters
		// and format methods, so intervals may be unclamped and dates appear in Date.toString
		// form, not in the stored text format.
		final StringBuilder buf = new StringBuilder(256);
		buf.append("  PublishDate=" + getPublishDate() + "\n");
		buf.append("  PublishDateAlways=" + getAlwaysPublishDate() + "\n");
		buf.append("  Enabled=" + isEnabled() + "\n");
		buf.append("  IntervalRefreshMin=" + intervalRefreshMin + "\n");
		buf.append("  IntervalPeronMin=" + intervalPeronMin + "\n");
		buf.append("  LastRefreshDate=" + lastRefreshDate + "\n");
		buf.append("  NormalLastPeronDate=" + normalLastPeronDate + "\n");
		buf.append("  NormalLastPeronPackage=" + normalLastPeronPackage + "\n");
		buf.append("  AlwaysLastPeronDate=" + alwaysLastPeronDate + "\n");
		buf.append("  AlwaysLastPeronPackage=" + alwaysLastPeronPackage + "\n");
		buf.append("  InitialLaunchDate=" + initialLaunchDate);
		buf.append("  LimitCap=" + limitCap);
		buf.append("  ResetLimitCap=" + resetLimitCap);
		buf.append("  Carrier=" + carrier);
		return buf.toString();
	}
}
