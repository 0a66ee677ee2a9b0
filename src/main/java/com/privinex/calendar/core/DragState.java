/*
 * Mutable holder for the dragged stamp record and its reversed flag.
 */
package com.privinex.calendar.core;

import com.privinex.calendar.event.EventRecord;

public class DragState {
    public EventRecord stamp;
    public boolean reversed;

    DragState() {
    }
}
