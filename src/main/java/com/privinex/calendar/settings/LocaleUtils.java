/*
 * Static checks on the JVM default locale; each returns false when the locale is null. Most
 * compare only the language code, so any country matches. China and Taiwan use the full
 * Locale.equals, so zh_CN and zh_TW match but other Chinese locales match neither.
 */
package com.privinex.calendar.settings;

import java.util.Locale;

public class LocaleUtils {

	public static boolean isJapanese() {
		Locale locale = Locale.getDefault();
		return locale != null && locale.getLanguage().equals(Locale.JAPAN.getLanguage());
	}

    public static boolean isChina() {
        Locale locale = Locale.getDefault();
        // Locale.CHINA is zh_CN, and equals also compares variant, script and extensions, so a
        // locale carrying a variant fails this test.
        return locale != null && locale.equals(Locale.CHINA);
    }

    public static boolean isTaiwan() {
        Locale locale = Locale.getDefault();
        return locale != null && locale.equals(Locale.TAIWAN);
    }

	public static boolean isKorea() {
		Locale locale = Locale.getDefault();
		return locale != null && locale.getLanguage().equals(Locale.KOREA.getLanguage());
	}

	public static boolean isFrance() {
		Locale locale = Locale.getDefault();
		return locale != null && locale.getLanguage().equals(Locale.FRANCE.getLanguage());
	}

    public static boolean isRussia() {
        Locale locale = Locale.getDefault();
        // These plain codes are compared against getLanguage(), which returns language codes in
        // lowercase.
        return locale != null && locale.getLanguage().equals("ru");
    }

    public static boolean isVietnam() {
        Locale locale = Locale.getDefault();
        return locale != null && locale.getLanguage().equals("vi");
    }

    public static boolean isIndonesia() {
        Locale locale = Locale.getDefault();
        return locale != null && locale.getLanguage().equals("in");
    }

    public static boolean isThailand() {
        Locale locale = Locale.getDefault();
        return locale != null && locale.getLanguage().equals("th");
    }
	
}
