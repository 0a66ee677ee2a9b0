/*
 * Feeds a list of ShareTarget objects into the ListView of ShareFriendsActivity's target dialog
 * and draws each row as the target's icon beside its label.
 */
package com.privinex.calendar.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privinex.calendar.R;

import java.util.ArrayList;

public class ShareTargetAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater = null;
	private ArrayList<ShareTarget> items = null;
	
	public ShareTargetAdapter(Context context, ArrayList<ShareTarget> targets) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Only the reference is kept, so the adapter reads the same list that the activity's click
		// handler indexes by position.
		items = targets;
	}
	
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is offered. Both the icon and the label are
        // set on every call, so a reused row never shows stale data.
        if (convertView == null) {
        	convertView = mInflater.inflate(R.layout.settings_tell_application, null);
        }

        //アプリアイコン
        convertView.findViewById(R.id.application_icon).setBackgroundDrawable(items.get(position).getIcon());
        //アプリ名
        ((TextView) convertView.findViewById(R.id.application_name)).setText(items.get(position).getLabel());
        
        return convertView;
    }

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position, because the items have no identifiers of their own.
		return position;
	}
}
