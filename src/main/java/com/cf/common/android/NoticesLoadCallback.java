/*
 * Adapts generic load events to a NoticesListener, saving the received version name when it
 * differs from the stored one before reporting success.
 */
package com.cf.common.android;

import android.content.Context;

class NoticesLoadCallback implements LoadCallback {

	final NoticesLoader owner;
	private NoticesListener listener = null;
	private Context context = null;
	
	public NoticesLoadCallback(NoticesLoader owner, Context context, NoticesListener listener) {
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
		NoticesResult nResult = (NoticesResult) result;
		// A missing result, as when parsing failed, goes straight to onFailure.
		if(nResult != null && nResult.getResult() != null) {
			VersionStore vs = new VersionStore(context);
			if(!vs.getSavedVersion().equals(nResult.getVerInfo().get("vername"))) {
				vs.saveVersion(nResult.getVerInfo().get("vername"));
			}
			// A NullPointerException thrown by the listener's onSuccess is turned into onFailure,
			// so a listener can receive both calls for one load.
			try {
				listener.onSuccess(nResult);
			} catch(NullPointerException e) {
				e.printStackTrace();
				listener.onFailure();
			}
		} else {
			listener.onFailure();
		}
	}

	@Override
	public void onFailure() {
		listener.onFailure();
	}
}
