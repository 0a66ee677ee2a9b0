/*
 * Toggles one holiday-event stamp row on tap and saves the new state in syncStore, keyed by the
 * row's label text. It returns without any change while the holiday-event display flag is 2.
 */
package com.privinex.calendar.settings;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privinex.calendar.R;

class HolidayEventClickListener implements View.OnClickListener {

	public HolidayEventClickListener(HolidayEventItem item,HolidayEventSettingActivity activity,int itemId) {
		this.item = item;
		this.activity = activity;
		this.itemId = itemId;
	}

	@Override
	public void onClick(View view) {
		// The default of 2 means a flag that was never set leaves every row unchanged on tap.
		int displayFlg = item.activity.displayPrefs.getInt("PREF_KEY_HOLIDAY_EVENT_DISPLAY_FLG", 2);
        if(displayFlg == 2) {
            return;
        }
		ImageView checkImg = (ImageView)item.activity.findViewById(itemId)
                .findViewById(R.id.settings_stamp_check_img);
		TextView textLabel = (TextView)item.activity.findViewById(itemId)
                .findViewById(R.id.settings_stamp_text_label);
        CharSequence labelName = textLabel.getText();
        // The visible check image is taken as the current state. A shown check is saved as 2 and
        // hidden; a hidden one is saved as 1 and shown. These are the same values HolidayEventItem
        // reads back.
        if(checkImg.getVisibility() == ImageView.VISIBLE) {
            item.activity.syncStore.saveInt(labelName.toString(),2);
            checkImg.setVisibility(ImageView.INVISIBLE);
        } else {
            item.activity.syncStore.saveInt(labelName.toString(),1);
            checkImg.setVisibility(ImageView.VISIBLE);
        }
	}
	
	final HolidayEventItem item;
	
	final HolidayEventSettingActivity activity;
	
	final int itemId;

}
