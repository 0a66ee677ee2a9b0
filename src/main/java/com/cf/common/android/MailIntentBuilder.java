package com.cf.common.android;

import android.content.Intent;
import android.net.Uri;

/**
 * Builds a mail-compose intent (ACTION_SENDTO with a mailto: URI). Empty or null addresses are left
 * out, so the user picks the recipient.
 */
public class MailIntentBuilder {

	public static Intent build(String[] to, String subject, String body) {
		StringBuilder addresses = new StringBuilder();
		if (to != null) {
			for (String address : to) {
				if (address == null || address.length() == 0) {
					continue;
				}
				if (addresses.length() > 0) {
					addresses.append(',');
				}
				addresses.append(address);
			}
		}
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + addresses));
		if (addresses.length() > 0) {
			intent.putExtra(Intent.EXTRA_EMAIL, addresses.toString().split(","));
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		return intent;
	}
}
