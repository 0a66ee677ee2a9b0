package com.cf.common.android;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads an XML document through a cache file in the app's files directory, like CachedLoader does
 * for JSON. The file is downloaded from buildUrl() when it is missing or a refresh is asked for,
 * then parsed with parse().
 *
 * Runs on a new thread, so every callback fires on that thread. LoadCallback carries errors only,
 * besides onSuccess: onProgress(status) for a response other than 200 (the old cache file is
 * kept), onStart() when the downloaded file could not be saved, onFailure() when there is no file
 * or no parser for it. An unparseable file reaches onSuccess with a result whose getResult() is
 * null.
 */
public abstract class XmlLoader {

	protected void loadXml(final Context context, final LoadCallback callback, final boolean refresh) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				File file = context.getFileStreamPath(getFallbackFileName());
				if (refresh || !file.exists()) {
					HttpResponse2 response = HttpFetcher.getInstance().fetch("GET", buildUrl(), false);
					if (response.getStatusCode() != 200) {
						callback.onProgress(response.getStatusCode());
						return;
					}
					if (!save(response.getStream(), file)) {
						callback.onStart();
						return;
					}
				}
				if (!file.exists()) {
					callback.onFailure();
					return;
				}

				XmlResult result;
				InputStream in = null;
				try {
					in = new FileInputStream(file);
					XmlPullParser parser = Xml.newPullParser();
					parser.setInput(in, null);
					result = parse(parser);
				} catch (Exception e) {
					e.printStackTrace();
					callback.onFailure();
					return;
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
						}
					}
				}
				callback.onSuccess(result);
			}
		}).start();
	}

	/**
	 * Writes the body to a temporary file and then puts it in place of the cache file, so a broken
	 * download leaves the old cache as it was.
	 */
	private boolean save(InputStream stream, File file) {
		if (stream == null) {
			return false;
		}
		File temp = new File(file.getPath() + ".tmp");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(temp);
			byte[] buf = new byte[1024];
			int len;
			while ((len = stream.read(buf)) >= 0) {
				out.write(buf, 0, len);
			}
			out.close();
			out = null;
			return temp.renameTo(file);
		} catch (IOException e) {
			e.printStackTrace();
			temp.delete();
			return false;
		} finally {
			try {
				stream.close();
			} catch (IOException e) {
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	protected abstract String buildUrl();

	protected abstract String getFallbackFileName();

	protected abstract XmlResult parse(XmlPullParser parser);
}
