/*
 * Backs a list view with one row per timestamp in the supplied list, showing a fixed stamp icon
 * and the date as year/month/day.
 */
package com.privinex.calendar.connect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privinex.calendar.R;

import java.util.ArrayList;
import java.util.Calendar;

public class DateListAdapter extends BaseAdapter{

    private LayoutInflater inflater = null;
    /**
     * Kept by reference, so the caller's list is the row source.
     */
    private ArrayList<Long> dates = null;

    public DateListAdapter(Context context,ArrayList<Long> datess) {
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dates = datess;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup group) {
        // Reuses a recycled row when one is given; inflating with no parent leaves the layout's
        // root params unused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.selene_import_list, null);
        }

        ImageView imageView = (ImageView)convertView.findViewById(R.id.application_icon);
        imageView.setBackgroundResource(R.drawable.stamp_girlday);

        long date = dates.get(position);
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.setTimeInMillis(date);



        TextView textView = (TextView)convertView.findViewById(R.id.application_name);
        // MONTH is zero-based, hence the +1; the parts are not zero-padded, so month index 0 and
        // day 5 print as year/1/5.
        textView.setText(calendar.get(Calendar.YEAR) + "/" + (calendar.get(Calendar.MONTH)+1) + "/"+ calendar.get(Calendar.DAY_OF_MONTH));

        return convertView;
    }

    @Override
    public int getCount() {
        return dates.size();
    }

    @Override
    public Object getItem(int position) {
        return dates.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions.
        return position;
    }

}
