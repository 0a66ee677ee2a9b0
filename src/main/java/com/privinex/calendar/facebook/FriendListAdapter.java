/*
 * Binds FacebookUser objects to checkbox rows showing picture, name and birthday, and keeps each
 * user's active flag as the row's checked state. A row click toggles the user and refreshes the
 * selected count in the dialog view passed in, while the dialog's select-all and OK handlers use
 * setItemChecked, countChecked and getAllFriends.
 */
package com.privinex.calendar.facebook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.privinex.calendar.R;

import java.util.ArrayList;
import java.util.List;

public class FriendListAdapter extends ArrayAdapter<FacebookUser> {
    private LayoutInflater inflater;

    /**
     * Dialog layout holding the selected-count text that row clicks refresh.
     */
    View dialogView = null;

    public FriendListAdapter(Context context, int textViewResourceId, List<FacebookUser> objects, View dialogView) {
        super(context, textViewResourceId, objects);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.dialogView = dialogView;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FacebookUser item = getItem(position);

        // Recycled rows are rebound below for every field, click listener included, so nothing
        // from the previous user remains.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.settings_birthday_facebook_friend_list_content, null);
        }

        // The checkbox ignores direct taps; the row's click listener toggles it, keeping the view
        // and the active flag in step.
        convertView.findViewById(R.id.profile_checkbox).setClickable(false);
        ((CheckBox) convertView.findViewById(R.id.profile_checkbox)).setChecked(item.isActive());

        ((ImageView) convertView.findViewById(R.id.profile_picture)).setImageBitmap(item.getPicture());

        ((TextView) convertView.findViewById(R.id.profile_name)).setText(item.getName());

        // Shown month first, then day, and the year only when hasValidYear is true.
        if (item.hasValidYear()) {
            ((TextView) convertView.findViewById(R.id.profile_birthday)).setText(item.getBirthdayMonth() + "/" + item.getBirthdayDay() + "/" + item.getBirthdayYear());
        } else {
            ((TextView) convertView.findViewById(R.id.profile_birthday)).setText(item.getBirthdayMonth() + "/" + item.getBirthdayDay());
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleItem(position, v);

                TextView selectedCountTextView = (TextView) dialogView.findViewById(R.id.birthday_list_select_count);
                selectedCountTextView.setText(String.valueOf(countChecked(true)));
            }
        });

        return convertView;
    }

    /**
     * With a row view the new state is the opposite of the checkbox shown; without one it is the
     * opposite of the user's active flag.
     */
    public void toggleItem(int index, View convertView) {
        if (convertView != null) {
            boolean currentValue = ((CheckBox) convertView.findViewById(R.id.profile_checkbox)).isChecked();

            getItem(index).setActive(!currentValue);
            ((CheckBox) convertView.findViewById(R.id.profile_checkbox)).setChecked(!currentValue);
        } else {
            getItem(index).setActive(!getItem(index).isActive());
        }
    }

    /**
     * Sets the user's active flag, and the row's checkbox when a view is given; a null view
     * changes only the flag.
     */
    public void setItemChecked(int index, View convertView, boolean isChecked) {
        if (convertView != null) {
            getItem(index).setActive(isChecked);
            ((CheckBox) convertView.findViewById(R.id.profile_checkbox)).setChecked(isChecked);
        } else {
            getItem(index).setActive(isChecked);
        }
    }

    /**
     * Returns a new list of every item in adapter order, checked or not.
     */
    public List<FacebookUser> getAllFriends() {
        List<FacebookUser> allFriends = new ArrayList<FacebookUser>();
        for (int i = 0; i < getCount(); i++) {
            allFriends.add(getItem(i));
        }

        return allFriends;
    }

    /**
     * Counts items whose active flag equals state; countChecked(true) gives the selected count the
     * dialog shows.
     */
    public int countChecked(boolean state) {
        int count = 0;
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).isActive() == state) {
                count++;
            }
        }

        return count;
    }
}
