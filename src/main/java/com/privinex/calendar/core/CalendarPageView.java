/*
 * Hosts the calendar page: a month grid or a list view as the bottom content, a day panel that
 * opens for one date, a stamp drag layer above them, and at most one attached popup. Callbacks
 * from the panel, list and grid come back here, where they keep the three on the same date and
 * call overridable hook methods. Stamp drags end in handleStampDrop, which maps the drop point
 * into the current view, stores or replaces a schedule, and anchors an edit, move/copy or replace
 * popup over the result. currentView is first set by showGridView at the end of the constructor,
 * and the drop, move and dismiss handlers all read it.
 */
package com.privinex.calendar.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.privinex.calendar.DisplayType;
import com.privinex.calendar.MainActivity;
import com.privinex.calendar.PromoManager;
import com.privinex.calendar.R;
import com.privinex.calendar.Settings2;
import com.privinex.calendar.event.EventRecord;
import com.privinex.calendar.event.Schedules;
import com.privinex.calendar.settings.LocaleUtils;
import com.privinex.calendar.stamp.DecoStampDao;
import com.privinex.calendar.stamp.Stamp;
import com.privinex.calendar.stamp.StampHistory;
import com.privinex.calendar.util.DateUtil;
import com.privinex.calendar.util.DensityUtil;
import com.privinex.calendar.util.StampUtil;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;

public class CalendarPageView extends ViewPart {
    final CalendarPanel dayView;
    /**
     * Whichever of gridView or listView is attached as content; isGridMode and the sync callbacks
     * compare against it by reference.
     */
    StampController currentView;
    final EditPopupPanel editPopup;
    final StampDragPart stampDragHelper;
    final ListCalendarView listView;
    final CalendarView gridView;
    /**
     * Set on the first draw, so the day panel is placed against the screen height only once.
     */
    private boolean screenSized = false;
    private final TransferPopupPanel movePopup;
    private final ReplaceStampPopup dragPopup;
    /**
     * The single attached popup, or null; showPopup sets it and dismissPopup detaches it and sets
     * it back to null.
     */
    private PopupPanel activePopup;
    private final DayPainter summaryView;

    protected void onPanelReset() {
    }

    protected void onCalendarChanged() {
    }

    protected void onEditModeChanged(boolean editing) {
    }

    protected void onTimeChanged(long timeMillis, int type) {
    }

    protected void onPanelClosed() {
    }

    protected void onPanelOpened() {
    }

    protected void onEventSelected(EventRecord record) {
    }

    /**
     * Sets the day panel's tab and open state without animation: DAY shows schedules with the
     * panel open, STAMP shows the stamp tab open, and any other type shows schedules with the
     * panel closed.
     */
    public void setDisplayMode(Settings2 settings) {
        switch (settings.getDisplayType()) {
            case DAY:
                this.dayView.showSchedule();
                this.dayView.toggleOpen(false);
                break;
            case STAMP:
                this.dayView.updateStampTab();
                this.dayView.toggleOpen(false);
                break;
            default:
                this.dayView.showSchedule();
                this.dayView.toggleClose(false);
        }

    }

    /**
     * Same mapping as the Settings2 overload; selectDay uses it to force DAY.
     */
    public void setDisplayMode(DisplayType displayType) {
        switch(displayType) {
            case DAY:
                this.dayView.showSchedule();
                this.dayView.toggleOpen(false);
                break;
            case STAMP:
                this.dayView.updateStampTab();
                this.dayView.toggleOpen(false);
                break;
            default:
                this.dayView.showSchedule();
                this.dayView.toggleClose(false);
        }

    }

    /**
     * Tapping the selected date while the panel is open closes the panel with animation; any other
     * tap loads that date at slot 0 and opens the panel animated.
     */
    private void selectDate(Calendar date) {
        if(this.dayView.isExpanded() && DateUtil.isSameDay(date, this.dayView.getCurrentDate())) {
            this.dayView.toggleClose(true);
        } else {
            // The load runs between host.resume and host.stopAnimations, and the stop call is in
            // finally, so it runs even if a step throws.
            this.host.resume();

            try {
                this.dayView.showSchedule();
                this.dayView.setDate(date, 0);
            } finally {
                this.host.stopAnimations();
            }

            this.dayView.toggleOpen(true);
        }

    }

