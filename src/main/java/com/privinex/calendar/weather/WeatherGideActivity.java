/*
 * Shows a guide screen for the weather feature with a close button and a button that leads to
 * weather settings. onCreate records an access, loads the guide image and wires both buttons;
 * onDestroy hands the guide view back to ViewRecycler. The close button and Back both end the
 * activity with RESULT_CANCELED. The settings button starts WeatherSettingActivity and then
 * finishes.
 */
package com.privinex.calendar.weather;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cf.common.android.ViewRecycler;
import com.privinex.calendar.R;
import com.privinex.calendar.core.FlurryWrapper;
import com.privinex.calendar.settings.ThemeSettableActivity;
import com.privinex.calendar.util.AccessTracker;

public class WeatherGideActivity extends ThemeSettableActivity {

	/**
	 * Because this flag is static, the dummy-tap event is logged at most once per process, not
	 * once per visit.
	 */
	private static boolean dummyTapSent = false;

	AccessTracker logger;

	TextView closeButton;

	TextView openButton;

	@Override
	protected void onStart() {
		super.onStart();

		FlurryWrapper.startSession(this);

		if (!WeatherGideActivity.dummyTapSent) {
			FlurryWrapper.logEvent("EVENT_WEATHER_DUMMY_TAP");
			WeatherGideActivity.dummyTapSent = true;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryWrapper.endSession(this);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.logger = new AccessTracker(this);
		// The screen visit and each button tap are tracked under their own keys, all with the same
		// trailing value 6.
		this.logger.trackAccess("weather_guide", null, 6);

		// Any failure while wiring views, such as a missing view, finishes the activity instead of
		// leaving a half-built screen.
		try {
			ImageView backgroundImage = (ImageView) this.findViewById(R.id.howto_img);
			ViewRecycler.loadBitmapInto(this.getResources(), backgroundImage,
					R.drawable.list_wether_guide);
			backgroundImage.setAdjustViewBounds(true);

			closeButton = (TextView) this.findViewById(R.id.close);
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View arg0) {
					logger.trackAccess("weather_guide_tap_close", null, 6);
					Intent intent = new Intent();
					WeatherGideActivity.this.setResult(Activity.RESULT_CANCELED, intent);
					WeatherGideActivity.this.finish();
				}
			});

			openButton = (TextView) this.findViewById(R.id.open);
			openButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View arg0) {
					logger.trackAccess("weather_guide_tap_setting", null, 6);
					// The guide finishes right after starting settings, so Back from settings does
					// not return to it.
					Intent intent = new Intent(WeatherGideActivity.this, WeatherSettingActivity.class);
					intent.putExtra("listflg", true);
					startActivity(intent);
					finish();
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
			WeatherGideActivity.this.finish();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Paired with the loadBitmapInto call in onCreate. It runs after super.onDestroy while the
		// views can still be looked up.
		ViewRecycler.recycleView(this.findViewById(R.id.howto));
	}

	@Override
	protected int contentViewId() {
		return R.layout.weather_gide;
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		// Back mirrors the close button without the tracking call. All other keys go to the
		// default handling.
		case KeyEvent.KEYCODE_BACK:
			Intent intent = new Intent();
			this.setResult(Activity.RESULT_CANCELED, intent);
			WeatherGideActivity.this.finish();
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}
}
