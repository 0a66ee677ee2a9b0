package jp.co.weltalin.android.common.apn;

import android.net.Uri;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * One GET per call. A failed connection or a status outside 2xx gives null.
 */
public class HttpFetcher {

    private final DefaultHttpClient client;

    public HttpFetcher() {
        client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
        HttpConnectionParams.setSoTimeout(client.getParams(), 10000);
    }

    public CookieStore getCookieStore() {
        return client.getCookieStore();
    }

    public void setFollowRedirects(boolean follow) {
        client.getParams().setBooleanParameter(ClientPNames.HANDLE_REDIRECTS, follow);
    }

    public HttpResponse fetch(Uri uri) {
        return fetch(uri.toString());
    }

    public HttpResponse fetch(String url) {
        try {
            HttpResponse response = client.execute(new HttpGet(url));
            int status = response.getStatusLine().getStatusCode();
            if (status < 200 || status >= 300) {
                ApnUtils.logDebug("HTTP " + status + " " + url);
                return null;
            }
            return response;
        } catch (IOException e) {
            ApnUtils.logDebug("HTTP failed " + url + " " + e);
            return null;
        } catch (RuntimeException e) {
            ApnUtils.logDebug("HTTP failed " + url + " " + e);
            return null;
        }
    }
}
