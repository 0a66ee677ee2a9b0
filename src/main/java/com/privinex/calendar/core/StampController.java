package com.privinex.calendar.core;

import com.privinex.calendar.event.EventRecord;

/**
 * Drag & drop controller interface for stamps
 */
public interface StampController {
    /**
     * Returns the ViewPart where stamp objects are shown.
     */
    ViewPart getRootPart();

    /**
     * Creates an object which represents the stamp as specified.
     */
    FloatVector3 createStampView(EventRecord stamp);

    /**
     * Returns true if the given point lies over the stamp part.
     */
    boolean containsPoint(float x, float y);

    /**
     * Each drag callback gets the stamp record together with the point; onStampDrop also returns a
     * result to its caller.
     */
    void clear();
    void onStampMove(EventRecord stamp, float x, float y);
    boolean onStampDrop(EventRecord stamp, float x, float y);
}
