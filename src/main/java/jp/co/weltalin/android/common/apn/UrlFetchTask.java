/*
 * AsyncTask that sends a request to each non-null URL and throws the response away, used by
 * DownloadUtil.fetchInBackground.
 */
package jp.co.weltalin.android.common.apn;

import android.net.Uri;
import android.os.AsyncTask;

import org.apache.http.HttpResponse;
import org.apache.http.impl.cookie.BasicClientCookie;

class UrlFetchTask extends AsyncTask<String, Long, Void> {

    @Override
    protected Void doInBackground(String... params) {
        return doFetch(params);
    }

    protected Void doFetch(String... urls) {
        for(String url: urls) {
            if(url != null) {
                try {
                    Uri uri = Uri.parse(url);
                    HttpFetcher fetcher = new HttpFetcher();
                    // When TrackingHelper.bCookie is set it is sent as a cookie named B with path
                    // /; redirects are not followed.
                    if(TrackingHelper.bCookie != null) {
                        BasicClientCookie cookie = new BasicClientCookie("B", TrackingHelper.bCookie);
                        cookie.setDomain(".portal.example");
                        cookie.setPath("/");
                        fetcher.getCookieStore().addCookie(cookie);
                    }
                    fetcher.setFollowRedirects(false);
                    HttpResponse response = fetcher.fetch(uri);
                    if(response != null && response.getEntity() != null) {
                        // The body is consumed only to release the connection; errors for one URL
                        // are swallowed so the remaining URLs are still requested.
                        response.getEntity().consumeContent();
                    }
                } catch(Exception e) {
                }
            }
        }
        return null;
    }
}
