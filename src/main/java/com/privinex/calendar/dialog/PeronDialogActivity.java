package com.privinex.calendar.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.privinex.calendar.R;

import jp.co.weltalin.android.common.apn.c;
import jp.co.weltalin.android.common.apn.d;

/**
 * Finishes itself from the callbacks given to c.a, setting the result first.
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
                // A reused instance calls handleIntent again for each new intent.
                handleIntent(intent);
        }
 
        private void handleIntent(Intent intent) {
        	c.a(getIntent(),this, new d() {

        	  @Override
        	  public void a() {
        	    // Only a() returns RESULT_OK. b() and c() both return RESULT_CANCELED with an
        	    // empty intent.
        	    Intent result = new Intent();
        	    setResult(RESULT_OK, result);
        	    finish();
        	  }
        	  @Override
        	  public void b() {
        	    Intent result = new Intent();
        	    setResult(RESULT_CANCELED, result);
        	    finish();
        	  }
        	  @Override
        	  public void c() {
        	    Intent result = new Intent();
        	    setResult(RESULT_CANCELED, result);
        	    finish();
        	  }
        	});
               
        }
}
