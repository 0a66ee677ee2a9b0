/*
 * Move/copy popup shown after a reversed drag: both buttons hand over to the edit popup at the
 * same anchor, and move also deletes the origin record.
 */
package com.privinex.calendar.core;

import android.content.Context;

import com.privinex.calendar.R;
import com.privinex.calendar.event.Schedules;

class TransferPopupPanel extends PopupPanel {
    final CalendarPageView owner3;
    private final Context context;
    private final DualStateButton moveButton;
    private final DualStateButton copyButton;

    public TransferPopupPanel(final CalendarPageView owner, final Context context, PartHost host) {
        super(owner, host);
        this.owner3 = owner;
        this.context = context;
        this.moveButton = new DualStateButton(host, R.drawable.grid_calendar_popup_move, R.drawable.grid_calendar_popup_move_active) {
            public void onClick() {
                // Move deletes the origin record from its start day, if that day has schedules,
                // then swaps to the edit popup.
                FlurryWrapper.logEvent("EVENT_MOVE_POP");
                Schedules s = Schedules.getDay(TransferPopupPanel.this.context, TransferPopupPanel.this.stamp.getStartCalendar().getTime());
                if (s != null) {
                    s.removeSchedule(context, TransferPopupPanel.this.stamp);
                }

                TransferPopupPanel.this.owner3.showPopupFor(TransferPopupPanel.this.owner3.editPopup);
            }
        };
        this.addChild(this.moveButton);
        this.copyButton = new DualStateButton(host, R.drawable.grid_calendar_popup_copy, R.drawable.grid_calendar_popup_copy_active) {
            public void onClick() {
                FlurryWrapper.logEvent("EVENT_COPY_POP");
                TransferPopupPanel.this.owner3.showPopupFor(TransferPopupPanel.this.owner3.editPopup);
            }
        };
        // Copy sits right after move, so the popup's width is the sum of both button widths.
        this.copyButton.setOffsetX(this.moveButton.getEffectiveWidth());
        this.addChild(this.copyButton);
    }

    public float getWidth() {
        return this.moveButton.getEffectiveWidth() + this.copyButton.getEffectiveWidth();
    }

    public float getHeight() {
        return this.copyButton.getEffectiveHeight();
    }

    /**
     * Anchor fraction 0.33 of the effective width.
     */
    public float getWidthRatio() {
        return this.getWidth() * 0.33F;
    }

    /**
     * Calling dismiss removes the dropped copy from its day and, unlike the base, keeps both
     * fields set. The buttons swap popups through showPopupFor, which never reaches this.
     */
    protected void clearTargets() {
        Schedules s = Schedules.getDay(this.context, this.dropTarget.getStartCalendar().getTime());
        if (s != null) {
            s.removeSchedule(this.context, this.dropTarget);
        }

    }
}
