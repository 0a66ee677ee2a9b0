/*
 * Holds the map that the subclass's parse builds from a JSON string during construction, before
 * subclass fields are set. If parse throws, getData returns null.
 */
package com.cf.common.android;

import java.util.Map;

public abstract class CachedData {
    private Map<String, Object> data = null;
    public CachedData (String jsonString) {
        try {
            data = parse(jsonString);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Map<String, Object> getData () {
        return data;
    }

    protected abstract Map<String, Object> parse(String jsonString);
}
