/*
 * Invisible activity that reads an integer action from its launch extras, logs a FlurryWrapper
 * event for it, starts the matching screen, then finishes. Dispatch happens in onResume, while
 * onStart and onStop bracket a tracking session, so each event is logged inside an open session.
 * Most target intents come from WidgetIntents; the calendar case builds a BootActivity intent
 * itself and copies schedule extras across. Actions with no branch, or a launch with no extras,
 * just finish.
 */
package com.privinex.calendar.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.privinex.calendar.BootActivity;
import com.privinex.calendar.R;
import com.privinex.calendar.core.FlurryWrapper;

import java.util.HashMap;

public class CalendarWidgetProxyActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        FlurryWrapper.startSession(this);
    }

    /**
     * All routing runs here, after onStart has opened the session; onCreate does nothing beyond
     * super.
     */
    @Override
    public void onResume() {
        super.onResume();
        Bundle bundle = getIntent().getExtras();
        // Without extras no branch runs and the activity only finishes.
        if (bundle != null) {

            // パラメータ取得
            int action = bundle.getInt("action");
            // May be null; it is used only as a tracking parameter for actions 6 and 4.
            String widgetType = bundle.getString("widgettype");

            if (action == 2) {
                FlurryWrapper
                        .logEvent("EVENT_WIDGET_MAP_BUTTON_PUSH");
                startActivity(WidgetIntents.getMapPageIntent(this));

            } else if (action == 1) {
                FlurryWrapper
                        .logEvent("EVENT_WIDGET_ROSEN_BUTTON_PUSH");
                startActivity(WidgetIntents.getRosenPageIntent(this));

            } else if (action == 3) {
                FlurryWrapper
                        .logEvent("EVENT_WIDGET_SEARCH_BOX_PUSH");
                startActivity(WidgetIntents.getSearchIntent(this));

            } else if (action == 6) {
                // Actions 6 and 4 log the same event and parameter; 6 then opens BootActivity with
                // schedule extras, while 4 uses WidgetIntents.getBootIntent.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("EVENT_WIDGET_TYPE_KEY", widgetType);
                FlurryWrapper.logEventWithParams(
                        "EVENT_APP_START_WITH_WIDGET", params);

                // カレンダーへ遷移する
                Intent intent = new Intent();
                intent.setClass(this, BootActivity.class);
                // Schedule index and date are copied under the same keys, defaulting to -1 and 0L
                // when the launching intent lacks them.
                int index_schedule = this.getIntent().getIntExtra(
                        "intent_extra_schedule_index", -1);
                long date_unix = this.getIntent().getLongExtra(
                        "intent_extra_shcedule_date_unix", 0L);
                intent.putExtra("intent_extra_schedule_index",
                        index_schedule);
                intent.putExtra("intent_extra_shcedule_date_unix",
                        date_unix);

                // skip_splash defaults to false and is forwarded unchanged to the started
                // activity.
                boolean isSkipSplashAnim = getIntent().getBooleanExtra(
                        "skip_splash", false);
                intent.putExtra("skip_splash",
                        isSkipSplashAnim);
                startActivity(intent);

            } else if (action == 4) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("EVENT_WIDGET_TYPE_KEY", widgetType);
                FlurryWrapper.logEventWithParams(
                        "EVENT_APP_START_WITH_WIDGET", params);

                boolean isSkipSplashAnim = getIntent().getBooleanExtra(
                        "skip_splash", false);

                Intent intent = WidgetIntents.getBootIntent(this);
                intent.putExtra("skip_splash",
                        isSkipSplashAnim);
                startActivity(intent);

            } else if (action == 5) {
                // Action 5 reads its target from action_2 and opens it as a URI through
                // WidgetIntents.getViewUriIntent.
                String actionUri = bundle.getString("action_2");
                FlurryWrapper
                        .logEvent("EVENT_WIDGET_WEATHER_BUTTON_PUSH");
                startActivity(WidgetIntents.getViewUriIntent(this,
                        Uri.parse(actionUri)));

            } else if (action == 7) {
                // Actions 7 to 10 log EVENT_NECO_PUSH_CLICK with a parameter naming the source; 9
                // and 10 send the same parameter value.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("EVENT_NECO_PUSH_PARAM_KEY",
                        "EVENT_NECO_PUSH_PARAM_WIDGET_WEATHER");
                FlurryWrapper.logEventWithParams(
                        "EVENT_NECO_PUSH_CLICK", params);
                startActivity(WidgetIntents.getHowToIntent(this,
                        8, 2, 3));

            } else if (action == 8) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("EVENT_NECO_PUSH_PARAM_KEY",
                        "EVENT_NECO_PUSH_PARAM_WIDGET_WIDGELY");
                FlurryWrapper.logEventWithParams(
                        "EVENT_NECO_PUSH_CLICK", params);
                // Actions 8 and 9 pass a drawable and a package name to getRecommendDialogIntent,
                // while 10 goes straight to a market details view.
                startActivity(WidgetIntents.getRecommendDialogIntent(this,
                        R.drawable.widgely, "jp.co.weltalin.android.widgely"));

            } else if (action == 9) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("EVENT_NECO_PUSH_PARAM_KEY",
                        "EVENT_NECO_PUSH_PARAM_WIDGET_MEMORA");
                FlurryWrapper.logEventWithParams(
                        "EVENT_NECO_PUSH_CLICK", params);
                startActivity(WidgetIntents.getRecommendDialogIntent(this,
                        R.drawable.memora, "com.privinex.memora"));

            } else if (action == 10) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("EVENT_NECO_PUSH_PARAM_KEY",
                        "EVENT_NECO_PUSH_PARAM_WIDGET_MEMORA");
                FlurryWrapper.logEventWithParams(
                        "EVENT_NECO_PUSH_CLICK", params);

                // When no activity handles the market URI, ActivityNotFoundException is caught and
                // printed, and the flow still reaches finish.
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("market://details?id=com.privinex.memora"));
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

        // Runs on every path, so the proxy closes right after forwarding or doing nothing.
        finish();
    }

    /**
     * Closes the session opened in onStart.
     */
    @Override
    public void onStop() {
        super.onStop();
        FlurryWrapper.endSession(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
