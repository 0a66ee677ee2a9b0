/*
 * Adapts generic load events to a ClientConfigListener, passing start, progress and failure
 * through unchanged and, on success, updating the stored rotation order before reporting.
 */
package com.cf.common.android;

import android.content.Context;

import java.util.HashMap;

class ClientConfigLoadCallback implements LoadCallback {

	final ClientConfigLoader owner;
	private ClientConfigListener listener = null;
	private Context context = null;
	
	public ClientConfigLoadCallback(ClientConfigLoader owner, Context context, ClientConfigListener listener) {
		this.owner = owner;
		this.listener = null;
		this.context = null;
		this.context = context;
		this.listener = listener;
	}
	
	@Override
	public void onStart() {
		listener.onStart();
	}

	@Override
	public void onProgress(int percent) {
		listener.onProgress(percent);
	}

	@Override
	public void onSuccess(XmlResult result) {
		ClientConfig ccResult = (ClientConfig) result;
		// A missing result, such as one whose parse failed, is reported as failure.
		if(ccResult == null || ccResult.getResult() == null) {
			listener.onFailure();
			return;
		}

		// A config lacking unixtime or order is reported as failure; a non-numeric unixtime makes
		// Long.valueOf throw NumberFormatException out of this method.
		HashMap<String, String> order = ccResult.getOrder();
		// order elements check
		if(order.containsKey("unixtime") && order.containsKey("order")) {
			// parameter
			long unixTime = Long.valueOf(order.get("unixtime"));
			String orderSep = order.get("order");
			
			// preference check
			PreferenceStore prefs = new PreferenceStore(context);
			// Only a newer timestamp replaces the stored order and resets rotation to its first
			// slot: with 100 stored, a config at 200 overwrites it, while one at 100 leaves order
			// and index alone.
			if(unixTime > prefs.getUnixTime()) {
				prefs.setOrder(orderSep);
				prefs.setNextIndex(0);
				prefs.setUnixTime(unixTime);
			}
			
			listener.onSuccess(ccResult);
		} else {
			listener.onFailure();
		}
	}

	@Override
	public void onFailure() {
		listener.onFailure();
	}	
}
