package com.privinex.calendar.settings;

import android.view.View;
import android.widget.Toast;

import com.privinex.calendar.R;
import com.privinex.calendar.facebook.FacebookHelper;

/**
 * Handler for the sync-on button. It runs the same login flow as BirthdaySettingActivity$1, but
 * its callback also updates the layout.
 */
class BirthdaySettingActivity$2 implements View.OnClickListener{

	final BirthdaySettingActivity activity;

	BirthdaySettingActivity$2(BirthdaySettingActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(View v){
		// ボタンを押したら、ログインダイアログを開きユーザ情報を取得する
		if(BirthdaySettingActivity.isNetworkConnected(activity)){
			FacebookHelper.openSession(activity, new BirthdaySettingActivity$2$1(this));

		}else{
			Toast.makeText(activity, R.string.network_error_msg, Toast.LENGTH_SHORT).show();
		}
	}
}
