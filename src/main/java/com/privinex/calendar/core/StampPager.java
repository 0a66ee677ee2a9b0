/*
 * Swipeable strip of stamp pages that keeps three StampGrid pages in one scroller and recycles
 * them. The scroller offset, clamped to one page width and only toward loaded neighbours, follows
 * drags; after release, update first lets the inertial base run, then animates the offset to a
 * snap target, and on reaching a full page it rotates the three grid references and refills the
 * freed grid. Touches also drive selection: selectedStamp is assigned from outside, a press held
 * 200 ms without moving hands that stamp to the palette, and ordinals 2998 to 3001 and above 3001
 * trigger palette actions instead.
 */
package com.privinex.calendar.core;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.privinex.calendar.stamp.Stamp;
import com.privinex.calendar.stamp.StampManager;

class StampPager extends InertialDragPart {
	private StampGrid centerPage;
	private StampGrid leftPage;
	private StampGrid rightPage;

	final StampPalette host3;
	/**
	 * A third of a page width; 600-wide pages snap once dragged past 198 px.
	 */
	private final float snapThreshold;
	private final float negSnapThreshold;
	
	private ViewPart scroller;
	private float offset;
	private float target;
	private long lastFrameTime;
	private long pressTime;
	StampTouchTarget selectedStamp;
	private boolean dragging;
	
	private boolean pendingTap;
	private PointF touchPoint = new PointF();
	private long touchTime;

	public StampPager(final StampPalette host, PartHost host2) {
		super(host2);
		host3 = host;
		// Only horizontal flings feed scrollBy.
		setHorizontalFling(true);
		setVerticalFling(false);
		
		scroller = new ViewPart(host2);
		addChild(scroller);
		
		centerPage = new StampGrid(host, host2);
		scroller.addChild(centerPage);

		rightPage = new StampGrid(host, host2);
		// rightPage sits one width at negative x and leftPage at positive x, so a positive offset
		// reveals rightPage.
		rightPage.setOffsetX(-centerPage.getEffectiveWidth());
		scroller.addChild(rightPage);

		leftPage = new StampGrid(host, host2);
		leftPage.setOffsetX(centerPage.getEffectiveWidth());	
		scroller.addChild(leftPage);
		
		snapThreshold = centerPage.getEffectiveWidth() * 0.33f;
		negSnapThreshold = -snapThreshold;
	
		offset = 0;
		target = 0;
	}
	
	@Override
	protected void scrollBy(float dx, float dy) {
		// Vertical movement is ignored.
		setOffset(offset + dx);
	}
	
	private void snapLeft() {
		// leftPage sits at +width, so this targets −width.
		target = -leftPage.getOffsetX();
	}
	
	private void snapRight() {
		target = rightPage.getEffectiveWidth();
	}
	
	private void chooseSnap() {
		// With 600-wide pages, an offset of 250 snaps to +600 and 150 returns to 0; a neighbour
		// that is not loaded is never snapped to.
		if (rightPage.isLoaded() && offset >= snapThreshold)
			snapRight();
		else if (leftPage.isLoaded() && offset <= negSnapThreshold)
			snapLeft();
		else target = 0;
	}
	
