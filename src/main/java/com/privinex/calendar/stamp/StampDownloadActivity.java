/*
 * Shows a server-hosted stamp search page in a WebView and lets the page's JavaScript call back
 * into the activity to download stamps, show result dialogs and log searches. Each onResume checks
 * connectivity: with an active network it configures the WebView and loads a URL built from the
 * theme and the stored first-visit flag, and without one it shows a spinner, increments retryCount
 * and schedules a poll task. Bridge methods arrive off the UI thread, so they post work to a
 * main-looper Handler before touching dialogs or the WebView. The progressDialog field is shared
 * by two spinner methods guarded by separate flags, and each spinner's dismiss listener ends the
 * activity with an error toast when no WebView exists.
 */
package com.privinex.calendar.stamp;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cf.common.android.ViewRecycler;
import com.privinex.calendar.R;
import com.privinex.calendar.Settings2;
import com.privinex.calendar.core.FlurryWrapper;
import com.privinex.calendar.settings.BaseSettingsActivity;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Timer;

@SuppressLint("NewApi")
public class StampDownloadActivity extends BaseSettingsActivity {

    /**
     * Null until setupWebView runs and set back to null in onDestroy; dialog buttons and dismiss
     * listeners check it before use.
     */
    WebView webView;
    int maxRetryCount = 10;
    /**
     * Delay in milliseconds (6000) before the poll task runs after a connectivity check finds no
     * active network.
     */
    private int timeoutMillis = 6000;
    /**
     * Name under which WebAppInterface is exposed to page scripts, so the page calls for example
     * callbackjs.stampDownLoad(ids).
     */
    private String jsInterfaceName = "callbackjs";
    /**
     * Codes compared in WebAppInterface.showDialog: "0" opens the select-full dialog, "1" the
     * not-selected dialog, and any other number shows nothing.
     */
    int dialogCodeSuccess = 0;
    int dialogCodeFailure = 1;

    /**
     * Both spinner methods assign this field, so dismissProgress and hideProgressDialog reach only
     * the most recently created dialog.
     */
    ProgressDialog progressDialog = null;
    /**
     * A new Timer is created by each failed connectivity check, replacing the previous reference;
     * cancelTimer clears it in onPause.
     */
    private Timer timeoutTimer = null;
    /**
     * Incremented once per connectivity check that finds no network; nothing in this class resets
     * it.
     */
    int retryCount = 0;

    /**
     * networkDialogShown is set but never cleared here, so showNetworkDialog builds at most one
     * spinner per activity instance.
     */
    private boolean networkDialogShown = false;
    /**
     * Cleared by the download button when the current dialog is hidden, so that button can bring
     * its spinner back on later presses.
     */
    boolean secondNetworkDialogShown = false;

    private ConnectivityManager connectivityManager = null;

    /**
     * Set to this in onCreate; handler is bound to the main looper, so every runnable posted to it
     * runs on the UI thread.
     */
    Context context = null;
    Handler handler = null;

    /**
     * Stores the web flag, a timestamp in milliseconds where 0 means the first-visit navigation
     * dialog was never shown.
     */
    StampPreferences stampStore = null;

    public boolean pageLoaded = false;

    /*
     * Activity lifecycle
     */

    @Override
    protected void onStart() {

        // The analytics session opened here is closed in onStop, so each session covers one
        // visible period of the activity.
        super.onStart();
        FlurryWrapper.startSession(this);
    }

    @Override
    protected void onStop() {

        super.onStop();
        FlurryWrapper.endSession(this);
    }

    /**
     * The returned layout must contain stamp_download_button, web_view and stamp_download_root,
     * which onCreate, setupWebView and onDestroy look up.
     */
    @Override
    protected int contentViewId() {

        return R.layout.stamp_download;
    }

    @Override
    @SuppressLint({ "InlinedApi", "JavascriptInterface" })
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Panning instead of resizing keeps the WebView at its size when the keyboard opens over
        // the page.
        getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Class.forName initializes AsyncTask on the main thread before any background task is
        // started here; a failure is only logged.
        try {
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException e) {

            e.printStackTrace();
        }

        stampStore = new StampPreferences(this);

