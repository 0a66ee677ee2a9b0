/*
 * Releases what views hold: it clears drawable callbacks, drawables and click listeners on a view,
 * then visits every child of a ViewGroup the same way and removes them. loadBitmapInto decodes a
 * resource bitmap into an ImageView and retries once after garbage collection if memory runs out.
 */
package com.cf.common.android;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

public class ViewRecycler {

	public static void recycleView(View root) {
		// Either flag value ends up visiting every descendant: false sends children back through
		// this method, while true recurses directly.
		recycleViewTree(root, false);
	}
	
	public static void loadBitmapInto(Resources res, ImageView imgView, int resId) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Unscaled decoding keeps the resource's pixel size whatever the screen density, and
		// purgeable lets the system reclaim pixel memory.
		opts.inPurgeable = true;
		opts.inScaled = false;
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		
		// Retry once after forcing finalization and garbage collection
		try {
			decodeBitmapInto(res, imgView, resId, opts);
		} catch(OutOfMemoryError e) {
			System.runFinalization();
			System.gc();
			// An OutOfMemoryError on this second attempt is not caught and reaches the caller.
			decodeBitmapInto(res, imgView, resId, opts);
		}
	}
	
	private static void decodeBitmapInto(Resources res, ImageView imgView, int resId, BitmapFactory.Options opts) {
		Bitmap bgBmp = BitmapFactory.decodeResource(res, resId, opts);
		
		// Dropping the old image and background first lets their memory go before the new bitmap
		// is shown.
		imgView.setImageDrawable(null);
		imgView.setBackgroundDrawable(null);
		
		imgView.setImageBitmap(bgBmp);
	}
	
	private static void recycleViewTree(View root, boolean recursively) {
		try {
			// A view without a background throws NullPointerException here, which is ignored; the
			// blocks below follow the same pattern.
			root.getBackground().setCallback(null);
		} catch(NullPointerException e) {
		}
		try {
			if(root instanceof FrameLayout) {
				((FrameLayout) root).getForeground().setCallback(null);
			}
		} catch(NullPointerException e) {
		}
		try {
			if(root instanceof FrameLayout) {
				((FrameLayout) root).setForeground(null);
			}
		} catch(NullPointerException e) {			
		}
		
		try {
			// Subclasses are tested before their parents, because ImageButton extends ImageView
			// and Button extends TextView; reordering would send them to the more general branch.
			if(root instanceof ImageButton) {
				ImageButton tmpRoot = ((ImageButton) root);
				tmpRoot.setImageDrawable(null);
				tmpRoot.setBackgroundDrawable(null);
				tmpRoot.setOnClickListener(null);
			} else if(root instanceof Button) {
				Button tmpRoot = ((Button) root);
				tmpRoot.setBackgroundDrawable(null);
				tmpRoot.setOnClickListener(null);
			} else if(root instanceof RelativeLayout) {
				RelativeLayout tmpRoot = ((RelativeLayout) root);
				tmpRoot.setBackgroundDrawable(null);
				tmpRoot.setOnClickListener(null);
			} else if(root instanceof LinearLayout) {
				LinearLayout tmpRoot = ((LinearLayout) root);
				tmpRoot.setBackgroundDrawable(null);
				tmpRoot.setOnClickListener(null);
			} else if(root instanceof ViewFlipper) {
				((ViewFlipper) root).setBackgroundDrawable(null);
			} else if(root instanceof ScrollView) {
				((ScrollView) root).setBackgroundDrawable(null);
			} else if(root instanceof ImageView) {
				ImageView tmpRoot = ((ImageView) root);
				tmpRoot.setImageDrawable(null);
				tmpRoot.setBackgroundDrawable(null);
				tmpRoot.setOnClickListener(null);
			} else if(root instanceof TextView) {
				TextView tmpRoot = ((TextView) root);
				tmpRoot.setOnClickListener(null);
				tmpRoot.setBackgroundDrawable(null);
				tmpRoot.destroyDrawingCache();
			} else if(root instanceof SeekBar) {
				SeekBar tmpRoot = ((SeekBar) root);
				tmpRoot.setProgressDrawable(null);
				tmpRoot.setBackgroundDrawable(null);
			}
		} catch(NullPointerException e) {
		}
		
		try {
			root.setBackgroundDrawable(null);
			root.removeCallbacks(null);
			root.setOnTouchListener(null);
		} catch(NullPointerException e) {
			e.printStackTrace();
		}
				
		if(root instanceof ViewGroup) {
			ViewGroup customRoot = (ViewGroup) root;
			// The child count is read once, and children are removed only after all of them are
			// recycled, so the indices stay valid during the loop.
			int len = customRoot.getChildCount();
			
			for(int i = 0; i < len; i++) {
				if(recursively == false) {
					recycleView(customRoot.getChildAt(i));
				} else {
					recycleViewTree(customRoot.getChildAt(i), true);
				}
			}
			
			try {
				// AdapterView subclasses reject removeAllViews with UnsupportedOperationException,
				// which is swallowed here.
				customRoot.removeAllViews();
			} catch(UnsupportedOperationException e) {
			}
			
			customRoot.removeAllViewsInLayout();
		}		
	}
}
