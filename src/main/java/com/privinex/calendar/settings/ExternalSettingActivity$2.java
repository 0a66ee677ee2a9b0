package com.privinex.calendar.settings;

import android.view.View;

class ExternalSettingActivity$2 implements View.OnClickListener{

	final ExternalSettingActivity activity;

	ExternalSettingActivity$2(ExternalSettingActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(View v){
		// The stored flag is flipped first, and the toggle is then redrawn from the saved value.
		activity.getSettings().setExternalIconShown(activity, !activity.getSettings().isExternalIconShown());

		activity.refreshToggle();
	}
}
