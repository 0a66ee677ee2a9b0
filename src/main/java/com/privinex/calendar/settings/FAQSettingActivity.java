/*
 * Shows a server FAQ page in a WebView and lets that page call back into the app through a
 * JavaScript bridge. The page URL is built from the intent's "category" and "id" extras, the app
 * version code, a language code and the theme value. onCreate gathers these values, and onResume
 * loads the page once an active network exists. The WebViewClient callbacks then drive a progress
 * dialog, keep same-server links inside the view, and close the activity on load errors. Back
 * steps through WebView history before finishing, and UI work from callbacks and the bridge is
 * posted to mainHandler.
 */
package com.privinex.calendar.settings;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.privinex.calendar.R;
import com.privinex.calendar.Settings2;
import com.privinex.calendar.core.FlurryWrapper;
import com.privinex.calendar.howto.HowToActivity;
import com.privinex.calendar.util.FeedbackHelper;
import com.privinex.calendar.util.ViewUtil;

import java.util.Locale;
import java.util.Timer;

@SuppressLint({"JavascriptInterface", "NewApi"})
public class FAQSettingActivity extends BaseSettingsActivity {
    @Override
    protected String getYSSensBeaconerSpaceID() {
        return "2080000100";
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with endSession in onStop, so each visible period of the screen is one session.
        FlurryWrapper.startSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryWrapper.endSession(this);
    }

    WebView webView;
    // The value -1 means the extra was absent; only when both category and faqId are 0 or more is
    // the detail page requested.
    private int category = -1;
    private int faqId = -1;
    // Set only after a page finishes loading, so later resumes do not reload the page.
    boolean pageLoaded = false;
    int retryLimit = 10;
    // Delay before the scheduled FaqTimerTask runs after a failed network check.
    private int timeoutMillis = 6000;
    private ProgressDialog progressDialog = null;
    private Timer timeoutTimer = null;
    // Incremented once per failed checkNetwork call.
    int retryCount = 0;
    // Never reset in this class, so showProgress builds at most one dialog per activity instance;
    // later page starts show nothing.
    private boolean dialogShown = false;
    private ConnectivityManager connectivityManager = null;
    Context hostContext = null;
    // Bound to the main looper because WebView callbacks and JavaScript bridge calls need their UI
    // work moved onto the main thread.
    Handler mainHandler = null;

    private int versionCode = 0;
    private String langCode = "";
    private Settings2 config;
    // Holds the theme value from Settings2, which is sent to the server as the t_id query
    // parameter.
    private int trackingId;

    @Override
    protected int contentViewId() {
        return R.layout.settings_faq;
    }

