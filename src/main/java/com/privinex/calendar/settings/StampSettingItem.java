/*
 * Builds one stamp-setting row. The constructor attaches a touch listener that consumes input
 * unless the display flag is 1, plus a click listener that toggles the check. It then sets the
 * stamp image and label and shows the check from the value saved in settingsRepo under the label.
 * markChecked and markUnchecked always change the image and the stored value together.
 */
package com.privinex.calendar.settings;

import android.widget.ImageView;
import android.widget.TextView;

import com.privinex.calendar.R;

class StampSettingItem {
	
	public StampSettingItem(HolidayEventSettingActivity activity,int itemView,final String label,final int image_src) {
		this.activity = activity;
		activity.findViewById(itemView).findViewById(R.id.settings_button).setOnTouchListener(
        		new StampSettingTouchListener(this,activity));
        activity.findViewById(itemView).findViewById(R.id.settings_button).setOnClickListener(
        		new StampSettingClickListener(this,activity,itemView));
        ((ImageView)activity.findViewById(itemView).findViewById(R.id.settings_stamp_img)).setImageResource(image_src);
		((TextView)activity.findViewById(itemView).findViewById(R.id.settings_stamp_text_label)).setText(label);
        ((ImageView)activity.findViewById(itemView).findViewById(R.id.settings_stamp_check_img)).setImageResource(R.drawable.settings_check);
        // updateCheckState reads itemId and label, so it must stay after these two assignments.
        this.itemId = itemView;
        // The label is also the store key. The click listener reads it back from the TextView text
        // set above, so both sides use the same key.
        this.label = label;
        updateCheckState();
	}

    private void updateCheckState() {
        // A stored 1 shows the check. Both 2, written when unchecked, and the default 0 for a
        // label never saved hide it.
        int stampInt = activity.settingsRepo.getInt(label, 0);
        ImageView checkImg =
                (ImageView)activity.findViewById(itemId).findViewById(R.id.settings_stamp_check_img);
        if(stampInt == 1) {
        	checkImg.setVisibility(ImageView.VISIBLE);
        } else {
        	checkImg.setVisibility(ImageView.INVISIBLE);
        }
    }

	final void markChecked() {
		((ImageView)activity.findViewById(itemId).findViewById(R.id.settings_stamp_check_img)).setVisibility(ImageView.VISIBLE);
        activity.settingsRepo.saveInt(label,1);
	}

	final void markUnchecked() {
		((ImageView)activity.findViewById(itemId).findViewById(R.id.settings_stamp_check_img)).setVisibility(ImageView.INVISIBLE);
        activity.settingsRepo.saveInt(label,2);
	}
		
	final HolidayEventSettingActivity activity;
	
	private final int itemId;
	
	private final String label;
}
