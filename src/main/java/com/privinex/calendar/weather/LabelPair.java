/*
 * Mutable holder that pairs a title string with a link string, stored as given.
 */
package com.privinex.calendar.weather;

public class LabelPair
{

    public String title;
    public String link;

    public LabelPair(String title, String link)
    {
        this.link = link;
        this.title = title;
    }
}