	@Override
	public void update() {
		if (!isTracking()) {
			// Runs only after release and while the offset has not settled.
			if (offset != target) {
				long time = System.currentTimeMillis();
				// For 200 ms after a touch release (pressTime), the base inertia keeps moving the
				// strip and the snap target is re-chosen from the new offset each frame.
				if (!dragging && time - pressTime < 200)
				{
					super.update();
					lastFrameTime = time;
					chooseSnap();
				}
				else {
					if (dragging)
					{
						lastFrameTime = time;
						// A programmatic swipe backdates pressTime so the inertia phase is skipped
						// and the animation is timed from this frame.
						pressTime = time - 200;
						dragging = false;
					}
					reset();
					// Moves 2 px per elapsed ms toward the target: a 16 ms frame steps 32 px, and
					// a remaining gap of 20 px jumps straight to the target.
					float delta = (time - lastFrameTime) * 2.0f * (offset > target ? -1 : 1);
					setOffset(Math.abs(delta) >= Math.abs(offset - target) ? target : offset + delta);
					// Arriving at ±width rotates the pages, which resets offset and target to 0.
					if (offset == target) {
						if (target > 0) shiftPagesRight();
						else if (target < 0) shiftPagesLeft();
					}
					
					lastFrameTime = System.currentTimeMillis();
				}
			}
		} else {
			// a press held long enough without moving picks up the stamp
			if (pendingTap && 
					selectedStamp != null && 
					selectedStamp.getStamp() != null && 
					touchTime + 200 < System.currentTimeMillis()) {
				reset();
				pendingTap = false;
				PointF p = new PointF();
				// Ordinals 2998–3001 are action tiles and are never picked up; ordinals above 3001
				// are not picked up while a download is flagged.
				if (selectedStamp.getStamp().getOrdinal() == 3000
						|| selectedStamp.getStamp().getOrdinal() == 3001
						|| selectedStamp.getStamp().getOrdinal() == 2999
						|| selectedStamp.getStamp().getOrdinal() == 2998) {
					// 変化なし
				} else if (
					( (selectedStamp.getStamp().getOrdinal() > 3001) && StampManager.getDownloading() == true)) {
				} else {
					// The raw touch point is converted through the palette before handing the
					// stamp over.
					host3.mapPoint(touchPoint.x, touchPoint.y, p);
					host3.onTouchDown(selectedStamp.getStamp(), p.x, p.y);
				}
			} else if (selectedStamp != null && selectedStamp.getStamp() != null) {
				// Without a pending pick-up, ordinal 3000 shows the palette.
				if (selectedStamp.getStamp().getOrdinal() == 3000) {
					reset();
					host3.onPaletteShown();
				} else if (selectedStamp.getStamp().getOrdinal() == 3001) {
					reset();
					host3.onPageSelected(0);
					// ダウンロード状態管理
					if (StampManager.getDownloading() == false) {
						StampManager.setDownloading(true);
					} else {
						StampManager.setDownloading(false);
					}
					host3.reloadCategories();
				}
				super.update();
				lastFrameTime = System.currentTimeMillis();
			} else {
				super.update();
				lastFrameTime = System.currentTimeMillis();
			}
		}
	}
	
	/**
	 * Does nothing unless the neighbour is loaded; dragging makes update skip the inertia phase.
	 */
	public void swipeLeft() {
		if (leftPage.isLoaded())
		{
			dragging = true;
			snapLeft();
		}
	}
		
	public void swipeRight() {
		if (rightPage.isLoaded())
		{
			dragging = true;
			snapRight();
		}
	}
	
	private void shiftPagesLeft() {
		// Rotation: the old centre becomes rightPage, the old leftPage becomes the centre, and the
		// old rightPage is reused as the new leftPage.
		final StampGrid t = rightPage;
		rightPage = centerPage;
		centerPage = leftPage;
		leftPage = t;
		
		rightPage.setOffsetX(-centerPage.getEffectiveWidth());
		centerPage.setOffsetX(0);
		
		setOffset(0);
		target = 0;			
		
		leftPage.setOffsetX(centerPage.getEffectiveWidth());

		// Called after the grids and offset are settled and before the refill, so an override can
		// change what getLeftStamps returns.
		onPageLeft();
		
		leftPage.setStamps(getLeftStamps());
		host.invalidate();
	}
	
	private void shiftPagesRight() {
		final StampGrid t = leftPage;
		leftPage = centerPage;
		centerPage = rightPage;
		rightPage = t;
			
		leftPage.setOffsetX(centerPage.getEffectiveWidth());
		centerPage.setOffsetX(0);
		
		setOffset(0);
		target = 0;			
		
		rightPage.setOffsetX(-centerPage.getEffectiveWidth());

		onPageRight();
		
		rightPage.setStamps(getRightStamps());
		host.invalidate();
	}
	
	private void setOffset(float value) {
		// With 600-wide pages and only the left neighbour loaded the range is [−600, 0], so 700
		// becomes 0 and −650 becomes −600.
		offset = Math.min(Math.max(value, leftPage.isLoaded() ? -centerPage.getEffectiveWidth() : 0), rightPage.isLoaded() ? centerPage.getEffectiveWidth() : 0);
		scroller.setOffsetX(offset);

		// Reaching a full page shifts at once; the shift calls back here with 0.
		if (offset == -centerPage.getEffectiveWidth())
			shiftPagesLeft();
		else if (offset == centerPage.getEffectiveWidth())
			shiftPagesRight();
			
		host.invalidate();
	}

	@Override
	public float getWidth() {
		return centerPage.getWidth();
	}

	@Override
	public float getHeight() {
		return centerPage.getHeight();
	}
	
	@Override
	protected void drawChildren(Canvas canvas) {
		canvas.save();
		try {
			// Clips to one page so the neighbouring grids at ±width are hidden.
			canvas.clipRect(0, 0, getWidth(), getHeight());
			super.drawChildren(canvas);
		}
		finally {
			canvas.restore();
		}
	}
	
	/**
	 * Neighbours come from the overridable getters, and the strip is reset to the centre.
	 */
	protected void setStamps(Iterable<Stamp> stamps) {
		centerPage.setStamps(stamps);

		rightPage.setStamps(this.getRightStamps());
		leftPage.setStamps(this.getLeftStamps());
		
		reset();
		
		setOffset(0);
		target = 0;			
		
		host.invalidate();
	}
	