    @Override
    protected void onBeforeFinish() {
        ViewUtil.recycleViewDrawables(findViewById(R.id.settings_faq_root));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        // Defaults of -1 when the extras are missing lead to the list page rather than the detail
        // page.
        category = intent.getIntExtra("category", -1);
        faqId = intent.getIntExtra("id", -1);
        connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        mainHandler = new Handler(Looper.getMainLooper());
        hostContext = this;

        config = Settings2.load(getApplicationContext());
        trackingId = config.getTheme();
        findViewById(R.id.header_back_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleBack();
            }
        });

        // If the package lookup fails, versionCode stays 0 and the URL carries version=0.
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        // The first matching check wins: Japanese gives "ja", Korea "ko", Taiwan "zht", China
        // "zhs", and any other locale "en".
        if(LocaleUtils.isJapanese()) {
            langCode = "ja";
        } else if (LocaleUtils.isKorea()) {
            langCode = "ko";
        } else if (LocaleUtils.isTaiwan()) {
            langCode = "zht";
        } else if (LocaleUtils.isChina()) {
            langCode = "zhs";
        } else {
            langCode = "en";
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Until a page has finished, each resume checks the network again and, if a network is
        // active, builds a fresh client and reloads. With no network, checkNetwork shows the
        // dialog first. When onPause dismisses that dialog, its listener still sees webView as
        // null and posts the network-error toast.
        if(!pageLoaded) {
            if (checkNetwork()) {
                loadFaqPage();
            } else {
                finish();
            }
        }
    }


    @Override
    protected void onPause() {
        super.onPause();

        // Stops the dialog and the retry timer from outliving the visible activity.
        dismissProgress();
        cancelTimer();

        if(webView != null) {
            webView.stopLoading();
            webView.destroyDrawingCache();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy, and null marks it as gone for the other
        // null checks.
        if(webView != null) {
            webView.stopLoading();
            webView.destroyDrawingCache();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    // Back is consumed and sent to handleBack. Other keys return false without calling
    // super.onKeyDown.
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK://Androidの場合は戻るボタンの処理
                handleBack();
                ret = true;
                break;
            default:
                ret = false;
        }
        return ret;
    }

    // Expects webView to be set, which means loadFaqPage has run. Only at the first history entry
    // does the screen finish, through finishWithResult.
    final void handleBack() {
        if(webView.canGoBack()) {
            webView.goBack();
        } else {
            finishWithResult();
        }
    }

    // Any active network returns true without touching the timer. With none, the method shows
    // progress, counts a retry, schedules FaqTimerTask after timeoutMillis (6000 ms) and returns
    // false.
    final boolean checkNetwork() {
        if(connectivityManager.getActiveNetworkInfo() == null) {
            showProgress();
            retryCount ++;
            timeoutTimer = new Timer();
            timeoutTimer.schedule(new FaqTimerTask(this), timeoutMillis);
            return false;
        } else {
            return true;
        }
    }

    private void loadFaqPage() {
        webView = (WebView)findViewById(R.id.faqweb);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Because of dialogShown, this shows the dialog only on the first page start.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showProgress();
                    }
                });
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links under the server URL return false and load in place. Any other URL, for
                // example one on a different host, goes to an ACTION_VIEW intent, and returning
                // true stops the WebView from loading it.
                if (url.startsWith(Settings2.getServerUrl())) {
                    return false;
                } else {
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread through the handler, so pageLoaded and the
                        // dialog change together.
                        pageLoaded = true;
                        dismissProgress();
                    }
                });
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any error reported through this callback shows a toast and finishes the
                // activity.
                showNetworkError();
            }
        });

        final Uri.Builder uriBuilder = Uri.parse(Settings2.getServerUrl()).buildUpon();
        // Both values must be above -1. For example, category=2 with id=-1 still opens the list
        // page.
        if(category > -1 && faqId > -1) {
            uriBuilder.path("/petacal_fe/public/index.php/quastion/detail");
        } else {
            uriBuilder.path("/petacal_fe/public/index.php/quastion/list");
        }
        // With category 2 and id 5, the query becomes
        // type=1&version=<code>&lang=<lang>&t_id=<theme>&category=2&id=5, in that order.
        uriBuilder.appendQueryParameter("type", "1");
        uriBuilder.appendQueryParameter("version", String.valueOf(versionCode));
        uriBuilder.appendQueryParameter("lang", langCode);
        uriBuilder.appendQueryParameter("t_id", String.valueOf(trackingId));
        if(category > -1 && faqId > -1) {
            uriBuilder.appendQueryParameter("category", String.valueOf(category));
            uriBuilder.appendQueryParameter("id", String.valueOf(faqId));
        }
        // Passing true also drops cached disk files, so each load fetches the page from the server
        // again.
        webView.clearCache(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setVerticalScrollbarOverlay(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        WebAppInterface webAppInterface = new WebAppInterface(this);
        // Exposes the bridge to page scripts as the global object petacalandroid. From API 17,
        // only methods marked @JavascriptInterface can be reached.
        webView.addJavascriptInterface(webAppInterface, "petacalandroid");
        // On API 11 to 16, the platform WebView registers its own searchBoxJavaBridge_ object, and
        // this line removes it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
        }
        webView.loadUrl(uriBuilder.build().toString());
    }

    final void showNetworkError() {
        // Posted because this can be called from WebView callbacks. It dismisses the dialog, shows
        // a long centred toast, then finishes.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
                final Toast toast = Toast.makeText(hostContext, hostContext.getResources().getString(R.string.network_error_msg), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                finish();
            }
        });
    }

    final void dismissProgress() {
        // Does nothing when no dialog was created or it is already hidden.
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    final void showProgress() {
        if(!dialogShown) {
            dialogShown = true;
            progressDialog = new ProgressDialog(hostContext);
            progressDialog.setMessage(getResources().getString(R.string.networking_msg));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // A null webView means loadFaqPage never ran or onDestroy has cleared it.
                    // Either way, the dismissal is reported as a network error and the activity
                    // finishes.
                    if(webView == null) {
                        showNetworkError();
                    }
                }
            });
            progressDialog.show();
        }
    }

    private void cancelTimer() {
        // The timer is set to null afterwards, so repeat calls do nothing.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        timeoutTimer = null;
    }

    // Page scripts reach these methods through the bridge on a WebView background thread. Each
    // method therefore posts to the activity's main handler and does nothing once the activity is
    // finishing.
    public class WebAppInterface {
        final FAQSettingActivity activity;

        WebAppInterface(FAQSettingActivity activity) {
            this.activity = activity;
        }

        /**
         * 使い方を表示
         */
        @JavascriptInterface
        public void setGuide() {
            activity.mainHandler.post(new Runnable () {
                @Override
                public void run() {
                    if(!activity.isFinishing()) {
                        FlurryWrapper.logEvent("EVENT_SETTING_GUIDE");
                        final Intent intent = new Intent();
                        intent.setClass(activity, HowToActivity.class);
                        // The type extra 1 is passed to HowToActivity.
                        intent.putExtra("type", 1);
                        activity.startActivity(intent);
                    }
                }
            });
        }

        /**
         * FBお問い合わせを表示
         */
        @JavascriptInterface
        public void setContact() {
            activity.mainHandler.post(new Runnable () {
                @Override
                public void run() {
                    if(!activity.isFinishing()) {
                        // A default locale of ja_JP or plain ja opens the confirm dialog. Any
                        // other locale, such as en_US, sends an inquiry through FeedbackHelper
                        // with TYPE_3.
                        boolean isJapanese = Locale.JAPAN.equals(Locale.getDefault()) || Locale.JAPANESE.equals(Locale.getDefault());

                        if (isJapanese) {
                            final Intent intent = new Intent();
                            intent.setClass(activity, SettingsContactConfirmDialogActivity.class);
                            activity.startActivity(intent);
                        } else {
                            FeedbackHelper.sendInquiry(activity, FeedbackHelper.TYPE_3);
                        }
                    }
                }
            });
        }

        /**
         * お知らせを表示
         */
        @JavascriptInterface
        public void setNotification() {
            activity.mainHandler.post(new Runnable () {
                @Override
                public void run() {
                    if(!activity.isFinishing()) {
                        // Logs the event before opening the notice screen.
                        FlurryWrapper.logEvent("EVENT_SETTING_NOTICES");
                        Intent intent = new Intent();
                        intent.setClass(activity, NoticeSettingActivity.class);
                        activity.startActivity(intent);
                    }
                }
            });
        }
    }
}
