/*
 * Shows a search box in a dialog with a transparent window background and the soft keyboard forced
 * visible. The box is prefilled from the shared Stamp.searchKeyword when that is non-empty.
 * Releasing Enter or pressing the search button hands non-empty text to the SearchListener without
 * closing the dialog; only the close button dismisses it.
 */
package com.privinex.calendar.core;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.privinex.calendar.R;
import com.privinex.calendar.stamp.Stamp;

class SearchTextDialog extends Dialog{

	public SearchTextDialog (final CalendarPanel parent,Context context,final SearchListener parentList) {
		super(context);
		setContentView(R.layout.stamp_search_text_dialog);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		searchInput = (EditText)findViewById(R.id.stamp_search_text);
		if(Stamp.searchKeyword != null && !Stamp.searchKeyword.equals("")){
			searchInput.setText(Stamp.searchKeyword);
		}
		searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchInput.setOnKeyListener(new View.OnKeyListener(){

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Key-down events are not consumed. Releasing Enter is always consumed, even when
				// the box is empty and no search runs, and other keys pass through.
				boolean ret = false;
				if( event.getAction() == event.ACTION_DOWN ){
	    			  ret = false;
				} else if( event.getAction() == event.ACTION_UP ){
				  if( keyCode == KeyEvent.KEYCODE_ENTER) {
					  String value = searchInput.getText().toString();
					  if(!value.equals("")){
						  parentList.onSearch(value);
					  }
					  ret = true;
				  }
				}
				return ret;
			}
        	
        });
		Button searchButton = (Button)findViewById(R.id.search_button);
		searchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String value = searchInput.getText().toString();
				// Only the empty string is skipped, so text made only of spaces is still searched.
				if(!value.equals("")){
					parentList.onSearch(value);
				}
			}
		});
		
		ImageButton closeButton = (ImageButton)findViewById(R.id.close_button);
		closeButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				SearchTextDialog.this.dismiss();
			}
		});
	}
	/**
	 * Assigned in the constructor before any listener below can fire.
	 */
	EditText searchInput;
}
