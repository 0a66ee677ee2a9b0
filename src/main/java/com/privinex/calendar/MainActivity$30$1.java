/*
 * Click listener that dismisses its dialog, checking isShowing first so a dialog that is already
 * closed is left alone.
 */
package com.privinex.calendar;

import android.app.Dialog;
import android.view.View;

class MainActivity$30$1 implements View.OnClickListener {
	final MainActivity$30 owner;
	final Dialog dialog;
  
	MainActivity$30$1(MainActivity$30 owner, Dialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

  @Override
  public void onClick(View view) {
    if (this.dialog.isShowing())
      this.dialog.dismiss();
  }
}
