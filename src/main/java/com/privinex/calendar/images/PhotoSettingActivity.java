/*
 * Settings screen for photo display, plus static helpers over the "settings_photo_pref"
 * preferences file for an on/off flag and an activated flag. onCreate sets up the on and off
 * option buttons and the how-to link. onResume wires a cache-clear button and a reset button;
 * their work runs on background threads behind a progress dialog, and results are posted back to
 * the main thread. The reset button is greyed out when FoundImageCache reports no cached entries.
 */
package com.privinex.calendar.images;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.privinex.calendar.R;
import com.privinex.calendar.core.FlurryWrapper;
import com.privinex.calendar.core.ListCalendarView;
import com.privinex.calendar.settings.BaseSettingsActivity;
import com.privinex.calendar.util.ViewUtil;
import com.privinex.calendar.widget.WidgetIntents;

public class PhotoSettingActivity extends BaseSettingsActivity {

	private SettingButton optionButtons[];
	ConfirmationDialog settingsHelper = null;
    /**
     * Bound to the main looper in onCreate, so posts from worker threads run on the UI thread.
     */
    Handler uiHandler = null;
    
    @Override
    protected void onStart() {
        super.onStart();
        FlurryWrapper.startSession(this.getApplicationContext());
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryWrapper.endSession(this.getApplicationContext());
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		Looper looper = Looper.getMainLooper();
        uiHandler = new Handler(looper); 
        optionButtons = new SettingButton[] {
                new SettingButton(this,R.id.settings_photo_on, getString(R.string.settings_set_photo_on), true),
                new SettingButton(this,R.id.settings_photo_off, getString(R.string.settings_set_photo_off), false)};
        
        findViewById(R.id.settings_photo_button_label).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	startActivity(WidgetIntents.getHowToIntent(PhotoSettingActivity.this, 6, 1, 0));
            }
        });
   	}
	
	@Override
	protected void onResume() {
		// Listeners are assigned again on every resume, replacing the previous ones, and the cache
		// count is checked again each time.
		super.onResume();
		// キャッシュ削除ボタン
		findViewById(R.id.photo_cache_clear_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	// The spinner is shown on the UI thread before the worker starts, and only that
            	// worker's final runOnUiThread call dismisses it.
            	final ProgressDialog progreDialog = new ProgressDialog(PhotoSettingActivity.this);
    	    	progreDialog.setMessage(getString(R.string.dialog_title_processing));
    	    	progreDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    	    	progreDialog.show();
    	    	Thread th = new Thread (new Runnable() {
    	    	    public void run () {
    	    	    	// 写真キャッシュ再設定
    	    	    	ImageCache.clearCache(PhotoSettingActivity.this);
    	    	    	// A NullPointerException from clearing the list-view photo caches is
    	    	    	// caught, so the dismiss below still runs.
    	    	    	try{
    	    	    		ListCalendarView.clearPhotoCaches();
    	    	    	}catch(NullPointerException e){
    	    	    		e.printStackTrace();
    	    	    	}
    	    	    	// Dialogs must be touched on the UI thread, hence the hop back.
    	    	    	runOnUiThread(new Runnable() {
    	    	    	    public void run () {
    	    	    	    	progreDialog.dismiss();
    	    	    	    }
    	    	    	});
    	    	    	
    	    	    }
    	    	});
    	    	th.start();
            }
        });
		// 表示リセットボタン
		final Button resetButton = (Button)findViewById(R.id.photo_reset_button);
		resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	showResetConfirmDialog();
            }
        });
		// 写真キャッシュの数を判定してリセットボタンを無効化する
		int countCache = FoundImageCache.countCache(this);
		// A count of 0 disables the button and greys its text, using the same colour as the reset
		// flow.
		if(0 == countCache){
			resetButton.setEnabled(false);
			resetButton.setTextColor(Color.rgb(149, 165, 166));
		}
	}

	/**
	 * Defaults to true when the key was never written; PhotoReceiver uses the two-argument form
	 * with false.
	 */
	public static boolean isPhotoSettingOn(Context context) {
		return isPhotoSettingOn(context, true);
	}
	public static boolean isPhotoSettingOn(Context context, boolean toggled) {
		SharedPreferences prefs = context.getSharedPreferences("settings_photo_pref", Context.MODE_PRIVATE);
		// toggled is only the fallback for a missing key; a stored value always wins.
		return prefs.getBoolean("settings_photo_onoff_key", toggled);
	}
	public static void setPhotoSettingOn(Context context, boolean onoff){
		SharedPreferences prefs = context.getSharedPreferences("settings_photo_pref", Context.MODE_PRIVATE);
		// commit writes synchronously; its success result is discarded here.
		prefs.edit().putBoolean("settings_photo_onoff_key", onoff).commit();
	}
	public static void setPhotoActivated(Context context){
		SharedPreferences prefs = context.getSharedPreferences("settings_photo_pref", Context.MODE_PRIVATE);
		// Only ever writes true, so this flag can be raised here but not lowered.
		prefs.edit().putBoolean("settings_photo_activated", true).commit();
	}
	public static boolean isPhotoActivated(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("settings_photo_pref", Context.MODE_PRIVATE);
		return prefs.getBoolean("settings_photo_activated", false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected int contentViewId() {
		return R.layout.settings_photo;
	}

	@Override
	protected void onBeforeFinish() {
		// Releases drawables under the settings root before the activity closes.
		ViewUtil.recycleViewDrawables(this.findViewById(R.id.setting_photo_root));
	}

	/**
	 * Asks each option button to refresh its shown state.
	 */
	final void updateOptionButtons() {
		for (SettingButton button : optionButtons) {
			button.refresh();
		}
	}
	/**
	 * 表示写真リセットダイアログ
	 */
	final void showResetConfirmDialog(){
		final Dialog dialog = new Dialog(this);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.dialog_notitle);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        TextView message  = (TextView )dialog.findViewById(R.id.dialog_message);
        message.setText(getString(R.string.photo_deleted_reset_check));
        TextView right_word = (TextView) dialog.findViewById(R.id.dialog_right_word);
        right_word.setText(android.R.string.no);
        TextView left_word = (TextView) dialog.findViewById(R.id.dialog_left_word);
        left_word.setText(android.R.string.ok);

        // The left button is OK and the right is No, matching the labels set above.
        ImageView okayButton = (ImageView) dialog.findViewById(R.id.dialog_left);
        okayButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The confirm dialog closes first, so only the progress spinner remains visible.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            	final ProgressDialog progreDialog = new ProgressDialog(PhotoSettingActivity.this);
    	    	progreDialog.setMessage(getString(R.string.dialog_title_processing));
    	    	progreDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    	    	progreDialog.show();
    	    	Button resetButton = (Button)findViewById(R.id.photo_reset_button);
    	    	// The button is disabled before the work starts and stays disabled on both success
    	    	// and failure, since neither path enables it again.
    	    	resetButton.setEnabled(false);
    	    	resetButton.setTextColor(Color.rgb(149, 165, 166));
    	    	// If FoundImageCache.clearCache returns false, the failure path dismisses the
    	    	// spinner and shows a long toast through uiHandler. It then returns, so the
    	    	// success dismiss is skipped.
    	    	Thread th = new Thread (new Runnable() {
                    public void run () {
                    	// 画像のリスト情報リセット
    	    			if(!FoundImageCache.clearCache(PhotoSettingActivity.this)){
    	    				uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                	progreDialog.dismiss();
                                	Toast.makeText(PhotoSettingActivity.this, R.string.photo_deleted_reset_failed, Toast.LENGTH_LONG).show();
                                }
                            });
    	    				return;
    	    			}
    	    			// runOnUiThread and uiHandler both deliver to the main thread, and exactly
    	    			// one dismiss runs either way.
    	    			runOnUiThread(new Runnable() {
                            public void run () {
                            	progreDialog.dismiss();
                            }
	    	    		});
                    }
    	    	});
    	    	th.start();
            }
        });
        final ImageView cancelButton = (ImageView) dialog.findViewById(R.id.dialog_right);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
		// The dialog is not cancelable and has no key listener, so only its two buttons close it.
		dialog.setCancelable(false);
        // Showing is skipped when the activity is already finishing, since its window is going
        // away.
        if(!isFinishing()){
        	dialog.show();
        }
	}
}
