/*
 * Starts property animations on a view right away. slideIn moves it horizontally from -400 px to a
 * dimension-resource offset over 1.5 s, and fadeIn raises alpha from 0 to 1 over 200 ms.
 */
package com.privinex.calendar.util;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import com.privinex.calendar.R;

@SuppressLint("NewApi")
public class AnimationHelper {

	
    public static void slideIn(Context context, View view) {
		ObjectAnimator anim;
		anim = ObjectAnimator.ofFloat(view, "translationX", new float[] {
				-400f, context.getResources().getDimensionPixelSize(R.dimen.hyokopeta_left_adjustment) });
		anim.setDuration(1500);
		anim.start();
	}
    
    public static void fadeIn(View view) {
    	ObjectAnimator anim;
    	anim = ObjectAnimator.ofFloat(view, "alpha", new float[] {
				0, 1 });
    	anim.setDuration(200);
		anim.start();
    }
}
