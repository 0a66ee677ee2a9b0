/*
 * Runs notification requests on an IntentService worker thread and acts only on devices whose
 * language is Japanese. A refresh request passes through rate limiting, loading the history,
 * fetching or reading the model JSON, parsing, percentage sampling, app selection, icon download,
 * a per-app display cap and finally the notifier, and the updated history is saved in a finally
 * block. A delete request resets history through HistoryStore. Static fields keep the last run
 * time, the cached language check and the priority flag across requests in the process, and most
 * tuning extras are read only when ApnUtils.isDebugMode is true.
 */
package jp.co.weltalin.android.common.apn;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

public class YAINService extends IntentService {

    /**
     * Replaced on each refresh from the intent's parcelable extra and may be null, in which case
     * tryNotify skips event logging.
     */
    private YAINLoggerIF logger;
    
	/**
	 * Process-wide start time of the last refresh that passed the rate check; because it is static
	 * it is shared by every request handled in the process.
	 */
	private static Date lastRunDate = null;
	
	/**
	 * デバイスの言語のチェック結果のstaticオブジェクト保持 <br />
	 * 毎回デバイスの言語チェックするのは無駄なので保持しておく<br />
	 * マルチプロセスでは安全とは言えないが一時的に2重チェックしてしまうだけなので考慮しない方針とする
	 */
	private static boolean localeChecked = false;

	/**
	 * デバイスの言語チェック結果のstaticオブジェクト保持
	 */
	private static boolean japaneseLocale = false;

	/**
	 * ペロンのお知らせのStatusBarNotificationの優先順位
	 */
	private static boolean lowPriority = false;

	/**
	 * ペロンの通知をリクエストするIntentを作成する<br />
	 * ここで作成したIntentをstartService()することでペロン処理を実行可能
	 * @param context コンテキスト
	 * @param notificationIconId 通知に表示するアイコンのリソースID
	 * @return IntentService呼び出し用のIntent
	 */
	public static Intent createIntent(Context context, int notificationIconId) {
		return createIntentWithTag(context, notificationIconId, null);
	}

    /**
     * Each refresh resets this from a debug extra, so outside debug mode it is false after the
     * first refresh.
     */
    public static boolean isLowPriority() {
    	return lowPriority;
    }
	
	/**
	 * ペロンの通知をリクエストするIntentを作成する<br />
	 * ここで作成したIntentをstartService()することでペロン処理を実行可能
	 * @param context コンテキスト
	 * @param notificationIconId 通知に表示するアイコンのリソースID
	 * @param tag tracking時に使用する文字列
	 * @return IntentService呼び出し用のIntent
	 */
	public static Intent createIntentWithTag(Context context, int notificationIconId, String tag) {
        Intent intent = new Intent();
        intent.putExtra("NOTIFICATION_ICON", notificationIconId);
        intent.setAction("ACTION_REFRESH_PERON");
        intent.setClass(context.getApplicationContext(), YAINService.class);
        // The tag is handed to TrackingHelper when the intent is built, not when the service
        // handles it.
        TrackingHelper.setTag(tag);
        return intent;
	}
	
	/**
	 * Creates an IntentService.  Invoked by your subclass's constructor.
	 *
	 */
    public YAINService() {
        this("AppNotifierService");
    }

