/*
 * Holds one share target's icon, label and package name. ShareTargetAdapter renders it, and
 * ShareFriendsActivity uses the package name to choose what to launch.
 */
package com.privinex.calendar.share;

import android.graphics.drawable.Drawable;

public class ShareTarget {

	Drawable icon = null; // アイコン
	String label = null; // 名前
	String packageName = null; // パッケージ名

	ShareTarget(Drawable icon, String label, String packageName) {
		this.icon = icon;
		this.label = label;
		this.packageName = packageName;
	}
	
	public Drawable getIcon() {
		return icon;
	}

	public String getLabel() {
		return label;
	}

	public String getPackageName() {
		return packageName;
	}
}
