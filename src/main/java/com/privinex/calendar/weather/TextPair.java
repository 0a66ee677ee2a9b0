/*
 * Mutable holder that pairs a key string with a value string, stored as given.
 */
package com.privinex.calendar.weather;

public class TextPair
{

    public String key;
    public String value;

    public TextPair(String key, String value)
    {
        this.value = value;
        this.key = key;
    }
}
