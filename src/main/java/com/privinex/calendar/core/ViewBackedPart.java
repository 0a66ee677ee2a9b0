/*
 * A ViewPart that holds an Android View, null until setView is called; it adds no drawing or touch
 * handling.
 */
package com.privinex.calendar.core;

import android.view.View;

public class ViewBackedPart extends ViewPart {
    View view;

    public ViewBackedPart(PartHost host) {
        super(host);
        view = null;
    }

    public void setView(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }
}
