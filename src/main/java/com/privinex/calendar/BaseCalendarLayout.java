/*
 * Hosts a full-size DrawingSurfaceView behind floating child views and forwards most host calls to
 * the owning MainActivity. The renderer is built on the first window focus change and handed to
 * the surface. Each view passed to addView2 is placed inside two nested LinearLayouts, and
 * layoutView moves it by resizing their leading spacer views. showView and hideView toggle the
 * outer wrapper. These three calls post their work to the UI thread, so the effects land later, in
 * posting order.
 */
package com.privinex.calendar;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privinex.calendar.core.PartFactory;
import com.privinex.calendar.core.PartHost;
import com.privinex.calendar.core.ViewPart;
import com.privinex.calendar.util.ViewUtil;

import java.util.HashSet;
import java.util.Set;

public abstract class BaseCalendarLayout extends FrameLayout implements
		PartHost {

	/**
	 * Set by initLayout so later focus changes do not build a second renderer.
	 */
	private boolean initialized = false;

	private final DrawingSurfaceView surface;

	private final MainActivity activity;

	/**
	 * Every view passed to addView2; TouchHidingSurfaceView walks this set on each touch to clear
	 * focus and hide the keyboard.
	 */
	final Set<View> focusableViews;


	public BaseCalendarLayout(MainActivity activity) {
		super(activity);

		this.activity = activity;

		this.surface = new TouchHidingSurfaceView(this, activity, activity);
		// Index 0 keeps the drawing surface beneath every view added later.
		addView(surface, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		focusableViews = new HashSet<View>();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Fires on gaining or losing focus, whichever comes first.
		if (!initialized) {
			initLayout();
		}
	}

	public void pauseSurface() {
		surface.pauseRendering();
	}

	public void resumeSurface() {
		surface.resumeRendering();
	}

	/**
	 * Marks the layout initialized whoever calls it; a second direct call still builds and applies
	 * a new renderer.
	 */
	public void initLayout() {
		initialized = true;
		applyRenderer(createRenderer());
	}

	protected abstract ViewPart createRenderer();

	private void applyRenderer(ViewPart renderer) {
		surface.setRenderer(renderer);
		invalidate();
	}

	public void bringSurfaceToFront() {
		super.bringToFront();

		surface.setZOrderOnTop(true);
	}

	public void addSurfaceCallback(SurfaceHolder.Callback callback) {
		surface.getHolder().addCallback(callback);
	}

	/**
	 * Empty hook that the surface draws with when no renderer is set.
	 */
	protected void drawOverlay(Canvas canvas) {
	}

	public void updateSurface() {
		surface.update();
	}

	public void drawSurface() {
		surface.redraw();
	}

	@Override
	public void addView2(View view) {
		// Builds a vertical wrapper holding a top spacer and a horizontal wrapper, which holds a
		// left spacer and then the view.
		View dummy1 = new View(getContext());
		LinearLayout dummyL1 = new LinearLayout(getContext());
		dummyL1.setOrientation(LinearLayout.HORIZONTAL);
		dummyL1.addView(dummy1);
		dummyL1.addView(view);

		View dummy2 = new View(getContext());
		LinearLayout dummyL2 = new LinearLayout(getContext());
		dummyL2.setOrientation(LinearLayout.VERTICAL);
		dummyL2.addView(dummy2);
		dummyL2.addView(dummyL1, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Stays hidden until showView makes the wrapper visible.
		dummyL2.setVisibility(GONE);

		addView(dummyL2, new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		focusableViews.add(view);
	}

	@Override
	public void layoutView(final View view, final float offsetX,
			final float offsetY, final float width, final float height) {
		// Offsets become spacer sizes. For offsetX 40 and offsetY 100, the left spacer is 40 px
		// wide and the top spacer 100 px high, so the view's corner sits at (40, 100). Floats are
		// truncated to int.
		post(new Runnable() {
			public void run() {
				// Requires the view to have gone through addView2, which makes its parent the
				// horizontal wrapper and its grandparent the vertical one.
				LinearLayout dummyL1 = (LinearLayout) view.getParent();
				dummyL1.getChildAt(0).setLayoutParams(
						new LinearLayout.LayoutParams((int) offsetX,
								LayoutParams.MATCH_PARENT));
				LinearLayout dummyL2 = (LinearLayout) dummyL1.getParent();
				dummyL2.getChildAt(0).setLayoutParams(
						new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
								(int) offsetY));

				// TextViews keep their layout params and get an exact pixel size; other views get
				// new params of that size.
				if (view instanceof TextView) {
					TextView tv = ((TextView) view);
					tv.setWidth((int) width);
					tv.setHeight((int) height);
				} else {
					view.setLayoutParams(new LinearLayout.LayoutParams(
							(int) width, (int) height));
				}
				view.invalidate();
			}
		});
	}

	@Override
	public void showView(final View view) {
		post(new Runnable() {
			public void run() {
				// A view with no parent is shown directly; otherwise its grandparent wrapper is
				// made visible.
				if (view.getParent() == null) {
					view.setVisibility(VISIBLE);
				} else {
					((View)((View) view.getParent()).getParent()).setVisibility(VISIBLE);
				}
			}
		});
	}

	@Override
	public void hideView(final View view) {
		post(new Runnable() {
			// Hides the outer wrapper, so the view must already sit inside addView2's wrappers.
			public void run() {
				((View)((View) view.getParent()).getParent()).setVisibility(GONE);
			}
		});
	}

	@Override
	public void refresh() {
		activity.removePage(this);
	}

	@Override
	public Drawable getDrawable2(int resId) {
		// Resource id 0 means no drawable, so it returns null instead of looking one up.
		return resId == 0 ? null : this.getContext().getResources().getDrawable(resId);
	}

	@Override
	public void invalidate() {
		super.invalidate();
		// The View constructor may invalidate before activity is set.
		if (activity != null) {
			activity.requestRedraw();
		}
	}

	@Override
	public void vibrateFor(long time) {
		activity.postDate(time);
	}

	@Override
	public int getScreenWidth() {
		return this.getWidth();
	}

	@Override
	public int getScreenHeight() {
		return this.getHeight();
	}

	public float getScreenOffsetX() {
		return this.getLeft();
	}

	public float getScreenOffsetY() {
		return ViewUtil.getOffsetTopRecursive(this);
	}

    @Override
    public PartHost attachFactory(PartFactory factory) {
        return activity.addPage(factory);
    }

	@Override
	public void pause() {
		activity.waitForDrawFinish();
	}

	@Override
	public void resume() {
		activity.beginDraw();
	}

	@Override
	public void stopAnimations() {
		activity.endDraw();
	}

	@Override
	public void postTask(Runnable task) {
		activity.pushBackAction(task);
	}

	@Override
	public void requestRedraw() {
		activity.popBackAction();
	}

	@Override
	public void showConfirm(int message, Runnable onOk, Runnable onCancel) {
		activity.showConfirmDialog(message, onOk, onCancel);
	}

	@Override
	public void setBackgroundRes(int code) {
		activity.showToast(code);
	}

	@Override
	public void animateTransition(int a0, int a1, int a2, int a3, Runnable r1,
			Runnable r2, Runnable r3) {
		activity.showThreeButtonDialog(a0, a1, a2, a3, r1, r2, r3);
	}

}
