/*
 * Handles a tap on a Selene connection row. It logs a connect-on or connect-off analytics event
 * only when the tap changes the current state. It then stores the row's enabled flag as the
 * connection state and refreshes the options.
 */
package com.privinex.calendar.settings;

import android.view.View;

import com.privinex.calendar.core.FlurryWrapper;

import java.util.HashMap;

class SeleneClickListener implements View.OnClickListener {

	public SeleneClickListener(SeleneItem item,SeleneSettingActivity activity) {
		this.item = item;
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		if(item.enabled) {
			if(item.activity.connector.isSeleneConnected() == false) {
				HashMap<String,String> seleneConnectOnMap = new HashMap<String,String>();
				seleneConnectOnMap.put("EVENT_SELENE_CONNECT_PARAMS_KEY", "EVENT_SELENE_CONNECT_ON");
				FlurryWrapper.logEventWithParams("EVENT_SELENE_CONNECT_CLICK", seleneConnectOnMap);
			}
		} else {
			if(item.activity.connector.isSeleneConnected()) {
				HashMap<String,String> seleneConnectOffMap = new HashMap<String,String>();
				seleneConnectOffMap.put("EVENT_SELENE_CONNECT_PARAMS_KEY", "EVENT_SELENE_CONNECT_OFF");
				FlurryWrapper.logEventWithParams("EVENT_SELENE_CONNECT_CLICK", seleneConnectOffMap);
			}
		}
		// This must run after the checks above, which compare against the state before this tap;
		// moving it earlier would stop either event from ever being logged.
		item.activity.connector.setSeleneConnected(item.enabled);
		item.activity.refreshOptions();
	}

	final SeleneItem item;

	final SeleneSettingActivity activity;

}
