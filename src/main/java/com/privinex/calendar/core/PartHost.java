/*
 * Services a host gives to view parts: redraw and refresh requests, drawable and resource lookup,
 * posting tasks, animated transitions, placing and showing Android views, confirm dialogs,
 * vibration and screen size. attachFactory takes a PartFactory and returns another PartHost, to
 * which TimeFormPart posts its follow-up redraw.
 */
package com.privinex.calendar.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

public interface PartHost {
    void pause();
    void resume();
    void invalidate();
    void requestRedraw();
    void refresh();

    public Drawable getDrawable2(int resource);

    void postTask(Runnable task);

    public Context getContext();

    void stopAnimations();

    void animateTransition(int dx, int ddx, int dy, int ddy,
                           Runnable start, Runnable end, Runnable cancel);

    PartHost attachFactory(PartFactory factory);

    void setBackgroundRes(int backgroundRes);

    void layoutView(View view, float x, float y, float width, float height);

    void addView2(View view);

    void hideView(View view);
    void showView(View view);

    void showConfirm(int title, Runnable onOk, Runnable onCancel);

    void vibrateFor(long duration);

    int getScreenWidth();

    int getScreenHeight();

    Resources getResources();
}
