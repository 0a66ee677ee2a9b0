/*
 * Holds the package names of companion apps, plus one key that is not a package. It also reports
 * whether a package is installed and which version band Selene or Decopic falls in. Every check
 * asks the PackageManager for the package and treats any exception as absent.
 */
package com.privinex.calendar.connect;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/** IntentのTarget指定等に必要な他アプリのパッケージ名ユーティリティ */
public class PackageNames
{
	/** Launcher */
	public static String launcherPackage = "com.privinex.launcher2";

	/** Memora */
	public static String memoraPackage = "com.privinex.memora";

	/** IconKisekae */
	public static String iconKisekaePackage = "com.privinex.iconkisekae";

	/** Mirror */
	public static String mirrorPackage = "com.privinex.mirror";

	/** Widgely */
	public static String widgelyPackage = "jp.co.weltalin.android.widgely";

	/** Petapic */
	public static String petapicPackage = "com.privinex.petapic";

	/** Decopic */
	public static String decopicPackage = "com.privinex.decopic";

	/** ぽちカ */
	public static String pochiPackage = "com.privinex.pochi";

	/** Selene */
	public static String selenePackage = "com.privinex.selene";

	/** Slider */
	public static String sliderPackage = "com.privinex.slider";

	/** Coletto */
	public static String colettoPackage = "com.privinex.coletto";

	/** Chatee */
	public static String chateePackage = "com.privinex.chatee";

	/** Petatto Friends */
	public static String petattoFriendsPackage = "jp.co.weltalin.android.keypalet.skintype.petatto_friends";

	/** カレンダーアプリ */
	public static String ycalendarPackage = "jp.co.weltalin.android.ycalendar";

	/** Webゲーム用キー */
	public static String webYahooGameKey = "web_yahoo_game";

	/** 乗換えアプリ */
	public static String transitPackage = "jp.co.weltalin.android.apps.transit";

	/** Couplesアプリ */
	public static String couplesPackage = "jp.eure.couples";

	/**
	 * Returns true when getPackageInfo completes for p, and false when it throws.
	 */
	public static boolean isPackageInstalled(Context context, String p)
	{
		try {
			// Any exception, including NameNotFoundException, is treated as not installed.
			context.getPackageManager().getPackageInfo(p, PackageManager.GET_META_DATA);
			return true;
		}
		catch (Exception e) {
			return false;
		}
	}

	/** SELENE アプリが導入されているかどうかを取得するユーティリティメソッド */
	public static boolean isSeleneInstalled(Context context)
	{
		// Reads selenePackage at call time, so reassigning that public field changes which package
		// is checked.
		return isPackageInstalled(context, selenePackage);
	}

	/**
	 * SELENE アプリのバージョン区分を返す
	 * (未導入: 0, versionCode 5以下: 1, それより新しい: 2)
	 */
	public static int getSeleneVersionTier(Context context)
	{
		// Tier 0 means the lookup threw; otherwise versionCode 5 gives 1 and versionCode 6 gives
		// 2.
		try {
			PackageInfo pkgInfo = context.getPackageManager()
					.getPackageInfo(selenePackage, PackageManager.GET_META_DATA);
			if (pkgInfo.versionCode > 5)
				return 2;
			else
				return 1;
		}
		catch (Exception e) {
			return 0;
		}
	}

	/**
	 * DECOPIC アプリのバージョン区分を返す
	 * (未導入: 0, versionCode 100以下: 1, それより新しい: 2)
	 */
	public static int getDecopicVersionTier(Context context)
	{
		try {
			PackageInfo pkgInfo = context.getPackageManager()
					.getPackageInfo(decopicPackage, PackageManager.GET_META_DATA);
			// The threshold here is 100: versionCode 100 yields 1, 101 yields 2, and a failed
			// lookup yields 0 from the catch.
			if (pkgInfo.versionCode > 100)
				return 2;
			else
				return 1;
		}
		catch (Exception e) {
			return 0;
		}
	}
}
