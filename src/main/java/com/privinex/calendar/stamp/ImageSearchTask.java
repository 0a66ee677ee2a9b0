/*
 * Runs an image search off the main thread and turns each hit into a stamp with a 72×72 thumbnail.
 * doInBackground hands the query words to search, which sends one HTTP request to the search
 * service, parses its XML reply, then downloads each thumbnail in turn through HttpFetcher and
 * readStream. onPostExecute runs on the main thread and passes the list, or null on any failure,
 * to deliverResults, which reports it to the callback. Paging comes from resultCount and the page
 * number given to the constructor.
 */
package com.privinex.calendar.stamp;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

import com.cf.common.android.HttpFetcher;
import com.cf.common.android.HttpResponse2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ImageSearchTask extends AsyncTask<String, Integer, List<Stamp>> {

	private Resources resources;

	private ImageSearchCallback callback;



	@Override
	protected List<Stamp> doInBackground(String... params) {
		return this.search(params);
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected void onPostExecute(List<Stamp> result) {
		this.deliverResults(result);
	}

	/**
	 * 検索結果1ページあたりのサムネイル数
	 */
	private int resultCount;

	/**
	 * 検索結果の開始位置
	 */
	private int startIndex;

	private final String searchImages = "http://search.yahooapis.jp/PartnerImageSearchService/V1/imageSearch?query=";
	private final String searchUrlSuffix = "&appid=YOUR_APP_ID&format=gif&dimensions=small&ip=203.0.113.1";

	public ImageSearchTask(
		ImageSearchCallback callback, Resources resources, int resultCount, int startIndex
	) {
		super();
		this.callback = callback;
		this.resources = resources;
		this.resultCount = resultCount;
		// Turns a zero-based page number into the service's one-based start position at 15 results
		// per page, whatever resultCount is: page 0 gives 1, page 2 gives 31.
		this.startIndex = 1 + (startIndex * 15);
	}

	/**
	 * Only words[0] is used. A zero resultCount returns an empty list with no network access. Any
	 * exception, including a Result element with no Thumbnail child, makes the whole search return
	 * null rather than a partial list.
	 */
	protected List<Stamp> search(String... words) {
		List<Stamp> stamps = new ArrayList<Stamp>();
		if (this.resultCount== 0) {
			return stamps;
		}
		String searchWord = words[0];
		HttpFetcher fetcher = HttpFetcher.getInstance();

		try {

			// The term gets a fixed extra word appended and is UTF-8 URL-encoded before being
			// joined into the query string.
			String enc = URLEncoder.encode(searchWord+" デコメ", "UTF-8");

			String urlStr = searchImages + enc + searchUrlSuffix
									+"&results="+ this.resultCount
									+"&start="+ this.startIndex;
			URL u = new URL(urlStr);
			HttpURLConnection uCon = (HttpURLConnection)u.openConnection();
			uCon.setRequestMethod("GET");
			uCon.setRequestProperty("Accept-Language", "jp");
			uCon.connect();

		  // Get the response
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document document;
				// Disconnecting in finally releases the connection whether or not parsing
				// succeeds.
				try {
					document = builder.parse(uCon.getInputStream());
				} finally {
					uCon.disconnect();
				}
				Element rootElement = document.getDocumentElement();

				Element resultElement;
				Element imageElement;
				NodeList resultList = rootElement.getElementsByTagName("Result");
				NodeList nodeList;
				for(int i=0; i<resultList.getLength(); i++) {
					resultElement = (Element)resultList.item(i);
					nodeList = resultElement.getElementsByTagName("Thumbnail");
					imageElement = (Element)nodeList.item(0);
					String imageUrl = imageElement.getTextContent();

					// A stamp is kept only if its thumbnail downloads and decodes, so the list can
					// be shorter than the number of Result elements.
					Stamp stamp = new Stamp(3000, -1, this.resources);
					BitmapDrawable drawable = null;
					HttpResponse2 response = fetcher.fetch("GET", imageUrl, false);
					InputStream is = null;
					if (response != null) {
						is = response.getStream();
					}
					if (is != null) {
						byte[] contentBytes = readStream(is);
						Bitmap bmp = BitmapFactory.decodeByteArray(contentBytes, 0, contentBytes.length);
						if (bmp != null) {
							bmp = Bitmap.createScaledBitmap(bmp, 72, 72, true);
							ByteArrayOutputStream tempbos = new ByteArrayOutputStream();
							bmp.compress(Bitmap.CompressFormat.PNG, 100, tempbos);
							drawable = new BitmapDrawable(this.resources, bmp);
						}
					}
					if (drawable != null) {
						// The thumbnail URL doubles as the stamp's label.
						stamp.setLabel(imageUrl);
						stamp.setDrawable(drawable);
						stamps.add(stamp);
					}
				}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return stamps;
	}

	/**
	 * On failure the callback first receives onResults(null) and then onFailure; on success only
	 * onResults is called.
	 */
	protected void deliverResults(List<Stamp> stamps) {
		this.callback.onResults(stamps);
		if (stamps == null) {
			this.callback.onFailure();
		}
	}

	/**
	 * Copies the stream in 1024-byte chunks until read returns -1. The empty array returned on an
	 * IOException decodes to no bitmap, so that stamp is skipped.
	 */
	public byte[] readStream(InputStream is) {
	    ByteArrayOutputStream bo = new ByteArrayOutputStream();
	    byte[] buffer = new byte[1024];
	    while (true) {
	        try {
	            int read;
	            while((read = is.read(buffer)) >= 0) {
	                bo.write(buffer, 0, read);
	            }
	        } catch (IOException e) {
	            // 読み込みに失敗したら途中までの内容は返さない
	            return new byte[0];
	        }
	        return bo.toByteArray();
	    }
	  }
}
