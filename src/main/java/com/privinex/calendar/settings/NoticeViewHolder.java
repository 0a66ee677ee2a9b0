/*
 * Caches a notice row's date, title and text views so recycled rows skip findViewById.
 */
package com.privinex.calendar.settings;

import android.widget.TextView;

class NoticeViewHolder {
    TextView dateView;
    TextView titleView;
    TextView textView;
}
