/*
 * Downloads the fireworks feed as JSON from the app server, keeps the entries for one area code
 * and collects them in events, merging entries that fall on the same day. fetch first checks
 * connectivity and then starts an asynchronous GET. Its callback passes the body to parseEvents
 * and reports onCompleted or onNoEvents to the FireworksImportCallback. The events list is never
 * cleared here, so repeated fetches on one instance add to it.
 */
package com.privinex.calendar.fireworks;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.cf.common.android.FetchCallback;
import com.cf.common.android.HttpFetcher;
import com.cf.common.android.HttpResponse2;
import com.privinex.calendar.Settings2;
import com.privinex.calendar.core.FlurryWrapper;
import com.privinex.calendar.util.DateUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FireworksFetcher {

	/**
	 * getEvents hands out this live list itself.
	 */
	private List<FireworkEvent> events = new ArrayList<FireworkEvent>();

	public List<FireworkEvent> getEvents() {
		return events;
	}

	public void fetch(Context context, final int areaCode, final FireworksImportCallback callback) {
		Uri.Builder builder = new Uri.Builder();
		builder.scheme("http");
		builder.encodedAuthority(Settings2.getServerHost());
		builder.path("firework/api.php");
		builder.appendQueryParameter("type", "json");
		// When offline, no request is made and onNoEvents is reported at once.
		if (!isNetworkAvailable(context)) {
			callback.onNoEvents();
			return;
		}
		HttpFetcher fetcher = HttpFetcher.getInstance();
		fetcher.fetchAsync("GET", builder.build().toString(), false, new FetchCallback() {
			
			@Override
			public void onSuccess(HttpResponse2 response) {
				// A JSON failure reports onNoEvents. Otherwise onCompleted fires even if no entry
				// matched the area.
				if (!parseEvents(response.getStream(), areaCode)) {
					callback.onNoEvents();
					return;
				}
				callback.onCompleted();
			}
			
			@Override
			public void onError(HttpResponse2 response) {
				callback.onNoEvents();
			}
		}); 
	}

	/**
	 * The stream is joined into one string without line separators. After an IOException, parsing
	 * continues on whatever was read. The expected shape is an object with a "content" array whose
	 * items hold startdate, enddate, areacode, title, station, lastyear, sending, url and access.
	 */
	final boolean parseEvents(InputStream input, int areaCode) {
		InputStreamReader inputreader = new InputStreamReader(input);
		BufferedReader buffreader = new BufferedReader(inputreader);
		StringBuilder sb = new StringBuilder();
		String line;
		try {
			while ((line = buffreader.readLine()) != null) {
				sb.append(line);
			}
			buffreader.close();
		} catch (IOException e) {
			FlurryWrapper.logError("FireworksActivity", "parseJson", e);
			e.printStackTrace();
		}
		try {
			JSONObject temp = new JSONObject(sb.toString());
			JSONArray contentArray = temp.getJSONArray("content");
			for (int i = 0; i < contentArray.length(); i++) {
				JSONObject jo = contentArray.getJSONObject(i);
				Date sdate = null, edate = null;
				// An item whose date doesn't fit "yyyy-MM-dd HH:mm:ss" is skipped. A missing key
				// instead throws JSONException, which aborts the whole loop, though events already
				// added stay.
				try {
					sdate = DateUtil.parseDate(jo.getString("startdate"), "yyyy-MM-dd HH:mm:ss");
					edate = DateUtil.parseDate(jo.getString("enddate"), "yyyy-MM-dd HH:mm:ss");
				} catch (ParseException e) {
					FlurryWrapper.logError("FireworksActivity", "parseJson", e);
					e.printStackTrace();
					continue;
				}
				if (areaCode == jo.getLong("areacode")) {
					addEvent(new FireworkEvent(this, jo.getLong("areacode"), jo.getString("title"), jo.getString("station"),
							jo.getString("lastyear"), jo.getString("sending"), sdate, edate, jo
									.getString("url"), jo.getString("access")));
					}
			}

		} catch (JSONException e) {
			FlurryWrapper.logError("FireworksActivity", "parseJson", e);
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	// Events on the same day are merged into a single entry.
	private void addEvent(FireworkEvent event) {
		// Compares day of month and month with each stored event in turn. For example, adding B on
		// Aug 1 after A on Aug 1 gives A.details = describe(A) + "\n" + describe(B), with A
		// retitled.
		if (event != null) {
			if (events.size() > 0) {
				for (int i = 0; i < events.size(); i++)	{
					if (events.get(i).startDate.getDate() == event.startDate.getDate()
							&& events.get(i).startDate.getMonth() == event.startDate.getMonth()) {
						// On the first merge only, the event's own title and times are saved into
						// its details before the title is overwritten. Later merges just append.
						if (!events.get(i).merged) {
							events.get(i).details =  events.get(i).describe();
							events.get(i).title = "花火大会";
						}
						events.get(i).appendDetail(event.describe());
						events.get(i).merged = true;
						break;
					} else {
						// The event is appended only after the last stored event has been compared
						// without a match.
						if(i == events.size() - 1) {
							events.add(event);
							return;
						}
					}
				}
			}
			else {
				events.add(event);
			}

		}
	}

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);         
        // True only when there is an active network and it reports itself connected.
        return cm.getActiveNetworkInfo() != null ? cm.getActiveNetworkInfo().isConnected() : false;               
    }
}
