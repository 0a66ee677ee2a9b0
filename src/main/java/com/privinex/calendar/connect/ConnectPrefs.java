/*
 * Stores two Selene flags in one private preferences file: whether linking is on, which defaults
 * to true until written, and whether its dialog was shown, which defaults to false. Setters commit
 * synchronously and return whether the write succeeded.
 */
package com.privinex.calendar.connect;

import android.content.Context;
import android.content.SharedPreferences;

/** 外部アプリ連携時に利用する SharedPreferences を扱うユーティリティクラス */
public class ConnectPrefs{
	/**
	 * Static, so each new instance replaces it, and the getters need one instance created first.
	 */
	private static SharedPreferences prefs;

	/** コンストラクタ */
	public ConnectPrefs(Context context) {
		prefs = context.getSharedPreferences("com_privinex_calendar_connect_prefutil", Context.MODE_PRIVATE);
	}

	/** Selene連携フラグを設定 */
	public boolean setSeleneConnected(boolean is_connected) {
		return prefs.edit().putBoolean("petacal_selene_connect_flg", is_connected).commit();
	}

	/** Selene連携フラグを取得 */
	public boolean isSeleneConnected() {
		return prefs.getBoolean("petacal_selene_connect_flg",true);
	}

	/** Selene連携ダイアログが表示された事の設定 */
	public boolean setSeleneDialogShown(boolean is_shown) {
		return prefs.edit().putBoolean("pref_key_selene_dialog_flg", is_shown).commit();
	}

	/** Selene連携ダイアログが表示済みかどうかを取得 */
	public boolean isSeleneDialogShown() {
		return prefs.getBoolean("pref_key_selene_dialog_flg", false);
	}
}
