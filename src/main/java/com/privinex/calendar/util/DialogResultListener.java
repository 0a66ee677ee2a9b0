package com.privinex.calendar.util;

import android.os.Bundle;

/**
 * Told when the button of a MessageDialogFragment is pressed.
 */
public interface DialogResultListener {
	void onDialogResult(Bundle bundle);
}
