/*
 * Keeps a downloaded JSON document in an app-private file and hands it back parsed. loadAsync
 * downloads the document on a new thread when the file is missing or a refresh is asked for. It
 * then reads the file back through readCache and reports through LoadCallback2. A subclass
 * supplies the URL, the file name that both the writer and the reader use, and parseCache, which
 * turns the text into CachedData. The callbacks run on the worker thread, not on the caller's
 * thread.
 */
package com.cf.common.android;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public abstract class CachedLoader {

    protected void loadAsync (
            final Context context,
            final LoadCallback2 callback,
            final boolean refresh) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpResponse2 response = null;
                // getFileStreamPath resolves the same private file that openFileOutput and
                // openFileInput use, so this exists check reflects whether a cache is present.
                File  loadf = context.getFileStreamPath(getFileName());

                // Download when no cache exists or a refresh is requested
                if (!loadf.exists() || refresh) {
                    response = HttpFetcher.getInstance().fetch("GET", getUrl(), false);
                    // Only status 200 continues. Any other code goes to onHttpError and leaves an
                    // existing cache file untouched.
                    if (response.getStatusCode() != 200) {
                        callback.onHttpError(response.getStatusCode());
                        return;
                    }
                    InputStream stream = null;
                    FileOutputStream fos = null;
                    try {
                        stream = response.getStream();
                        // MODE_PRIVATE replaces any earlier cache file.
                        fos = context.openFileOutput(getFileName(), Context.MODE_PRIVATE);
                        int size = 0;
                        // Copying stops when the reported length is reached or the stream ends.
                        // For 2500 bytes, reads of 1024, 1024 and 452 fill it. A reported length
                        // of zero or less copies nothing, but the opened file still exists, so
                        // empty text goes on to parseCache.
                        int totalSize = response.getContentLength();
                        byte buf [] = new byte[1024];
                        while (size < totalSize) {
                            int s = stream.read(buf);
                            // A read of 0 or -1 ends the copy early and leaves a shorter file,
                            // which is still parsed below.
                            if (s < 1) {
                                break;
                            }
                            fos.write(buf, 0, s);
                            size += s;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onFailure();
                        return;
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {}
                        }
                        if (stream != null) {
                            try {
                                stream.close();
                            } catch (IOException e) {}
                        }
                    }
                }
                if (!loadf.exists()) {
                    callback.onFailure();
                    return;
                }

                // Opening errors, parser exceptions and a null result from parseCache all end up
                // here as a parse failure.
                CachedData map = readCache(context);
                if (map == null) {
                    callback.onParseFailure();
                    return;
                }
                callback.onLoaded(map);
            }
        }).start();
    }

    /**
     * Reads the whole cache file on the caller's thread. Returns parseCache's result, or null when
     * opening or parsing throws.
     */
    public CachedData readCache (Context context) {
        InputStream stream = null;
        try {
            stream = context.openFileInput(getFileName());
            InputStreamReader inputStreamReader = new InputStreamReader(stream);
            BufferedReader reader = new BufferedReader(inputStreamReader);
            StringBuilder sb = new StringBuilder();
            String line;
            try {
                // readLine drops line breaks, so the lines are joined with nothing between them.
                // An IOException partway through keeps the text read so far, and that text is
                // still parsed.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return parseCache(sb.toString());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (stream != null) {
                try {
                    stream.close();
                }
                catch (IOException e) {}
            }
        }
        return null;
    }

    protected abstract CachedData parseCache (String jsonString);
    protected abstract String getUrl();
    protected abstract String getFileName();
}
