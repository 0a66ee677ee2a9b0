/*
 * Downloads the weather forecast over HTTP, stores it in the app's files directory and tells the
 * rest of the app the outcome. The fetch path starts in fetchAsync (no callback, via sendRequest)
 * or in fetch (with a WeatherLoadListener, via fetchWithListener). Both check the network and the
 * saved code, issue a GET and branch on the HTTP status. A 200 response goes through
 * saveWeatherResponse, which writes to "temp", keeps it only if it decrypts, then copies it to
 * "weather". Every outcome ends in onSuccess or onFailure, and refreshes the widgets on most
 * paths. The static currentTask is shared state: fetchAsync sets it and the finish paths clear it.
 */
package com.privinex.calendar.weather;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;

import com.privinex.calendar.WeatherLoadActivity;
import com.privinex.calendar.core.FlurryWrapper;
import com.privinex.calendar.core.ListCalendarView;
import com.privinex.calendar.widget.CalendarWidgetService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class WeatherApiClient {
	/**
	 * True from fetchAsync until onSuccess, onFailure or a finally block sets currentTask back to
	 * null; fetch never sets it, so it is not counted here.
	 */
	public static boolean isRunning() {
		return (currentTask != null);
	}

	/**
	 * Holds the last AsyncTask started by fetchAsync; cleared from the background thread when the
	 * request ends.
	 */
	private static AsyncTask<Void, Void, Void> currentTask = null;

	/**
	 * The three null arguments are ignored by doInBackground; AsyncTask.execute is meant to be
	 * called from the main thread.
	 */
	public static void fetchAsync(final Context context, final Calendar calendar) {
		currentTask = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				sendRequest(context, calendar);
				return null;
			}
		};
		currentTask.execute(new Void[] { null, null, null });
	}
	
	/**
	 * Runs on a plain new thread, so the listener's onReady and onError are called on that
	 * background thread, not on the main thread.
	 */
	public static void fetch(final Context context, final Calendar calendar, final WeatherLoadListener listener) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				fetchWithListener(context, calendar, listener);
			}
		}).start();
	}
	
	/**
	 * Each early exit reports failure and refreshes the widgets before it returns, because the
	 * finally block below only covers the request itself.
	 */
	static void fetchWithListener(final Context context, final Calendar calendar, final WeatherLoadListener listener) {
		if (isNetworkAvailable(context) == false) {
			onFailure(context, calendar);
			updateWidgets(context);
			listener.onError(WeatherManager.STATUS_OFFLINE);
			return;
		}

		// URL を設定
		String code = WeatherManager.getEnabledSetting(context, "code");
		// getEnabledSetting returns "" when weather is turned off, so a disabled feature ends up
		// here with STATUS_FAILED.
		if (code == null || code.length() <= 0) {
			onFailure(context, calendar);
			updateWidgets(context);
			listener.onError(WeatherManager.STATUS_FAILED);
			return;
		}

		Uri.Builder builder = new Uri.Builder();
		// Uri.Builder.path keeps "/" as it is and encodes other special characters in the code.
		builder.scheme("http").encodedAuthority("cdn.weather-api.example").path("weather/forecast/" + code  );
		HttpGet get = new HttpGet(builder.build().toString() );

		// httpリクエスト用オブジェクトの生成
		DefaultHttpClient httpClient = new DefaultHttpClient();

		try {
			// The response is handled entirely inside the handler, so the body is read and saved
			// before execute returns; the handler's null result is not used.
			httpClient.execute(get, new ResponseHandler<byte[]>() {

				public byte[] handleResponse(HttpResponse response)
						throws IOException {
					return processResponse(response);
				}

				public byte[] processResponse(HttpResponse response)
						throws IOException {
					// Only 200 saves data and reports success; 404 and every other status take the
					// same failure path.
					switch (response.getStatusLine().getStatusCode()) {
					case HttpStatus.SC_OK:
						saveWeatherResponse(context, response.getEntity()
								.getContent(), "weather");

						onSuccess(context, calendar);
						updateWidgets(context);
						listener.onReady();
						break;

					case HttpStatus.SC_NOT_FOUND:
						onFailure(context, calendar);
						updateWidgets(context);
						listener.onError(WeatherManager.STATUS_FAILED);
						break;

					default:
						onFailure(context, calendar);
						updateWidgets(context);
						listener.onError(WeatherManager.STATUS_FAILED);
						break;
					}

					return null;
				}
			});
		} catch (ClientProtocolException e) {
			if (e == null) {
			} else {
				e.printStackTrace();
				FlurryWrapper.logError("WeatherAPIAccess", "getRequest", e);
			}

			onFailure(context, calendar);
			listener.onError(WeatherManager.STATUS_FAILED);
		} catch (IOException e) {
			if (e == null) {
			} else {
				FlurryWrapper.logError("WeatherAPIAccess", "getRequest", e);
				e.printStackTrace();
			}

			onFailure(context, calendar);
			listener.onError(WeatherManager.STATUS_FAILED);
			return;
		} catch (Exception e) {
			if (e == null) {
			} else {
				FlurryWrapper.logError("WeatherAPIAccess", "getRequest", e);
				e.printStackTrace();
			}

			onFailure(context, calendar);
			listener.onError(WeatherManager.STATUS_FAILED);
			return;
		} finally {
			// Releases the client's connections and clears currentTask on every path that reached
			// the try, including after an exception.
			httpClient.getConnectionManager().shutdown();

			currentTask = null;
		}
	}

	/**
	 * Returns false only when offline or when no code is set; once the request is sent it returns
	 * true whatever the HTTP status or error, so true means "attempted", not "succeeded".
	 */
	static boolean sendRequest(Context context, Calendar calendar) {
		if (isNetworkAvailable(context) == false) {
			onFailure(context, calendar);
			updateWidgets(context);
			return false;
		}

		// URL を設定
		String code = WeatherManager.getEnabledSetting(context, "code");
		if (code == null || code.length() <= 0) {
			onFailure(context, calendar);
			updateWidgets(context);
			return false;
		}

		Uri.Builder builder = new Uri.Builder();
		builder.scheme("http").encodedAuthority("cdn.weather-api.example").path("weather/forecast/" + code  );
		HttpGet get = new HttpGet(builder.build().toString() );

		// httpリクエスト用オブジェクトの生成
		DefaultHttpClient httpClient = new DefaultHttpClient();

		try {
			httpClient.execute(get, new ResponseHandler<byte[]>() {

				public byte[] handleResponse(HttpResponse response)
						throws IOException {
					return processResponse(response);
				}

				public byte[] processResponse(HttpResponse response)
						throws IOException {
					switch (response.getStatusLine().getStatusCode()) {
					case HttpStatus.SC_OK:
						saveWeatherResponse(context, response.getEntity()
								.getContent(), "weather");

						onSuccess(context, calendar);
						updateWidgets(context);
						break;

					case HttpStatus.SC_NOT_FOUND:
						onFailure(context, calendar);
						updateWidgets(context);
						break;

					default:
						onFailure(context, calendar);
						updateWidgets(context);
						break;
					}

					return null;
				}
			});
		} catch (ClientProtocolException e) {
			if (e == null) {
			} else {
				e.printStackTrace();
				FlurryWrapper.logError("WeatherAPIAccess", "getRequest", e);
			}

			onFailure(context, calendar);
		} catch (IOException e) {
			if (e == null) {
			} else {
				FlurryWrapper.logError("WeatherAPIAccess", "getRequest", e);
				e.printStackTrace();
			}

			onFailure(context, calendar);
		} catch (Exception e) {
			if (e == null) {
			} else {
				FlurryWrapper.logError("WeatherAPIAccess", "getRequest", e);
				e.printStackTrace();
			}

			onFailure(context, calendar);
		} finally {
			httpClient.getConnectionManager().shutdown();

			currentTask = null;
		}

		return true;
	}

	/**
	 * Clears the running flag, records the time through WeatherReceiver.cacheScreenOnTime and
	 * closes any progress shown by WeatherLoadActivity.
	 */
	static void onFailure(Context context, Calendar calendar) {
		currentTask = null;
		WeatherReceiver.cacheScreenOnTime(context, calendar);
		WeatherLoadActivity.dismissProgress();
	}

	/**
	 * Same as onFailure but records the time with WeatherReceiver.recordActivationNow.
	 */
	static void onSuccess(Context context, Calendar calendar) {
		currentTask = null;
		WeatherReceiver.recordActivationNow(context, calendar);
		WeatherLoadActivity.dismissProgress();
	}

	/**
	 * Starts CalendarWidgetService three times, once each with widget_service_type 0, 1 and 2,
	 * each with its own Intent.
	 */
	static void updateWidgets(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, CalendarWidgetService.class);
		intent.putExtra("widget_service_type", 0);
		context.startService(intent);

		intent = new Intent();
		intent.setClass(context, CalendarWidgetService.class);
		intent.putExtra("widget_service_type", 1);
		context.startService(intent);

		intent = new Intent();
		intent.setClass(context, CalendarWidgetService.class);
		intent.putExtra("widget_service_type", 2);
		context.startService(intent);
	}

	/**
	 * Returns null when the file cannot be opened or read; an existing empty file gives an empty
	 * array, not null.
	 */
	public static byte[] readFileBytes(String dirPath, String filename) {
		InputStream in = null;
		ByteArrayOutputStream out = null;
		byte[] bytes = null;
		try {
			in = new FileInputStream(dirPath + "/" + filename);

			out = new ByteArrayOutputStream();

			// Copies the file in 4096-byte chunks until read returns -1 at end of file.
			byte[] buf = new byte[4096];
			int len;
			for (;;) {
				len = in.read(buf);
				if (-1 == len) {
					break;
				}

				out.write(buf, 0, len);
			}

			bytes = out.toByteArray();
		} catch (FileNotFoundException e) {
			FlurryWrapper.logError("WeatherAPIAccess", "getFileByte", e);
			e.printStackTrace();
		} catch (IOException e) {
			FlurryWrapper.logError("WeatherAPIAccess", "getFileByte", e);
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}

				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				FlurryWrapper.logError("WeatherAPIAccess", "getFileByte", e);
				e.printStackTrace();
			}
		}

		return bytes;
	}

	/**
	 * Writing to "temp" first and checking it before copying means a download that fails to
	 * decrypt never overwrites an existing "weather" file.
	 */
	static void saveWeatherResponse(Context context, InputStream in, String file) {
		String dirPath = context.getFilesDir().getPath();
		writeStreamToFile(context, in, dirPath, "temp");

		if (isValidWeatherFile(dirPath, "temp")) {
			try {
				// writeStreamToFile closes this FileInputStream itself in its finally block.
				writeStreamToFile(context, new FileInputStream(dirPath
						+ "/temp"), dirPath, file);
				ListCalendarView.updateWeather(context, true);
			} catch (FileNotFoundException e) {
				FlurryWrapper.logError("WeatherAPIAccess", "saveWeatherFile", e);
				e.printStackTrace();
			}
		}
	}

	/**
	 * A file counts as valid only when it can be read and AesDecryptor.decrypt returns non-null
	 * data.
	 */
	private static boolean isValidWeatherFile(String dirPath, String file) {
		boolean result = false;
		byte[] bytes = WeatherApiClient.readFileBytes(dirPath, file);
		if (bytes != null) {
			byte[] data = AesDecryptor.decrypt(bytes);
			if (data != null) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Takes ownership of the input stream and closes it; errors are only logged, so a copy that
	 * fails partway leaves a partial file behind.
	 */
	private static void writeStreamToFile(Context context, InputStream in,
			String dirPath, String filePath) {
		InputStream input = in;
		OutputStream output = null;
		byte[] buf = new byte[4096];
		int len;
		String path = dirPath + "/" + filePath;

		try {
			// The old file is deleted first and the parent directories are created, so the copy
			// always starts from an empty file.
			new File(path).delete();
			File dstFile = new File(path);
			dstFile.getParentFile().mkdirs();

			output = new FileOutputStream(dstFile);

			for (;;) {
				len = input.read(buf);
				if (-1 == len) {
					break;
				}

				output.write(buf, 0, len);
			}
		} catch (FileNotFoundException e) {
			FlurryWrapper.logError("WeatherAPIAccess", "saveFile", e);
			e.printStackTrace();
		} catch (IOException e) {
			FlurryWrapper.logError("WeatherAPIAccess", "saveFile", e);
			e.printStackTrace();
		} finally {
			try {
				if (input != null) {
					input.close();
				}

				if (output != null) {
					output.close();
				}
			} catch (IOException e) {
				FlurryWrapper.logError("WeatherAPIAccess", "saveFile", e);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns false when there is no active network, and also when a null context or missing
	 * service causes a NullPointerException.
	 */
	public static boolean isNetworkAvailable(Context context) {
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			if (connectivityManager.getActiveNetworkInfo() != null) {
				return connectivityManager.getActiveNetworkInfo().isConnected();
			} else {
				return false;
			}
		} catch (NullPointerException e) {
			return false;
		}
	}
}
