/*
 * Hosts a PromotionDialog built from an incoming intent and hands the user's choice back to the
 * caller as the activity result. onCreate sets a layout and then handles the starting intent.
 * onNewIntent handles any later intent delivered to the same instance in the same way.
 */
package com.privinex.calendar.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.privinex.calendar.R;

import jp.co.weltalin.android.common.apn.PromotionDialog;
import jp.co.weltalin.android.common.apn.PromotionListener;

/**
 * Finishes itself from the callbacks given to PromotionDialog.showFromIntent, setting the result first.
 */
public class PeronDialogActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                 setContentView(R.layout.activity_pron_dialog);
                handleIntent(getIntent());
        }
 
        @Override
        protected void onNewIntent(Intent intent) {
                // Uses the new intent directly; getIntent still returns the intent that started
                // the activity.
                handleIntent(intent);
        }
 
        private void handleIntent(Intent intent) {
        	// Each call passes a new listener, and every callback sets a result before finishing
        	// this activity.
        	PromotionDialog.showFromIntent(intent, this, new PromotionListener() {

        	  @Override
        	  public void onConfirm() {
        	    // Only onConfirm() returns RESULT_OK. onCancel() and onDecline() both return RESULT_CANCELED with an
        	    // empty intent.
        	    Intent result = new Intent();
        	    setResult(RESULT_OK, result);
        	    finish();
        	  }
        	  @Override
        	  public void onCancel() {
        	    Intent result = new Intent();
        	    setResult(RESULT_CANCELED, result);
        	    finish();
        	  }
        	  @Override
        	  public void onDecline() {
        	    Intent result = new Intent();
        	    setResult(RESULT_CANCELED, result);
        	    finish();
        	  }
        	});
               
        }
}
