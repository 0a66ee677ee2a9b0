/*
 * ResultListener whose onResult ignores every call.
 */
package com.privinex.calendar;

import com.cf.common.android.a.ResultListener;

public class NoOpListener implements ResultListener {

	@Override
	public void onResult(boolean isSucceeded, String id, Object result) {

	}

}
