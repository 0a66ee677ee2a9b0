/*
 * Turns LoadCallback2 events into WeatherAbTestListener calls. Failures and HTTP errors pass
 * straight through; a parse failure, or a loaded result that is null or whose getData() is null,
 * becomes onEmpty. Any other result is cast to CaseRateConfig and delivered.
 */
package com.privinex.calendar;

import android.content.Context;

import com.cf.common.android.CachedData;
import com.cf.common.android.LoadCallback2;

class WeatherAbTestCallbackAdapter implements LoadCallback2 {
    private Context context = null;
    private WeatherAbTestListener listener = null;

    public WeatherAbTestCallbackAdapter(final Context context,
    		WeatherAbTestListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
	public void onFailure() {
		listener.onFailure();
	}

	@Override
	public void onHttpError(int code) {
		listener.onHttpError(code);
	}

	@Override
	public void onLoaded(CachedData cached) {
		CaseRateConfig config = (CaseRateConfig)cached;
		if (config == null || config.getData() == null) {
			listener.onEmpty();
			return;
		}
		listener.onLoaded(config);
	}

	@Override
	public void onParseFailure() {
		listener.onEmpty();
	}
}
