package com.privinex.calendar.connect;

/** Recommends installing the launcher (Homee); the same dialog as Selene's with appStatus 2. */
public class HomeeRecommendDialogActivity extends SeleneDialogActivity {

	@Override
	protected int defaultAppStatus() {
		return 2;
	}
}