	protected void setStampsAll(Iterable<Stamp> stamps, Iterable<Stamp> lStamps, Iterable<Stamp> rStamps) {
		centerPage.setStamps(stamps);

		rightPage.setStamps(rStamps);
		leftPage.setStamps(lStamps);
		
		reset();
		
		setOffset(0);
		target = 0;			
		
		host.invalidate();
	}
	
	/**
	 * Returns null here; subclasses provide neighbour pages.
	 */
	protected Iterable<Stamp> getRightStamps() {
		return null;
	}

	protected Iterable<Stamp> getLeftStamps() {
		return null;
	}
	
	protected void onPageLeft() {
	}

	protected void onPageRight() {
	}
	
	@Override
	protected boolean dispatchTouch(TouchEvent touch) {
		// The centre grid sees every touch before the pager's own handling.
		centerPage.deliverTouch(touch);
		if (touch.getAction() == MotionEvent.ACTION_DOWN)
		{
			// Only a DOWN inside the strip can start a pick-up; a DOWN outside it disarms any
			// pending one.
			if (0 <= touch.getLastX() && touch.getLastX() < getWidth() && 0 <= touch.getLastY() && touch.getLastY() < getHeight())
			{
				PointF p = new PointF();
				host3.mapPoint(touch.event.getX(), touch.event.getY(), p);
				// If the palette consumes the DOWN with the current selection, no pick-up is
				// armed.
				if (host3.onTouchUp(selectedStamp == null ? null : selectedStamp.getStamp(), p.x, p.y)) {
					pendingTap = false;
					return true;
				
				} else {
				
					if (selectedStamp != null) {
						if (selectedStamp.getStamp() != null) {
							try {
								// Ordinal 3000 sets the new-stamp flag and redraws the palette's
								// host.
								if (selectedStamp.getStamp().getOrdinal() == 3000) {
									StampManager.setHasNewStamp(true);
									host3.host.invalidate();
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
						// Arms the pick-up that update completes after 200 ms, recording where the
						// press began.
						touchTime = System.currentTimeMillis();
						touchPoint.x = touch.event.getX();
						touchPoint.y = touch.event.getY();
						pendingTap = true;
					}
				}
			}
			else 
			{
				pendingTap = false;
			}
		}
		else 
		{
			if (touch.getAction() == MotionEvent.ACTION_UP || touch.getAction() == MotionEvent.ACTION_CANCEL)
			{
				// Starts the 200 ms inertia window that update measures.
				pressTime = System.currentTimeMillis();
				pendingTap = false;
				if (selectedStamp != null && selectedStamp.getStamp() != null) {
					try {
						// Actions fire on release only if the gesture never moved past the slop:
						// ordinal 3004 during a download deselects page 3, and 2998 closes the
						// palette.
						if (selectedStamp.getStamp().getOrdinal() > 3001) {
							if (!host3.pendingRefresh && StampManager.getDownloading() == true) {
								host3.onPageDeselected(selectedStamp.getStamp().getOrdinal() - 3001);
							}
						} else if (selectedStamp.getStamp().getOrdinal() == 2998) {
							if (!host3.pendingRefresh) {
								host3.onPaletteClosed();
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				// Cleared so the next gesture starts without the moved flag.
				host3.pendingRefresh = false;
			}
			else if (touch.getAction() == MotionEvent.ACTION_MOVE)
			{
				// Marks the gesture as moved once it exceeds 3% of the smaller screen side, the
				// same slop as the buttons.
				if (!host3.pendingRefresh) {
					float dragSlop = 0.03f * Math.min(host.getScreenWidth(), host.getScreenHeight());
				    float dx = Math.abs(touch.event.getX() - touchPoint.x);
	                float dy = Math.abs(touch.event.getY() - touchPoint.y);
					if (dx > dragSlop || dy > dragSlop)
						 host3.pendingRefresh = true;
				}
				// Movement past the slop cancels a pending pick-up.
				if (pendingTap) 
				{
					float dragSlop = 0.03f * Math.min(host.getScreenWidth(), host.getScreenHeight());
				    float dx = Math.abs(touch.event.getX() - touchPoint.x);
	                float dy = Math.abs(touch.event.getY() - touchPoint.y);
					if (dx > dragSlop || dy > dragSlop)
						 pendingTap = false;
				}
			}
			else 
			{
				// Any other action cancels the pending pick-up.
				pendingTap = false;
			}
		}
		// The inertial base still receives every touch, so dragging works alongside selection.
		return super.dispatchTouch(touch);
	}
}
