/*
 * Adapts LoadCallback events to a ConfigListener, passing each through, except that a success
 * counts only when it carries a parsed map.
 */
package com.privinex.calendar;

import android.content.Context;

import com.cf.common.android.LoadCallback;
import com.cf.common.android.XmlResult;

class ConfigCallbackAdapter implements LoadCallback {
	private ConfigListener listener;
	final CalendarConfig owner;
	
	public ConfigCallbackAdapter(CalendarConfig owner, Context context, ConfigListener listener) {
		this.owner = owner;
		
		this.listener = null;
		this.listener = listener;
	}

	@Override
	public void onStart() {
		this.listener.onStart();
	}

	@Override
	public void onProgress(int progress) {
		this.listener.onError(progress);
	}

	@Override
	public void onSuccess(XmlResult result) {
		ServerResponse response = (ServerResponse) result;
		// A null response, a null parse map, or a NullPointerException thrown by the listener's
		// onSuccess ends in onFailure instead.
		if(response != null && response.getResult() != null) {
			try {
				this.listener.onSuccess(response);
				return;
			} catch(NullPointerException e) {
				e.printStackTrace();
			}
		}
		
		this.listener.onFailure();
	}

	@Override
	public void onFailure() {
		this.listener.onFailure();
	}
}
