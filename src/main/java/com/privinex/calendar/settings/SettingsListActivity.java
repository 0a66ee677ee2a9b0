/*
 * Shows the app's settings menu and routes each tap to the right place. onCreate binds every row
 * of the layout to a SettingsItem: it sets the row's label and arrow and adds a click handler. The
 * handler records the row in SettingsPreferences, then opens the row's setting screen, the share
 * dialog or a browser URL. Setting screens start for a result with request code 1, and a RESULT_OK
 * reply reloads the settings. onResume redraws the "new" badges from the recorded taps. Both back
 * paths leave through finishWithResult.
 */
package com.privinex.calendar.settings;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cf.common.android.MailIntentBuilder;
import com.privinex.calendar.R;
import com.privinex.calendar.Settings2;
import com.privinex.calendar.core.FlurryWrapper;
import com.privinex.calendar.DeviceQuirks;
import com.privinex.calendar.images.PhotoSettingActivity;
import com.privinex.calendar.share.ShareFacebookActivity;
import com.privinex.calendar.share.ShareHelper;
import com.privinex.calendar.share.ShareTarget;
import com.privinex.calendar.share.ShareTargetAdapter;
import com.privinex.calendar.theme.Theme;
import com.privinex.calendar.util.AppPrefs;
import com.privinex.calendar.util.ViewUtil;
import com.privinex.calendar.weather.WeatherManager;
import com.privinex.calendar.weather.WeatherSettingActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class SettingsListActivity extends ThemeSettableActivity {

    /**
     * Created in onCreate and used by every row's click listener to store the row's key and
     * summaryResId before the target opens. It is null until onCreate runs.
     */
    SettingsPreferences badgeHelper = null;

    /**
     * Starts a FlurryWrapper session here and ends it in onStop, so the analytics session covers
     * exactly the time the screen is visible.
     */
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
	protected void onDestroy(){
		super.onDestroy();
	}

	@Override
	protected int contentViewId(){
		return R.layout.settings_list_function;
	}

	/**
	 * Sets RESULT_OK before finish so the caller's onActivityResult sees success. finish only
	 * schedules destruction, so the root view is still reachable afterwards for its drawables to
	 * be recycled.
	 */
	final void finishWithResult(){
		setResult(RESULT_OK);
		finish();
		ViewUtil.recycleViewDrawables(findViewById(R.id.settings_root));
	}
	
	/**
	 * Builds the row descriptors and also adjusts row visibility by locale, so it must run once
	 * the layout is inflated. Locale.equals compares exactly, so only a default of exactly ja_JP
	 * or ja shows the weather row. Any other default, for example en_US, hides the privacy-policy
	 * and guideline rows and leaves the weather row as the layout declares it.
	 */
	private SettingsItem[] buildSettingItems(){

        if(Locale.JAPAN.equals(Locale.getDefault()) || Locale.JAPANESE.equals(Locale.getDefault())){
            findViewById(R.id.settings_weather).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.settings_privacypolicy).setVisibility(View.GONE);
            findViewById(R.id.settings_softwaregideline).setVisibility(View.GONE);
        }


        // Rows are found by view id, so this array's order only sets the order in which onCreate
        // wires the rows; their on-screen order comes from the layout.
        return new SettingsItem[]{
				new SettingsItem(this, R.id.settings_widget, getString(R.string.settings_widget_title), "widget", 2,
						WidgetSettingActivity.class, "EVENT_SETTING_WIDGET"),
				new SettingsItem(this, R.id.settings_notification, getString(R.string.settings_title_notification_service), "noification_settings", 1,
						NotificationSettingActivity.class, "EVENT_SETTING_NOTIFICATION"),
				new SettingsItem(this, R.id.settings_theme, getString(R.string.settings_theme_title),
						"theme_settings", 1, ThemeSettingActivity.class, "EVENT_SETTING_THEME"),
				new SettingsItem(this, R.id.settings_weekday, getString(R.string.settings_weekday_title),
						"weekday_settings", 1, WeekdaySettingActivity.class, "EVENT_SETTING_DAY"),
				new SettingsItem(this, R.id.settings_initial_display,
						getString(R.string.settings_initial_display_title), "initial_display_settings",
						1, InitialDisplaySettingActivity.class, "EVENT_SETTING_DEF"),
				new SettingsItem(this, R.id.settings_schedule_reminder,
						getString(R.string.settings_schedule_reminder_title), "push_settings",
						1, ReminderSettingActivity.class, "EVENT_SETTING_SCHEDULE_REMINDER"),
				new SettingsItem(this, R.id.settings_weather, getString(R.string.settings_weather_title),
						"weather_settings", 1, WeatherSettingActivity.class, "EVENT_SETTING_WEATHER"),
				new SettingsItem(this, R.id.settings_photo, getString(R.string.settings_photo_title),
						"photo_settings", 1, PhotoSettingActivity.class, "EVENT_SETTING_PHOTO"),
				new SettingsItem(this, R.id.settings_alarm, getString(R.string.settings_alarm_title),
						"alarm_settings", 1, AlarmSettingActivity.class, "EVENT_SETTING_ALARM"),
				new SettingsItem(this, R.id.settings_password, getString(R.string.settings_password_title),
						"password_settings", 0, PasswordSettingActivity.class, "EVENT_SETTING_PASS"),
				new SettingsItem(this, R.id.settings_sync, getString(R.string.settings_sync_title),
						"sync_settings", 1, SyncSettingActivity.class, ""),
				new SettingsItem(this, R.id.settings_external, getString(R.string.settings_external_title),
						"external_settings", 1, ExternalSettingActivity.class, ""),
				new SettingsItem(this, R.id.settings_backup, getString(R.string.settings_backup_title),
						"backup_settings", 1, BackupSettingActivity.class, null),
				new SettingsItem(this, R.id.settings_friend, getString(R.string.settings_friend_title),
						"tell_friend", 1, PasswordSettingActivity.class, "EVENT_SETTING_FRIENDS"),
				new SettingsItem(this, R.id.settings_privacypolicy, getString(R.string.settings_privacy_poricy_title),
						null, 0, PasswordSettingActivity.class, null),
				new SettingsItem(this, R.id.settings_softwaregideline, getString(R.string.settings_software_gideline_title),
                        null, 0, PasswordSettingActivity.class, null)
		};
	}
	
	/**
	 * Everything below looks up views by id in the current layout, so it must follow
	 * super.onCreate.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		badgeHelper = new SettingsPreferences(this);
		
		//back button
		ImageView back = (ImageView)findViewById(R.id.switch_calendar_button);
		
		// Only theme number 8 gets a white back arrow; every other theme uses header_text_1.
		// SRC_IN keeps the icon's shape and replaces its colour.
		if (Theme.getTheme(getSettings().getTheme()).themeNumber==8) {
			back.setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_IN);
		} else {
			back.setColorFilter(getResources().getColor(R.color.header_text_1), PorterDuff.Mode.SRC_IN);
		}
		
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithResult();
			}
			
		});
		
		// Each row is a copy of a shared child layout, so the same inner ids (settings_button,
		// settings_button_label, settings_button_img) are looked up inside each row's own view.
		for(final SettingsItem item: buildSettingItems()){


            // On unsupported devices the whole photo row is hidden. The continue means it never
            // gets a listener, label or arrow.
            if(item.id == R.id.settings_photo && !DeviceQuirks.isDeviceSupported()){

                View dummy = findViewById(item.id).findViewById(R.id.settings_button);
                findViewById(item.id).setVisibility(View.GONE);
                continue;

            }

			// savePref runs before any dispatch, so the badge state already reflects the tap when
			// onResume recomputes badges after the user returns. Dispatch is by row id. Most
			// branches end in launchSettingActivity, the friend row opens the share dialog, and
			// the two URL rows go to the browser. An id with no branch does nothing beyond the
			// savePref call.
			findViewById(item.id).findViewById(R.id.settings_button).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){
					badgeHelper.savePref(SettingsListActivity.this, item.key, item.summaryResId);
					if (item.id == R.id.settings_weather) {
						openWeatherSettings(item);
					} else if (item.id == R.id.settings_photo) {
						openPhotoSettings(item);
					} else if (item.id == R.id.settings_alarm) {
						openAlarmSettings(item);
					} else if (item.id == R.id.settings_schedule_reminder) {
						openReminderSettings(item);
					} else if (item.id == R.id.settings_password) {
						openPasswordSettings(item);
					} else if (item.id == R.id.settings_sync) {
						openSyncSettings(item);
					} else if (item.id == R.id.settings_external) {
						launchSettingActivity(item);
					} else if (item.id == R.id.settings_backup) {
						openBackupSettings(item);
					} else if (item.id == R.id.settings_weekday) {
						openWeekdaySettings(item);
					} else if (item.id == R.id.settings_initial_display) {
						openInitialDisplaySettings(item);
					} else if (item.id == R.id.settings_theme) {
						launchSettingFromCallback(item);
					} else if (item.id == R.id.settings_widget) {
						openWidgetSettings(item);
					} else if (item.id == R.id.settings_friend) {
						openFriendShareDialog(item);
					} else if (item.id == R.id.settings_notification) {
						openNotificationSettings(item);
					}else if (item.id == R.id.settings_privacypolicy) {
                        openUrl(getString(R.string.y_privacy_url));
                    }else if (item.id == R.id.settings_softwaregideline) {
                        openUrl(getString(R.string.y_software_url));
                    }
				}
			});
			TextView text = (TextView)findViewById(item.id).findViewById(R.id.settings_button_label);
			text.setText(item.title);
			ImageView img = (ImageView)findViewById(item.id).findViewById(R.id.settings_button_img);
			img.setImageResource(R.drawable.settings_arrow);
		}
	}

	/**
	 * The back button image follows the theme's headerBackButton, while onCreate separately
	 * decides its tint.
	 */
	@Override
	protected void applyTheme(Theme theme){
		super.applyTheme(theme);

		Intent intent = this.getIntent();
		int currentcalendartype = intent.getIntExtra("current_calendar_type",0);
		ViewUtil.setImageViewResource(this, R.id.switch_calendar_button, theme.headerBackButton);
	}

	/**
	 * Returning false means no options menu is ever shown on this screen.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		return false;
	}

	/**
	 * Only request code 1, the one launchSettingActivity uses, together with RESULT_OK triggers
	 * reloadSettings. Cancelled returns and the share flows, which use startActivity, leave the
	 * settings as they are.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		if(requestCode == 1 && resultCode == RESULT_OK) {
			reloadSettings();
		}
	}

    /**
     * Back is routed through finishWithResult, so it reports RESULT_OK exactly like the header
     * back button. Every other key returns false, marking it as not handled here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        boolean ret = false;
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
            ret = true;
        }
        return ret;
    }

	@Override
	protected void onPause(){
		super.onPause();
	}

	/**
	 * Badges are recomputed on every resume, which also covers returning from a setting screen.
	 */
	@Override
	protected void onResume(){
		super.onResume();
		updateNewLabels();
	}

	/**
	 * While SettingsPreferences reports that not everything is configured, only the theme badge is
	 * toggled: it shows until "theme_settings" reaches level 1. The other rows keep their layout
	 * state. Once everything is configured, every row's badge in this list is hidden.
	 */
	private void updateNewLabels(){
		if(!SettingsPreferences.isAllConfigured(this)){
			if(!SettingsPreferences.isPrefReached(this, "theme_settings", 1)){
				findViewById(R.id.settings_theme).findViewById(R.id.settings_button_new_label).setVisibility(View.VISIBLE);
			} else{
				findViewById(R.id.settings_theme).findViewById(R.id.settings_button_new_label).setVisibility(View.INVISIBLE);
			}
		} else{
			findViewById(R.id.settings_theme).findViewById(R.id.settings_button_new_label).setVisibility(View.INVISIBLE);
			findViewById(R.id.settings_weekday).findViewById(R.id.settings_button_new_label).setVisibility(View.INVISIBLE);
			findViewById(R.id.settings_initial_display).findViewById(R.id.settings_button_new_label).setVisibility(View.INVISIBLE);
			findViewById(R.id.settings_weather).findViewById(R.id.settings_button_new_label).setVisibility(View.INVISIBLE);
			findViewById(R.id.settings_photo).findViewById(R.id.settings_button_new_label).setVisibility(View.INVISIBLE);
			findViewById(R.id.settings_alarm).findViewById(R.id.settings_button_new_label).setVisibility(View.INVISIBLE);
			findViewById(R.id.settings_schedule_reminder).findViewById(R.id.settings_button_new_label).setVisibility(View.INVISIBLE);
			findViewById(R.id.settings_password).findViewById(R.id.settings_button_new_label).setVisibility(View.INVISIBLE);
			findViewById(R.id.settings_sync).findViewById(R.id.settings_button_new_label).setVisibility(View.INVISIBLE);
			findViewById(R.id.settings_backup).findViewById(R.id.settings_button_new_label).setVisibility(View.INVISIBLE);

			findViewById(R.id.settings_widget).findViewById(R.id.settings_button_new_label).setVisibility(View.INVISIBLE);
			
			findViewById(R.id.settings_friend).findViewById(R.id.settings_button_new_label).setVisibility(View.INVISIBLE);
			findViewById(R.id.settings_notification).findViewById(R.id.settings_button_new_label).setVisibility(View.INVISIBLE);
		}

		// Forces the background to redraw after the badge visibility changes above.
		findViewById(R.id.background).invalidate();
	}

	private void launchSettingFromCallback(SettingsItem item){
		launchSettingActivity(item);
	}

	
	/**
	 * This and the other open* wrappers, except the friend one, pass the item straight to
	 * launchSettingActivity. Each of them therefore logs the item's tag and starts its targetClass
	 * with request code 1.
	 */
	final void openWeatherSettings(SettingsItem item) {
		launchSettingActivity(item);
	}
	
	final void openPhotoSettings(SettingsItem item) {
		launchSettingActivity(item);
	}
	
	final void openAlarmSettings(SettingsItem item) {
		launchSettingActivity(item);
	}

	final void openReminderSettings(SettingsItem item) {
		launchSettingActivity(item);
	}

	final void openPasswordSettings(SettingsItem item) {
		launchSettingActivity(item);
	}
	
	final void openSyncSettings(SettingsItem item) {
		launchSettingActivity(item);
	}

	final void openBackupSettings(SettingsItem item) {
		launchSettingActivity(item);
	}

	final void openWeekdaySettings(SettingsItem item) {
		launchSettingActivity(item);
	}

	final void openInitialDisplaySettings(SettingsItem item) {
		launchSettingActivity(item);
	}

	final void openWidgetSettings(SettingsItem item) {
		launchSettingActivity(item);
	}
	
	/**
	 * Logs the tag here because the share dialog does not go through launchSettingActivity. For
	 * the same reason, nothing is started for a result and onActivityResult is never reached.
	 */
	final void openFriendShareDialog(SettingsItem item) {
		FlurryWrapper.logEvent(item.tag);
		showShareDialog();
	}

    protected void openNotificationSettings(SettingsItem item) {
        launchSettingActivity(item);
    }

	/**
	 * Hands a URL taken from a string resource to whichever app handles ACTION_VIEW for it.
	 */
	private void openUrl(String url) {
		Uri uri=Uri.parse(url);
		Intent it=new Intent(Intent.ACTION_VIEW, uri);
		startActivity(it);
	}


	/**
	 * Logs the item's event and opens its setting screen for a result.
	 */
	private void launchSettingActivity(SettingsItem item) {
		FlurryWrapper.logEvent(item.tag);
		startActivityIfPresent(new Intent(this, item.targetClass), 1);
	}

	/**
	 * reqcd comes back as requestCode in onActivityResult, which acts only on 1.
	 */
	private void startActivityIfPresent(Intent intent, int reqcd) {
		if(intent != null) {
			startActivityForResult(intent, reqcd);
		}
	}
	
	public void showToast(int messageid) {
		Toast.makeText(this, messageid, Toast.LENGTH_SHORT).show();
	}

	
	/**
	 * With at least one share target, the targets are listed in a titleless dialog. With none, the
	 * app falls back to a mail intent with an empty recipient and subject and the same message
	 * body. In both paths ShareHelper.prepareStamps runs only after startActivity returns without
	 * throwing.
	 */
	private void showShareDialog() {

		final String subject = "";
    	final ArrayList<ShareTarget> shareTargets = ShareHelper.getShareTargets(this);
        final String msg = ShareHelper.buildAppShareText(this);

		if(shareTargets.size() > 0){
		
    		final ShareTargetAdapter adapter = new ShareTargetAdapter(this, shareTargets);
        	
            final Dialog dialog = new Dialog(this);
            // requestFeature has to come before setContentView, because Android rejects window
            // features requested after content is added.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    		
    		
    		dialog.setContentView(R.layout.dialog_share_list);
    		// The transparent window background lets the dialog layout's own shape show instead of
    		// the default frame.
    		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    		
    		RelativeLayout r = (RelativeLayout)dialog.findViewById(R.id.dialog_title);
    		// The dialog header follows the stored theme number through getHeaderBackground, not
    		// the activity's current Theme object.
    		int theme = Settings2.load(getApplicationContext()).getTheme();
    		r.setBackgroundResource(getHeaderBackground(theme));
    		
    		TextView title = (TextView)dialog.findViewById(R.id.title);
    		title.setText(getResources().getString(R.string.settings_friend_dialog_title));

    		
    		ListView l = (ListView)dialog.findViewById(R.id.dialog_list);
    		l.setAdapter(adapter);
    		
    		l.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    			public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
    				if (position <= shareTargets.size()) {
	    				// A target with a null or empty package name cannot be launched, so it
	    				// gets the error toast and the dialog closes.
	    				if (shareTargets.get(position).getPackageName() != null && !"".equals(shareTargets.get(position).getPackageName())) {
	    					// The target whose package matches this literal is sent to
	    					// ShareFacebookActivity with the message and dialogtype 0 instead of a
	    					// generic share intent.
	    					if(shareTargets.get(position).getPackageName().equals("com.facebook.katana")){
	    						Intent intent = new Intent(SettingsListActivity.this, ShareFacebookActivity.class);
								intent.putExtra("msg", msg);
								intent.putExtra("dialogtype", 0);
								startActivity(intent);
				               
		    					if(dialog.isShowing()){
		    						dialog.dismiss();
		    					}
	    					}else{
		    					// For every other package, a null intent shows the error toast and
		    					// leaves the dialog open. Otherwise the intent is started, stamps
		    					// are prepared and the package is logged as APPLICATION_ID. If no
		    					// activity handles the intent, the toast shows instead. In both
		    					// cases the dialog then closes.
		    					Intent intent = ShareHelper.createShareIntent(SettingsListActivity.this, shareTargets.get(position).getPackageName(), msg, null);
		    					if(intent != null){
		    						try{
		    							startActivity(intent);
		    							
		    							ShareHelper.prepareStamps(SettingsListActivity.this);

                                        HashMap<String,String> params = new HashMap<>();
                                        params.put("APPLICATION_ID", shareTargets.get(position).getPackageName());
	    								FlurryWrapper.logEventWithParams("EVENT_SETTING_FRIENDS_APPLICATION",params);
		    							
		    						}catch(ActivityNotFoundException e){
		    							e.printStackTrace();
		    							showToast(R.string.applicaton_error_msg);
		    						}
		    						
			    					if(dialog.isShowing()){
			    						dialog.dismiss();
			    					}
		    					}else{
		    						showToast(R.string.applicaton_error_msg);
		    					}
	    					}
	    				}else{
        					showToast(R.string.applicaton_error_msg);
	    					if(dialog.isShowing()){
	    						dialog.dismiss();
	    					}
	    				}
    				}
    			}
    		});
    		
    		ImageView cancelButton = (ImageView)dialog.findViewById(R.id.close_button);
    		cancelButton.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View arg0) {
					if(dialog.isShowing()){
						dialog.dismiss();
					}
				}
			});

    		// Showing a dialog on an activity that is already finishing can fail with a bad-token
    		// error, so the dialog is skipped in that case.
    		if(!isFinishing()){
    			dialog.show();
    		}

		}else{
			// Mail fallback: if no mail app can take the intent, ActivityNotFoundException is
			// caught, the error toast shows and stamps are not prepared.
			try{
				startActivity(MailIntentBuilder.build(new String[]{""}, subject, msg));
				ShareHelper.prepareStamps(SettingsListActivity.this);
			}catch(ActivityNotFoundException e){
				e.printStackTrace();
				showToast(R.string.applicaton_error_msg);
			}
		}
	}
	
	/**
	 * Themes 1 to 6 map to bg_title1 through bg_title6, and every other value, including 0 and 8,
	 * falls back to bg_title. For example, theme 3 gives bg_title3.
	 */
	private int getHeaderBackground(int theme) {
		int headerBackgroundResId = 0;
        switch(theme){
	        case 1:
	        	headerBackgroundResId = R.drawable.bg_title1;
	        	break;
	        case 2:
	        	headerBackgroundResId = R.drawable.bg_title2;
	        	break;
	        case 3:
	        	headerBackgroundResId = R.drawable.bg_title3;
	        	break;
	        case 4:
	        	headerBackgroundResId = R.drawable.bg_title4;
	        	break;
	        case 5:
	        	headerBackgroundResId = R.drawable.bg_title5;
	        	break;		
	        case 6:
	        	headerBackgroundResId = R.drawable.bg_title6;
	        	break;
	        default:
	        	headerBackgroundResId = R.drawable.bg_title;
	        	break;
        }
        return headerBackgroundResId;
	}

	
	/**
	 * Fixed identifier returned for this screen; it does not depend on any state.
	 */
	@Override
	protected String getYSSensBeaconerSpaceID() {
		return "2080000100";
	}

	/**
	 * Builds a new map on each call. pagetype and conttype are constants, area is the weather
	 * setting stored under "code", and status is the AppPrefs new-date count as a decimal string,
	 * so a count of 3 becomes "3".
	 */
	@Override
	protected HashMap<String, String> getYSSensBeaconerPageParam() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("pagetype", "configuration");
		map.put("conttype", "smplset");

		map.put("area", WeatherManager.getSetting(this, "code"));

        AppPrefs prefs = new AppPrefs(this);
        int status = prefs.getNewDateCount();
        map.put("status",  String.valueOf(status));

		return map;
	}

}
