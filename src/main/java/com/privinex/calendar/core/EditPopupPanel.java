/*
 * Popup with a single button that opens the day panel on the dropped record's date and category
 * for editing.
 */
package com.privinex.calendar.core;

import android.content.Context;

import com.privinex.calendar.MainActivity;
import com.privinex.calendar.R;

class EditPopupPanel extends PopupPanel {
    final CalendarPageView owner2;
    protected final DualStateButton editButton;

    public EditPopupPanel(final CalendarPageView owner, PartHost host) {
        super(owner, host);
        this.owner2 = owner;
        this.editButton = new DualStateButton(host, R.drawable.grid_calendar_popup_edit, R.drawable.grid_calendar_popup_edit_active) {
            // Opens the day panel in mode 0 on the drop target's date and category. It then
            // detaches the popup through the owner, which leaves its records set. The host context
            // must be a MainActivity for the screen-log cast.
            public void onClick() {
                FlurryWrapper.logEvent("EVENT_SUCHEDULE_EDIT_POP");
                EditPopupPanel.this.owner2.dayView.setDate(EditPopupPanel.this.dropTarget.getStartCalendar(), EditPopupPanel.this.dropTarget.getCategory());
                EditPopupPanel.this.owner2.dayView.hideSchedule();
                EditPopupPanel.this.owner2.dayView.toggleOpen(true);
                EditPopupPanel.this.owner2.dayView.setDisplayMode(0);
                EditPopupPanel.this.owner2.dismissPopup();
                Context ctx = this.host.getContext();
                ((MainActivity)ctx).logScreenEvent("calendar_top", "schedule_edit", null, 6);
            }
        };
        this.editButton.setWidthKeepAspect(this.getWidth());
        this.addChild(this.editButton);
    }

    /**
     * Anchor fraction 0.45: getOffsetX2 yields 45% of the effective width.
     */
    public float getWidthRatio() {
        return this.getWidth() * 0.45F;
    }

    public float getHeight() {
        return this.editButton.getEffectiveHeight();
    }
}