    /**
     * Children are added in drawing order: the day panel first, then the drag layer on top. The
     * content view is later inserted at index 0, beneath both. Popups are built here but are only
     * attached when shown.
     */
    public CalendarPageView(Context context, PartHost host, Calendar date, Settings2 settings) {
        super(host);

        this.dayView = new CalendarPanel(context, host, settings) {
            public void onPageShown() {
                CalendarPageView.this.onPanelOpened();
            }

            public void onPromotion() {
                CalendarPageView.this.onAttach();
            }

            public void onPageHidden() {
                CalendarPageView.this.onPanelClosed();
            }

            public void onTabReselected(int pos) {
                CalendarPageView.this.onPageScrolled(pos);
            }

            public void onTabChanged(int pos) {
                CalendarPageView.this.onPageSelected(pos);
            }

            public void onEvent(EventRecord stamp) {
                CalendarPageView.this.onEventSelected(stamp);
            }

            public void onStateChanged(boolean open) {
                CalendarPageView.this.onEditModeChanged(open);
            }

            public void onCategoryOpened() {
                CalendarPageView.this.onPanelReset();
            }

            // A stamp tapped in the panel is mapped from panel space to page space and then into
            // drag-layer space. It is wrapped in a fresh EventRecord and selected with false,
            // while records tapped on the grid are selected with true.
            public boolean onStampTap(Stamp stamp, float x, float y) {
                PointF pt = new PointF();
                this.unmapPoint(x, y, pt);
                CalendarPageView.this.stampDragHelper.mapPointFrom(pt.x, pt.y, pt, CalendarPageView.this);
                EventRecord rec = new EventRecord();
                rec.setStamp(stamp);
                CalendarPageView.this.stampDragHelper.select(rec, false, pt.x, pt.y);
                return true;
            }

            public boolean onStampTouch(Stamp stamp, float x, float y) {
                return false;
            }
        };
        // Sized to the page width before any date is set.
        this.dayView.setWidthKeepAspect(this.getWidth());
        this.addChild(this.dayView);
        this.dayView.setDate(date, 0);
        this.stampDragHelper = new StampDragPart(host);
        this.stampDragHelper.setListener(new StampListener() {
            public void onPlaced(DragState state, float x, float y) {
                CalendarPageView.this.handleStampDrop(state, x, y);
            }

            public void onMoved(DragState state, float x, float y) {
                CalendarPageView.this.handleStampMove(state, x, y);
            }

            public void onDismiss() {
                CalendarPageView.this.currentView.clear();
                // The stamp tutorial that the first long-press showed goes when that drag ends.
                if (StampTutorial.overlay != null) {
                    StampTutorial.overlay.getParent().removeChild(StampTutorial.overlay);
                    StampTutorial.overlay = null;
                }
            }
        });
        this.addChild(this.stampDragHelper);
        // All three popups share a height of 12% of the page width, e.g. 129.6 for a 1080-wide
        // page.
        float btnW = this.getWidth() * 0.12F;
        this.editPopup = new EditPopupPanel(this, host);
        this.editPopup.setHeightKeepAspect(btnW);
        this.movePopup = new TransferPopupPanel(this, context, host);
        this.movePopup.setHeightKeepAspect(btnW);
        this.dragPopup = new ReplaceStampPopup(this, context, host);
        this.dragPopup.setHeightKeepAspect(btnW);
        this.activePopup = null;
        this.listView = new ListCalendarView(context, host, date, settings) {
            public void onUpdate() {
                CalendarPageView.this.onCalendarChanged();
            }

            // Keeps the day panel on the list's date; the grid scrolls along only while the list
            // is the shown view.
            protected void onDateChanged(Calendar selectedDate) {
                CalendarPageView.this.dayView.setDate(selectedDate, 0);
                if (CalendarPageView.this.currentView == CalendarPageView.this.listView) {
                    CalendarPageView.this.gridView.scrollToDate(selectedDate);
                }

            }

            // After the date is selected, a day holding any schedule gets hideSchedule, and an
            // empty or missing day gets the stamp tab.
            protected void onDayClicked(Calendar date) {
                this.host.resume();

                try {
                    CalendarPageView.this.selectDate(date);
                    Schedules s = Schedules.getDay(context, date.getTime());
                    if(s != null && s.getSchedules().size() != 0) {
                        CalendarPageView.this.dayView.hideSchedule();
                    } else {
                        CalendarPageView.this.dayView.updateStampTab();
                    }

                    if (CalendarPageView.this.currentView == CalendarPageView.this.listView) {
                        CalendarPageView.this.gridView.scrollToDate(date);
                    }
                } finally {
                    this.host.stopAnimations();
                }

            }

            protected void onPhotoSelected(boolean hasSchedule, Calendar date) {
                CalendarPageView.this.onDateChanged(hasSchedule, date);
            }
        };
        this.gridView = new CalendarView(context, host, date, settings) {
            public void setYearMonth(int pos, int offset) {
                CalendarPageView.this.onGridScrolled(pos, offset);
            }

            protected void onStampTapped(EventRecord e, float x, float y) {
                PointF pt = new PointF();
                CalendarPageView.this.stampDragHelper.mapPointFrom(x, y, pt, CalendarPageView.this);
                CalendarPageView.this.stampDragHelper.select(e, true, pt.x, pt.y);
            }

            // The day panel opens on the first slot from 0 to 6 that holds a schedule. It opens on
            // slot 0 when no slot does or the day has no Schedules.
            protected void onSelectionChanged(Calendar date) {
                Schedules s = Schedules.getDay(this.host.getContext(), date.getTime());
                int pos;
                if(s != null) {
                    // first slot of the day that holds a schedule, or 0 if none does
                    for(pos = 0; pos < 7 && s.getSchedule(pos) == null; ++pos) {
                        ;
                    }
                    // The loop ends at 7 only when every slot is empty. For example, slots 0 and 1
                    // empty and slot 2 filled gives pos 2.
                    if (pos >= 7) {
                        pos = 0;
                    }
                } else {
                    pos = 0;
                }

                CalendarPageView.this.dayView.setDate(date, pos);
                // The list is updated to match only while the grid is the shown view.
                if (CalendarPageView.this.currentView == CalendarPageView.this.gridView) {
                    CalendarPageView.this.listView.setSelectedDate(date);
                }

            }

            protected void onDateTapped(Calendar date) {
                CalendarPageView.this.selectDate(date);
                if (CalendarPageView.this.currentView == CalendarPageView.this.gridView) {
                    CalendarPageView.this.listView.setSelectedDate(date);
                }

            }
        };
        this.gridView.setListener(new Refreshable() {
            public void refresh() {
                // Acts only when the locale is Japanese and the shared renderer's theme is
                // non-zero. It then forces the theme to 0, clears the header drawable color with
                // null and re-applies the display through updateDisplay; otherwise refresh does
                // nothing.
                if (LocaleUtils.isJapanese() && CalendarView.pageRenderer != null && CalendarView.pageRenderer.getTheme() != 0) {
                    CalendarView.pageRenderer.setTheme(CalendarPageView.this.host.getContext(), 0);
                    CalendarView.pageRenderer.applyHeaderDrawableColor((Drawable)null);
                    CalendarPageView.this.updateDisplay(CalendarView.pageRenderer);
                }

            }
        });
        this.summaryView = new DayPainter(date, host) {
            protected void drawDay(boolean hasSchedule, Calendar date) {
                CalendarPageView.this.onDateChanged(hasSchedule, date);
            }
        };
        // Attaches the grid as content and sets currentView, which every drag handler reads.
        this.showGridView();
        this.setDisplayMode(settings);
    }

