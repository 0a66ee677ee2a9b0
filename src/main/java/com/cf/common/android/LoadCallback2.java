/*
 * Receives the outcome of CachedLoader.loadAsync on the loader's worker thread.
 */
package com.cf.common.android;

public interface LoadCallback2 {
    public void onLoaded (CachedData data);
    public void onParseFailure();
    public void onHttpError(int code);
    public void onFailure ();
}
