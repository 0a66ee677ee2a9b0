/*
 * Hosts a single full-screen dialog that suggests using the weather feature. onCreate loads the
 * settings and builds the dialog with the theme's title background. Its three buttons open the
 * weather settings screen, only close, or switch the suggestion off. Each of these, and the Back
 * key, closes the dialog through dismiss, and the dismiss listener then finishes the activity, so
 * the activity lasts only as long as the dialog.
 */
package com.privinex.calendar.weather;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privinex.calendar.R;
import com.privinex.calendar.Settings2;
import com.privinex.calendar.core.FlurryWrapper;
import com.privinex.calendar.dialog.BaseDialogActivity;

public class CalendarWeatherRecommendActivity extends BaseDialogActivity {

	@Override
	protected void onStart() {
		super.onStart();
		// The FlurryWrapper session opens in onStart and closes in onStop, so each start has a
		// matching end.
		FlurryWrapper.startSession(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryWrapper.endSession(this);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.settings = Settings2.load(this.getApplicationContext());
		this.showRecommendDialog(this.settings.getTheme());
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
	}

	/**
	 * お天気のおすすめダイアログ
	 *
	 * @param theme テーマ
	 */
	private void showRecommendDialog(final int theme) {

		this.dialog = new Dialog(this);
		// requestFeature has to run before setContentView, or the platform rejects it.
		this.dialog.getWindow().requestFeature(android.view.Window.FEATURE_NO_TITLE);
		this.dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.dialog.setContentView(R.layout.dialog_function);

		this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));	// 背景を透明にする

		RelativeLayout cfTitle = (RelativeLayout) this.dialog.findViewById(R.id.dialog_title);
		cfTitle.setBackgroundResource(this.getThemeStyle(theme));

		((TextView) this.dialog.findViewById(R.id.title))
				.setText(this.getString(R.string.function_dialog_title));
		((TextView) this.dialog.findViewById(R.id.dialog_message))
				.setText(this.getString(R.string.weather_recommend_dialog_msg));
		((TextView) this.dialog.findViewById(R.id.dialog_left_word))
				.setText(this.getString(R.string.settings_title));
		((TextView) this.dialog.findViewById(R.id.dialog_right_word))
				.setText(this.getString(R.string.widget_recommend_dialog_off));

		// 設定画面へ遷移
		ImageView leftIcon = (ImageView) this.dialog.findViewById(R.id.dialog_left);
		leftIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 設定画面に遷移
				Intent intent = new Intent();
				intent.setClass(CalendarWeatherRecommendActivity.this, WeatherSettingActivity.class);
				startActivity(intent);
				// Dismissing also finishes this activity through the dismiss listener, so the
				// settings screen takes its place.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});

		// ダイアログを閉じる
		ImageView closeButton = (ImageView) this.dialog.findViewById(R.id.close_button);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});

		// お知らせOFFにする
		ImageView rightIcon = (ImageView) this.dialog.findViewById(R.id.dialog_right);
		rightIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				WeatherPrefs prf = new WeatherPrefs(getApplicationContext());
				// The opt-out is stored in WeatherPrefs before closing, so the choice persists
				// beyond this activity.
				prf.setRecommendOff();

				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});

		this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(final DialogInterface dialogInterface) {
				// Finishing here ties the activity's end to the dialog, whichever button or key
				// closed it.
				finish();
			}
		});

		// キャンセル不可にする
		dialog.setCancelable(false);

		// キーが押されたときの処理
		this.dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(final DialogInterface dialogInterface, final int keyCode, final KeyEvent event) {
				// Back is handled here because the dialog is not cancelable. Returning false
				// leaves the event unconsumed.
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					if (CalendarWeatherRecommendActivity.this.dialog.isShowing()) {
						CalendarWeatherRecommendActivity.this.dialog.dismiss();
					}
					break;
				}
				return false;
			}
		});

		// Showing is skipped when the activity is already finishing, since its window may no
		// longer accept a dialog.
		if(!isFinishing())
			dialog.show();
	}
}
