/*
 * Shows a share chooser for the text from ShareHelper.buildAppShareText and arranges its buttons
 * according to which of the LINE, Twitter and Facebook apps are installed, with mail as the
 * fallback. The main speech-bubble button targets the first available choice in the order LINE,
 * Twitter, Facebook, mail. The separate Twitter, Facebook and mail buttons appear only when the
 * bubble does not already stand for them. "Other" swaps the chooser for a list of targets from
 * ShareHelper.getShareTargets, or opens mail when that list is empty. Shares start with
 * startActivityForResult, and any result that comes back closes this activity.
 */
package com.privinex.calendar.share;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cf.common.android.MailIntentBuilder;
import com.privinex.calendar.R;
import com.privinex.calendar.Settings2;
import com.privinex.calendar.core.FlurryWrapper;
import com.privinex.calendar.dialog.BaseDialogActivity;
import com.privinex.calendar.settings.LocaleUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ShareFriendsActivity extends BaseDialogActivity {

	/**
	 * This is kept in a field so the "other" click handler can dismiss the dialog that owns the
	 * button.
	 */
	Dialog shareDialog = null;
	/**
	 * This is set once "other" is tapped. From then on, the chooser's dismissal and back key no
	 * longer close the activity, so the target list can stay open.
	 */
	boolean shareChosen = false;
	
	
	@Override
	protected void onStart() {
		super.onStart();
		FlurryWrapper.startSession(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryWrapper.endSession(this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		showDialog();
	}

	@Override
	public void onResume() {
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Every returning result closes the activity, whatever its request code or result code,
    	// including a cancel from the shared app.
    	finish();
    }

    
    private void showDialog(){
    	
    	/*
    	 * LINE、Facebook、Twitter、その他（メール）のいずれかがインストールされているのかを調べる
    	 */
    	final boolean isInstalledLine = ShareHelper.isAppInstalled(this, "jp.naver.line.android");
    	final boolean isInstalledFacebook = ShareHelper.isAppInstalled(this, "com.facebook.katana");
    	final boolean isInstalledTwitter = ShareHelper.isAppInstalled(this, "com.twitter.android");
    	
    	final String buildAppShareTxt = ShareHelper.buildAppShareText(this);
					
    	shareDialog = new Dialog(this);
    	shareDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    	shareDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
    			WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	shareDialog.setContentView(R.layout.dialog_share);
    	shareDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    	// 閉じるボタン
    	ImageView closeButton = (ImageView)shareDialog.findViewById(R.id.close_button);
    	closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

        ImageView DialogLineButton = (ImageView)shareDialog.findViewById(R.id.dialog_line);
        ImageView DialogLineText = (ImageView)shareDialog.findViewById(R.id.dialog_line_text);
        TextView DialogLineWord = (TextView)shareDialog.findViewById(R.id.dialog_line_word);
        
        // インストール状況に応じてふきだしと文言を切り替える
        if(!isInstalledLine && isInstalledTwitter) {
        	// Twitterインストール時
    		DialogLineButton.setImageResource(R.drawable.dialog_introduction_bt);
    		DialogLineText.setImageResource(R.drawable.dialog_twitter_text);
    		DialogLineWord.setText(R.string.share_button_twitter);
    	}else if(isInstalledFacebook && !isInstalledLine && !isInstalledTwitter) {
    		// Facebookインストール時
    		DialogLineButton.setImageResource(R.drawable.dialog_introduction_bt);
    		DialogLineText.setImageResource(R.drawable.dialog_facebook_text);
    		DialogLineWord.setText(R.string.share_button_facebook);
        }else if(!isInstalledFacebook && !isInstalledLine && !isInstalledTwitter) {
    		DialogLineButton.setImageResource(R.drawable.dialog_introduction_bt);
    		DialogLineText.setImageResource(R.drawable.dialog_mail_text);
    		DialogLineWord.setText(R.string.share_button_mail);
        }

        // ふきだしボタン
        DialogLineButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The conditions are checked in order, so exactly one target runs. For example,
				// with only Twitter and Facebook installed, Twitter wins.
				if(isInstalledLine) {
					// LINE
					launchShare(ShareHelper.createShareIntent(ShareFriendsActivity.this, "jp.naver.line.android", buildAppShareTxt, null),"jp.naver.line.android");
				}else if(!isInstalledLine && isInstalledTwitter) {
					// Twitter
					launchShare(ShareHelper.createShareIntent(ShareFriendsActivity.this, "com.twitter.android", buildAppShareTxt, null),
							"com.twitter.android"
					);
				}else if(isInstalledFacebook && !isInstalledLine && !isInstalledTwitter) {
					// Facebook
					Intent intent = new Intent(ShareFriendsActivity.this,
		            		ShareFacebookActivity.class);
		    		intent.putExtra("msg", buildAppShareTxt);
		    		// Facebook goes through ShareFacebookActivity without "dialogtype", so that
		    		// activity treats it as an introduction to friends.
		    		startActivityForResult(intent, 1);
				}else if(!isInstalledFacebook && !isInstalledLine && !isInstalledTwitter) {
					// その他(mail)
					launchShare(MailIntentBuilder.build(new String[] { "" }, "", buildAppShareTxt), "mail"); 
				}
			}
		});
        
    	ImageView twitterButton = (ImageView)shareDialog.findViewById(R.id.dialog_twitter);
    	// This button is shown only when LINE holds the bubble, because otherwise Twitter is
    	// either the bubble's target or absent.
    	if(isInstalledLine && isInstalledTwitter){
    		twitterButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					launchShare(ShareHelper.createShareIntent(ShareFriendsActivity.this, "com.twitter.android", buildAppShareTxt, null), "com.twitter.android");
				}
			});
    	}
    	else{
    		twitterButton.setVisibility(View.GONE);
    	}
    	
    	ImageView facebookButton = (ImageView)shareDialog.findViewById(R.id.dialog_facebook);
    	// Facebook gets its own button only when LINE or Twitter holds the bubble. With Facebook
    	// alone installed, the bubble already targets it.
    	if(isInstalledFacebook && (isInstalledLine || isInstalledTwitter)){
    		facebookButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ShareFriendsActivity.this,
		            		ShareFacebookActivity.class);
		    		intent.putExtra("msg", buildAppShareTxt);
		    		startActivityForResult(intent, 1);
				}
			});
    	}
    	else{
    		facebookButton.setVisibility(View.GONE);
    	}

    	ImageView mailButton = (ImageView)shareDialog.findViewById(R.id.dialog_mail);
  
		// Mail gets its own button when any app is installed. With none installed, mail is already
		// the bubble's target.
		if((isInstalledLine || isInstalledTwitter || isInstalledFacebook)
			){
			mailButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					launchShare(MailIntentBuilder.build(new String[] { "" }, "", buildAppShareTxt), "mail"); 
				}
			});
    	}else {
    		mailButton.setVisibility(View.GONE);
    	}
    	
    	// その他
    	ImageView otherButton = (ImageView)shareDialog.findViewById(R.id.dialog_other);
    	otherButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag must be set before dismiss, because dismiss runs the dismiss listener,
				// which checks it.
				shareChosen = true;
				if(shareDialog.isShowing())shareDialog.dismiss();
				showFriendsList(buildAppShareTxt);
			}
		});

        shareDialog.setOnDismissListener(new OnDismissListener(){

			@Override
			public void onDismiss(DialogInterface dialog) {
				if(!shareChosen){
					finish();
				}
			}
        });
        
        // Cancel is disabled so the back key is routed to the listener below.
        shareDialog.setCancelable(false);
        shareDialog.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				
				switch (keyCode) {
			        case KeyEvent.KEYCODE_BACK:
			        	if (!shareChosen) {
							finish();
						}
			        	break;
				}
				
				return false;
			}
        });
        
        shareDialog.show();
    }
    
    
	/**
	 * その他をクリック時に共有ダイアログをだす 
	 * @param postText
	 */
	final void showFriendsList(final String postText) {
		// An empty list skips the dialog and goes straight to mail, as handled in the else branch.
		final ArrayList<ShareTarget> targets = ShareHelper.getShareTargets(ShareFriendsActivity.this);
		if (targets.size() > 0) {
			ShareTargetAdapter adapter = new ShareTargetAdapter(ShareFriendsActivity.this, targets);
			
			final Dialog dialog = new Dialog(ShareFriendsActivity.this);
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			dialog.setContentView(R.layout.dialog_share_list);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	
			dialog.setCancelable(false);
			
			RelativeLayout layout = (RelativeLayout)dialog.findViewById(R.id.dialog_title);
			Settings2 settings = Settings2.load(getApplicationContext());
			// The title bar's background follows the theme stored in the saved settings.
			layout.setBackgroundResource(getThemeStyle(settings.getTheme()));
			
			// タイトル
			((TextView)dialog.findViewById(R.id.title)).setText(
					getResources().getString(R.string.settings_friend_dialog_title));
		
			// 共有先リスト
			ListView list =(ListView) dialog.findViewById(R.id.dialog_list);
			list.setAdapter(adapter);
			list.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (position <= targets.size()) {
						// A null or empty package name closes the activity without sharing.
						if(targets.get(position).getPackageName() != null &&
						  !"".equals(targets.get(position).getPackageName())){
							// The Facebook entry is not launched directly. It goes through
							// ShareFacebookActivity with "dialogtype" 0, so the post is logged as
							// a schedule share there.
							if(targets.get(position).getPackageName().equals("com.facebook.katana")){
					    		Intent intent = new Intent(ShareFriendsActivity.this,
					    				ShareFacebookActivity.class);
					    		intent.putExtra("msg", postText);
					    		intent.putExtra("dialogtype", 0);
					    		startActivityForResult(intent, 1);
					    		if(dialog.isShowing())dialog.dismiss();
							}
							else{
								launchShare(ShareHelper.createShareIntent(ShareFriendsActivity.this,targets.get(position).getPackageName(), postText, null),targets.get(position).getPackageName());
								// After a launch, the activity closes right away, except for the
								// "others" and "other" entries, which keep it open until their
								// result returns through onActivityResult.
								if(!targets.get(position).getPackageName().equals("others")
									&&
									!targets.get(position).getPackageName().equals("other")
								){
									finish();
								}
							}
						}
						else{
							finish();
						}
					}
				}
			});
			
		    dialog.findViewById(R.id.close_button).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The close button ends the activity even though the first chooser is already
					// gone.
					finish();
				}
			});

			if (!isFinishing()) {
		        dialog.show();
			}
		}
		else{
			launchShare(MailIntentBuilder.build(new String[] { "" }, "", postText), "mail"); 	
		}
	}	
	
	/**
	 * A null intent does nothing. The analytics event is logged before the launch, so it is
	 * recorded even if no activity is found. In that case the method returns early and skips
	 * prepareStamps, so stamps are prepared only after a successful start.
	 */
	final void launchShare(Intent intent, final String packageName){
		if(intent != null){
			try {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("APPLICATION_ID", packageName);
				FlurryWrapper.logEventWithParams(
						"EVENT_SETTING_FRIENDS_APPLICATION",
						params);
				startActivityForResult(intent, 1);
				// This toast appears only for LINE and only when the locale is Japanese.
				if("jp.naver.line.android".equals(packageName)
						&& LocaleUtils.isJapanese()){
					Toast.makeText(this, "トークやホームに投稿してね♪", Toast.LENGTH_SHORT).show();
				}
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				return;
			}
			
			ShareHelper.prepareStamps(this);
		}
	}
}
