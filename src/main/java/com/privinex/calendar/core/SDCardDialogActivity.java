/*
 * Shows a dialog that cannot be cancelled and whose OK button finishes the activity, and decides
 * when that dialog is due from where the app is installed. The dialog is built once in onCreate,
 * shown on each resume and dismissed on pause, stop and destroy, with null and isShowing checks
 * guarding each call. shouldShowSdCardDialog returns true only on the first check while the app's
 * source directory is not under /data/app, and stores that check's time in seconds in shared
 * preferences. Once the app is found under /data/app, the stored value is reset to -1.
 */
package com.privinex.calendar.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.view.Window;

import com.privinex.calendar.R;

import java.util.Calendar;

public class SDCardDialogActivity extends Activity {
    AlertDialog dialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requested before any content is set, which a window feature request needs.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(R.string.sdcard_dialog_title);
        dialog.setIcon(R.drawable.ic_launcher);
        dialog.setMessage(getString(R.string.sdcard_dialog_content));
        // The back key cannot close the dialog, so only OK ends the activity.
        dialog.setCancelable(false);
        dialog.setButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int button) {
            	finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        showDialog();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        dismissDialog();
    }

    @Override
    protected void onStop() {
        super.onStop();
        dismissDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissDialog();
        // Cleared so that any later show or dismiss call does nothing.
        dialog = null;
    }

    private void dismissDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    private void showDialog() {
        if (dialog != null) {
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
    }
    
    public static boolean shouldShowSdCardDialog(Context context) {
		if (!SDCardDialogActivity.isInstalledOnDevice(context)) {
			// -1 is the default when nothing is stored, so this branch runs only when no earlier
			// check has been recorded.
			if (SDCardDialogActivity.getViewTime(context) == -1) {
				// 初めて起動した場合、Dialog表示対象になる
				SDCardDialogActivity.setViewTime(context, (Calendar
						.getInstance().getTimeInMillis() / 1000));
				return true;
			}
		} else {
			// After the reset to -1, a later check from a path outside /data/app would return true
			// again.
			if (SDCardDialogActivity.getViewTime(context) != -1) {
				// インストール済みなら保存されていたデータを削除
				SDCardDialogActivity.setViewTime(context, -1);
			}
		}
		return false;
	}
	
	private static void setViewTime(Context context, long time) {
		// Both accessors share this preferences file and key, and -1 means no record.
		SharedPreferences prefs = context.getSharedPreferences("save_location_pref",android.content.Context.MODE_PRIVATE);
		Editor edt = prefs.edit();
		edt.putLong("view_sdcard_dialog", time);
		edt.commit();
	}
	
	private static long getViewTime(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("save_location_pref",android.content.Context.MODE_PRIVATE);
		return prefs.getLong("view_sdcard_dialog", -1);
	}

	/**
	 * アプリ本体がデバイス上に書き込まれているか。
	 * 
	 * @param context Context
	 * @return true:インストール済
	 */
	private static boolean isInstalledOnDevice(Context context) {
		PackageManager packageManager = context.getPackageManager();
		String packageName = context.getPackageName();
		PackageInfo packageInfo;
		boolean isIntalledOnDevice = false;
		try {
			packageInfo = packageManager.getPackageInfo(packageName,
					PackageManager.GET_META_DATA);
			String path = packageInfo.applicationInfo.sourceDir;
			// Only a source path starting with /data/app/ followed by at least one character
			// counts as installed on the device.
			String pattern = "^/data/app/.+";
			if (path.matches(pattern)) {
				isIntalledOnDevice = true;
			}
		} catch (NameNotFoundException e) {
			// When the package lookup fails, the error is logged and the method falls back to
			// false, so the caller treats the app as not installed on the device.
			FlurryWrapper.logError("SDCardDialogActivity", "isSavedInDevice", e);
			e.printStackTrace();
		}
		return isIntalledOnDevice;
	}

}
