package com.privinex.calendar;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.privinex.calendar.core.FlurryWrapper;
import com.privinex.calendar.settings.ThemeSettableActivity;

import java.util.Timer;

public class InnerWebActivity extends ThemeSettableActivity {

    private final int maxRetries = 10;
    /**
     * Delay in milliseconds before the InnerWebTimerTask scheduled by checkNetwork runs.
     */
    private final int networkTimeoutMillis = 6000;
    WebView webView;
    private ProgressDialog progressDialog = null;
    private Timer timeoutTimer = null;
    /**
     * Incremented once for each checkNetwork call that finds no active network; package-private,
     * like webView, context and handler.
     */
    int retryCount = 0;
    /**
     * Never reset once set, so showProgress creates and shows the spinner at most once per
     * activity instance; later page starts do not show it again.
     */
    private boolean dialogShown = false;
    private ConnectivityManager connectivityManager = null;
    Context context = null;
    Handler handler = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        Looper mainLooper = Looper.getMainLooper();
        // The handler runs on the main looper, so dialog and toast work posted from callbacks or
        // other threads happens on the UI thread.
        handler = new Handler(mainLooper);

        context = this;
        final View button = findViewById(R.id.switch_calendar_button);
        button.setOnClickListener(new View.OnClickListener() {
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
    protected int contentViewId() {
        return R.layout.inner_web;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The check runs on every resume, so returning to the screen reloads the page when online
        // or schedules a new timeout when offline.
        if (checkNetwork()) {
            loadWebPage();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing the spinner here fires its OnDismissListener; if no WebView has been assigned
        // yet, that listener reports a network error and finishes the activity.
        dismissProgress();
        cancelTimeoutTimer();
        if (this.webView != null) {
            this.webView.stopLoading();
            this.webView.destroyDrawingCache();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy and the field is set to null, so later
        // code does not touch a destroyed view.
        if (this.webView != null) {
            this.webView.stopLoading();
            this.webView.destroyDrawingCache();
            this.webView.destroy();
            this.webView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is consumed; every other key returns false without calling super, so
        // it is reported as unhandled.
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResultOk();
            result = true;
        }
        return result;
    }

    final void finishWithResultOk() {
        setResult(RESULT_OK);
        finish();
    }

    final boolean checkNetwork() {
        // A null active network info means no network: the spinner is shown, the retry count rises
        // and the timer task is scheduled, and returning false keeps onResume from loading the
        // page.
        final NetworkInfo networkInfo = this.connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            // 接続していない場合の処理
            showProgress();
            retryCount++;
            timeoutTimer = new Timer();
            timeoutTimer.schedule(new InnerWebTimerTask(this),
                    networkTimeoutMillis);
            return false;
        } else {
            // 接続している場合の処理
            return true;
        }
    }

    private void loadWebPage() {
        // webView is assigned only here, so it stays null while offline; the spinner's dismiss
        // listener checks that null.
        webView = (WebView) findViewById(R.id.web_view);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showProgress();
                    }
                });
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean load = true;
                Uri uri = Uri.parse(url);
                if (uri.getHost() != null
                        && uri.getHost().startsWith(getString(R.string.google_play_host))
                        && uri.getPath().startsWith(getString(R.string.google_play_path_prefix))) {
                    // Google Play の場合
                    String uriStr = "market://" + uri.getPath().substring(getString(R.string.google_play_path_prefix).length()) + "?" + uri.getQuery();
                    Uri outLink = Uri.parse(uriStr);
                    Intent it = new Intent(Intent.ACTION_VIEW, outLink);
                    // Returning true means the WebView does not load the URL itself because the
                    // market intent took it; if no activity handles it, false lets the WebView
                    // load the original web URL.
                    try {
                        startActivity(it);
                        load = true;
                    } catch (ActivityNotFoundException e) {
                        load = false;
                    }
                } else {
                    // Any other URL gets the default handling, which returns false, so the WebView
                    // loads it.
                    load = super.shouldOverrideUrlLoading(view, url);
                }
                return load;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                    }
                });
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // 通信エラーの場合
                showNetworkError();
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        // JavaScript is on, and overview mode with a wide viewport fits the page to the screen
        // width; zoom support is declared while the built-in zoom controls are off.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSupportZoom(true);
        webView.loadUrl(this.getString(R.string.settings_apps_url));
    }

    final void showNetworkError() {
        // All work is posted to the main handler, so this can be called from any thread; it
        // dismisses the spinner, shows a long centred toast and finishes without setting
        // RESULT_OK.
        handler.post(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
                Toast toast = Toast.makeText(context, context.getResources().getString(R.string.network_error_msg), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                finish();
            }
        });
    }

    final void dismissProgress() {
        // Works when the dialog was never created or is already dismissed, so onPause and
        // onPageFinished can both call it.
        if (this.progressDialog != null
                && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }

    final void showProgress() {
        if (!dialogShown) {
            dialogShown = true;
            this.progressDialog = new ProgressDialog(context);
            this.progressDialog.setMessage(getResources().getString(
                    R.string.networking_msg));
            this.progressDialog
                    .setProgressStyle(ProgressDialog.STYLE_SPINNER);

            this.progressDialog
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // A null webView here means loadWebPage never ran, as when
                            // checkNetwork found no network, so dismissing the spinner ends the
                            // screen with the network error.
                            if (webView == null) {
                                showNetworkError();
                            }
                        }
                    });

            this.progressDialog.show();
        }
    }

    private void cancelTimeoutTimer() {
        if (this.timeoutTimer != null) {
            this.timeoutTimer.cancel();
        }
        this.timeoutTimer = null;
    }
}
