/*
 * Shows a header ribbon ad on the given activity: a worker thread fetches the ad JSON, then the UI
 * thread picks one entry by weighted random draw, shows its image and wires a tap handler. The
 * fetch is skipped below Ice Cream Sandwich, while the day count has not passed the promo
 * threshold, and on a day the ad was already tapped; the ribbon is then hidden. Preferences carry
 * state across runs: the tapped-day key, read by the fetch and written on tap, and the ad version,
 * which decides whether a cached image file is tried.
 */
package com.privinex.calendar.ads;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.privinex.calendar.PromoManager;
import com.privinex.calendar.R;
import com.privinex.calendar.Settings2;
import com.privinex.calendar.connect.HomeeWebActivity;
import com.privinex.calendar.connect.PackageNames;
import com.privinex.calendar.connect.YcalendarDialogActivity;
import com.privinex.calendar.ui.AsyncLoaderImageView;
import com.privinex.calendar.util.AccessTracker;
import com.privinex.calendar.util.AppPrefs;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class TopAdTask extends AsyncTask<Void, Void, JSONObject> {

    /**
     * Prefix for the ad image's file in the app's internal storage; the cached name is this plus
     * the JSON image file name.
     */
    static public String IMAGE_PREFIX = "topAdImage_";

    static public String host = "ads.example";
    static public String jsonPath = "/top_ad/top_ad_android.json";
    static public String imagePath = "/top_ad/img/";

    final Activity activity;
    /**
     * Created in the constructor and shared by the fetch, the display step and the tap handler.
     */
    AppPrefs prefs;

    @Override
    protected JSONObject doInBackground(Void... params) {
        return fetchTopAd(params);
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        showTopAd(jsonObject);
    }

    public TopAdTask(Activity activity) {
        super();
        this.activity = activity;
        prefs = new AppPrefs(activity);
    }

    @Override
    protected void onPreExecute() {
    }

    protected JSONObject fetchTopAd(Void... params) {
        //ICSバージョン以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Only day counts above the promo threshold get the ad; at or below it the task
            // returns null and the ribbon is hidden.
            if (PromoManager.promoThreshold < prefs.getNewDateCount()) {
                //本日すでにタップ済みの場合は何も実行しない。
                int topAdDate = prefs.getTopAdDate();
                // The stored key is written when the ad is tapped, so after a tap no request is
                // made for the rest of that day.
                if (todayDateKey() != topAdDate) {
                    HttpGet httpGet;

                    //URLの作成
                    Uri.Builder builder = new Uri.Builder();
                    builder.scheme("http");
                    builder.authority(host);
                    builder.path(jsonPath);
                    Uri uri = builder.build();
                    httpGet = new HttpGet(uri.toString());
                    DefaultHttpClient httpClient = new DefaultHttpClient();
                    try {
                        //Responseから結果をを取得
                        ResponseHandler<String> rh = new ResponseHandler<String>() {
                            // Non-200 responses give a null body, which fails to parse and ends in
                            // the catch, so the method returns null.
                            public String handleResponse(HttpResponse response) throws IOException {
                                String responseBody = null;
                                switch (response.getStatusLine().getStatusCode()) {
                                    case HttpStatus.SC_OK:
                                        responseBody = EntityUtils.toString(response.getEntity(), "UTF-8");
                                        break;
                                    default:
                                        break;
                                }

                                return responseBody;
                            }
                        };
                        String responseStr = httpClient.execute(httpGet, rh);
                        //取得結果をJSON
                        JSONObject jsonObject = new JSONObject(responseStr);

                        return jsonObject;
                    } catch (Exception e) {
                        Log.d("petacal", e.toString());
                    } finally {
                        // Shuts the connection manager down on both the success and the failure
                        // path.
                        httpClient.getConnectionManager().shutdown();
                    }
                }
            }
        }

        return null;
    }

    protected void showTopAd(JSONObject jsonObject) {
        try {

            if (activity != null) {
                final View adLayout = activity.findViewById(R.id.header_ribbon_ad_layout);

                // Null means the fetch was skipped or failed. A JSON whose enable is false also
                // hides the ribbon, while a missing enable key throws into the outer catch, which
                // only logs.
                if (jsonObject == null) {
                    adLayout.setVisibility(View.GONE);
                } else if (jsonObject.getBoolean("enable") == true) {
                    //確率判定を行い対象の広告を選択する。

                    //データの配信率に従い、判定データを作成しインデックスを選択する
                    int randDisplayRate = (int) (Math.random() * 100);
                    JSONArray adConfigAry = jsonObject.getJSONArray("data");
                    int rateTotal = 0;
                    JSONObject adConfig = null;
                    // A final buffer lets the click listener below read the package id chosen in
                    // the loop.
                    final StringBuffer packageId_sb = new StringBuffer();
                    // Weighted draw: rates are summed in order until the sum exceeds a number from
                    // 0 to 99. If no sum exceeds it, the check after the loop drops the last entry
                    // and hides the ribbon, e.g. rates 30 and 40 with draw 85 show nothing.
                    for (int i = 0; i < adConfigAry.length(); ++i) {
                        adConfig = (JSONObject) adConfigAry.get(i);
                        rateTotal += adConfig.getInt("display_rate");
                        if (rateTotal > randDisplayRate) {
                            //広告を判定
                            packageId_sb.append(adConfig.getString("package_id"));
                            break;
                        }
                    }
                    if (rateTotal <= randDisplayRate) {
                        //判定対象の広告なし
                        adConfig = null;
                        adLayout.setVisibility(View.GONE);
                    }
                    if (adConfig != null) {

                        String imageFileName = adConfig.getString("image_file");
                        // Keeps the name to one path segment, since it is used both as an internal
                        // file name, where openFileInput rejects separators, and as the last part
                        // of the image URL.
                        if (!isPlainFileName(imageFileName)) {
                            adLayout.setVisibility(View.GONE);
                            return;
                        }

                        //画像設定
                        AsyncLoaderImageView imageView = (AsyncLoaderImageView) adLayout.findViewById(R.id.header_ribbon_ad);

                        // A cached file is tried only when the stored version equals the JSON
                        // version; an IO error or an undecodable file falls back to the URL load.
                        // The version is saved afterwards whichever source was used, so the next
                        // run with the same version tries the cached file first.
                        boolean isNeedToLoadFromUrl = true;
                        //すでにDLされた画像があるかとバージョンが同じか
                        if (prefs.getTopAdVersion() == jsonObject.getInt("version")) {
                            //内部ストレージからのロード
                            try {
                                InputStream imageInputStream = activity.openFileInput(IMAGE_PREFIX + imageFileName);
                                Bitmap bitmap = BitmapFactory.decodeStream(imageInputStream);
                                imageInputStream.close();
                                if (bitmap != null) {
                                    imageView.setImageBitmap(bitmap);
                                    isNeedToLoadFromUrl = false;
                                    Settings2 settings = Settings2.load(activity.getApplicationContext());
                                    settings.applyHeaderImageColor(imageView);
                                }
                            } catch (IOException e) {
                                Log.e("petacal", "TOP_AD_IMAGE_LOCAL_FILE_READ  IOException");
                            }
                        }
                        //Webからの画像の読み込み
                        if (isNeedToLoadFromUrl) {
                            String imagePathString = "http://" + host + imagePath + imageFileName;
                            // The cast requires a FragmentActivity; otherwise it throws, and the
                            // outer catch leaves the ribbon's visibility as it was.
                            imageView.setup((FragmentActivity) activity, imagePathString, imageFileName);
                            imageView.startLoad(1);
                        }

                        //表示するバージョンを保存
                        prefs.setTopAdVersion(jsonObject.getInt("version"));
                        adLayout.setVisibility(View.VISIBLE);
                        adLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Storing today's key makes later fetches today return null,
                                    // so the ribbon stays hidden until the key changes.
                                    prefs.setTopAdDate(todayDateKey());
                                    adLayout.setVisibility(View.GONE);
                                    String value = packageId_sb.toString();
                                    AccessTracker tracker = new AccessTracker(activity);
                                    tracker.trackAccess("tap_top_header_ad", value, 3);

                                    // The chosen value routes the tap: two special values open
                                    // in-app screens, and any other value is treated as a package
                                    // id and opened through a market details URI with a fixed
                                    // referrer.
                                    if (value.equals("homeeWeb")) {
                                        Intent intent = new Intent(activity,HomeeWebActivity.class);
                                        activity.startActivity(intent);
                                    } else if (value.equals(PackageNames.ycalendarPackage)) {
                                        Intent intent = new Intent(activity, YcalendarDialogActivity.class);
                                        activity.startActivity(intent);
                                    } else {
                                        Uri uri = Uri.parse("market://details?id=" + value + "&referrer=petacal_topad");
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                        activity.startActivity(intent);
                                    }

                                } catch (Exception e) {
                                }
                            }
                        });
                        //アニメーションの開始
                        ImageView adEffect = (ImageView) activity.findViewById(R.id.header_ribbon_ad_effect);
                        // Assumes the effect view's background is an AnimationDrawable; any other
                        // background makes the cast throw into the outer catch.
                        AnimationDrawable frameAnimation = (AnimationDrawable) adEffect.getBackground();
                        frameAnimation.start();
                    }
                } else {
                    adLayout.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            Log.e("petacal", "onPostExecute");
        }
    }

    /**
     * Rejects null, empty, the two dot names and any name holding a forward slash, backslash or
     * NUL character.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && name.length() > 0
                && !name.equals(".") && !name.equals("..")
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0
                && name.indexOf('\0') < 0;
    }

    /**
     * Packs year, zero-based month and day into one number, e.g. month index 11 and day 5 of year
     * Y give Y*10000 + 1105. Keys are only compared for equality, and month and day each take
     * their own two digits, so every day gets a distinct key.
     */
    private int todayDateKey() {
        Calendar date = Calendar.getInstance();
        return date.get(Calendar.YEAR) * 10000
                + date.get(Calendar.MONTH) * 100
                + date.get(Calendar.DAY_OF_MONTH);
    }
}
