/*
 * Holds one user's id, name, birthday parts, on/off state and picture. Birthday parts use -1 for
 * unknown, and a part counts as valid only when it is positive. hasValidBirthday needs both day
 * and month, so the year is optional. The static parse helpers split a slash-separated
 * month/day/year string. getBirthdayCalendar places day and month in the current year, and
 * loadPicture downloads the picture on a new thread and reports through a FacebookPictureListener.
 */
package com.privinex.calendar.facebook;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.privinex.calendar.core.FlurryWrapper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

/**
 * Facebookユーザー情報
 */
public class FacebookUser {
	String id;
	private String name;
	Bitmap picture;
	private int birthdayDay = -1;
	private int birthdayMonth = -1;
	private int birthdayYear = -1;
	private int activeState = 0;

	/**
	 * The active state is taken as given, for example from a stored row.
	 */
	public FacebookUser(String id, int activeState, String name, int birthdayDay, int birthdayMonth, int birthdayYear) {
		setData(id, name, birthdayDay, birthdayMonth, birthdayYear);
		this.activeState = activeState;
	}

	/**
	 * A user built without a state starts active (1).
	 */
	public FacebookUser(String id, String name, int birthdayDay, int birthdayMonth, int birthdayYear) {
		setData(id, name, birthdayDay, birthdayMonth, birthdayYear);
		activeState = 1;
	}

	/**
	 * Leaves activeState and picture untouched.
	 */
	public void setData(String id, String name, int birthdayDay, int birthdayMonth, int birthdayYear) {
		this.id = id;
		this.name = name;
		this.birthdayDay = birthdayDay;
		this.birthdayMonth = birthdayMonth;
		this.birthdayYear = birthdayYear;
	}

	public String getName() {
		if (name != null) {
			return name;
		}
		return "";
	}

	/**
	 * Like getName, this never returns null: a null id reads as an empty string.
	 */
	public String getId() {
		if (id != null) {
			return id;
		}
		return "";
	}

	public void setPicture(Bitmap bmp) {
		this.picture = bmp;
	}

	public int getActiveState() {
		return activeState;
	}

	/**
	 * Only the value 1 counts as active. 0 is inactive, and so is any other value, including the
	 * -1 that getActiveState returns when no row matches.
	 */
	public boolean isActive() {
		return activeState == 1;
	}

	/**
	 * 渡された値がOn状態かどうか確認する
	 * 
	 * @param activeState
	 *            アクティブ状態値
	 * @return onの場合はtrue
	 */
	public static boolean isActiveValue(int activeState) {
		return activeState == 1;
	}

	public void setActive(boolean isActive) {
		if (isActive) {
			activeState = 1;
		} else {
			activeState = 0;
		}
	}

	public Bitmap getPicture() {
		if (picture != null) {
			return picture;
		}
		return null;
	}

	/**
	 * Example: day 15, month 7 and year -1 is valid; day 0, or month -1, is not.
	 */
	public boolean hasValidBirthday() {
		return hasValidDay() && hasValidMonth();
	}

	public boolean hasValidDay() {
		if (birthdayDay > 0) {
			return true;
		}
		return false;
	}

	public boolean hasValidMonth() {
		if (birthdayMonth > 0) {
			return true;
		}
		return false;
	}

	public boolean hasValidYear() {
		if (birthdayYear > 0) {
			return true;
		}
		return false;
	}

	/**
	 * 誕生日設定（日）
	 * 
	 * @return day
	 */
	public int getBirthdayDay() {
		return birthdayDay;
	}

	/**
	 * 誕生日設定（月）
	 * 
	 * @return month
	 */
	public int getBirthdayMonth() {
		return birthdayMonth;
	}

	public int getBirthdayYear() {
		return birthdayYear;
	}

	/**
	 * 誕生日（日）をパースする
	 * 
	 * @param birth
	 * @return 日
	 */
	public static int parseDay(String birth) {
		// Expects month/day/year order, so "07/15/1990" gives 15 from the second part, and a
		// string with no slash gives -1. A non-numeric part makes Integer.valueOf throw
		// NumberFormatException.
		if (birth != null && birth.length() > 0) {
			String[] days = birth.split("/");
			if (days != null && days.length > 1) {
				return Integer.valueOf(days[1]);
			}
		}
		return -1;
	}

	/**
	 * 誕生日（月）をパースする
	 * 
	 * @param birth
	 * @return 月
	 */
	public static int parseMonth(String birth) {
		// The empty-string check matters because splitting "" yields one empty part, which
		// Integer.valueOf would reject. Since the month is the first part, "07" alone already
		// gives 7.
		if (birth != null && birth.length() > 0) {
			String[] days = birth.split("/");
			if (days != null && days.length > 0) {
				return Integer.valueOf(days[0]);
			}
		}
		return -1;
	}

	public static int parseYear(String birth) {
		if (birth != null && birth.length() > 0) {
			String[] days = birth.split("/");
			// Needs a third part, so "07/15" gives -1.
			if (days != null && days.length > 2) {
				return Integer.valueOf(days[2]);
			}
		}
		return -1;
	}

	/**
	 * バースデーを取得する
	 * 
	 * @return バースデー
	 */
	public Calendar getBirthdayCalendar() {
		// Starts from the current moment, so the year stays the current one; the time of day is
		// then cleared to midnight. Returns null when day or month is not positive.
		Calendar c = Calendar.getInstance();
		if (hasValidBirthday()) {
			c.set(Calendar.DATE, getBirthdayDay());
			// Calendar months are zero-based, so a stored month of 7 becomes 6 (July).
			c.set(Calendar.MONTH, getBirthdayMonth() - 1);
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
		} else {
			c = null;
		}
		return c;
	}

	/**
	 * 写真を読み込む
	 */
	public void loadPicture(final FacebookPictureListener listener) {
		// Each call starts its own thread, so both listener methods run on that thread and not on
		// the UI thread, and the picture field is written from it too.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection hc = null;
				try {
					URL url = new URL("http://graph.facebook.com/" + id + "/picture");
					hc = (HttpURLConnection) url.openConnection();
					hc.setDoInput(true);
					hc.connect();
					InputStream in = hc.getInputStream();
					try {
						// decodeStream returns null for data it cannot decode; that null is stored
						// and passed to onPictureLoaded.
						picture = BitmapFactory.decodeStream(in);
					} finally {
						try {
							in.close();
						} catch (Exception ignored) {
						}
					}
					if (null != listener) listener.onPictureLoaded(picture);
				} catch (OutOfMemoryError exception) {
					if (null != listener) listener.onPictureError(exception.toString());
					FlurryWrapper.logError("FacebookUserData", "loadPicture", exception);
					exception.printStackTrace();
				} catch (Exception exception) {
					if (null != listener) listener.onPictureError(exception.toString());
					FlurryWrapper.logError("FacebookUserData", "loadPicture", exception);
					exception.printStackTrace();
				} finally {
					// The connection is released on every path, including failures.
					if (hc != null) hc.disconnect();
				}
			}
		});
		thread.start();
	}
}
