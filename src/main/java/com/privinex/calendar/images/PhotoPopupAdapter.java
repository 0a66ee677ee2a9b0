/*
 * Supplies rows for a popup list of PopupItem entries, each drawn with an icon and a label.
 * getView picks a top, middle or bottom row layout by position, so the rows form one framed popup.
 * The icon comes from each item's iconType, and row ids are the positions.
 */
package com.privinex.calendar.images;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privinex.calendar.R;

import java.util.ArrayList;

public class PhotoPopupAdapter extends BaseAdapter
{
	private LayoutInflater inflater = null;
	private ArrayList<PopupItem> items = null;

	public PhotoPopupAdapter( Context context, ArrayList<PopupItem> items )
	{
		inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		this.items = items;
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent )
	{
		int type = items.get(position).getIconType();
		// convertView is not reused, so every call inflates a new view.
		View view = null;
		// Position 0 is tested before the last-row case, so a one-item list uses the top layout.
		if (position == 0) {
			view = inflater.inflate(R.layout.photo_popup_above_list, null);
			// Type 3 shares the star icon with type 0 but also swaps the background when it is the
			// first row.
			if(type == 3){
				LinearLayout back = (LinearLayout) view.findViewById(R.id.back);
				back.setBackgroundResource(R.drawable.peta_menu_bg_above_tc);
			}
		} else if (position == items.size() - 1) {
			view = inflater.inflate(R.layout.photo_popup_below_list, null);
		} else {
			view = inflater.inflate(R.layout.photo_popup_middle_list, null);
		}

		ImageView icon = (ImageView) view.findViewById(R.id.icon);
		// Icon types outside 0 to 3 keep the layout's default image.
		if(type == 0 || type == 3){
			icon.setImageResource(R.drawable.peta_star_icon);
		}
		if(type == 1){
			icon.setImageResource(R.drawable.peta_eraser_icon);
		}
		if(type == 2){
			icon.setImageResource(R.drawable.peta_question_icon);
		}

		TextView label = (TextView) view.findViewById(R.id.name);
		label.setText( items.get( position ).getLabel() );

		return view;
	}

	public int getCount()
	{
		return items.size();
	}

	public Object getItem( int position )
	{
		return items.get( position );
	}

	public long getItemId( int position )
	{
		return position;
	}
}
