package com.privinex.calendar;

/**
 * One CPI (recommended app) item of the promo config: its image URL, package, text, action and
 * the config version it came with.
 */
public class LocaleChecker {

    final PromoManager manager;

    private String url = null;
    private String packageName = null;
    private String text = null;
    private int action = 0;
    private int xmlVersion = 0;

    LocaleChecker(PromoManager m, String url, String packageName, String text, int action, int xmlVersion) {
        manager = m;
        this.url = url;
        this.packageName = packageName;
        this.text = text;
        this.action = action;
        this.xmlVersion = xmlVersion;
    }

    public String getPackageName() {
        return packageName;
    }
}
