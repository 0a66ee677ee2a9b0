package com.privinex.calendar.core;

/**
 * Receives drag updates from StampDragPart; the DragState passed in is reused and emptied after
 * onPlaced.
 */
public interface StampListener {
    /**
     * @param x centre of the dragged stamp
     * @param y centre of the dragged stamp
     */
    public void onPlaced(DragState selection, float x, float y);
    public void onMoved(DragState dragState, float x, float y);
    public void onDismiss();
}
