/*
 * Fixed int constants, one per name, written as literals in three groups. Nothing here derives or
 * checks them, so any change to what they refer to must be copied in by hand.
 */
package com.cf.common.android;

public final class Drawables {

    public static final int homee        = 0x7f02014c;

    /**
     * This group is sorted alphabetically by name, so a new entry has an obvious place and a
     * duplicate is easy to spot.
     */
    public static final int chatee        = 0x7f020085;
    public static final int clooshe       = 0x7f020089;
    public static final int coletto       = 0x7f02008b;
    public static final int cunpic        = 0x7f0200c6;
    public static final int decopic       = 0x7f0200d1;
    public static final int kakeibo       = 0x7f020167;
    public static final int kasegunyan    = 0x7f020168;
    public static final int keitei        = 0x7f020169;
    public static final int keypalet      = 0x7f02016a;
    public static final int kokoro        = 0x7f02017c;
    public static final int memora        = 0x7f0201a1;
    public static final int mirror        = 0x7f0201a4;
    public static final int nyancoin      = 0x7f0201b3;
    public static final int petacal       = 0x7f0201c7;
    public static final int petapic       = 0x7f0201c8;
    public static final int piqup         = 0x7f0201d3;
    public static final int pochireco     = 0x7f0201d6;
    public static final int selene        = 0x7f020225;
    public static final int slider        = 0x7f02025f;
    public static final int ybrowser      = 0x7f020682;
    public static final int ycalendar     = 0x7f020683;
    public static final int ysmarttool    = 0x7f02068f;

    /**
     * This last group is sorted neither by name nor by value.
     */
    public static final int widgely      = 0x7f0205d2;
    public static final int ic_action_search = 0x7f020160;
    public static final int ic_launcher  = 0x7f020161;
    public static final int icoron       = 0x7f020164;
}
