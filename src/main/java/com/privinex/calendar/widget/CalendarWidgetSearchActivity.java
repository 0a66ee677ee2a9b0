/*
 * Builds its layout in code: a single-line box over a list whose rows come from the shared items
 * list. Each edit rebuilds that list and tells the adapter, so the list shows at most one row,
 * holding the trimmed text.
 */
package com.privinex.calendar.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.privinex.calendar.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Search box of the widgets (Japanese locale). The typed words show as a row; tapping the row
 * views the search page of widget_serach_uri for them.
 */
public class CalendarWidgetSearchActivity extends Activity {

    Context searchContext;
    /**
     * Owned here and shared with the adapter, which rereads it on notifyDataSetChanged, so it
     * should change only on the UI thread.
     */
    private final List<SearchItem> items = new ArrayList<SearchItem>();
    private SearchItemAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        searchContext = this;
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        EditText input = new EditText(this);
        input.setSingleLine();
        ListView list = new ListView(this);
        adapter = new SearchItemAdapter(this, this, items);
        list.setAdapter(adapter);
        root.addView(input);
        root.addView(list);
        setContentView(root);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Cleared first so each edit replaces the row; for input "  rain  " the row reads
                // "rain", and blank input leaves the list empty.
                items.clear();
                String words = s.toString().trim();
                if (words.length() > 0) {
                    SearchItem item = new SearchItem(CalendarWidgetSearchActivity.this);
                    item.setText(words);
                    items.add(item);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    Intent buildSearchIntent(Context context, String words) {
        // appendQueryParameter encodes the words, so "a b" is added to widget_serach_uri as
        // p=a%20b.
        Uri uri = Uri.parse(context.getString(R.string.widget_serach_uri)).buildUpon()
                .appendQueryParameter("p", words).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Needed when the given context is not an activity, because starting an activity from one
        // requires a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
