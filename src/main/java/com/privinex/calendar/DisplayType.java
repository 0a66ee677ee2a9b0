/*
 * Display modes stored by Settings2 as ordinals, so constant order matters.
 */
package com.privinex.calendar;

public enum DisplayType {
    STAMP,
    DAY,
    HIDDEN;
}
