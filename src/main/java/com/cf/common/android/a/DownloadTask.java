/*
 * Base for one request-and-save job. A subclass fills the protected fields and calls execute,
 * which hands them to RequestManager.request and handles the answer on that request's worker
 * thread. Unless raw is set, the body must be JSON with a status below 400. The path prefix then
 * picks the action: unzip a deco archive, check and save a font file, or pass the response text
 * straight to the listener. Results and caught errors reach the ResultListener with the tag, and
 * reset clears the per-request fields so the instance can be reused.
 */
package com.cf.common.android.a;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadTask {

    protected Context context;
    protected String tag;
    protected Bundle params = new Bundle();
    protected boolean raw = false;
    protected String path;
    protected String fontPath;
    protected String method;
    protected String decoPath;

    protected RequestManager requestManager;
    protected ResultListener listener;

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Returns true only when unzipTo reports success. Any exception it throws is swallowed and
     * counts as failure.
     */
    protected boolean trySaveZip(String res, String deco_path) {
        try {
            if (RequestUtil.unzipTo(res, deco_path)) {
                return true;
            }
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Succeeds only if the file is saved and the header map has a lowercase content-length key.
     * The header's value is not looked at here, and any exception counts as failure.
     */
    protected boolean trySaveFont(String res, String font_path, Map<String, List<String>> header) {
        try {
            if (RequestUtil.saveFile(res, font_path)) {
                List<String> content_length = header.get("content-length");

                if (content_length != null) {
                    return true;
                }
            }
        } catch (Exception e) {
        }

        return false;
    }
    /**
     * These prefixes choose the branch in execute. "/v1nonblock/" does not start with "/v1/", so
     * the blocking and nonblock deco prefixes never match the same path.
     */
    protected static String DECO_PATH = "/v1/deco/get/";
    protected static String NONBLOCK_DECO_PATH = "/v1nonblock/deco/get/";
    protected static String NONBLOCK_FONT_PATH = "/v1nonblock/font/get/";

    /**
     * Keeps context, tag, requestManager and listener. params gets a fresh Bundle so values from
     * one request do not carry into the next.
     */
    protected void reset() {
        path = null;
        params = new Bundle();
        fontPath = null;
        method = null;
        raw = false;
        decoPath = null;
    }

    /**
     * fontPath is also sent as the request's file path. The handler reads path, raw, decoPath and
     * fontPath again when the answer arrives, so changing them before then changes how the answer
     * is handled.
     */
    public void execute() {
        requestManager.request(path, params, fontPath, method, raw, new ResponseHandler2() {

            @Override
            public void onResponse(HashMap<String, Object> responseParams) {
                try {
                    // A missing response entry throws NullPointerException, which the outer catch
                    // reports through onError.
                    String response = responseParams.get("response").toString();
                    Map<String, List<String>> header = (Map<String, List<String>>) responseParams.get("header");

                    try {
                        if (!raw) {
                            JSONObject json = RequestUtil.parseJson(response);

                            if (json == null) {
                                onError(new RequestException("response json data is empty"));
                                return;
                            }

                            // status arrives as a string. For example, "200" continues, while
                            // "404" sends the description to the listener as a failure.
                            int status = Integer.parseInt(json.getString("status"));

                            if (status >= 400) {
                                onError(new RequestException(json.getString("description")));
                                return;
                            }
                        }

                        if (path.startsWith(DownloadTask.DECO_PATH)) {
                            String byteArray = (String)responseParams.get("response_byte");

                            if (!trySaveZip(byteArray, decoPath)) {
                                onError(new RequestException("could not unzip and save deco"));
                            } else {
                                listener.onResult(true, tag, "sucess dl deco");
                            }
                        }  else if (path.startsWith(DownloadTask.NONBLOCK_FONT_PATH)) {
                            String byteArray = (String)responseParams.get("response_byte");
                            // The header value is a list, so its text form, such as "[2048]", is
                            // stripped of brackets to give "2048". A missing header throws
                            // NullPointerException, which the outer catch handles.
                            String contentLength = header.get("content-length").toString().replace("[", "").replace("]","");

                            // A length of 0 or 1 is treated as no file. A larger length must equal
                            // the size of the file named by byteArray.
                            if (Integer.parseInt(contentLength) <= 1) {
                                onError(new RequestException("File not found"));
                                return;
                            } else {
                                File file = new File(byteArray);

                                if (Integer.parseInt(contentLength) != file.length()) {
                                    // This local path names the external storage root and hides
                                    // the request path field inside this block.
                                    String path = Environment.getExternalStorageDirectory().getAbsolutePath();
                                    StatFs statFs = new StatFs(path);
                                    int size = statFs.getBlockSize();
                                    int blocks = statFs.getAvailableBlocks();
                                    int MB = 1024;
                                    // Compares free space in KB with 1000. With 4096-byte blocks,
                                    // 4 × 200 free blocks = 800, which is under 1000, so the error
                                    // reads "SDCard size over". Otherwise the mismatch is reported
                                    // as a download size error.
                                    if (size / MB * blocks < 1000) {
                                        onError(new RequestException("SDCard size over"));
                                    } else {
                                        onError(new RequestException("Download size error"));
                                    }
                                    return;
                                }
                            }

                            if (!trySaveFont(byteArray, fontPath, header)) {
                                onError(new RequestException("could not save font"));
                            } else {
                                listener.onResult(true, tag, "sucess dl font");
                            }
                        } else if (path.startsWith(DownloadTask.NONBLOCK_DECO_PATH)) {
                            String byteArray = (String)responseParams.get("response_byte");
                            if (!trySaveZip(byteArray, decoPath)) {
                                onError(new RequestException("could not unzip and save nonblock deco"));
                            } else {
                                listener.onResult(true, tag, "sucess dl nonblock deco");
                            }
                        } else {
                            listener.onResult(true, tag, response);
                        }
                        // Runs after each branch, even after a failed save whose onError has
                        // already reset. The early returns above rely on onError to reset instead.
                        reset();
                    } catch (org.json.JSONException e) {
                        onError(new RequestException(e.getMessage()));
                    } catch (RequestException e) {
                        onError(new RequestException(e.getMessage()));
                    }

                } catch (NullPointerException e) {
                    onError(new RequestException(e.getMessage()));
                }
            }

            @Override
            public void onError(RequestException e) {
                // Failures caught above end here: the listener sees status false, and the
                // per-request fields are cleared.
                listener.onResult(false, tag, e.getMessage());
                reset();
            }

        });
    }

}