        // Must be assigned before onResume, whose isNetworkAvailable dereferences it; onCreate
        // always runs first in the lifecycle.
        connectivityManager = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);

        Looper looper = Looper.getMainLooper();
        handler = new Handler(looper);
        context = this;

        Button downoland = (Button) findViewById(R.id.stamp_download_button);
        downoland.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Only when a dialog exists but is hidden is the flag cleared, letting
                // showSecondNetworkDialog build a fresh spinner; on the first press progressDialog
                // may still be null and the flag starts false anyway.
                if (progressDialog != null) {
                    // ダイアログが出ていない場合には出す
                    if (!progressDialog.isShowing()) {
                        secondNetworkDialogShown = false;
                        hideProgressDialog();
                    }
                }
                showSecondNetworkDialog();

                String selectFullText = context.getString(R.string.stamp_download_failed_select_full);
                // The localized select-full message is concatenated into a single-quoted
                // JavaScript string literal passed to the page's downloadStamps function.
                webView
                        .loadUrl("javascript:downloadStamps('" + selectFullText + "')");
            }
        });
    }

    /**
     * setupWebView runs on every resume with a network, so the page is reloaded from
     * buildSearchUrl each time the activity returns; without a network webView keeps its earlier
     * value, null on a first resume.
     */
    @Override
    public void onResume() {

        super.onResume();

        if (isNetworkAvailable()) {
            setupWebView();
        }

        // resumeTimers balances pauseTimers in onPause; both act on all WebViews in the process,
        // not just this one.
        if (webView != null) {
            webView.resumeTimers();
        }
    }

    @Override
    protected void onPause() {

        super.onPause();

        // The spinner and poll timer are stopped so neither outlives the foreground; the next
        // onResume checks the network again from scratch.
        dismissProgress();

        cancelTimer();

        if (webView != null) {

            webView.pauseTimers();
            webView.stopLoading();

            webView.destroyDrawingCache();
        }
    }

    @Override
    protected void onDestroy() {

        // Stopping, destroying and nulling the WebView before super.onDestroy means later null
        // checks in dialog handlers skip it, then the root view tree is handed to ViewRecycler.
        if (webView != null) {

            webView.stopLoading();

            webView.destroyDrawingCache();

            webView.destroy();
            webView = null;
        }

        super.onDestroy();

        ViewRecycler.recycleView(findViewById(R.id.stamp_download_root));
    }

    /**
     * Returns false only when getActiveNetworkInfo returns null; any non-null network counts as
     * available. The false case also shows the spinner, bumps retryCount and schedules
     * StampDownloadPollTask once after timeoutMillis.
     */
    final boolean isNetworkAvailable() {

        boolean result = true;
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info == null) {

            showNetworkDialog();

            retryCount++;
            timeoutTimer = new Timer();
            timeoutTimer.schedule(new StampDownloadPollTask(this), timeoutMillis);

            result = false;
        }
        return result;
    }

    private void setupWebView() {

        webView = (WebView) findViewById(R.id.web_view);

        WebViewClient webViewClient = new WebViewClient() {

            // ページ表示開始
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                // Called for each navigation; posting keeps dialog creation on the UI thread, and
                // because networkDialogShown is never reset only the first call creates a spinner.
                super.onPageStarted(view, url, favicon);

                handler.post(new Runnable() {

                    @Override
                    public void run() {

                        showNetworkDialog();
                    }
                });
            }

            // リンクをタップ
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                boolean result = true;

                Uri uri = Uri.parse(url);

                if (!url.startsWith(Settings2.getServerUrl())) {

                    // サーバーURL以外の場合は外部ブラウザを表示
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);

                } else if (uri.getHost().startsWith(getString(R.string.google_play_host))
                        && uri.getPath().startsWith(getString(R.string.google_play_path_prefix))) {

                    // GooglePlayストアの場合は、GooglePlayアプリを表示
                    Uri market = Uri.parse("market://"
                            + uri.getPath().substring(getString(R.string.google_play_path_prefix).length())
                            + "?" + uri.getQuery());
                    Intent intent = new Intent(Intent.ACTION_VIEW, market);
                    startActivity(intent);

                } else {
                    result = super.shouldOverrideUrlLoading(view, url);
                }
                return result;
            }

            // ページ表示完了
            @Override
            public void onPageFinished(WebView view, String url) {

                // The spinner is dismissed first; the navigation dialog follows only while the web
                // flag is still 0, and showWebNaviDialog then writes a timestamp so later page
                // loads skip it.
                handler.post(new Runnable() {

                    @Override
                    public void run() {

                        dismissProgress();

                        // 初回表示日時が未設定の場合のみ案内ダイアログを表示
                        if (stampStore.getWebFlag() == 0L) {

                            showWebNaviDialog();
                        }
                    }
                });
            }

            // ページ表示エラー
            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                    String failingUrl) {

                // Any load error reported here ends the activity through showErrorAndFinish, which
                // posts its work to the UI thread.
                showErrorAndFinish();
            }
        };
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new WebChromeClient());

        // JavaScript用
        webView.getSettings().setJavaScriptEnabled(true);
        // Only the @JavascriptInterface methods of WebAppInterface are callable from page scripts
        // on API 17 and later.
        webView.addJavascriptInterface(new WebAppInterface(this), jsInterfaceName);

        // webの画面サイズに合わせるため
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);

        // This later call overrides the true set above, so built-in zoom controls end up off while
        // setSupportZoom stays true.
        webView.getSettings().setBuiltInZoomControls(false);

        // 旧バージョンで自動登録されるJavaScriptインターフェースを削除
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            // The inclusive range is API 11 to 16; the outer check also guards
            // removeJavascriptInterface, which exists only from API 11.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {

                webView.removeJavascriptInterface("searchBoxJavaBridge_");
            }
        }

        // ページ読み込みを行います
        webView.loadUrl(buildSearchUrl());
    }

    /**
     * Example: theme 7 with web flag 0 gives server URL + search path + "?tid=0&init=1"; theme 3
     * after the navigation dialog has been shown gives "?tid=3&init=0".
     */
    private String buildSearchUrl() {

        int tid = getSettings().getTheme();

        boolean init = false;

        if (stampStore.getWebFlag() == 0L) {

            init = true;
        }

        if (tid == 7) {

            tid = 0;
        }

        return Settings2.getServerUrl() + getString(R.string.stamp_search_url)
                + "?tid=" + tid
                + "&init=" + ((init == true) ? 1 : 0);
    }

    /*
     * Error handling methods
     */

    final void showErrorAndFinish() {

        // Posting lets this be called from WebView callbacks or timer threads; the toast is
        // centred, then the activity finishes.
        handler.post(new Runnable() {

            @Override
            public void run() {

                dismissProgress();

                Toast toast = Toast.makeText(context,
                        context.getResources().getString(R.string.network_error_msg),
                        Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER | Gravity.CENTER_HORIZONTAL, 0, 0);
                toast.show();

                finish();
            }
        });
    }

    /**
     * Safe to call with no dialog created or after it is already gone, as both checks guard the
     * dismiss.
     */
    final void dismissProgress() {

        if (progressDialog != null) {

            if (progressDialog.isShowing()) {

                progressDialog.dismiss();
            }
        }
    }

    /**
     * Same checks as dismissProgress; WebAppInterface.showDialog calls this one before choosing a
     * result dialog.
     */
    final void hideProgressDialog() {
        if (progressDialog != null) {

            if (progressDialog.isShowing()) {

                progressDialog.dismiss();
            }
        }
    }

    /**
     * Dismissing this spinner, for example with the back key while offline, ends the activity when
     * setupWebView never ran, because the listener finds webView null.
     */
    final void showNetworkDialog() {

        if (networkDialogShown == false) {
            networkDialogShown = true;

            progressDialog = new ProgressDialog(this.context);
            progressDialog.setMessage(getResources().getString(R.string.networking_msg));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {

                    if (webView == null) {

                        showErrorAndFinish();
                    }
                }
            });
            progressDialog.show();
        }
    }

    /**
     * Same dialog as showNetworkDialog but guarded by secondNetworkDialogShown, so the download
     * button controls it independently.
     */
    final void showSecondNetworkDialog() {

        if (secondNetworkDialogShown == false) {
            secondNetworkDialogShown = true;

            progressDialog = new ProgressDialog(this.context);
            progressDialog.setMessage(getResources().getString(R.string.networking_msg));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {

                    if (webView == null) {

                        showErrorAndFinish();
                    }
                }
            });
            progressDialog.show();
        }
    }

    /**
     * Clearing the field after cancel makes repeated calls harmless.
     */
    private void cancelTimer() {

        if (timeoutTimer != null) {

            timeoutTimer.cancel();
        }
        timeoutTimer = null;
    }

    /**
     * The count is formatted into the continue message; the left (ok) button asks the page to run
     * cleanDownloadUrl and closes, the right (no) button finishes the activity. Not cancelable, so
     * one of the two must be pressed.
     */
    final void showContinueDialog(int count) {

        final Dialog dialog = new Dialog(this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
                LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_notitle);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView message = (TextView) dialog.findViewById(R.id.dialog_message);
        String messageStr = String.format(getString(R.string.stamp_download_continue), count);
        message.setText(messageStr);

        TextView rightWord = (TextView) dialog.findViewById(R.id.dialog_right_word);
        rightWord.setText(R.string.stamp_download_no);

        TextView leftWord = (TextView) dialog.findViewById(R.id.dialog_left_word);
        leftWord.setText(R.string.stamp_download_ok);

        ImageView leftImage = (ImageView) dialog.findViewById(R.id.dialog_left);
        leftImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (webView != null) {
                    webView.loadUrl("javascript:cleanDownloadUrl()");
                }

                if (dialog.isShowing()) {

                    dialog.dismiss();
                }
            }
        });

        ImageView rightImage = (ImageView) dialog.findViewById(R.id.dialog_right);
        rightImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                finish();
            }
        });

        dialog.setCancelable(false);
        // The finishing check avoids showing a window for an activity that is already closing.
        if (isFinishing() == false) {
            dialog.setOwnerActivity(this);
            dialog.show();
        }
    }

    /**
     * OK finishes the activity; the dialog stays cancelable by default, so the back key closes it
     * without finishing.
     */
    final void showFullDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
                LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_notitle_single);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView message = (TextView) dialog.findViewById(R.id.dialog_message);
        message
                .setText(getString(R.string.stamp_download_failed_aleready_full));

        TextView word = (TextView) dialog.findViewById(R.id.dialog_word);
        word.setText(android.R.string.ok);

        ImageView image = (ImageView) dialog.findViewById(R.id.dialog_center);
        image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                finish();
            }
        });

        if (isFinishing() == false) {
            dialog.show();
        }
    }

    /**
     * OK only closes the dialog, leaving the page and any selection in place.
     */
    final void showSelectFullDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
                LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_notitle_single);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView message = (TextView) dialog.findViewById(R.id.dialog_message);
        message
                .setText(getString(R.string.stamp_download_failed_select_full));

        TextView word = (TextView) dialog.findViewById(R.id.dialog_word);
        word.setText(android.R.string.ok);

        ImageView image = (ImageView) dialog.findViewById(R.id.dialog_center);
        image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (dialog.isShowing()) {

                    dialog.dismiss();
                }
            }
        });

        if (isFinishing() == false) {
            dialog.show();
        }
    }

    /**
     * Same behavior as showSelectFullDialog with the not-selected message.
     */
    final void showNotSelectedDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
                LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_notitle_single);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView message = (TextView) dialog.findViewById(R.id.dialog_message);
        message
                .setText(getString(R.string.stamp_download_not_selected));

        TextView word = (TextView) dialog.findViewById(R.id.dialog_word);
        word.setText(android.R.string.ok);

        ImageView image = (ImageView) dialog.findViewById(R.id.dialog_center);
        image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (dialog.isShowing()) {

                    dialog.dismiss();
                }
            }
        });

        if (isFinishing() == false) {
            dialog.show();
        }
    }

    /**
     * OK runs the page's cleanDownloadUrl before closing; setCancelable(false) below means that
     * button is the only way out.
     */
    final void showFailedDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
                LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_notitle_single);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView message = (TextView) dialog.findViewById(R.id.dialog_message);
        message.setText(getString(R.string.stamp_download_failed));

        TextView word = (TextView) dialog.findViewById(R.id.dialog_word);
        word.setText(android.R.string.ok);

        ImageView image = (ImageView) dialog.findViewById(R.id.dialog_center);
        image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (webView != null) {
                    webView.loadUrl("javascript:cleanDownloadUrl()");
                }

                if (dialog.isShowing()) {

                    dialog.dismiss();
                }
            }
        });

        dialog.setCancelable(false);
        if (isFinishing() == false) {
            dialog.show();
        }
    }

    /**
     * Same flow as showFailedDialog, differing only in the already-downloaded message.
     */
    final void showAlreadyDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
                LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_notitle_single);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView message = (TextView) dialog.findViewById(R.id.dialog_message);
        message.setText(getString(R.string.stamp_download_already));

        TextView word = (TextView) dialog.findViewById(R.id.dialog_word);
        word.setText(android.R.string.ok);

        ImageView image = (ImageView) dialog.findViewById(R.id.dialog_center);
        image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (webView != null) {

                    webView.loadUrl("javascript:cleanDownloadUrl()");
                }

                if (dialog.isShowing()) {

                    dialog.dismiss();
                }
            }
        });

        dialog.setCancelable(false);
        if (isFinishing() == false) {
            dialog.show();
        }
    }

    /**
     * Web版スタンプセレクト初回ダイアログ表示
     */
    final void showWebNaviDialog() {

        // Shown from onPageFinished while the web flag is 0; OK only closes it.
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
                LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_notitle_single);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView message = (TextView) dialog.findViewById(R.id.dialog_message);
        message.setText(getString(R.string.stamp_download_web_navi));

        TextView word = (TextView) dialog.findViewById(R.id.dialog_word);
        word.setText(android.R.string.ok);

        ImageView image = (ImageView) dialog.findViewById(R.id.dialog_center);
        image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (dialog.isShowing()) {

                    dialog.dismiss();
                }
            }
        });

        // The timestamp below is written even when the activity is finishing and the dialog is
        // skipped, so after one call the dialog never appears again.
        if (isFinishing() == false) {

            dialog.show();
        }

        // 初回表示日時を設定する
        Calendar calendar = Calendar.getInstance();
        // Stores the current time in milliseconds, which is never 0, so onPageFinished and
        // buildSearchUrl treat the first visit as done (init=0).
        calendar.setTimeInMillis(System.currentTimeMillis());
        stampStore.setWebFlag(calendar.getTimeInMillis());
    }

    /**
     *スタンプ用
     */
    public static class WebAppInterface {

        /**
         * Bridge calls reach the handler, context and webView through this reference, since they
         * run off the UI thread.
         */
        final StampDownloadActivity activity;

        WebAppInterface(StampDownloadActivity activity) {

            this.activity = activity;
        }

        /**
         * JS用関数
         * スタンプダウンロード
         */
        @JavascriptInterface
        public void stampDownLoad(String stampId) {

            // Null or empty means nothing was selected: a short toast is shown and the page
            // reloaded, both on the UI thread.
            if (stampId == null || "".equals(stampId)) {

                // スタンプが選択されていない場合はトースト表示
                activity.handler.post(new Runnable() {

                    @Override
                    public void run() {

                        Toast.makeText(activity.context, activity.context.getString(R.string.stamp_download_not_selected), Toast.LENGTH_SHORT).show();

                        if (activity.webView != null) {
                            activity.webView.reload();
                        }
                    }
                });

            } else {

                // The split count is only logged; the task receives the whole comma-separated
                // string. Example: "12,34,56" logs "3", and "12,34," logs "2" because split drops
                // trailing empty fields.
                String[] split = stampId.split(",");

                // 選択スタンプ数
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("EVENT_STAMP_DOWNLOAD_PARAMS_KEY", String.valueOf(split.length));
                FlurryWrapper.logEventWithParams("EVENT_STAMP_DOWNLOAD", params);

                // A new StampDownloadTask is started for each call, so repeated calls start
                // separate tasks.
                new StampDownloadTask(activity, stampId).execute();
            }
        }

        /**
         * JS用関数
         * スタンプダイアログ表示
         */
        @JavascriptInterface
        public void showDialog(String code) {

            // The spinner is hidden first, whatever the code; a non-numeric or null code then
            // throws NumberFormatException before any dialog is posted.
            activity.hideProgressDialog();

            // The boxed Integer is unboxed for the int comparison, so "0" matches
            // dialogCodeSuccess and opens the select-full dialog, not a success message.
            if (Integer.valueOf(code) == activity.dialogCodeSuccess) {

                activity.handler.post(new Runnable() {

                    @Override
                    public void run() {

                        activity.showSelectFullDialog();
                    }
                });

            } else if (Integer.valueOf(code) == activity.dialogCodeFailure) {

                activity.handler.post(new Runnable() {

                    @Override
                    public void run() {

                        activity.showNotSelectedDialog();
                    }
                });
            }
        }

        /**
         * JS用関数
         * スタンプ検索
         */
        @JavascriptInterface
        public void search(String query){

            // 検索キーワード
            HashMap<String, String> params = new HashMap<String, String>();
            // The search query is logged as given, with no trimming or length limit.
            params.put("EVENT_STAMP_DOWNLOAD_QUERY_PARAMS_KEY", query);
            FlurryWrapper.logEventWithParams("EVENT_STAMP_DOWNLOAD_QUERY", params);
        }

    }
}
