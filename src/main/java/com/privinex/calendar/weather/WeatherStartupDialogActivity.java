/*
 * Offers to turn on the weather feature through a recommendation dialog, locates the device on
 * acceptance, and turns that location into a stored prefecture name and area code. A tap on OK
 * starts a network-provider location request under a one-second timeout timer. The location goes
 * to WeatherFetcher, and the returned area code is matched by scanning every prefecture's city
 * list, which is built from a string-array resource and per-prefecture asset text. Every failure
 * path calls cancelLocationWait, which stops the timer and the location request, and then posts an
 * error or settings dialog to the main thread. Which error dialog appears depends on the intent
 * flag kept in caseAMode, while analytics names take their prefix from the A/B type stored in
 * preferences.
 */
package com.privinex.calendar.weather;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privinex.calendar.R;
import com.privinex.calendar.core.FlurryWrapper;
import com.privinex.calendar.dialog.BaseDialogActivity;
import com.privinex.calendar.util.AccessTracker;
import com.privinex.calendar.util.AppPrefs;
import com.privinex.calendar.util.AssetReader;
import com.privinex.calendar.util.XmlUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Background callbacks never touch views directly; they post to mainHandler and check isFinishing
 * first. The static lookup tables and timer are shared by every instance of this activity.
 */
public class WeatherStartupDialogActivity extends BaseDialogActivity {
    /** 都道府県名 - 都道府県コード*/
    private static LinkedHashMap<String,String> prefectureCodes=null;
    /** 市区町村名 - 市区町村コード */
    private static LinkedHashMap<String,String> cityCodes=null;
    /** 都道府県名リスト */
    LinkedList<String> prefectureNames=null;

    /** 市区町村名リスト */
    LinkedList<String> cityNames=null;
    /**
     * Timeout counter, raised by 1000 at each one-second tick. At the tick where it is already
     * 10000 it is not yet over the limit, so the timeout fires at the next tick, about 11 seconds
     * after the timer starts.
     */
    public long elapsedMillis;
    /**
     * Static and guarded by the class lock in cancelLocationWait, so only one caller cancels it
     * and stops the location request. A null value means no lookup is pending.
     */
    private static Timer timeoutTimer;
    /** プログレスダイアログ */
    private ProgressDialog progressDialog=null;

    /**
     * Built on the main looper in onCreate. Timer, location and fetch callbacks post their UI work
     * through it.
     */
    static Handler mainHandler;

    /**
     * Stops a second tap on the recommend OK button from starting a second lookup. It is cleared
     * in onResume, cancelLocationWait and when an error dialog is shown.
     */
    boolean gpsRequesting=false;

    //GPS取得をハンドリングしたかどうか
    boolean locationHandled=false;

    /**
     * Starts from the stored weather-used setting and becomes true when a lookup succeeds or when
     * onResume finds a saved area code. While false, the close paths set result
     * RESULT_FIRST_USER+2.
     */
    boolean weatherEnabled=false;
    boolean settingsChanged=false;

    /**
     * Only ever written, and set false, in loadCities.
     */
    boolean cityListStale=false;


    /**
     * Taken from the "listflg" extra. When set, a successful save shows the confirm dialog and the
     * activity is not finished automatically.
     */
    boolean openedFromList=false;

    boolean retryPending=false;

    private AppPrefs appSettings = null;
    /**
     * Inserted between the event name and suffix in logEvent while the calendar-init-open
     * preference is true.
     */
    private final String initSuffix ="_init";

    /**
     * The initializer true only survives if reading the intent throws. Otherwise the "isCaseA"
     * extra replaces it, with false as the default.
     */
    boolean caseAMode=true;

    AccessTracker eventLogger;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order here matters: preferences and the logger must exist before showRecommendDialog
        // calls logEvent, and the handler and prefecture tables must exist before any lookup can
        // reach searchCityByCode.
        super.onCreate(savedInstanceState);


