package com.privinex.calendar.settings;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privinex.calendar.R;
import com.privinex.calendar.Settings2;
import com.privinex.calendar.connect.PackageNames;
import com.privinex.calendar.connect.SeleneDialogActivity;
import com.privinex.calendar.core.FlurryWrapper;
import com.privinex.calendar.util.ViewUtil;

import java.util.Timer;

/*******************************************************************************
 * おすすめアプリを表示する画面をviewとするActivityクラスです。
 * Market deep linkと広告リンクを監視し、リンクを押したときの処理を行います。
 * Market deep linkを受け取ったときはダイアログを表示します。
 *******************************************************************************/
@SuppressLint("NewApi")
public class AppsActivity extends BaseSettingsActivity {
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
	/** おすすめアプリを表示するwebViewオブジェクト */
	WebView webView;

	@Override
	protected int contentViewId() {
		return R.layout.apps;
	}

	int retryLimit = 10;
	/**
	 * Delay before the AppsTimerTask runs after a failed network check: 6000 ms, which is 6
	 * seconds.
	 */
	private int timeoutMillis = 6000;
	private ProgressDialog progressDialog = null;
	private Timer timer = null;
	/**
	 * Incremented by each checkNetwork call that finds no active network.
	 */
	int failedChecks = 0;
	private ConnectivityManager connectivityManager = null;
	/**
	 * Set to this in onCreate and used by showProgress and showLoadError, so those must not run
	 * before onCreate.
	 */
	Context context = null;
	/**
	 * Main-looper handler, so progress and error UI run on the UI thread even when WebView
	 * callbacks trigger them.
	 */
	Handler handler = null;

	/** 
	 * おすすめアプリ画面のonCreate処理を行います。
	 * ネットワークの接続性チェックに使うConnectivityManagerと、メインスレッドのHandlerを用意します。
	 * @param savedInstanceState
	 * 変更されたときに戻すためのデータ。
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		Looper looper = Looper.getMainLooper();
		handler = new Handler(looper);
		context = this;
	}

	/** 
	 * おすすめアプリ画面のonResume処理を行います。
	 * 初期化処理を行います。ネットワークの接続性チェックを行います。webViewが接続できるまでタイムアウト処理を行います。
	 * 接続されていることが確認ができたらWebViewの初期化処理を行います。
	 * WebViewの初期化処理により、おすすめアプリが表示されます。
	 */
	@Override
	public void onResume() {
		super.onResume();

		// When the check fails, the page is not loaded during this resume; checkNetwork has
		// already shown the dialog and started the timer.
		if (checkNetwork()) {
			initWebView();
		}
	}

	/**
	 * onPause処理を行います。
	 * ネットワークタイムアウト処理のタイマーをキャンセルします。
	 * WebViewの利用を辞めるので、ロードの停止を行います。
	 */
	@Override
	protected void onPause() {
		super.onPause();
		hideProgress();
		// Timer.cancel discards tasks that have not started, so a pending timeout does not fire
		// while the screen is paused.
		cancelTimer();

		if (webView != null) {
			webView.stopLoading();
			// The WebView is kept alive here; only onDestroy destroys it, and the next onResume
			// reloads the page through initWebView.
			webView.destroyDrawingCache();
		}

	}

	/**
	 * onDestroy処理を行います。
	 * WebViewの利用を辞めるので、ロードの停止、ドローイングキャシュの消去、WebViewを破棄します。
	 */
	@Override
	protected void onDestroy() {

		if (webView != null) {
			webView.stopLoading();
			webView.destroyDrawingCache();
			webView.destroy();
			// With webView null, a later dismissal of the progress dialog goes to showLoadError
			// through its dismiss listener.
			webView = null;
		}

		super.onDestroy();
	}

	/** ネットワークの接続性チェックを行います。ネットワークが切れている場合にプログレスバーを表示し、タイムアウト処理を初期化します。 */
	final boolean checkNetwork() {
		boolean rt = true;
		// A null result means there is no default network; this checks only that one exists, not
		// that the server is reachable.
		if (connectivityManager.getActiveNetworkInfo() == null) {
			showProgress();
			rt = false;
			failedChecks++;

			timer = new Timer();
			timer.schedule(new AppsTimerTask(this), timeoutMillis);

		}

		return rt;
	}