    public boolean hasFeature(int pid) {

        return false;
    }

    /**
     * Handles the end of a drag. A record whose reminder offset is 1 only gets a short toast, and
     * drops inside the day panel or outside the current view do nothing. Otherwise a reversed drag
     * copies the record onto the target and offers move/copy. A grid drop onto an occupied slot
     * replaces that slot's stamp. Any other drop is placed as a new record and offered for
     * editing.
     */
    private void handleStampDrop(DragState state, float x, float y) {
        PointF pt;
        if (state.stamp.getReminderOffset() == 1) {
            Toast.makeText(this.host.getContext(), this.host.getContext().getString(R.string.sync_google_calendar_no_copy_move), Toast.LENGTH_SHORT).show();
        } else {
            pt = new PointF();
            // The drop point starts in drag-layer space and is unmapped to page space for the
            // day-panel bounds check.
            this.stampDragHelper.unmapPoint(x, y, pt);
            if (this.dayView.getOffsetX() <= pt.x && pt.x < this.dayView.getOffsetX() + this.dayView.getEffectiveWidth() && this.dayView.getOffsetY() <= pt.y && pt.y < this.dayView.getOffsetY() + this.dayView.getEffectiveHeight()) {
                return;
            }

            // It is then mapped into the current view's root space, the space that containsPoint
            // and onStampDrop use.
            this.currentView.getRootPart().unmapPoint(pt.x, pt.y, pt);
            if (!this.currentView.containsPoint(pt.x, pt.y)) {
                return;
            }

            EventRecord rec = state.stamp;
            Stamp s = rec.getStamp();
            int id;
            // a custom deco stamp is stored first so that it gets its own id
            if (s.getCategory() == 3000 && s.getOrdinal() == -1) {
                Context ctx = this.host.getContext();
                // The bitmap is scaled to a square of 72 times the scaled density, e.g. 144 px at
                // density 2.0, and stored as a PNG.
                int size = (int)(72.0F * DensityUtil.getScaledDensity(ctx));
                id = DecoStampDao.getMaxStampId(ctx);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                Bitmap scaled = Bitmap.createScaledBitmap(((BitmapDrawable)s.getDrawable()).getBitmap(), size, size, true);
                scaled.compress(Bitmap.CompressFormat.PNG, 100, bos);
                // An id returned by findDeletedStampId for the label is reused. On -1 the id is
                // one past the maximum: e.g. a maximum of 10 gives 11 and an ordinal of 11 + 3001
                // = 3012.
                int tmpId = DecoStampDao.findDeletedStampId(ctx, s.getLabel());
                int targetId = tmpId != -1 ? tmpId : id + 1;
                DecoStampDao.insertStamp(ctx, targetId, s.getLabel(), bos.toByteArray());
                // Only a newly numbered stamp gets setDeleteStatus 2; a reused id keeps its
                // status.
                if (tmpId == -1) {
                    DecoStampDao.setDeleteStatus(ctx, targetId, 2);
                }

                s.setOrdinal(targetId + 3001);
            }

            // The dropped copy goes into holder, so rec stays as the origin. The day panel follows
            // the copy's date and category, and the move/copy popup receives both records.
            if (state.reversed) {
                EventRecord holder = new EventRecord();
                holder.copyFrom(rec);
                if (this.currentView.onStampDrop(holder, pt.x, pt.y)) {
                    this.dayView.setDate(holder.getStartCalendar(), holder.getCategory());
                    this.positionPopup(this.movePopup, rec, holder);
                }
            } else {
                id = -1;
                boolean done = false;
                // In grid mode the cell index under the point also serves as the slot index into
                // the target day's schedules.
                if (this.isGridMode()) {
                    id = this.gridView.cellIndexAt(pt.x, pt.y);
                    Calendar targetDate = this.gridView.dateAt(pt.x, pt.y);
                    if (targetDate != null) {
                        Schedules occupied = Schedules.getDay(this.host.getContext(), targetDate.getTime());
                        EventRecord sched = null;
                        if (occupied != null) {
                            sched = occupied.getSchedule(id);
                        }

                        // An occupied slot turns the drop into a replacement. rec takes the slot's
                        // category and the target date, applyStampAt writes the stamp into that
                        // slot, and the replace popup is anchored with the existing schedule as
                        // its origin.
                        if (sched != null && this.currentView.containsPoint(pt.x, pt.y)) {
                            this.dayView.setDate(sched.getStartCalendar(), sched.getCategory());
                            this.gridView.scrollToDate(sched.getStartCalendar());
                            rec.setCategory(sched.getCategory());
                            rec.setStartDate(targetDate);
                            this.dragPopup.setPoint(pt);
                            this.dragPopup.setStamp(sched);
                            this.dragPopup.setStamp(sched.getStamp());
                            this.dragPopup.setDropTarget(rec);
                            StampUtil.applyStampAt(this.host.getContext(), occupied, id, rec.getStamp());
                            this.positionPopup(this.dragPopup, sched, rec);
                            done = true;
                            this.dragPopup.showGuideIfNeeded();
                        }
                    }
                }

                // Any drop not handled as a replacement, including every list-mode drop, is placed
                // as a new record and reported to notifyStampDate with type 1.
                if (!done && this.tryPlaceStamp(rec, pt)) {
                    this.positionPopup(this.editPopup, rec, rec);
                    this.notifyStampDate(rec, 1);
                }

                // This is a reference comparison: only the exact placeholder stamp instance
                // switches edit mode off.
                if (rec != null && rec.getStamp() == Stamp.getPlaceholderStamp(this.host.getContext(), this.host.getContext().getResources())) {
                    this.onEditModeChanged(false);
                } else if (!PromoManager.isPromoDue(this.host.getContext())) {
                    int usageCount = Schedules.countSchedules(this.host.getContext(), 5);
                    if (usageCount >= 3 && this.hasFeature(3)) {
                        ;
                    } else if (usageCount >= 5 && this.hasFeature(5)) {
                        ;
                    }
                }
            }
        }
    }

