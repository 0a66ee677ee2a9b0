package com.privinex.calendar.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.cf.common.android.Logger;
import com.cf.common.android.MailIntentBuilder;
import com.cf.common.android.UuidProvider;
import com.privinex.calendar.R;

/**
 * The two ways to contact support: the web form (Japanese users) and an inquiry mail whose body is
 * the inquiry template with the device information (everyone else). The type tells where the
 * inquiry was started and goes in the subject.
 */
public class FeedbackHelper {
	/** Contact item of the settings menu. */
	public static final int TYPE_1 = 1;
	/** Contact confirm dialog of the settings. */
	public static final int INQUIRY_TYPE_SETTINGS = 2;
	/** Contact link of the FAQ page. */
	public static final int TYPE_3 = 3;

	public static void openFeedbackPage(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.feedback_form_url)));
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	public static void sendInquiry(Activity activity, int type) {
		Logger logger = new Logger(activity, new UuidProvider(activity, 0, ""));
		String subject = activity.getString(R.string.app_name) + " "
				+ activity.getString(R.string.settings_inquery_title) + " [" + type + "]";
		Intent intent = MailIntentBuilder.build(new String[] { activity.getString(R.string.inquiry_mail_address) }, subject, logger.buildMessageForActivity(activity));
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
}
