/*
 * Lets the user choose one external calendar source and toggle an icon flag. Each choice is
 * written straight to the settings, and the screen redraws from the stored values. optionViews,
 * onIconIds, offIconIds and settingValues are parallel arrays, so position i in each must describe
 * the same option. Each click listener writes one value, then calls the matching refresh method,
 * which reads the value back instead of keeping its own state.
 */
package com.privinex.calendar.settings;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.privinex.calendar.R;
import com.privinex.calendar.core.FlurryWrapper;
import com.privinex.calendar.util.ViewUtil;

/**
 * 外部カレンダー設定画面アクティビティ
 */
public class ExternalSettingActivity extends BaseSettingsActivity {
	private static final int[] onIconIds = new int[]{
		R.drawable.settings_external_google_on,
		R.drawable.settings_external_none_on
	};

	private static final int[] offIconIds = new int[]{
		R.drawable.settings_external_google_off,
		R.drawable.settings_external_none_off
	};

	/**
	 * Ordered like optionViews, so clicking the first view stores 1 and clicking the second stores
	 * 0.
	 */
	static final int[] settingValues = new int[]{
		1, 0 // 0=登録しない、1=Google
	};

	private ImageView[] optionViews;

	@Override
	protected void onStart(){
		super.onStart();
		FlurryWrapper.startSession(this);
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		FlurryWrapper.endSession(this);
	}

	@Override
	protected int contentViewId(){
		return R.layout.settings_external;
	}

	@Override
	protected void onBeforeFinish(){
		ViewUtil.recycleViewDrawables(findViewById(R.id.settings_external_root));
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		optionViews = new ImageView[]{
				(ImageView)findViewById(R.id.external_google),
				(ImageView)findViewById(R.id.external_none)
		};

		// Each listener keeps its index, and on click that index selects the value from
		// settingValues.
		for(int i=0;i<optionViews.length;i++){
			optionViews[i].setOnClickListener(new OptionClickListener(this, i));
		}

		refreshOptions();

		findViewById(R.id.icon_toggle_background).setOnClickListener(new IconToggleClickListener(this));

		refreshToggle();
	}

	@Override
	protected void onDestroy(){
		optionViews = null;
		super.onDestroy();
	}

	final void refreshOptions(){
		int type = getSettings().getExternalSourceType();

		for(int i=0;i<optionViews.length;i++){
			// Only the option whose value equals the stored type shows its on icon. If the stored
			// type matches neither value, every option shows off.
			int iconId = (type == settingValues[i]) ? onIconIds[i] : offIconIds[i];

			ViewUtil.setImageResourceAndRefresh(optionViews[i], iconId);
		}
	}

	final void refreshToggle(){
		ImageView background = (ImageView)findViewById(R.id.icon_toggle_background);
		View foreground = findViewById(R.id.icon_toggle_foreground);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)foreground.getLayoutParams();

		int bgIconId;
		int gravity;
		if(getSettings().isExternalIconShown()){
			bgIconId = R.drawable.on_off_toggle_background_on;
			gravity = Gravity.RIGHT;

		}else{
			bgIconId = R.drawable.on_off_toggle_background_off;
			gravity = Gravity.LEFT;
		}

		ViewUtil.setImageResourceAndRefresh(background, bgIconId);

		// Changing gravity on the existing params takes effect only once setLayoutParams reapplies
		// them. The knob sits right when the flag is shown and left when it is hidden.
		lp.gravity = gravity;
		foreground.setLayoutParams(lp);
	}

	static class OptionClickListener implements View.OnClickListener{

		final ExternalSettingActivity activity;
		final int index;

		OptionClickListener(ExternalSettingActivity activity, int index){
			this.activity = activity;
			this.index = index;
		}

		@Override
		public void onClick(View v){
			// Only the first option, whose stored value is 1, logs an analytics event.
			if(index == 0){
				FlurryWrapper.logEvent("EVENT_SYNC_GOOGLE");
			}

			activity.getSettings().setExternalSourceType(activity, ExternalSettingActivity.settingValues[index]);
			activity.refreshOptions();
		}
	}

	static class IconToggleClickListener implements View.OnClickListener{

		final ExternalSettingActivity activity;

		IconToggleClickListener(ExternalSettingActivity activity){
			this.activity = activity;
		}

		@Override
		public void onClick(View v){
			// Flips the stored flag, then redraws from the value that was just saved.
			activity.getSettings().setExternalIconShown(activity, !activity.getSettings().isExternalIconShown());

			activity.refreshToggle();
		}
	}
}
