/*
 * Re-exports string resource ids from the library R class as constants: an inquiry message
 * template and three button labels.
 */
package com.cf.common.android;

public final class MessageIds {
    public static final int inquiry_template_message = com.cf.common.android.R.string.inquiry_template_message;
    public static final int reco_app_dialog_btn1_label = com.cf.common.android.R.string.reco_app_dialog_btn1_label;
    public static final int reco_app_dialog_btn2_label = com.cf.common.android.R.string.reco_app_dialog_btn2_label;
    public static final int reco_app_dialog_btn3_label = com.cf.common.android.R.string.reco_app_dialog_btn3_label;
}
