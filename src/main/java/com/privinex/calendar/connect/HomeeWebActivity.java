/*
 * Hosts a WebView that loads a page from a string resource plus the optional "entryPath" extra
 * each time the activity resumes while a network is up. Without a network, checkNetwork counts the
 * attempt and schedules NetworkErrorWebTask on a Timer. onPause cancels that timer, hides the
 * progress dialog and stops loading. "market:" links are handed to other apps, load errors end the
 * activity with a toast, and both the button and Back finish with RESULT_OK.
 */
package com.privinex.calendar.connect;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.privinex.calendar.R;
import com.privinex.calendar.core.FlurryWrapper;

import java.util.Timer;

/**
 * Shows the Homee web page (R.string.homee_web_url plus the "entryPath" extra) in a WebView, the
 * way InnerWebActivity shows the apps page. Without a network it retries every 6 s through
 * NetworkErrorWebTask and gives up with a toast after LOOP_MAX_COUNT tries.
 */
public class HomeeWebActivity extends Activity {

	/**
	 * These two fields are package-visible, not private, so other classes in this package such as
	 * NetworkErrorWebTask can read them.
	 */
	final int LOOP_MAX_COUNT = 10;
	private static final int RETRY_MILLIS = 6000;
	int mLoopCount = 0;
	private WebView webView;
	private ProgressDialog progressDialog;
	private Timer timer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inner_web);
		findViewById(R.id.switch_calendar_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithResultOk();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryWrapper.startSession(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryWrapper.endSession(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page is loaded on every resume, not only on creation, because onPause stops loading.
		if (checkNetwork()) {
			loadWebPage();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		dismissProgress();
		// Cancelling drops any pending retry, so a paused activity starts no new check.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (webView != null) {
			webView.stopLoading();
		}
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			// The field is cleared so that onPause and later calls see null after destroy.
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishWithResultOk();
			return true;
		}
		return false;
	}

	final void finishWithResultOk() {
		setResult(RESULT_OK);
		finish();
	}

	/** True when a network is active; otherwise counts the try and checks again in 6 s. */
	final boolean checkNetwork() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// Any non-null NetworkInfo counts as online, even one that is not yet connected.
		if (cm.getActiveNetworkInfo() != null) {
			return true;
		}
		mLoopCount++;
		timer = new Timer();
		// The task fires once, on the Timer's own thread, after 6000 ms.
		timer.schedule(new NetworkErrorWebTask(this), RETRY_MILLIS);
		return false;
	}

	private void loadWebPage() {
		// The view is looked up on each load and given a new client, which replaces the previous
		// one.
		webView = (WebView) findViewById(R.id.web_view);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Every page start asks for the dialog; showProgress does nothing while one
				// already exists.
				showProgress();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri uri = Uri.parse(url);
				// "market:" URLs open in whatever app handles them and return true, so the WebView
				// doesn't try to load them. With no such app the tap does nothing, and other URLs
				// load in the WebView.
				if ("market".equals(uri.getScheme())) {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, uri));
					} catch (ActivityNotFoundException e) {
						// no app can open this link
					}
					return true;
				}
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				dismissProgress();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Any error reported here ends the activity after the toast.
				showNetworkErrorToast();
			}
		});
		webView.getSettings().setJavaScriptEnabled(true);
		String entryPath = getIntent().getStringExtra("entryPath");
		// entryPath is appended as it is, with no separator, e.g. "/top" right after the base URL.
		webView.loadUrl(getString(R.string.homee_web_url) + (entryPath != null ? entryPath : ""));
	}

	/** Toast and finish, on the UI thread (NetworkErrorWebTask calls it from its timer). */
	final void showNetworkErrorToast() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Posted to the UI thread because the Timer thread must not touch the toast, the
				// dialog or finish().
				dismissProgress();
				Toast toast = Toast.makeText(HomeeWebActivity.this, R.string.network_error_msg, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				finish();
			}
		});
	}

	private void showProgress() {
		// No dialog is shown once the activity is finishing, and at most one exists at a time.
		if (progressDialog == null && !isFinishing()) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.networking_msg));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.show();
		}
	}

	private void dismissProgress() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// The field is cleared even if the dialog was already hidden, so the next showProgress
			// makes a new one.
			progressDialog = null;
		}
	}
}