	/**
	 * おすすめアプリのページがロードされるように、WebViewの初期化を行います。
	 * ページの読み込み開始時にプログレスダイアログを表示し、終了時に隠します。
	 * Google Playのリンクが押された場合はダイアログを表示します。
	 */
	private void initWebView() {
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
				// Returning true stops the WebView from loading the URL itself; this screen then
				// handles the link.
				boolean r = false;

				Uri uri = Uri.parse(url);

				// Google Play(Market) Connect
				// 広告リンククリック時のWebView内処理とGoogle Play(Market) Connectのリンク待ち受けの処理の二つを行う
				// ホストやパスを持たないリンク(mailto: など)はWebViewに任せる
				if (uri.getHost() != null && uri.getPath() != null
						&& uri.getHost().startsWith(getString(R.string.google_play_host))
						&& uri.getPath().startsWith(getString(R.string.google_play_path_prefix))) {
					openStoreLink(uri);
					r = true;
				} else {
					// Links that are not store links follow the WebViewClient default, which lets
					// the WebView load them in place.
					r = super.shouldOverrideUrlLoading(view, url);
				}

				return r;
			}

			/**
			 * WebPageのロードが終了した時の処理を行います。progressDialogを隠します。
			 */
			@Override
			public void onPageFinished(WebView view, String url) {
			    handler.post(new Runnable() {
					@Override
					public void run() {
					    hideProgress();
					}
				});
			    
			}

