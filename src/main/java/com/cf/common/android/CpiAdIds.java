/*
 * Re-exports the ad layout's view ids from the library R class as constants, used to find the
 * banner and the install, cancel and close buttons.
 */
package com.cf.common.android;

public final class CpiAdIds {
    public static final int cpiad_root = com.cf.common.android.R.id.cpiad_root;
    public static final int cpiad_main_banner = com.cf.common.android.R.id.cpiad_main_banner;
    public static final int cpiad_install_btn = com.cf.common.android.R.id.cpiad_install_btn;
    public static final int cpiad_close_btn = com.cf.common.android.R.id.cpiad_close_btn;
    public static final int cpiad_cancell_btn = com.cf.common.android.R.id.cpiad_cancell_btn;
}
