package com.privinex.calendar.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

import com.cf.common.android.ViewRecycler;

/**
 * Small helpers for views looked up by id. A view that is not in the layout is skipped, and a
 * resource id of 0 clears the image or background.
 */
public class ViewUtil {

	/**
	 * Releases the drawables and listeners of a view tree; see ViewRecycler.recycleView.
	 */
	public static void recycleViewDrawables(View root) {
		ViewRecycler.recycleView(root);
	}

	public static void setViewBackground(Activity activity, int viewId, int resId) {
		View view = activity.findViewById(viewId);
		if (view == null) {
			return;
		}
		if (resId == 0) {
			view.setBackgroundDrawable(null);
		} else {
			view.setBackgroundResource(resId);
		}
	}

	public static void setImageViewResource(Activity activity, int viewId, int resId) {
		View view = activity.findViewById(viewId);
		if (!(view instanceof ImageView)) {
			return;
		}
		if (resId == 0) {
			((ImageView) view).setImageDrawable(null);
		} else {
			((ImageView) view).setImageResource(resId);
		}
	}

	public static void setImageResourceAndRefresh(ImageView view, int resId) {
		if (view == null) {
			return;
		}
		if (resId == 0) {
			view.setImageDrawable(null);
		} else {
			view.setImageResource(resId);
		}
		view.invalidate();
	}

	/**
	 * The view's top summed up the parent chain, so relative to the root view.
	 */
	public static float getOffsetTopRecursive(View view) {
		float top = 0;
		View current = view;
		while (current != null) {
			top += current.getTop();
			ViewParent parent = current.getParent();
			current = (parent instanceof View) ? (View) parent : null;
		}
		return top;
	}
}
