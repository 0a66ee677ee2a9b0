/*
 * Callback that builds a ViewPart for the host it is given.
 */
package com.privinex.calendar.core;

public interface PartFactory {
    public ViewPart createPart(PartHost host);
}
