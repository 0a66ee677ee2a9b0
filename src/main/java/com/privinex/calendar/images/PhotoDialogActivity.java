/*
 * Activity that only shows a full-screen, untitled help dialog about the photo menu and closes
 * itself when that dialog goes away. onCreate builds and shows the dialog. Tapping its single OK
 * image, dismissing it or pressing back all call finish, and onDestroy dismisses the dialog if it
 * is still showing. Analytics sessions cover the visible lifetime through onStart and onStop.
 */
package com.privinex.calendar.images;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.privinex.calendar.R;
import com.privinex.calendar.core.FlurryWrapper;

public class PhotoDialogActivity extends Activity {
	private Dialog dialog = null;
	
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
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// The activity's own window is untitled as well, so only the dialog content appears.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        showHelpDialog();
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
        // Dismissing before destruction keeps the dialog's window from outliving the activity that
        // owns it.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
	}
	
	private void showHelpDialog() {
        dialog = new Dialog(this);
        // requestFeature must run before setContentView, otherwise the window rejects the request.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_notitle_single);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView message = (TextView) dialog.findViewById(R.id.dialog_message);
        message.setText(getString(R.string.photo_menu_help_detail));

        TextView doned = (TextView) dialog.findViewById(R.id.dialog_word);
        doned.setText(android.R.string.ok);
        ImageView done = (ImageView) dialog.findViewById(R.id.dialog_center);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            	finish();
            }
        });
        // The dialog is not cancelable, so back does not dismiss it on its own. The key listener
        // below finishes the activity instead, and onDestroy then dismisses the dialog.
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                	finish();
                    break;
                }
                // Returning false leaves the key event unconsumed, so default key handling still
                // runs.
                return false;
            }
        });
        if(!isFinishing()){
        	dialog.show();
        }
    }
}
