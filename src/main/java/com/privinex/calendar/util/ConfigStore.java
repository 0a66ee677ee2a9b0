package com.privinex.calendar.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Key/value settings read from the app's asset "remote_config.properties". A missing file or key
 * gives null.
 */
public class ConfigStore {
	private static final String FILE_NAME = "remote_config.properties";

	private final Context context;
	private final Properties values = new Properties();

	public ConfigStore(Context context) {
		this.context = context;
	}

	public void load() {
		InputStream in = null;
		try {
			in = context.getAssets().open(FILE_NAME);
			values.load(in);
		} catch (IOException e) {
			// no settings file: every key stays unset
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public String get(String key) {
		return values.getProperty(key);
	}
}
