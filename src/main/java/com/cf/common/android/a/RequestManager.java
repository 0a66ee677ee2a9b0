/*
 * Process-wide entry point for API calls. init stores the app id, the app secret and the Context,
 * then loads six credential strings from the preferences file. send appends the path to a fixed
 * base URL, signs it, and either runs the request on the calling thread and returns the map, or
 * hands it to AsyncRequester and returns null. init and setListener must come before
 * newNotificationKeyUpdater, which captures the Context and listener as they are at that moment.
 */
package com.cf.common.android.a;

import android.content.Context;
import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;

public final class RequestManager {

    /**
     * Created eagerly at class load. The private constructor keeps this the only instance.
     */
    private static final RequestManager instance = new RequestManager();

    private RequestManager() {}

    public static RequestManager getInstance() {
        return instance;
    }

    private String appId = "";
    private String appSecret = "";

    private String requestKey = "";
    private String requestSecret = "";
    private String requestExpdate = "";

    private String accessKey = "";
    private String accessSecret = "";
    private String accessExpdate = "";

    private String prefsName = "linno";
    private String languageCode = "en";
    private boolean initialized = false;
    private int counter = 0;

    private AsyncRequester asyncRequester;
    private Context context;
    private ResultListener listener;

    public void init(String appId, String appSecret, Context context) {
        this.appId = appId;
        this.appSecret = appSecret;
        this.context = context;

		loadCredentials();
    }

	/**
	 * Uses this.context, so it must run after init has set the Context. Missing keys load as empty
	 * strings.
	 */
	public void loadCredentials() {
		PrefsReader prefs = new PrefsReader(this.prefsName, this.context);
		this.requestKey = prefs.getPreference("request_key");
		this.requestSecret = prefs.getPreference("request_secret");
		this.requestExpdate = prefs.getPreference("request_expdate");
		this.accessKey = prefs.getPreference("access_key");
		this.accessSecret = prefs.getPreference("access_secret");
		this.accessExpdate = prefs.getPreference("access_expdate");
	}

    /**
     * Always asynchronous and returns nothing. The outcome arrives only through handler.
     */
    public void request(
            String url,
            Bundle params,
            String file_path,
            String method,
            boolean raw,
            ResponseHandler2 handler
    ) {
        send(
                url,
                params,
                file_path,
                method,
                raw,
                false,
                handler
        );
    }

    public HashMap<String, Object> send(
            String url,
            Bundle params,
            String file_path,
            String method,
            boolean raw,
            boolean sync,
            final ResponseHandler2 handler
    ) {
        // url is a path such as a DownloadTask prefix plus its rest, appended to the fixed base.
        final String urlAsString = "https://platform.apps.example/api" + url;

        HashMap<String, Object> result = null;

        try {
            // The signature covers the full URL, the method, the app id and secret, and params.
            // Every other argument is passed as an empty string.
            String signature = RequestUtil.buildSignature(
                    urlAsString,
                    method,
                    "",
                    "",
                    this.appId,
                    this.appSecret,
                    "",
                    "",
                    "",
                    "",
                    params,
                    ""
            );

            if (sync) result = RequestUtil.requestApi(urlAsString, method, params, file_path, raw, signature);
            else {
                // Created on first async use and reused. Each call still starts its own thread, so
                // requests can overlap.
                if (asyncRequester == null) asyncRequester = new AsyncRequester();

                // No state is passed. Each exception becomes a RequestException carrying its
                // message, and that goes to the caller's handler.
                asyncRequester.sendAsync(urlAsString, params, method, signature, file_path, raw, null, handler, new RequestCallback() {
                    @Override
                    public void onSuccess(HashMap<String, Object> response, Object state, ResponseHandler2 responseHandler) {
                        responseHandler.onResponse(response);
                    }

                    @Override
                    public void onIoError(IOException e, Object state, ResponseHandler2 responseHandler) {
                        responseHandler.onError(new RequestException(e.getMessage()));
                    }

                    @Override
                    public void onFileNotFound(FileNotFoundException e, Object state, ResponseHandler2 responseHandler) {
                        responseHandler.onError(new RequestException(e.getMessage()));
                    }

                    @Override
                    public void onMalformedUrl(MalformedURLException e, Object state, ResponseHandler2 responseHandler) {
                        responseHandler.onError(new RequestException(e.getMessage()));
                    }

                });

                result = null;
            }

        } catch (Exception e) {}

        // null comes back both for async calls and when an exception above was swallowed, so a
        // null return does not tell the two apart. In the swallowed case the handler gets no call.
        return result;
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    /**
     * Uses the listener and Context set so far. Later setListener calls do not reach tasks already
     * made.
     */
    public NotificationKeyUpdater newNotificationKeyUpdater() {
        NotificationKeyUpdater task = new NotificationKeyUpdater(this, listener);
        task.setContext(context);
        return task;
    }

}