			/**
			 * WebPageのロード中にエラーが発生した場合はロードエラーを表示します
			 */
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			    // The toast is posted and the activity finishes, so the user returns to the
			    // previous screen.
			    showLoadError();
			}
		});

		webView.setWebChromeClient(new WebChromeClient());

		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		WebSettings settings = webView.getSettings();

		settings.setJavaScriptEnabled(true);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		settings.setBuiltInZoomControls(true);
		settings.setSupportZoom(true);
		// The later call wins, so built-in zoom controls end up disabled while setSupportZoom
		// stays true.
		settings.setBuiltInZoomControls(false);
        // On API 11 to 16 the platform registers a JavaScript interface under this name; removing
        // it keeps it out of reach of page scripts now that JavaScript is enabled.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
        }

		// The full URL is the server base from Settings2 followed by the settings_apps_url path
		// resource.
		webView.loadUrl(Settings2.getServerUrl() + getString(R.string.settings_apps_url));

	}

	/** ロードエラーの通知を表示します。表示されているProgressDialogを隠し、画面を終了します。 */
	final void showLoadError() {

		// Posting lets both WebView callbacks and the dialog dismiss listener call this method;
		// finish runs after the toast is shown.
		handler.post(new Runnable() {
			@Override
			public void run() {
			    
				hideProgress();

				Toast toast = Toast.makeText(context, context.getResources().getString(R.string.network_error_msg),
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			    

				finish();
			}
		});
	}

	/** progressDialogが表示されていた場合に隠します。 */
	final void hideProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Never reset, so at most one ProgressDialog is created per activity instance. Later calls,
	 * for example from each onPageStarted, do nothing, even after hideProgress has dismissed it.
	 */
	private boolean progressShown = false;

	/** WebViewがロードを完了するまで表示するProgressダイアログです。一度だけ作成されます。 */
	final void showProgress() {

	    if(progressShown) return;

	    progressShown = true;

	    progressDialog = new ProgressDialog(context);
	    progressDialog.setMessage(getResources().getString(R.string.networking_msg));
	    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    // The dialog can be dismissed before initWebView has run, such as by back during the
	    // no-network wait. webView is then still null, so the screen reports a load error and
	    // closes.
	    progressDialog.setOnDismissListener(new OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {

		    if (webView == null) {
			showLoadError();
		    }
		}
	    });
	    
	    
	    // The flag and dialog are set up even when finishing, but showing a dialog for a finishing
	    // activity is skipped.
	    if(isFinishing()) return;
	    
	    progressDialog.show();
	    
	}

	/** タイムアウト処理のタイマーをキャンセルします。 */
	private void cancelTimer() {
		if (timer != null) {
			timer.cancel();
		}
		// Cleared in both cases so the next checkNetwork starts from a fresh Timer.
		timer = null;
	}

	@Override
	protected void onBeforeFinish() {
		ViewUtil.recycleViewDrawables(findViewById(R.id.apps_root));
	}

	/**
	 * アプリの詳細画面を開くために URI を解析します。
	 * 
	 * @param uri
	 *            アプリ詳細情報のURI
	 */

	private void openStoreLink(final Uri uri) {
		if (uri.toString() != null) {
			// The package name is used as a regular expression wrapped in .*, so its dots match
			// any character. This check runs before the others, so a URL that also contains
			// another package still goes to SeleneDialogActivity.
			if (uri.toString().matches(".*" + PackageNames.selenePackage + ".*")) {
				Intent intent = new Intent(this, SeleneDialogActivity.class);
				startActivity(intent);
			} else {
				final Dialog dialog = new Dialog(AppsActivity.this);
				// requestFeature must come before setContentView, or the window throws.
				dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
				dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				dialog.setContentView(R.layout.dialog_market);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				((RelativeLayout) dialog.findViewById(R.id.dialog_title)).setBackgroundResource(getTitleBackground(Settings2
						.load(getApplicationContext()).getTheme()));

				TextView title = ((TextView) dialog.findViewById(R.id.title));
				TextView dialog_text = ((TextView) dialog.findViewById(R.id.dialog_message));

				// Checks run in order and the first matching package decides the text. A URL
				// matching none gets the friend_mail_subject title and the default text.
				if (uri.toString().matches(".*" + PackageNames.petapicPackage + ".*")) {
					title.setText(getResources().getString(R.string.app_title_petapic));
					dialog_text.setText(getResources().getString(R.string.app_text_petapic));
				} else if (uri.toString().matches(".*" + PackageNames.memoraPackage + ".*")) {
					title.setText(getResources().getString(R.string.app_title_memora));
					dialog_text.setText(getResources().getString(R.string.app_text_memora));
				} else if (uri.toString().matches(".*" + PackageNames.sliderPackage + ".*")) {
					title.setText(getResources().getString(R.string.app_title_slider));
					dialog_text.setText(getResources().getString(R.string.app_text_slider));
				} else if (uri.toString().matches(".*" + PackageNames.decopicPackage + ".*")) {
					title.setText(getResources().getString(R.string.app_title_decopic));
					dialog_text.setText(getResources().getString(R.string.app_text_decopic));
				} else {
					title.setText(getResources().getString(R.string.friend_mail_subject));
					dialog_text.setText(getResources().getString(R.string.app_text_def));
				}
				title.setGravity(Gravity.CENTER);
				((TextView) dialog.findViewById(R.id.dialog_right_word)).setText(android.R.string.no);
				((TextView) dialog.findViewById(R.id.dialog_left_word)).setText(getResources().getString(
						R.string.dialog_install));
				dialog.findViewById(R.id.dialog_left).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							String target = getString(R.string.google_play_path_prefix);
							String path = uri.getPath().substring(target.length());
							Uri marketUri = Uri.parse("market://" + path + "?" + uri.getQuery());
							Intent intent = new Intent(Intent.ACTION_VIEW, marketUri);
							startActivity(intent);
						} catch (ActivityNotFoundException ane) {
							ane.printStackTrace();
						}
						dialog.cancel();
					}
				});

				dialog.findViewById(R.id.dialog_right).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});

				dialog.findViewById(R.id.close_button).setVisibility(View.GONE);

				if (!isFinishing()) dialog.show();
			}
		}
	}

	/**
	 * テーマ番号から背景の画像を取得します
	 * 
	 * @param theme_id
	 *            テーマID
	 * @return rt 画像ID
	 */
	private int getTitleBackground(int theme_id) {
		// Themes 0 to 6 map to bg_title through bg_title6; any other value, negative included,
		// falls back to bg_title.
		int rt = 0;
		switch (theme_id) {
		case 0:
			rt = R.drawable.bg_title;
			break;
		case 1:
			rt = R.drawable.bg_title1;
			break;
		case 2:
			rt = R.drawable.bg_title2;
			break;
		case 3:
			rt = R.drawable.bg_title3;
			break;
		case 4:
			rt = R.drawable.bg_title4;
			break;
		case 5:
			rt = R.drawable.bg_title5;
			break;
		case 6:
			rt = R.drawable.bg_title6;
			break;
		default:
			rt = R.drawable.bg_title;
			break;
		}
		return rt;
	}
}
