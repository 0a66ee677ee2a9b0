/*
 * Shows one guide image over the whole howto frame and closes on a tap or the back key, in both
 * cases returning RESULT_OK with an empty intent to the caller.
 */
package com.privinex.calendar.howto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.cf.common.android.ViewRecycler;
import com.privinex.calendar.R;
import com.privinex.calendar.core.FlurryWrapper;
import com.privinex.calendar.settings.ThemeSettableActivity;

public class ListGideActivity extends ThemeSettableActivity {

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

		// Any failure while setting up the frame, including running out of memory for the
		// background image, closes the screen; since setResult was not called, the caller gets the
		// default cancelled result.
		try {
			FrameLayout layout = (FrameLayout) findViewById(R.id.howto);
			layout.setBackgroundResource(R.drawable.list_guide);
			layout.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						Intent i = new Intent();
						setResult(Activity.RESULT_OK, i);
						finish();
					}
				}
			);
			
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}catch(OutOfMemoryError e){
			e.printStackTrace();
			finish();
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
		// The background bitmap is released when the screen is destroyed, so a return keeps it.
		ViewRecycler.recycleView(findViewById(R.id.howto));
	}
	
	@Override
	protected int contentViewId() {
		return R.layout.list_gide;
	}
	
	@Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        boolean returnValue;
        
        // Back sets the same OK result as a tap; returning false leaves the key reported as not
        // handled, while every other key goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	Intent i = new Intent();
			setResult(Activity.RESULT_OK, i);

			finish();
			returnValue=false;
        }else{
            returnValue = super.onKeyDown(keyCode, event);
        }
        return returnValue;
    }
}
