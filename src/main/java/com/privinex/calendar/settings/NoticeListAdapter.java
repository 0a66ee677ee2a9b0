/*
 * Adapter that shows a list of notices, each a map with year, month, day, title and text entries.
 * getView inflates the row layout only when no recycled view is passed, caches its three TextViews
 * in a NoticeViewHolder stored as the view tag, then fills them. The three date parts are joined
 * into one dotted string. isEnabled returns false for every position, so rows cannot be selected.
 */
package com.privinex.calendar.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privinex.calendar.R;

import java.util.ArrayList;
import java.util.HashMap;

class NoticeListAdapter extends ArrayAdapter<HashMap<String,String>> {
    
    final NoticeSettingActivity activity;
    
    private LayoutInflater mInflater;
    
    private int layoutResource; 
    
    /**
     * Key order matters: getView reads indexes 0 to 2 as date parts, and 3 and 4 as title and
     * text.
     */
    private String[] keyStrArray = {"year","month","day","title","text"};
    
    private ArrayList<HashMap<String,String>> items;
    
    public NoticeListAdapter(NoticeSettingActivity activity,Context context,int textViewResourceId,
            ArrayList<HashMap<String,String>> items) {
        super(context, textViewResourceId, items);
        
        this.activity = activity;
        
        layoutResource = textViewResourceId;
        this.items = items;
        
        mInflater = (LayoutInflater) context.getSystemService(
                  Context.LAYOUT_INFLATER_SERVICE);
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
        
        HashMap<String,String> item = items.get(position);
        View listItemView;
        
        NoticeViewHolder holder;
        
        // New rows get a holder in their tag. A recycled convertView is cast to a holder, which
        // relies on it having come from this same branch.
        if (convertView == null) {
          listItemView = (LinearLayout) mInflater.inflate(layoutResource, null);
          TextView dateTv = (TextView) listItemView.findViewById(R.id.date);
          TextView titleTv = (TextView) listItemView.findViewById(R.id.title);
          TextView textTv = (TextView) listItemView.findViewById(R.id.text);
          holder = new NoticeViewHolder();
          holder.dateView = dateTv;
          holder.titleView = titleTv;
          holder.textView = textTv;
          listItemView.setTag(holder);
        } else {
          listItemView = convertView;
          holder = (NoticeViewHolder) convertView.getTag();
        }
        
        // Each part gets a dot prefix, and shorter-than-two values also get a leading zero; longer
        // parts are kept as they are. For example, year "2024", month "3" and day "15" give "2024"
        // + ".03" + ".15", then a trailing space, making "2024.03.15 ".
        String dateStr = "";
        for (int i=0;i<3;i++) {
            String tmpVal = item.get(keyStrArray[i]);
            if (i < 3) {
                if (tmpVal.length() < 2) {
                    tmpVal = ".0" + tmpVal;
                }
                else if (tmpVal.length() == 2){
                    tmpVal = "." + tmpVal;
                }
                dateStr += tmpVal;
                if (i == 2) {
                    dateStr += " ";
                }
            }
        }
        
        holder.dateView.setText(dateStr);
        holder.titleView.setText(item.get(keyStrArray[3]));
        holder.textView.setText(item.get(keyStrArray[4]));
        
        return listItemView;
    }
    
    public boolean isEnabled(int position) {
        return false;
    }
}
