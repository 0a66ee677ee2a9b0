/*
 * Shows SearchItem texts as list rows. Tapping a row asks CalendarWidgetSearchActivity to build a
 * search intent for that row's text, using the activity's searchContext, and then starts the
 * intent.
 */
package com.privinex.calendar.widget;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.privinex.calendar.R;

import java.util.List;

class SearchItemAdapter extends ArrayAdapter<SearchItem> {
	
	private LayoutInflater inflater;
	private TextView textView;

	final CalendarWidgetSearchActivity activity; 
	
	public SearchItemAdapter(CalendarWidgetSearchActivity act, Context context, List<SearchItem> objects) {
		super(context, 0, objects);
		
		this.activity = act;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// A recycled row is reused as it is. Otherwise a new row is inflated from
		// calendar_appwidget_list_raw with no parent.
		if (convertView != null) {
			view = convertView;
		} else {
			view = inflater.inflate(R.layout.calendar_appwidget_list_raw, null);
		}
		
		final SearchItem item = getItem(position);
		
		if(item != null) {
			// textview.
			textView = (TextView) view.findViewById(R.id.calendar_widget_list_raw_text);
			textView.setText(item.getText());
		}

		// listview raw.
		view.setClickable(true);
		// A new listener is attached on every bind and replaces the one a recycled row carried, so
		// a click always uses the item at the current position.
		view.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = activity.buildSearchIntent(activity.searchContext, item.getText());
			 	activity.startActivity(intent);
			}

		});
		
		return view;
	}
}