    /**
     * Creates an IntentService.  Invoked by your subclass's constructor.
     * 
     * @param name Used to name the worker thread, important only for debugging.
     */
    public YAINService(String name) {
        super(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

	@Override
	protected void onHandleIntent(Intent intent) {
	    // On any other device every action is ignored.
	    if (isJapaneseDevice()) { // 日本語端末の場合のみペロン
		    try {
    			final String action = intent.getAction();
    			if (action != null) {
    				if (action.equals("ACTION_REFRESH_PERON")) {
    					handleRefresh(intent);
    				} else if (action.equals("ACTION_DELETE_PERON_CACHE")) {
    				    // A null or unrecognised clear type makes clearHistory commit without
    				    // changing any key.
    				    String clearType = intent.getStringExtra("CLEAR_TYPE_TEXT");
    					HistoryStore.clearHistory(getApplicationContext(), clearType);
    				}
    			}
		    } catch (Exception e) {
		    	// 例外はすべて catch してクラッシュさせないようにする。
		    }
	    }
	}
	
    /**
     * デバイスの言語が日本語かどうかをチェック
     * @return 日本語ならtrue
     */
    private boolean isJapaneseDevice() {
        boolean japanese = false;
        // The first call decides and caches the answer for the life of the process; later calls
        // return the cached value even if the device language changes.
        if (localeChecked) {
            japanese = japaneseLocale;
        } else {
            localeChecked = true;
            // On SDK 8 and below, and on devices whose manufacturer string matches the one
            // excluded here, the answer stays false for the whole process.
            if (Build.VERSION.SDK_INT > 8 &&
                    !"Amazon".equals(Build.MANUFACTURER)) {
                // Amazon端末以外かつFroyoより新しいOS
                Locale defLocale = Locale.getDefault();
                String curLocale = getResources().getConfiguration().locale.getLanguage();
                String jpLocale = Locale.JAPAN.getLanguage();
                String jaLocale = Locale.JAPANESE.getLanguage();
                // Both Locale constants have the language "ja", so the check passes when either
                // the JVM default locale or the resource configuration locale is Japanese.
                if (jpLocale.equals(defLocale.getLanguage()) || jaLocale.equals(curLocale)) {
                    // 日本語モード
                    japanese = true;
                    japaneseLocale = true;
                }
            }
        }
        return japanese;
    }

	/**
	 * リフレッシュ要求のハンドラ
	 * ペロンのモデルについてバックグラウンドでネットワークアクセスを含めたチェック・選定・設定を行う
	 * @param intent リフレッシュ要求のIntent
	 */
	private void handleRefresh(Intent intent) {
		NotifierHistory history = null;

		// ロガーの作成
		logger = (YAINLoggerIF) intent.getParcelableExtra("EXTRA_KEY_LOGGER");
		
		lowPriority = getDebugBooleanExtra(intent, "NOTIFICATION_LOW_PRIORITY", false);

		boolean needSave = false; 
		try {
			// リフレッシュの発行タイミングのチェックを無視可能(デバッグオプションでWithoutCheck指定がある場合)
			final boolean withoutCheck = getDebugBooleanExtra(intent, "EXTRA_DEBUG_KEY_WITHOUT_CHECK", false);
			// -1 selects the default minimum gap of 300000 ms (5 minutes) between refreshes.
			final long lastCheckMsecTmp = getDebugLongExtra(intent, "EXTRA_DEBUG_KEY_LAST_CHECK_MSEC", -1);
			final long lastCheckMsec = lastCheckMsecTmp == -1 ? 300000L : lastCheckMsecTmp;
			final boolean showFlag = getDebugBooleanExtra(intent, "EXTRA_KEY_DEBUG_SHOWFLAG", false);
			final boolean limitCap = getDebugBooleanExtra(intent, "EXTRA_KEY_DEBUG_LIMITCAP", false);
			final String carrierTmp = getDebugStringExtra(intent, "EXTRA_KEY_DEBUG_CARRIER", "");
			final long publishDateTmp = getDebugLongExtra(intent, "EXTRA_KEY_DEBUG_PUBLISH_DATE", Long.MIN_VALUE);
			// lastRunDate is updated before the icon check below, so a run that returns early
			// still starts a new 5-minute window.
			if (withoutCheck || ApnUtils.isIntervalElapsed(lastRunDate, lastCheckMsec)) {
				final Date currentDate = new Date();
				lastRunDate = currentDate;

				
				// AppIconが指定されていることをチェック
				final int notificationIconId = intent.getIntExtra("NOTIFICATION_ICON", -1);
				// Returning here leaves needSave false, so nothing is written.
				if (notificationIconId == -1) {
					ApnUtils.logDebug("App Iconは必須です");
					return;
				}

				sleepForDebug(intent);
				history = HistoryStore.loadHistory(getApplicationContext());

				// 「アプリで起動時」のしきい値に参照される時刻を保存
				// このタイミングを逃すと、「アプリで一回もペロンをキャッシュしないで起動する」ときに
				// この値が永遠に記録されないので、ここでおこなう
				Date initialLaunchDate = history.getInitialLaunchDate();
				// Set only on the first run that reaches this point; later runs keep that original
				// time.
				if (initialLaunchDate == null) {
					history.setInitialLaunchDate(currentDate);
					needSave = true;
					initialLaunchDate = currentDate;
				}
				
				Date lastRefreshDate = null;
				if (withoutCheck) {
					lastRefreshDate = null;
				} else {
					// A copy is needed because loadModelJson overwrites this object's time in
					// place with the server's Date header; sharing currentDate would also move
					// lastRunDate. In without-check mode it stays null, so the recorded refresh
					// time is not changed.
					lastRefreshDate = (Date) currentDate.clone();
				}

				// モデルファイルjsonの取り込み
				// リフレッシュ不可の場合は保存されているものを使う
				// ローカルのjsonが指定されていればそちらを使う
				final String jsonStr = this.loadModelJson(intent, history, lastRefreshDate);
				// null when no source produced JSON, for example with no network or a failed
				// fetch; the finally block may still save if the first launch time was just set.
				if (jsonStr != null) {
					// モデルの解析
					final YAINModel model = ModelParser.parse(jsonStr);

					if (!isModelEmpty(model)) {
						// モデルの設定を履歴に反映
						Boolean enabled = Boolean.valueOf(model.getEnabled());
	
						history.setEnabled(enabled);
						history.setIntervalRefreshMin(model.getIntervalRefreshMin());
						history.setIntervalPeronMin(model.getIntervalPeronMin());
	
						// Date操作フラグON
						if (lastRefreshDate != currentDate) {
							needSave = true;
						}
	
						if (enabled) {
	
							model.setMaxInterval(carrierTmp);
							String minInterval = model.getMinInterval();
							if (showFlag == true) {
								minInterval = null;
							}
							
							// minInterval is used as a percentage. Example: with "30", a draw of
							// 30 or more from ApnUtils.randomInt(100) returns without notifying;
							// text that does not parse keeps the limit at 100. The early return
							// still saves the history in finally, because needSave is already
							// true.
							if (minInterval != null) {
								Integer limitCtr100 = 100;
								try {
									limitCtr100 = Integer.valueOf(minInterval.trim());
								} catch (NumberFormatException e) {
								}
								int currentCtr = ApnUtils.randomInt(100);
								if (currentCtr >= limitCtr100.intValue()) {
									// 突撃率に合わせて抽選
									return;
								}
							}
	
							// Debug only: replaces the stored publish date with the given epoch
							// milliseconds formatted in an English RFC 1123-style pattern, which
							// changes the comparison made in selectAppInfo.
							if (publishDateTmp != Long.MIN_VALUE) {
								Date publishDate = new Date();
								publishDate.setTime(publishDateTmp);
								SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
								history.setPublishDate(sdf.format(publishDate));
							}
							
							// 表示対象アプリの選択
							final YAINModel.AppInfo appInfo = selectAppInfo(model, history, withoutCheck ? null : lastRefreshDate, initialLaunchDate);
	
							if (appInfo != null) {
								// リソースの取得(icon)
								applyIcon(appInfo);
	
								// Outside debug mode limitCap is always false, so the app's cap
								// text is always replaced with Integer.MAX_VALUE.
								if (!limitCap) {
									appInfo.setLimitCap(String.valueOf(Integer.MAX_VALUE));
								}
							            	 
								// 通知(書き込みが必要な場合はtrue)
								if (tryNotify(intent, notificationIconId, appInfo, history, lastRefreshDate)) {
	
									// モデルの記録
									history.recordNotification(model, appInfo, lastRefreshDate);
								}
							}
						}
					} else {
						ApnUtils.logDebug("モデルが空です。(jsonの解析に失敗した可能性があります)");
					}
				}
			}
	    } finally {
	        // try catchが入り処理が終了しても最低限jsonの取得基準時間記録は保存できるようにする
	        if (needSave) {
	            // history is non-null whenever needSave is true, because needSave is only set
	            // after loadHistory.
	            HistoryStore.saveHistory(getApplicationContext(), history);
	        }
	    }
	}

	/**
	 * 配置対象アプリの選定
	 * @param model 配置のモデル
	 * @param history 配置の履歴
	 * @param currentDate 現在の日付(nullなら判定を行わない。デバッグ用オプション)
	 * @param initialLaunchDate 「インストールから起動せず一度目の起動後のしきい値判定」の基準時刻(IntentService内で実行されるときはかならず有効になっている)
	 * @return 表示対象アプリ
	 */
	public YAINModel.AppInfo selectAppInfo(YAINModel model, NotifierHistory history, Date currentDate, Date initialLaunchDate) {
		YAINModel.AppInfo target = null;
		// maxCount minutes must pass after the first launch before any app is chosen. Example: a
		// first launch at 10:00:00.000 with maxCount 30 gives a threshold of 10:29:59.999, so a
		// run at 10:30 qualifies. A value of 0 becomes -10, which puts the threshold ten minutes
		// before the first launch so any later run passes.
		int defaultThresholdMin = model.getMaxCount();
		if (defaultThresholdMin == 0) {
		    defaultThresholdMin = -10;
		}
		// initialLaunchDate must not be null. Subtracting 1 ms lets a run at exactly maxCount
		// minutes pass, because after() is strict.
		final Date appOpenThresholdDate = new Date(initialLaunchDate.getTime() + ((long)defaultThresholdMin * 60000 - 1));
		if (currentDate == null || currentDate.after(appOpenThresholdDate)) {
			// currentDateがnullのとき、またはしきい値を過ぎているときのみ配信を抽選する
			String lastPublishDate = history.getPublishDate(); // Android側の記録上のpublishDate
			String modelPublishDate = model.getPublishedDate(); // jsonファイル上のpublishDate
			// A null stored publish date takes the else branch; a non-null one requires the
			// model's publish date to be non-null.
			if (lastPublishDate != null && modelPublishDate.equals(lastPublishDate)) {
				// まだペロンで選ばれていないものを選択して、ペロン実施可能か
				target = model.pickAppInfo(this.getApplicationContext());
				if (isPublishable(target, history, currentDate)) {
					return target;
				}
			} else {
				// ペロンで選ばれていないものを選択して、ペロン実施可能か
				target = model.pickAppInfo(this.getApplicationContext());

				if (isPublishable(target, history, currentDate)) {
					return target;
				}
			}
			
			// Reached when the picked app is not publishable, so the method returns null.
			target = null;
		}
		return target;
	}
	
	/**
	 * モデルの取得
	 * @param intent リフレッシュ要求のIntent
	 * @param history 配置の履歴
	 * @param currentDate 本処理の参照開始日時(取得できた基準時刻で上書きされる)
	 * @return モデルのJSON文字列
	 */
	private String loadModelJson(Intent intent, NotifierHistory history, Date currentDate) {
		// Sources are tried in order: a debug asset file name, a debug content URI, then the
		// network. An asset sets modelDate 5 minutes ahead, pushing the next refresh later; a URI
		// leaves modelDate null, so the refresh time is not moved.
		final Date currentDateTmp = new Date();
		boolean success = false;
		Date modelDate = null;

		String jsonStr = null;
		String jsonAssetFileName = getDebugStringExtra(intent, "EXTRA_KEY_USE_ASSETS_JSON_FILENAME", null);
		Uri jsonUri = getUriExtra(intent, "EXTRA_KEY_USE_LOCAL_JSON", null);
		if (jsonAssetFileName != null) { // assets上にあるjson
			jsonStr = DownloadUtil.readAsset(getApplicationContext(), jsonAssetFileName);
			// assets上にある場合はリフレッシュのタイミングを伸ばす
			modelDate = new Date(currentDateTmp.getTime() + 300000L);
		} else if (jsonUri != null) { // ローカル上にあるjson
			try {
				jsonStr = DownloadUtil.readString(getContentResolver().openInputStream(jsonUri));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (ConnectivityChecker.isNetworkAvailable(this)) { // 外部上にあるjson
			// ネットワークが有効かどうかチェック
			
			boolean isFileExist = true;
			// 一番初めに呼ばれた時(jsonファイルが存在しない状態)はダウンロードにいく
			if (history != null) {
				// With a history present, a download happens only once canRefresh reports the
				// interval has passed; otherwise the cached file is read below.
				isFileExist = history.canRefresh();
			}

			// The debug LOCK_PERIOD extra forces a download regardless of the interval.
			if (getDebugBooleanExtra(intent, "EXTRA_KEY_LOCK_PERIOD_MSEC", false)
				|| isFileExist == true) {
				// リフレッシュレートが規定期間経過しているのでダウンロードにいく
				// 規定期間未満ならば前回保存したJSONが有効とする
				HttpResponse resp = new HttpFetcher().fetch(
						getStringExtraOrDefault(intent, "EXTRA_KEY_URL_APP_NOTIFIER", getModelUrl()));
				if (resp != null) {
					Header dateHeader = resp.getFirstHeader("Date");
					// The body is accepted only when a Date header parses; otherwise jsonStr stays
					// null and the refresh time is not updated, so the next run tries to download
					// again.
					if (dateHeader != null) {
						modelDate = ApnUtils.parseDate(dateHeader.getValue());
						if (modelDate != null) {
							success = true;
						} else {
							ApnUtils.logDebug("サーバーのDateフィールドの解析に失敗しました。");
						}
					} else {
						modelDate = null;
					}
					if (success) {
						jsonStr = DownloadUtil.readEntityString(resp.getEntity());
						
						 // モデルファイルをキャッシュに書き込み
						try {
							// This cached copy is what later runs read while the refresh interval
							// has not yet passed.
							DownloadUtil.writeString(openFileOutput("ab_peron__app__model.json", MODE_PRIVATE), jsonStr);
						} catch (FileNotFoundException e) {
							ApnUtils.logDebug("jsonの保存に失敗しました。");
						}
					}
				}
			} else if (history.isEnabled()) {
				try {
					// キャッシュピックアップ
					jsonStr = DownloadUtil.readString(openFileInput("ab_peron__app__model.json"));
				} catch (FileNotFoundException e) {
					// キャッシュが存在しません
				}
			} 
		}
		
		// Overwrites the caller's Date object in place, so handleRefresh's lastRefreshDate ends up
		// holding the model time, and canRefresh later compares the device clock with it.
		if (currentDate != null && modelDate != null) {
			currentDate.setTime(modelDate.getTime());
			history.touchLastRefreshDate(currentDate);
		}

		return jsonStr;
	}

	/**
	 * ペロンの通知を行い、成功したら表示回数を記録する
	 * 
	 * @param intent リフレッシュ要求のIntent
	 * @param notificationIconId 通知に表示するアイコンのリソースID
	 * @param appInfo ペロン公開対象のアプリ情報
	 * @param history 配置の履歴
	 * @param currentDate ペロン処理の開始日時
	 * @return 通知した場合はtrue
	 * */
	private boolean tryNotify(Intent intent, int notificationIconId, YAINModel.AppInfo appInfo, NotifierHistory history, Date currentDate) {

		boolean torikomiFlag = false;
		final Notifier notifier = resolveSender(intent);
		
		String packageName = appInfo.getPackageName();
		
		// 通知IDの解決
		final int notificationId = NotifierRegistry.resolveNotificationId(intent, packageName);
		
		// 表示回数上限のリセット指定があればカウントを戻す
		String resetLimitCap = appInfo.getResetLimitCap();
		// The per-app display counter is stored under the app name followed by the package name.
		int limitCapCount = HistoryStore.loadInt(getApplicationContext(), appInfo.getName() + appInfo.getPackageName());
		// "true" in any letter case resets the stored counter to 0 and skips the cap check.
		if(resetLimitCap != null && TextUtils.equals("true", resetLimitCap.toLowerCase())) {
			HistoryStore.saveInt(getApplicationContext(), appInfo.getName() + appInfo.getPackageName(), 0);
		} else if (limitCapCount > appInfo.getLimitCapValue()) {
			return false;
		}

		// The launch activity extra may be absent; whatever is found is passed to the notifier as
		// is.
		final ComponentName launchAppName = (ComponentName) intent.getExtras().getParcelable("EXTRA_LAUNCH_ACTIVITY_NAME");
    	// The method returns true only when the notifier accepted the send and the package name is
    	// non-empty; the counter increments only in that case.
    	if (notifier != null && notifier.send(notificationId, getApplicationContext(), notificationIconId, appInfo, intent, launchAppName)) {
    		if (packageName != null && packageName.length() > 0) {
            		
    			if (currentDate == null) {
    				currentDate = new Date();
    			}

            	// ロギング
            	if (logger != null) {
            		appInfo.getLabel(getApplicationContext());
            		HashMap<String, String> metadata = new HashMap<String, String>();
            		metadata.put("eventId", "1");
            		metadata.put("package", appInfo.getPackageName());
            		logger.logEvent(getApplicationContext(), 1, metadata);
            	}
           	
            	// Stores the count read at the start of this method plus one.
            	HistoryStore.saveInt(getApplicationContext(), appInfo.getName() + appInfo.getPackageName(), limitCapCount + 1);
            	
	            torikomiFlag = true;
            }
        }
		return torikomiFlag;
	}

    /**
     * The first time a key appears, the given class name is registered under it; when registration
     * fails or the key or class extra is missing, the default notifier is used. These extras are
     * read without the debug check, so they apply in every build.
     */
    private Notifier resolveSender(Intent intent) {
        Notifier notifier = null;
        // intentのextraから希望の送信側情報を取得
        String _key = getStringExtraOrDefault(intent, "EXTRA_KEY_NOTIFICATION_SENDER_KEY", (String) null);
        String _className = getStringExtraOrDefault(intent, "EXTRA_KEY_NOTIFICATION_SENDER_CLASSNAME", (String) null);

        // 同じkeyで有効なNotifierが登録されていれば解決
        if (_key != null && _className != null) {
            if (!NotifierRegistry.isRegistered(_key)) {
                // 未登録なら指定された送信者を登録する
                if (NotifierRegistry.register(_key, _className)) {
                    notifier = NotifierRegistry.getNotifier(_key);
                }
            } else {
                notifier = NotifierRegistry.getNotifier(_key);
            }
        }

        // 該当Notifierが解決できなかったらデフォルトのを使う
        if (notifier == null) {
            notifier = NotifierRegistry.getDefaultNotifier();
        }
        return notifier;
    }

	/**
	 * The model file name is "ab_" plus this app's package name plus ".json" under a fixed base
	 * path; the EXTRA_KEY_URL_APP_NOTIFIER extra overrides it in any build.
	 */
	private String getModelUrl() {
		StringBuilder sb = new StringBuilder();
		sb.append("https://cdn.example/dl/apn/android/");
		sb.append("ab_");
		sb.append(getPackageName());
		sb.append(".json");
		return sb.toString();
	}	

	/**
	 * 前回のペロンからペロン間隔以上経過しているかを判定
	 * @param appInfo 対象アプリ
	 * @param history 配置の履歴
	 * @param currentDate 判定の基準日時
	 * @return ペロン可能な場合はtrue
	 */
	private boolean isPublishable(YAINModel.AppInfo appInfo, NotifierHistory history, Date currentDate) {
		boolean isValidPeron = true;
		// At least 5 minutes because of the getter's clamp, so the shortest gap is 300000 ms.
		long peronIntervalMin = history.getIntervalPeronMin();
		
        if (history != null) {
        	// Both the Always and the normal last dates must lie at least the interval before
        	// currentDate; the normal check runs only if the Always check passed.
        	isValidPeron = ApnUtils.hasIntervalPassed(currentDate, history.getAlwaysLastPeronDate(), peronIntervalMin * 60L * 1000L) && isValidPeron;
        	if (isValidPeron) {
       			isValidPeron = ApnUtils.hasIntervalPassed(currentDate, history.getNormalLastPeronDate(), peronIntervalMin * 60L * 1000L) && isValidPeron;
       		}
        }
        return isValidPeron;
	}

	private boolean isModelEmpty(YAINModel model) {
		return model == null || model.isNoAppsConfigured();
	}
	
	/**
	 * 表示対象アプリのアイコンを決めてアイコンファイルをダウンロード
	 * @param appInfo 対象アプリ
	 */
	private void applyIcon(YAINModel.AppInfo appInfo) {
    	Context context = getApplicationContext();

    	String tmpIcon = null;
    	// Picks the icon size that matches the screen density; 213 is the TV density and 120 the
    	// low density.
    	int dpi = ApnUtils.getDensityDpi(context);
    	switch (dpi) {
    	case DisplayMetrics.DENSITY_XHIGH:	//	320dpi
    		tmpIcon = DownloadUtil.downloadToFile(context, appInfo.getImageUrl96());
    		break;
    	case DisplayMetrics.DENSITY_XXHIGH:	//	480dpi
    		tmpIcon = DownloadUtil.downloadToFile(context, appInfo.getImageUrl144());
    		break;
    	case DisplayMetrics.DENSITY_XXXHIGH:	//	640dpi
    		tmpIcon = DownloadUtil.downloadToFile(context, appInfo.getImageUrl192());
    		break;
    	case DisplayMetrics.DENSITY_HIGH:	//	240dpi
    	case 213:                       //  213dpi
    		tmpIcon = DownloadUtil.downloadToFile(context, appInfo.getImageUrl72());
    		break;
    	case DisplayMetrics.DENSITY_DEFAULT : // 160dpi
    	case 120:                       // 120dpi
    		tmpIcon = DownloadUtil.downloadToFile(context, appInfo.getImageUrl48());
    		break;
    	default:
    		break;
    	}
    	// When the density matched no case or that download returned null, sizes are tried from
    	// largest to smallest, stopping at the first download that returns non-null.
    	if (tmpIcon == null) {
	    	if (DownloadUtil.downloadToFile(context, appInfo.getImageUrl192()) == null) {
	    		if (DownloadUtil.downloadToFile(context, appInfo.getImageUrl144()) == null) {
	    			if (DownloadUtil.downloadToFile(context, appInfo.getImageUrl96()) == null) {
	    	    		if (DownloadUtil.downloadToFile(context, appInfo.getImageUrl72()) == null) {
	    	    			DownloadUtil.downloadToFile(context, appInfo.getImageUrl48());
	    	    		}
	    			}
	    		}
	    	}
    	}
	}

	private void sleepForDebug(Intent intent) {
		// デバッグ用のスリープ
        long debugSleepMsec = getDebugLongExtra(intent, "EXTRA_DEBUG_KEY_LOCK_TEST_SLEEP_MSEC", 0L);
        // Debug only; an interrupted sleep simply ends early.
        if (debugSleepMsec > 0) {
        	try {
        		Thread.sleep(debugSleepMsec);
        	} catch (Exception e) {}
        }
	}

	private String getStringExtraOrDefault(Intent intent, String extraKey, String defaultValue) {
		String value = intent.getStringExtra(extraKey);
		return value != null ? value : defaultValue;
	}

	private String getDebugStringExtra(Intent intent, String extraKey, String defaultValue) {
		// Outside debug mode the default is always returned, whatever the intent carries, and the
		// same holds for the boolean and long helpers below.
		if (ApnUtils.isDebugMode(getApplicationContext())) {
			String value = intent.getStringExtra(extraKey);
			return value != null ? value : defaultValue;
		} else {
			return defaultValue;
		}
	}
	
	private Uri getUriExtra(Intent intent, String extraKey, Uri defaultValue) {
		if (ApnUtils.isDebugMode(getApplicationContext())) {
			// In debug mode the extra is returned even when it is null, ignoring defaultValue.
			Uri value = intent.getParcelableExtra(extraKey);
			return value;
		} else {
			return defaultValue;
		}
	}


	private boolean getDebugBooleanExtra(Intent intent, String extraKey, boolean defaultValue) {
		if (ApnUtils.isDebugMode(getApplicationContext())) {
			return intent.getBooleanExtra(extraKey, defaultValue);
		} else {
			return defaultValue;
		}
	}
	
	private long getDebugLongExtra(Intent intent, String extraKey, long defaultValue) {
		if (ApnUtils.isDebugMode(getApplicationContext())) {
			return intent.getLongExtra(extraKey, defaultValue);
		} else {
			return defaultValue;
		}
	}
	
}
