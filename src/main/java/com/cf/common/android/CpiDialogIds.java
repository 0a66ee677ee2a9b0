/*
 * Re-exports the ad dialog's layout id from the library R class.
 */
package com.cf.common.android;

public final class CpiDialogIds {
    public static final int cpi_dialog_01 = com.cf.common.android.R.layout.cpi_dialog_01;
}
