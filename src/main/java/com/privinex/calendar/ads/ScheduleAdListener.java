package com.privinex.calendar.ads;

/**
 * Receives package id, text and full image URL of the chosen schedule ad.
 */
public interface ScheduleAdListener {
    void onAdSelected(String packageId, String text, String imagePathString);
}
