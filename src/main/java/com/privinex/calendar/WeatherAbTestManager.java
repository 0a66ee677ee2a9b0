/*
 * A lazily created singleton CachedLoader that supplies a fixed URL and cache file name and turns
 * each fetched or cached body into a CaseRateConfig. load wraps the listener in a
 * WeatherAbTestCallbackAdapter and hands it to loadAsync, passing useNetwork unchanged.
 */
package com.privinex.calendar;

import android.content.Context;

import com.cf.common.android.CachedData;
import com.cf.common.android.CachedLoader;

public class WeatherAbTestManager extends CachedLoader{
	private final String weatherAbTestUrl = "http://backend.example/abtest/weather_ab_test.json";
	private final String weatherAbTestFileName = "weather_ab_test.json";
	private static WeatherAbTestManager instance = null;

	private WeatherAbTestManager() {
	}
	
	public static WeatherAbTestManager getInstance(){
    	return (instance != null) ? instance : (instance = new WeatherAbTestManager());
    }
	
	@Override
	protected String getUrl() {
		return weatherAbTestUrl;
	}

	@Override
	protected String getFileName() {
		return weatherAbTestFileName;
	}

	@Override
	protected CachedData parseCache(String data) {
		// Every body becomes a CaseRateConfig here; the adapter later treats one whose getData()
		// is null as empty.
		return new CaseRateConfig(data);
	}
    
	public void load(final Context context, final WeatherAbTestListener listnener, final boolean useNetwork) {
    	loadAsync(context, new WeatherAbTestCallbackAdapter(context, listnener), useNetwork);
    }

}