    /**
     * Returns false and changes nothing when the current view rejects the drop. On success it
     * records usage, moves the day panel to the record's date and category, adds a non-null stamp
     * to the history and increments MainActivity's counter.
     */
    boolean tryPlaceStamp(EventRecord rec, PointF pt) {
        if (this.currentView.onStampDrop(rec, pt.x, pt.y)) {
            UsageTracker.trackStampAdd(this.host.getContext());
            Context ctx = this.host.getContext();
            this.dayView.setDate(rec.getStartCalendar(), rec.getCategory());
            if (rec.getStamp() != null) {
                StampHistory.getInstance(ctx).addToHistory(rec.getStamp());
            }

            MainActivity.incrementCounter();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Calls onTimeChanged with the record's start time in milliseconds, but only for the
     * placeholder stamp instance; other records and null are ignored.
     */
    void notifyStampDate(EventRecord rec, int type) {
        if (rec != null && rec.getStamp() == Stamp.getPlaceholderStamp(this.host.getContext(), this.host.getContext().getResources())) {
            this.onTimeChanged(rec.getStartCalendar().getTimeInMillis(), type);
        }

    }

    /**
     * Each move during a drag gets the same day-panel exclusion and root-space mapping as a drop,
     * then goes to onStampMove.
     */
    private void handleStampMove(DragState state, float x, float y) {
        PointF pt = new PointF();
        this.stampDragHelper.unmapPoint(x, y, pt);
        if (this.dayView.getOffsetX() <= pt.x && pt.x < this.dayView.getOffsetX() + this.dayView.getEffectiveWidth() && this.dayView.getOffsetY() <= pt.y && pt.y < this.dayView.getOffsetY() + this.dayView.getEffectiveHeight()) {
            return;
        }

        this.currentView.getRootPart().unmapPoint(pt.x, pt.y, pt);
        this.currentView.onStampMove(state.stamp, pt.x, pt.y);
    }

    /**
     * Any open popup is dismissed before the swap. All three content parts are removed before the
     * grid goes in at index 0, so the grid is the only one of them attached and it draws beneath
     * the day panel and the drag layer.
     */
    private void showGridView() {
        this.host.resume();

        try {
            if (this.hasActivePopup()) {
                this.activePopup.dismiss();
            }

            this.removeChild(this.summaryView);
            this.removeChild(this.gridView);
            this.removeChild(this.listView);
            this.currentView = this.gridView;
            this.addChildAt(this.gridView, 0);
            // Every view switch closes the day panel without animation.
            this.dayView.toggleClose(false);
            this.host.invalidate();
        } finally {
            this.host.stopAnimations();
        }
    }

    /**
     * Does the same swap as showGridView, plus a list refresh inside the animation bracket and a
     * usage record after it.
     */
    private void showListView() {
        this.host.resume();

        try {
            if (this.hasActivePopup()) {
                this.activePopup.dismiss();
            }

            this.removeChild(this.summaryView);
            this.removeChild(this.gridView);
            this.removeChild(this.listView);
            this.currentView = this.listView;
            this.addChildAt(this.listView, 0);
            this.listView.refresh();
            this.dayView.toggleClose(false);
            this.host.invalidate();
        } finally {
            this.host.stopAnimations();
        }

        UsageTracker.trackUsage(this.host.getContext());
    }

    public boolean isGridMode() {
        return this.currentView == this.gridView;
    }

    /**
     * Logs an event name for the direction of the switch, then flips to the other view.
     */
    public void toggleViewMode() {
        if (this.isGridMode()) {
            FlurryWrapper.logEvent("EVENT_CHANGE_LIST");
            this.showListView();
        } else {
            FlurryWrapper.logEvent("EVENT_CHANGE_GRID");
            this.showGridView();
        }

    }

    /**
     * Asks the current view for the bounds of effective; null means there is nothing to anchor,
     * and no popup appears. The anchor point (x, y + z/2) is mapped through the root part and
     * shifted left by the popup's getOffsetX2, so the popup's anchor fraction sits over the stamp.
     */
    private void positionPopup(PopupPanel popup, EventRecord origin, EventRecord effective) {
        FloatVector3 bounds = this.currentView.createStampView(effective);
        if (bounds != null) {
            PointF mapped = new PointF();
            ViewPart root = this.currentView.getRootPart();
            root.unmapPoint(bounds.x, bounds.y + bounds.z / 2.0F, mapped);
            this.showPopup(popup, origin, effective, mapped.x - popup.getOffsetX2(), mapped.y);
        }
    }

    /**
     * Clamps the position to keep the popup inside the page, e.g. x 900 with page width 1080 and
     * popup width 300 becomes 780. It then stores both records on the popup and attaches it as the
     * active popup.
     */
    private void showPopup(PopupPanel popup, EventRecord origin, EventRecord effective, float x, float y) {
        if (x < 0.0F) {
            x = 0.0F;
        } else if (x > this.getWidth() - popup.getEffectiveWidth()) {
            x = this.getWidth() - popup.getEffectiveWidth();
        }

        popup.setOffsetX(x);
        if (y < 0.0F) {
            y = 0.0F;
        } else if (y > this.getHeight() - popup.getEffectiveHeight()) {
            y = this.getHeight() - popup.getEffectiveHeight();
        }

        popup.setOffsetY(y);
        popup.setStamp(origin);
        popup.setDropTarget(effective);
        this.addChild(popup);
        this.activePopup = popup;
    }

    /**
     * Swaps the active popup for target at the same anchor. Setting x to the old offset plus the
     * old anchor minus the new anchor keeps the anchor column fixed, and y and both records carry
     * over. Expects activePopup to be non-null. dismissPopup skips clearTargets, so a transfer
     * popup's drop survives the swap.
     */
    void showPopupFor(PopupPanel target) {
        PopupPanel src = this.activePopup;
        this.dismissPopup();
        float x = src.getOffsetX() + src.getOffsetX2() - target.getOffsetX2();
        this.showPopup(target, src.stamp, src.dropTarget, x, src.getOffsetY());
    }

    private boolean hasActivePopup() {
        return this.activePopup != null;
    }

    /**
     * Only detaches the popup; unlike PopupPanel.dismiss, this leaves the records the popup holds
     * in place.
     */
    final void dismissPopup() {
        if (this.activePopup != null) {
            this.removeChild(this.activePopup);
        }

        this.activePopup = null;
    }

    public void updateDisplay(Settings2 settings) {
        this.listView.setSettings(settings);
        this.gridView.changeWeekStart(settings);
        this.dayView.applySettings(settings);
    }

    /**
     * On the first draw the day panel is placed so that its bottom meets the screen bottom: e.g.
     * screen 1920, page offset 200 and panel height 600 give offset 1120.
     */
    protected void drawChildren(Canvas canvas) {
        if (!this.screenSized) {
            this.screenSized = true;
            this.dayView.setOffsetY((float)this.host.getScreenHeight() - this.getOffsetY() - this.dayView.getEffectiveHeight());
        }

        super.drawChildren(canvas);
    }

    /**
     * An open popup gets the touch first. If the popup does not handle it, the popup is dismissed
     * and the touch still goes on to the children.
     */
    protected boolean dispatchTouch(TouchEvent e) {
        if (this.hasActivePopup()) {
            if (this.activePopup.deliverTouch(e)) {
                return true;
            }

            this.activePopup.dismiss();
        }

        return super.dispatchTouch(e);
    }

    public void onGridScrolled(int position, int offset) {
    }

    public void onDateChanged(boolean hasSchedule, Calendar date) {
    }

    /**
     * setDate, moveBack and moveForward each drop any open popup before changing dates.
     */
    public void setDate(Calendar date) {
        this.dismissPopup();
        this.gridView.setDate(date);
        this.listView.setDate(date);
    }

    public void moveBack() {
        this.dismissPopup();
        this.gridView.previousPage();
    }

    public void moveForward() {
        this.dismissPopup();
        this.gridView.nextPage();
    }

    /**
     * Always hides the schedule; only values 0 to 6 also set the schedule mode.
     */
    public void selectWeekday(int weekday) {
        this.dayView.hideSchedule();
        if (weekday < 7 && weekday >= 0) {
            this.dayView.setScheduleMode(weekday);
        }

    }

    /**
     * A negative day returns false with no change. Otherwise DAY mode is forced and, when open is
     * true, the weekday is selected.
     */
    public boolean selectDay(int day, boolean open) {
        if (day >= 0) {
            this.setDisplayMode(DisplayType.DAY);
            if (open) {
                this.selectWeekday(day);
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * The argument is multiplied by 1000, so it is read as seconds: e.g. 86,400 becomes 86,400,000
     * ms. Zero or a negative value returns false. Otherwise the list's date and selection are set
     * and the grid is scrolled, in either mode.
     */
    public boolean setTimeMillis(long timeMillis) {
        if (timeMillis > 0L) {
            Calendar target = Calendar.getInstance();
            target.setTimeInMillis(1000L * timeMillis);
            if (this.currentView == this.gridView) {
                this.listView.setDate(target);
                this.listView.setSelectedDate(target);
                this.gridView.scrollToDate(target);
            } else {
                this.listView.setDate(target);
                this.listView.setSelectedDate(target);
                this.gridView.scrollToDate(target);
            }

            return true;
        } else {
            return false;
        }
    }

    public void refreshDays() {
        this.dayView.refreshStamps();
    }

    public void onAttach() {
    }

    public void onPageScrolled(int position) {
    }

    public void onPageSelected(int position) {
    }
}
