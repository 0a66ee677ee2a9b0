package com.privinex.calendar.settings;

import android.view.View;
import android.widget.Toast;

import com.privinex.calendar.R;
import com.privinex.calendar.facebook.FacebookHelper;

/**
 * Handler for the login button. It checks the network before opening a session, and the callback
 * checks again before starting the dialog.
 */
class BirthdaySettingActivity$1 implements View.OnClickListener{

	final BirthdaySettingActivity activity;

	BirthdaySettingActivity$1(BirthdaySettingActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(View v){
		if(BirthdaySettingActivity.isNetworkConnected(activity)){
			FacebookHelper.openSession(activity, new BirthdaySettingActivity$1$1(this));

		}else{
			Toast.makeText(activity, R.string.network_error_msg, Toast.LENGTH_SHORT).show();
		}
	}
}
