/*
 * Runs one API call on a new thread. RequestUtil.requestApi makes the request, and its result map
 * or I/O exception goes to the RequestCallback. The caller's state and handler are passed back
 * unchanged, so the callback can forward to them. sendAsync returns at once.
 */
package com.cf.common.android.a;

import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;

public class AsyncRequester {

    /**
     * Holds only the most recent thread. A new call replaces it without waiting for or stopping
     * the earlier one.
     */
    private Thread worker;

    public void sendAsync (
            final String url,
            final Bundle params,
            final String method,
            final String signature,
            final String file_path,
            final boolean raw,
            final Object state,
            final ResponseHandler2 handler,
            final RequestCallback callback) {

        worker = new Thread(new Runnable() {

            @Override
            public void run() {
                // FileNotFoundException and MalformedURLException extend IOException, so their
                // catches must come before the IOException one. Runtime exceptions are not caught,
                // so no callback runs for them.
                try {
                    HashMap<String, Object> response = RequestUtil.requestApi(
                            url,
                            method,
                            params,
                            file_path,
                            raw,
                            signature
                    );
                    callback.onSuccess(response, state, handler);
                } catch (FileNotFoundException e) {
                    callback.onFileNotFound(e, state, handler);
                } catch (MalformedURLException e) {
                    callback.onMalformedUrl(e, state, handler);
                } catch (IOException e) {
                    callback.onIoError(e, state, handler);
                }
            }

        });

        worker.start();
    }

}
