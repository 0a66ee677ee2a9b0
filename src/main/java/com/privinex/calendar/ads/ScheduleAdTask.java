/*
 * Fetches the schedule-ad JSON from a fixed host on a worker thread, then on the UI thread picks
 * one entry at random, weighted by display rate, and hands its package id, text and image URL to
 * the listener. Both steps do nothing below Ice Cream Sandwich, and a failed fetch yields null, so
 * the listener is not called. The static host and paths are read on each run, so changing them
 * affects later tasks.
 */
package com.privinex.calendar.ads;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ScheduleAdTask extends AsyncTask<Void, Void, JSONObject> {

    static public String host = "ads.example";
    static public String schedulePath = "/schedule_ad/schedule_ad_android_ja.json";
    static public String imagePath = "/schedule_ad/image/";

    ScheduleAdListener listener;

    @Override
    protected JSONObject doInBackground(Void... params) {
        return fetchSchedule(params);
    }

    public ScheduleAdTask(ScheduleAdListener listener) {
        super();

        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        showScheduleAd(jsonObject);
    }

    protected JSONObject fetchSchedule(Void... params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            HttpGet httpGet;

            //URLの作成
            Uri.Builder builder = new Uri.Builder();
            builder.scheme("http");
            builder.authority(host);
            builder.path(schedulePath);
            Uri uri = builder.build();
            httpGet = new HttpGet(uri.toString());
            DefaultHttpClient httpClient = new DefaultHttpClient();
            try {

                //Responseから結果をを取得
                ResponseHandler<String> rh = new ResponseHandler<String>() {
                    // Returns the body only for status 200; any other status gives null, parsing a
                    // null body fails, and the catch below makes the task return null.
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
                // Runs whether parsing succeeded or not, so the client's connections are released
                // on every path once the request has been set up.
                httpClient.getConnectionManager().shutdown();
            }
        }


        return null;
    }

    protected void showScheduleAd(JSONObject jsonObject) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                    && jsonObject != null) {
                //データの配信率に従い、判定データを作成しインデックスを選択する
                int randDisplayRate = (int) (Math.random() * 100);
                JSONArray adConfigAry = jsonObject.getJSONArray("data");
                int rateTotal = 0;
                JSONObject adConfig = null;
                // The draw is 0 to 99 and rates are summed in order until the sum exceeds it, e.g.
                // rates 30, 50, 20 with draw 45 pick the second entry. If no sum exceeds the draw,
                // the loop ends holding the last entry, which is still used.
                for (int i = 0; i < adConfigAry.length(); ++i) {
                    adConfig = (JSONObject) adConfigAry.get(i);
                    rateTotal += adConfig.getInt("display_rate");
                    if (rateTotal > randDisplayRate) {
                        //広告を判定
                        break;
                    }
                }
                // Null only for an empty data array. A missing key or a null listener throws, and
                // the catch logs it without calling back.
                if (adConfig != null) {
                    String packageId = adConfig.getString("package_id");
                    String text = adConfig.getString("text");
                    String imageFileName = adConfig.getString("image_file");
                    String imagePathString = "http://" + host + imagePath + imageFileName;

                    listener.onAdSelected(packageId, text, imagePathString);
                }
            }
        } catch (Exception e) {
            Log.e("petacal", "ScheduleAdGetTask onPostExecute");
        }
    }
}
