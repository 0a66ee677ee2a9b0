/*
 * Shows a dialog that posts the text from the "msg" extra as a Facebook status update, after a
 * login and, if needed, a request for publish permission. onCreate reads the extras and calls
 * startShare, which checks the network, logs in through SessionHelper and only then builds the
 * dialog in showShareDialog. Login results come back through onActivityResult into
 * SessionHelper.handleLoginResult. The post button either asks for permission through postStatus
 * and retries itself from a session callback, or posts, logs an analytics event chosen by
 * dialogType and finishes. Cancel, the back key, dismissal and errors all close the activity with
 * finish.
 */
package com.privinex.calendar.share;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.privinex.calendar.R;
import com.privinex.calendar.core.FlurryWrapper;
import com.privinex.calendar.dialog.BaseDialogActivity;
import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;

import java.util.Arrays;
import java.util.HashMap;

public class ShareFacebookActivity extends BaseDialogActivity {
	
	/**
	 * 予定の共有
	 */
	private final int typeSchedule = 0;
	
	/**
	 * 友達への紹介
	 */
	private final int typeFriends = 1;
	
	
	@Override
	protected void onStart() {
		super.onStart();
		// The analytics session is opened here and closed in onStop, so it covers the time the
		// activity is visible.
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
		
	    Intent intent = getIntent();
	    String msg = intent.getStringExtra("msg");
	    // A missing "dialogtype" extra falls back to typeFriends.
	    int dialogType = intent.getIntExtra("dialogtype", typeFriends);
	    
	    // With no message there is nothing to post, so the activity closes before any network
	    // check or login.
	    if(msg == null){
	    	finish();
	    	return;
	    }
	    
		startShare(msg, dialogType); 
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {

	    // The back key closes the activity and returns true to mark the key as handled. Any other
	    // key returns false, so it is left to default handling.
	    switch (keyCode) {
	        case KeyEvent.KEYCODE_BACK:
	        	finish();
	            return true;
	    }
	    
		return false;
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Facebookログイン画面からの戻り
    	if (requestCode == 64206) {
	    	// A null data intent counts as an aborted login and closes the activity. A cancel
	    	// result also calls finish, but the data is still passed to SessionHelper afterwards.
	    	if (data != null) { 
	    		if(resultCode == RESULT_CANCELED){
	    			finish();
	    		}
	    		SessionHelper.handleLoginResult(this, requestCode, resultCode, data, null);
		    }
	    	else { 
		    	finish();
	    	}
    	}
    }

    private void startShare(final String msg, final int dialogType){
    	// Connectivity is checked before the login starts, and again in onSuccess because it may
    	// have changed while the login ran.
    	if(isNetworkConnected()){
    		SessionHelper.login(this, new LoginCallback(){
    			@Override
    			public void onError(String error){
    				Toast.makeText(ShareFacebookActivity.this, getString(R.string.share_facebook_error), Toast.LENGTH_SHORT).show();
    				finish();
    			}
    			@Override
    			public void onSuccess(String token){
    				if(isNetworkConnected()){
    	    			showShareDialog(msg, dialogType);
        		    }
    	    		else{
    			    	Toast.makeText(ShareFacebookActivity.this, R.string.network_error_msg, Toast.LENGTH_SHORT).show();
    			    	finish();
    	    		}
    			}
    		});
    	    
    	}
    	else{
	    	Toast.makeText(ShareFacebookActivity.this, R.string.network_error_msg, Toast.LENGTH_SHORT).show();
	    	finish();
    	}
    }
    
    final void showShareDialog(final String shareMessage, final int dialogType){
    	// Window features must be requested before setContentView. Reversing these calls makes
    	// Android throw.
    	dialog = new Dialog(ShareFacebookActivity.this);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.dialog_sharefacebook);
		// The transparent window background lets only the shapes drawn by the layout show.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		// メッセージ
		final EditText message = (EditText)dialog.findViewById(R.id.posttext);
		message.setText(shareMessage);
		
		// Title
        ((TextView)dialog.findViewById(R.id.title)).setText("Facebook " + getResources().getString(R.string.share_facebook_dialog_title));
          
        // ButtonのText
        ((TextView)dialog.findViewById(R.id.dialog_right_word)).setText(android.R.string.no);
        ((TextView)dialog.findViewById(R.id.dialog_left_word)).setText(android.R.string.ok);

        /**
		 * リスナ
		 */
			
        // 投稿ボタン
        ImageView leftButton = (ImageView)dialog.findViewById(R.id.dialog_left);
        leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (Session.getActiveSession() != null && !hasPublishPermission()) {
					// postStatus only requests the publish permission here. The tap is taken
					// again once it is granted; without it the activity closes.
					Session.getActiveSession().addCallback(new Session.StatusCallback() {
						@Override
						public void call(Session session, SessionState state, Exception exception) {
							// The callback waits only for a token update, which comes after
							// permissions change, or for a closed session. It unregisters itself
							// first so it runs once, and the repeated onClick then posts or
							// finishes.
							if (state == SessionState.OPENED_TOKEN_UPDATED || session.isClosed()) {
								session.removeCallback(this);
								if (hasPublishPermission()) {
									onClick(v);
								} else {
									finish();
								}
							}
						}
					});
					postStatus(message.getText().toString(), null);
					return;
				}
				try {
					postStatus(message.getText().toString(), null);
					// dialogType only selects the analytics event. Any value other than the two
					// constants posts without logging.
					if(dialogType == typeSchedule){
						HashMap<String, String> param = new HashMap<String, String>();
						param.put("APPLICATION_ID", "com.facebook.katana");
						FlurryWrapper.logEventWithParams(
								"EVENT_SHARE_SCHEDULE_APPLICATION",
								param);
					}
					else if(dialogType == typeFriends){
	        			ShareHelper.prepareStamps(ShareFacebookActivity.this);
						HashMap<String, String> param = new HashMap<String, String>();
						param.put("APPLICATION_ID", "com.facebook.katana");
						FlurryWrapper.logEventWithParams(
								"EVENT_SETTING_FRIENDS_APPLICATION",
								param);
					}
				} catch (Exception e) {}
				// This runs even when posting or logging threw, so a post never leaves the dialog
				// open.
				finish();
			}
		});
        
        // キャンセルボタン
        ImageView canselButton = (ImageView)dialog.findViewById(R.id.dialog_right);
        canselButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
     
        // Dismissal by any means closes the activity, so the dialog never outlives it.
        dialog.setOnDismissListener(new OnDismissListener(){
			@Override
			public void onDismiss(DialogInterface arg0) {
				finish();
			}
        	
        });
        
        // With cancel disabled, the back key does not dismiss the dialog itself. It reaches the
        // key listener below, which finishes the activity instead.
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

				switch (keyCode) {
			        case KeyEvent.KEYCODE_BACK:
			        	finish();
			            break;
				}
				return false;
			}
        });
		
		// If finish was already called, for example from a cancelled login, the dialog is not
		// shown on a closing activity.
		if (!isFinishing()) {
		    dialog.show();
		}
    }
    
    private void postStatus(final String message, Bitmap thumbnail) {
        Session session = Session.getActiveSession();

        // With no active session there is nothing to post to, so the activity closes.
        if (session != null) {

            // Check for publish permissions    
            if (!hasPublishPermission()) {
                // SSOが設定されていれば、アプリと統合されたFacebookアプリからログイン
                Session.NewPermissionsRequest newPermissionsRequest = new Session
                        .NewPermissionsRequest(this, Arrays.asList("publish_stream", 
                        		"create_event", "publish_actions"));
                newPermissionsRequest.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
                // Permissions granted through this request use a friends-only default audience for
                // the posts.
                newPermissionsRequest.setDefaultAudience(SessionDefaultAudience.FRIENDS);
                session.requestNewPublishPermissions(newPermissionsRequest);
                // The status is not sent on this call. The caller's session callback retries once
                // the token is updated.
                return;
            }
                        
            Request.Callback callback= new Request.Callback() {
                @Override
                public void onCompleted(Response response) {
                    // The graph object and error from the response are passed on. onPostCompleted
                    // decides success only by whether the error is null.
                    onPostCompleted(message, response.getGraphObject(), response.getError());
                }
            };
            
            Request request = Request.newStatusUpdateRequest(
                    session, 
                    message, 
                    callback);
 
            // The request runs off the UI thread, and its callback reaches onPostCompleted after
            // the tap handler has already called finish.
            request.executeAsync();
        }
        else {
	    	finish();
        }
    }
    
    /**
     * Shows a success toast when error is null and an error toast otherwise. Nothing else is done
     * with the result.
     */
    final void onPostCompleted(String message, GraphObject graphObject, FacebookRequestError error) {
        if (error == null) {
             Toast.makeText(ShareFacebookActivity.this, getString(R.string.share_facebook_success), Toast.LENGTH_SHORT).show();
        }
        else {
        	Toast.makeText(ShareFacebookActivity.this, getString(R.string.share_facebook_error), Toast.LENGTH_SHORT).show();
        }
    }
    
    
    /**
     * Only "publish_actions" is checked, although postStatus requests three permissions. A null
     * session counts as having no permission.
     */
    private boolean hasPublishPermission() {
        Session session = Session.getActiveSession();
        return session != null && 
        		session.getPermissions().contains("publish_actions");
    }
}
