/*
 * Base activity for the dialog screens. It removes the window title and holds the settings and
 * dialog fields that subclasses fill, plus helpers for network state, title backgrounds and
 * package checks.
 */
package com.privinex.calendar.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.Window;

import com.privinex.calendar.R;
import com.privinex.calendar.Settings2;

/**
 * <p>
 * 全てのダイアログの基底となる dialog activity
 * </p>
 *
 */
public class BaseDialogActivity extends Activity {

	protected Settings2 settings;
	/**
	 * Subclasses assign their dialog here; onDestroy clears it.
	 */
	public Dialog dialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The no-title feature is requested here, before any subclass calls setContentView,
		// because window features cannot be added after content is set.
		super.onCreate(savedInstanceState);
		// タイトルなし
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dialog = null;
	}

	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the method returns false instead of asking for a connection
		// state.
		if (cm.getActiveNetworkInfo() != null) {
			return cm.getActiveNetworkInfo().isConnected();
		} else {
			return false;
		}
	}

	/**
	 * テーマ番号に対応するタイトル背景を返す
	 */
	protected int getThemeStyle(int themeNum) {
		switch (themeNum) {
		case 1:
			return R.drawable.bg_title1;
		case 2:
			return R.drawable.bg_title2;
		case 3:
			return R.drawable.bg_title3;
		case 4:
			return R.drawable.bg_title4;
		case 5:
			return R.drawable.bg_title5;
		case 6:
			return R.drawable.bg_title6;
		}
		// Any number outside 1 to 6, for example 0 or 7, falls back to the default title
		// background.
		return R.drawable.bg_title;
	}

	protected boolean isApplicationInstalled(Context context, String apkName) {
		try {
			context.getPackageManager().getPackageInfo(apkName,
					PackageManager.GET_META_DATA);
			return true;
		} catch (Exception e) {
			return false;
		}
	}


}
