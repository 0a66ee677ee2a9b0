/*
 * Receives AsyncRequester's outcome: the response map, or one of three exception types. Each call
 * carries the caller's state and handler, passed back unchanged.
 */
package com.cf.common.android.a;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;

public interface RequestCallback {

    public void onSuccess(HashMap<String, Object> response, Object state, ResponseHandler2 handler);

    public void onFileNotFound(FileNotFoundException e, Object state, ResponseHandler2 handler);

    public void onMalformedUrl(MalformedURLException e, Object state, ResponseHandler2 handler);

    public void onIoError(IOException e, Object state, ResponseHandler2 handler);

}