        try{
            Intent intent=getIntent();
            // A thrown exception is only printed, which leaves openedFromList false and caseAMode
            // true.
            openedFromList=intent.getBooleanExtra("listflg", false);
            caseAMode=intent.getBooleanExtra("isCaseA", false);
        }catch(Exception e){

            e.printStackTrace();
        }
        appSettings = new AppPrefs(this);
        //ロガー
        eventLogger = new AccessTracker(this);


        weatherEnabled=WeatherSettingActivity.isWeatherUsed(this);

        //メインスレッドのHandler生成
        Looper mainLooper=getMainLooper();
        mainHandler=new Handler(mainLooper);

        locationFinder=new LocationFinder();


        // Both structures come from the same resource, so list index and map insertion order match
        // unless names repeat. Each starts with the "not selected" label, mapped to an empty code.
        prefectureCodes=this.loadCityCodeMapFromResource(R.array.prefecture);
        prefectureNames=this.loadCityNameListFromResource(R.array.prefecture);


        showRecommendDialog();
    }

    @Override
    public void onPause(){

        // While weather is on, leaving the screen clears the stored activation date and starts an
        // asynchronous fetch for the current time.
        if (weatherEnabled) {
            WeatherReceiver.storeActivationDate(this, 0L);
            WeatherApiClient.fetchAsync(this, Calendar.getInstance());
        }
        // Leaving the screen, for example to open location settings, abandons any pending lookup
        // and its progress dialog.
        cancelLocationWait();
        super.onPause();
    }


    private void loadCities(String prefName) {
        // Replaces the shared static cityCodes and cityNames for the given prefecture, so the
        // previous prefecture's lists are lost.
        cityListStale=false;

        // A null or empty name yields lists holding only the "not selected" entry, whose code is
        // the empty string.
        if (prefName == null || prefName.length() == 0) {
            cityCodes = new LinkedHashMap<String,String>();
            cityCodes.put(getString(R.string.not_select), "");
            cityNames=new LinkedList<String>();
            cityNames.add(getString(R.string.not_select));
            return;
        }
        // The value mapped to the prefecture name is passed to AssetReader.readAssetText, and each
        // "item" element of that text is read as a "name,code" line.
        List<String> cityInfo = XmlUtil.getDataList(AssetReader.readAssetText(this,prefectureCodes.get(prefName)), "item");
        cityCodes=toCityCodeMap(cityInfo);
        cityNames=toCityNameList(cityInfo);
    }


    /** 文字列配列から市区町村名・市区町村コードのマップを作成 */
    private LinkedHashMap<String,String> toCityCodeMap(List<String> cityInfo) {
        // An empty or null input still yields a map with the "not selected" entry first.
        LinkedHashMap<String,String> result = new LinkedHashMap<String,String>();
        result.put(getString(R.string.not_select), "");

        if(cityInfo!=null){
            for (String line : cityInfo) {
                // The split limit of 2 keeps any later commas in the code, so "A,B,C" gives name
                // "A" and code "B,C". A line with no comma throws IllegalStateException.
                String[] data = line.split(",", 2);
                if (data.length != 2) {
                    throw new IllegalStateException("Invalid preference value: " + line);
                }
                // On a repeated name, LinkedHashMap keeps the first position but stores the later
                // code.
                result.put(data[0], data[1]);
            }
        }


        return result;
    }

    /** 文字列配列から市区町村名リストを作成 */
    private LinkedList<String> toCityNameList(List<String> cityInfo) {
        // Same parsing as toCityCodeMap, but repeated names are all kept, so this list can be
        // longer than the map's key set.
        LinkedList<String> result = new LinkedList<String>();
        result.add(getString(R.string.not_select));


        if(cityInfo!=null){
            for (String line : cityInfo) {
                String[] data = line.split(",", 2);
                if (data.length != 2) {
                    throw new IllegalStateException("Invalid preference value: " + line);
                }
                result.add(data[0]);
            }
        }



        return result;
    }


    /** リソースIDから都道府県名・都道府県コードのマップを作成 */
    private LinkedHashMap<String,String> loadCityCodeMapFromResource(int resId){
        // Reads "name,code" lines from a string-array resource and applies the same split and
        // exception rule as the city parsers.
        LinkedHashMap<String,String> result = new LinkedHashMap<String,String>();
        result.put(getString(R.string.not_select), "");
        for (String line : getResources().getStringArray(resId)) {
            String[] data = line.split(",", 2);
            if (data.length != 2) {
                throw new IllegalStateException("Invalid preference value: " + line);
            }
            result.put(data[0], data[1]);
        }
        return result;
    }
    /** リソースIDから都道府県名リストを作成 */
    private LinkedList<String> loadCityNameListFromResource(int resId){
        // Gives the names in resource order with "not selected" first, matching the key order of
        // loadCityCodeMapFromResource.
        LinkedList<String> result = new LinkedList<String>();
        result.add(getString(R.string.not_select));


        for (String line : getResources().getStringArray(resId)) {
            String[] data = line.split(",", 2);
            if (data.length != 2) {
                throw new IllegalStateException("Invalid preference value: " + line);
            }
            result.add(data[0]);
        }
        return result;
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Starts an analytics session here, and onStop ends it, so sessions follow the activity's
        // visible lifetime.
        FlurryWrapper.startSession(getApplicationContext());
    }


    @Override
    protected void onStop() {
        super.onStop();
        FlurryWrapper.endSession(getApplicationContext());

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from location settings or another screen clears the in-progress flag, so the
        // OK button works again.
        gpsRequesting=false;
        // An area code saved earlier, for example by WeatherSettingActivity, counts as weather
        // being enabled.
        if(hasSavedCode()){
            weatherEnabled=true;
        }
    }


    final void saveWeatherSetting(){
        //ログをとる
        HashMap<String, String> map = new HashMap<String, String>();
        // The logged parameter is "on" or "off" to match weatherEnabled, which is also what gets
        // persisted at the end.
        String paramValue="off";

        if(weatherEnabled)
        {
            paramValue="on";
            // From the list, the confirm dialog decides the result. Otherwise only case B shows an
            // activation toast, and case A shows nothing.
            if (openedFromList) {
                showConfirmDialog();
            }else{
                if (caseAMode == false) {
                    // only case B
                    Toast.makeText(this, R.string.weather_startup_activate, Toast.LENGTH_LONG).show();
                }
            }

        }else{
            Toast.makeText(this, R.string.weather_deactivate, Toast.LENGTH_LONG).show();
        }
        map.put("EVENT_SETTINGS_WEATHER_PARAMS_KEY", paramValue);
        FlurryWrapper.logEventWithParams("EVENT_SETTINGS_WEATHER_SAVE",map);
        WeatherSettingActivity.setWeatherUsed(this,weatherEnabled);
    }


    //GPS
    private LocationFinder locationFinder;

    /**
     * GPSより現在地を取得する処理開始
     */
    final void startLocationLookup() {
        // Any one of the four callbacks ends the attempt through cancelLocationWait. Only
        // onUnavailable leads to the settings dialog; the other failures lead to
        // showGpsErrorDialog.
        requestLocation(new LocationCallback() {
            @Override
            public void onLocated(Location location) {
                // Only the first fix of an attempt is handled; later fixes are dropped until
                // cancelLocationWait clears the flag.
                if (locationHandled) {
                    return;
                }
                locationHandled = true;
                final String prefix = getAbTestPrefix();
                WeatherFetcher.fetch(WeatherStartupDialogActivity.this, location, new WeatherCallback() {
                    @Override
                    public void onAreaSelected(String area_code, String area_name) {
                        FlurryWrapper.logEvent("EVENT_WEATHER_GPS_SUCCESS");
                        eventLogger.trackAccess(prefix + "dialog_gps_success",null, 4);

                        // The area code is matched against the prefecture and city tables on the
                        // callback's own thread. The UI changes that follow are posted to the main
                        // thread.
                        searchCityByCode(area_code,new WeatherListener() {

                            @Override
                            public void onSuccess() {
                                if (mainHandler!=null && !isFinishing()){
                                    mainHandler.post(new Runnable(){
                                        public void run() {
                                            try {
                                                // Set before saving, so this path always logs and
                                                // stores "on".
                                                weatherEnabled=true;
                                                saveWeatherSetting();

                                                AppPrefs appPrefs = new AppPrefs(WeatherStartupDialogActivity.this);
                                                // The dummy flag is only written when it is not
                                                // already set.
                                                if(!appPrefs.getWeatherDummyFlag()){
                                                    appPrefs.setWeatherDummyFlag(true);
                                                }

                                                // case B のみ閉じる
                                                if(!caseAMode && !openedFromList && !isFinishing())finish();
                                            }catch (Exception e) {}
                                        }
                                    });}
                                // Runs right after posting, which stops the timer, dismisses the
                                // progress dialog and resets locationHandled for any later retry.
                                cancelLocationWait();
                            }

                            @Override
                            public void onFailure() {
							/*
							 * マップリストが取れなかった時
							 */
                                cancelLocationWait();
                                // Here the fetcher returned an area, but no prefecture's city list
                                // held its code.
                                FlurryWrapper.logEvent("EVENT_WEATHER_GPS_MAPLIST_ERROR");
                                eventLogger.trackAccess(prefix + "dialog_gps_error",null, 4);

                                if (mainHandler!=null && !isFinishing()){
                                    mainHandler.post(new Runnable(){
                                        public void run() {
                                            showGpsErrorDialog();
                                        }
                                    });
                                }
                            }
                        });
                    }

                    @Override
                    public void onStatus(String status) {
                        // The fetcher reported a status instead of an area, so the attempt ends
                        // like a location error, and no access-tracker event is recorded.
                        cancelLocationWait();
                        FlurryWrapper.logEvent("EVENT_WEATHER_GPS_API_ERROR");
                        if (mainHandler != null && !isFinishing()) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showGpsErrorDialog();
                                }
                            });
                        }
                    }
                });
            }

            @Override
            public void onError() {
					/*
					 * gpsエラーダイアログ表示
					 */
                cancelLocationWait();
                // The location request itself failed, so the retry or area dialog is shown.
                FlurryWrapper.logEvent("EVENT_WEATHER_GPS_ERROR");
                if (mainHandler!=null && !isFinishing()){
                    mainHandler.post(new Runnable(){
                        public void run() {
                            showGpsErrorDialog();
                        }
                    });
                }
            }

            @Override
            public void onUnavailable() {
					/*
					 * GPS設定ダイアログ表示
					 */
                cancelLocationWait();

                // The location provider is unavailable, so the user is asked to open the location
                // settings.
                if (mainHandler!=null && !isFinishing()){
                    mainHandler.post(new Runnable(){
                        public void run() {
                            showGpsSettingDialog();
                        }
                    });
                }
            }

        });
    }


    /**
     * ネットワーク経由の現在地取得
     */
    private void requestLocation(final LocationCallback callback) {
        // The timer starts before the request so that a request that never calls back still ends
        // in the error dialog after the timeout.
        startTimeoutTimer();
        // Uses the network provider and forwards each callback unchanged to the caller's callback.
        locationFinder.requestLocation(this,LocationManager.NETWORK_PROVIDER, new LocationCallback() {
            @Override
            public void onLocated(Location location) {
                callback.onLocated(location);
            }

            @Override
            public void onError() {
                callback.onError();
            }

            @Override
            public void onUnavailable() {
                callback.onUnavailable();
            }
        });


    }



    public void startTimeoutTimer() {
        // The timer is a daemon thread firing every 1000 ms from time zero. Each tick checks the
        // counter before raising it.
        elapsedMillis = 0;
        timeoutTimer = new Timer(true);
        timeoutTimer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                //10秒経った
                if (elapsedMillis > 10000) {
                    // Calls cancelLocationWait from the timer's own thread, which cancels this
                    // timer so no further ticks run, and then posts the error dialog.
                    cancelLocationWait();
                    mainHandler.post(new Runnable(){
                        public void run() {
                            //GPSダイアログ表示
                            showGpsErrorDialog();
                        }
                    });
                } else {
                    elapsedMillis += 1000;
                }
            }
        }, 0, 1000);
    }

    /**
     * 現在地の取得処理キャンセル
     */
    final void cancelLocationWait() {

        // The class lock makes the timer thread, fetch callbacks and main thread race safely here.
        // Only the caller that finds a live timer stops the location request.
        synchronized (WeatherStartupDialogActivity.class) {
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
                timeoutTimer.purge();
                timeoutTimer = null;

                locationFinder.stopLocation();

            }
        }


        try {

            // Progress dismissal is posted because this method can run on a timer or callback
            // thread. Any exception from posting is ignored.
            mainHandler.post(new Runnable(){
                public void run() {
                    dismissProgress();
                }
            });
        } catch (Exception e) {}

        elapsedMillis = 0;
        gpsRequesting=false;

        // Resetting this flag lets the next retry's first location fix be processed.
        locationHandled=false;
    }


    final void searchCityByCode(String code,WeatherListener listener){
        try {
            // Prefectures are scanned in list order, starting with the "not selected" entry, and
            // each one's city data is reloaded through loadCities. The first city whose code
            // equals the given code wins, and its prefecture name and the code are saved.
            for (int i=0; i<prefectureNames.size(); i++) {
                Object prefNameObj = prefectureNames.get(i);
                String prefName = prefNameObj.toString();
                loadCities(prefName);

                for(int j=0; j<cityNames.size(); j++){
                    Object obj = cityNames.get(j);
                    String name = obj.toString();
                    String cityCode = cityCodes.get(name);
                    // The "not selected" entry maps to an empty string, so it can only match an
                    // empty code.
                    if(cityCode.equals(code))
                    {
                        WeatherManager.saveSetting(getApplicationContext(), "pref_name", prefName);
                        WeatherManager.saveSetting(getApplicationContext(), "code", code);
                        listener.onSuccess();
                        return;
                    }
                }
            }
        } catch (Exception e) {
        }
        // Reached when no city matches or when any exception, such as a malformed line, is
        // swallowed above.
        listener.onFailure();
    }


    // ダイアログを閉じる
    final void dismissProgress(){
        // The null check covers calls from cancelLocationWait that happen before any progress
        // dialog was created.
        if (progressDialog!=null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * プログレス表示
     */
    final void showProgress(){
        // A new dialog replaces the reference each time. It cannot be cancelled, so only
        // dismissProgress closes it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.networking_msg));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        progressDialog.setCancelable(false);
        if (!isFinishing())
            progressDialog.show();

    }

    private boolean hasSavedCode() {
        String code = WeatherManager.getSetting(getApplicationContext(), "code");
        // A null or empty stored code both count as no saved area.
        return code!=null && code.length() > 0;
    }

    @Override
    public boolean isNetworkConnected() {
        ConnectivityManager connMgr = (ConnectivityManager)getSystemService(Activity.CONNECTIVITY_SERVICE);
        // A missing active network counts as disconnected.
        return connMgr.getActiveNetworkInfo()!=null ? connMgr.getActiveNetworkInfo().isConnected() : false;
    }




    final void showRecommendDialog(){
        FlurryWrapper.logEvent("EVENT_RECOMMEND_WEATHER_GUIDE_SHOW");
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        dialog.setContentView(R.layout.dialog_recommend_weather);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView titleTextView = (TextView) dialog.findViewById(R.id.title);
        LinearLayout weatherInfoLayout = (LinearLayout) dialog.findViewById(R.id.weather_info_layout);
        // Case A hides the weather info layout and uses the case-A title and OK text; case B shows
        // the layout and uses the case-B text.
        if (caseAMode) {
            titleTextView.setText(Html.fromHtml(getString(R.string.weather_recommend_dialog_title_casea)));
            weatherInfoLayout.setVisibility(View.GONE);
        } else {
            titleTextView.setText(Html.fromHtml(getString(R.string.weather_recommend_dialog_title_caseb)));
            weatherInfoLayout.setVisibility(View.VISIBLE);
        }
        TextView diarlogRightWord = (TextView)dialog.findViewById(R.id.dialog_right_word);
        if (caseAMode) {
            diarlogRightWord.setText(Html.fromHtml(getString(R.string.weather_recommend_ok_casea)));
        } else {
            diarlogRightWord.setText(Html.fromHtml(getString(R.string.weather_recommend_ok_caseb)));
        }
        TextView dialogLeftWord = (TextView)dialog.findViewById(R.id.dialog_left_word);
        dialogLeftWord.setText((getString(R.string.weather_recommend_cancel)));
        // The empty suffix logs the dialog display itself. The buttons log "tap_ok" and
        // "tap_cancel".
        logEvent("weather_dialog", "", null, 4);
        dialog.findViewById(R.id.dialog_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The OK tap starts a lookup only when none is running. Either way it dismisses
                // the dialog and logs the tap.
                if (!gpsRequesting) {
                    gpsRequesting = true;

                    // Offline, the error dialog appears and this return skips dismissing the
                    // recommend dialog and the tap logging below.
                    if (!isNetworkConnected()){
                        showGpsErrorDialog();
                        return;
                    }
                    // The lookup starts before the progress spinner, and both happen only after
                    // the connectivity check passes.
                    startLocationLookup();
                    showProgress();
                }
                FlurryWrapper.logEvent("EVENT_RECOMMEND_WEATHER_GUIDE_TAP");
                if(dialog.isShowing())
                    dialog.dismiss();
                logEvent("weather_dialog", "tap_ok", null, 4);
            }
        });
        dialog.findViewById(R.id.dialog_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(dialog.isShowing())
                    dialog.dismiss();
                logEvent("weather_dialog", "tap_cancel", null, 4);
                // Cancelling without weather enabled reports RESULT_FIRST_USER+2 to the caller,
                // then the activity finishes.
                if(!weatherEnabled){
                    Intent retIntent=new Intent();
                    setResult(Activity.RESULT_FIRST_USER+2,retIntent);
                }
                if(!isFinishing())finish();
            }
        });
        dialog.setCancelable(true);
        if (!isFinishing()) {

            dialog.show();
        }
    }


    /**
     * GPS利用の結果 失敗の場合
     */
    final void showGpsErrorDialog(){
        // Case B shows a close-or-retry dialog here; case A goes to showAreaRetryDialog instead.
        if (caseAMode==false) {
            final String prefix = getAbTestPrefix();
            eventLogger.trackAccess(prefix + "dialog_gps_error", null, 4);
            // Clearing the flag lets the recommend-style retry start a new lookup.
            gpsRequesting=false;
            FlurryWrapper.logEvent("EVENT_WEATHER_GPS_ERROR_DIALOG_SHOW");
            final Dialog dialog = new Dialog(this);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            dialog.setContentView(R.layout.dialog_weather_area);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            TextView messageTextView = (TextView) dialog.findViewById(R.id.dialog_message);
            messageTextView.setText(getString(R.string.weather_startup_error_dialog_message));
            TextView leftTextView=(TextView) dialog.findViewById(R.id.dialog_left_word);
            TextView rightTextView=(TextView) dialog.findViewById(R.id.dialog_right_word);
            leftTextView.setText(getString(R.string.weather_area_close));
            rightTextView.setText(getString(R.string.weather_area_retry));
            leftTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(dialog.isShowing())
                        dialog.dismiss();
                    FlurryWrapper.logEvent("EVENT_WEATHER_GPS_ERROR_DIALOG_CLOSE");
                    eventLogger.trackAccess(prefix + "dialog_gps_error_close", null, 4);

                    if(!weatherEnabled){
                        Intent retIntent=new Intent();
                        setResult(Activity.RESULT_FIRST_USER+2,retIntent);
                    }
                    if(!isFinishing())finish();
                }
            });
            rightTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(dialog.isShowing())
                        dialog.dismiss();
                    FlurryWrapper.logEvent("EVENT_WEATHER_GPS_ERROR_DIALOG_TAP");
                    eventLogger.trackAccess(prefix + "dialog_gps_error_retry", null, 4);

                    //防止
                    if(dialog.isShowing())
                        dialog.dismiss();
                    // Set before the connectivity check. When offline, this method runs again and
                    // clears the flag when it builds the next error dialog.
                    gpsRequesting = true;

                    try {
                        if (!isNetworkConnected()) {
                            showGpsErrorDialog();
                        } else {
                            startLocationLookup();
                            showProgress();
                        }
                    } catch (Exception e) {}

                }
            });
            // Case B has no close icon; only the close text and the back key dismiss the dialog.
            dialog.findViewById(R.id.close_button).setVisibility(View.GONE);
            dialog.setOnKeyListener(new Dialog.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            FlurryWrapper.logEvent("EVENT_WEATHER_GPS_ERROR_DIALOG_CLOSE");
                            break;
                        default:
                            break;
                    }
                    // Returning false lets the normal cancel handling run, so back closes the
                    // dialog but leaves the activity open.
                    return false;
                }
            });

            dialog.setCancelable(true);
            if (!isFinishing()) {
                dialog.show();
            }
        } else {
            // Case A
            showAreaRetryDialog();
        }
    }

    /**
     *
     * GPS設定ダイアログ表示
     */
    final void showGpsSettingDialog(){
        // Shown when the location provider is unavailable. It offers to open the system location
        // settings.
        final String prefix = getAbTestPrefix();
        //location設定
        eventLogger.trackAccess(prefix + "dialog_gps_set", null, 4);
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        dialog.setContentView(R.layout.dialog_notitle);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView messageTextView = (TextView) dialog.findViewById(R.id.dialog_message);
        messageTextView.setText(getString(R.string.settings_gps_dialog_message));
        TextView rightTextView = (TextView) dialog.findViewById(R.id.dialog_right_word);
        // The right button is labelled "no" and the left "ok"; the click handlers below follow
        // those labels.
        rightTextView.setText(android.R.string.no);
        TextView leftTextView = (TextView) dialog.findViewById(R.id.dialog_left_word);
        leftTextView.setText(android.R.string.ok);


        dialog.findViewById(R.id.dialog_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    eventLogger.trackAccess(prefix + "dialog_gps_set_ok", null, 4);
                    // If no activity handles the settings intent, the error dialog is shown
                    // instead. In both cases the recommend dialog is then shown again, so the user
                    // can retry after returning.
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                } catch (ActivityNotFoundException e) {
                    showGpsErrorDialog();
                }
                if(dialog.isShowing())
                    dialog.dismiss();
                showRecommendDialog();
            }
        });

        dialog.findViewById(R.id.dialog_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                eventLogger.trackAccess(prefix + "dialog_gps_set_cancel", null, 4);
                if(dialog.isShowing())
                    dialog.dismiss();
                if(!weatherEnabled){
                    Intent retIntent=new Intent();
                    setResult(Activity.RESULT_FIRST_USER+2,retIntent);
                }
                if(!isFinishing())finish();
            }
        });
        // Not cancelable, so the user must choose one of the two buttons.
        dialog.setCancelable(false);
        if (!isFinishing()) {

            dialog.show();
        }
    }

    /**
     *  GPS利用結果 失敗 (case A)
     */
    private void showAreaRetryDialog(){
        // Case A's failure dialog offers a retry, manual area selection, or a close icon.
        gpsRequesting=false;
        FlurryWrapper.logEvent("EVENT_WEATHER_GPS_ERROR_DIALOG_SHOW");
        final String prefix = getAbTestPrefix();
        eventLogger.trackAccess(prefix + "dialog_gps_error", null, 4);

        final Dialog dialog = new Dialog(this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        dialog.setContentView(R.layout.dialog_weather_area);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView messageTextView = (TextView) dialog.findViewById(R.id.dialog_message);
        messageTextView.setText(getString(R.string.weather_area_dialog_message_casea));
        TextView leftTextView=(TextView) dialog.findViewById(R.id.dialog_left_word);
        TextView rightTextView=(TextView) dialog.findViewById(R.id.dialog_right_word);

        //再取得ボタン
        leftTextView.setText(getString(R.string.weather_area_retry));
        //エリア選択
        rightTextView.setText(getString(R.string.weather_area_select_area));
        leftTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FlurryWrapper.logEvent("EVENT_WEATHER_GPS_ERROR_DIALOG_TAP");
                eventLogger.trackAccess(prefix + "dialog_gps_error_retry", null, 4);

                if(dialog.isShowing())dialog.dismiss();
                // Same retry flow as case B: offline goes back through showGpsErrorDialog,
                // otherwise a new lookup starts with its spinner.
                gpsRequesting=true;

                try {
                    if (!isNetworkConnected()) {
                        showGpsErrorDialog();
                    } else {
                        startLocationLookup();
                        showProgress();
                    }
                } catch (Exception e) {}
            }
        });
        rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                eventLogger.trackAccess(prefix + "dialog_gps_error_area_select", null, 4);

                // The "areaflg" extra opens WeatherSettingActivity for manual area choice, and
                // this activity finishes without setting a result.
                Intent intent=new Intent(WeatherStartupDialogActivity.this,WeatherSettingActivity.class);
                intent.putExtra("areaflg", true);
                startActivity(intent);

                if(dialog.isShowing())dialog.dismiss();
                if(!isFinishing()) finish();

            }
        });
        dialog.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                eventLogger.trackAccess(prefix + "dialog_gps_error_close", null, 4);
                // Closing without weather enabled reports RESULT_FIRST_USER+2, the same as the
                // other close paths.
                if(!weatherEnabled){
                    Intent retIntent=new Intent();
                    setResult(Activity.RESULT_FIRST_USER+2,retIntent);
                }
                if(dialog.isShowing())dialog.dismiss();
                FlurryWrapper.logEvent("EVENT_WEATHER_GPS_ERROR_DIALOG_CLOSE");

                if(!isFinishing()) finish();
            }
        });
        dialog.setCancelable(true);
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * 確認ダイアログ
     *
     */
    private void showConfirmDialog(){
        // Shown after a successful save when the screen was opened from the list. Only its OK
        // button sets RESULT_OK.
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        dialog.setContentView(R.layout.dialog_notitle);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView messageTextView = (TextView) dialog.findViewById(R.id.dialog_message);
        messageTextView.setText(getString(R.string.weather_dialog_check));
        TextView leftTextView=(TextView) dialog.findViewById(R.id.dialog_left_word);
        TextView rightTextView=(TextView) dialog.findViewById(R.id.dialog_right_word);
        leftTextView.setText(getString(R.string.weather_recommend_cancel));
        rightTextView.setText(getString(R.string.weather_ok));
        leftTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel finishes without setting a result here.
                finish();
            }
        });
        rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(dialog.isShowing())dialog.dismiss();
                Intent intent=new Intent();
                setResult(RESULT_OK,intent);
                finish();
            }
        });
        dialog.setCancelable(true);
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /****** log ******/

    public void logEvent(String eventName, String suffix, String message, int accessType) {
        // The suffix must be non-null; a non-empty one gets a leading underscore. For example
        // "weather_dialog" with "tap_ok", the init flag true and A/B type 2 logs
        // "case_b/weather_dialog_init_tap_ok". With the flag false it logs "weather_dialog_tap_ok"
        // with no prefix.
        if (suffix.equals("") == false) {
            suffix = "_" + suffix;
        }
        // The preference defaults to true, so the prefixed "_init" form is used until that flag is
        // stored as false.
        boolean isCalendarInitOpen = appSettings.getBoolean("PREF_KEY_CALENDAR_INIT_OPEN_FLG", true);
        if (isCalendarInitOpen == true) {
            final String prefix = getAbTestPrefix();
            eventLogger.trackAccess(prefix + eventName + initSuffix + suffix, message, accessType);
        } else {
            eventLogger.trackAccess(eventName + suffix, message, accessType);
        }
    }

    final String getAbTestPrefix() {
        // The prefix comes from the stored A/B type, not from the caseAMode intent extra, so the
        // two can disagree.
        return isAbTestCaseA() ? "case_a/" : "case_b/";
    }
    private boolean isAbTestCaseA() {
        // Only type 2 means case B. The default 1 and any other value, such as 0 or 3, count as
        // case A.
        int type = appSettings.getInt("PREF_KEY_ABTEST_TYPE", 1); // default CaseA
        if (type != 2) {
            return true;
        } else {
            return false;
        }
    }
}
