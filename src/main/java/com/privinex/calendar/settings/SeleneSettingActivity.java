/*
 * Screen with two choices that turn Selene on or off. onCreate builds a main-looper Handler, a
 * ConnectPrefs and two SeleneItems, one for on (true) and one for off (false). refreshOptions
 * refreshes both items and needs onCreate to have run first, because options is null until then.
 */
package com.privinex.calendar.settings;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.privinex.calendar.R;
import com.privinex.calendar.connect.ConnectPrefs;
import com.privinex.calendar.core.FlurryWrapper;

/**
 *
 *
 * Selene のオン・オフを設定します。
 *
 */
public class SeleneSettingActivity extends BaseSettingsActivity {

	private Handler handler = null;
    ConnectPrefs connector = null;
    private SeleneItem[] options;
	
    @Override
    protected void onStart() {
        super.onStart();

        // The session uses the application context, and onStop ends it with the same context.
        FlurryWrapper.startSession(getApplicationContext());
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryWrapper.endSession(getApplicationContext());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    	Looper looper = Looper.getMainLooper();
    	handler = new Handler(looper);
        connector = new ConnectPrefs(this);
        // The off choice takes its label from the settings_notification_service_off string.
        this.options = new SeleneItem[]{
                new SeleneItem(this, R.id.settings_selene_on, getString(R.string.settings_selene_on), true),
                new SeleneItem(this, R.id.settings_selene_off, getString(R.string.settings_notification_service_off), false)
        };
    }

    @Override
    protected void onResume() {
        super.onResume();


    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected int contentViewId() {
        return R.layout.settings_selene;
    }

    /**
     * Has nothing to recycle before finish.
     */
    @Override
    protected void onBeforeFinish() {

    }

    /**
     * Calling this before onCreate fails, because options is still null then.
     */
    final void refreshOptions(){
        for( SeleneItem option : this.options){
            option.refresh();
        }
    }
    

}
