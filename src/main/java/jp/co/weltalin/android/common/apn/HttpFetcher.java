package jp.co.weltalin.android.common.apn;

import android.net.Uri;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;

import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.StrictHostnameVerifier;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * One GET per call. A failed connection or a status outside 2xx gives null. HTTPS goes through the
 * platform's default TLS sockets with strict host name checks.
 */
public class HttpFetcher {

    private static final class TlsSocketFactory implements LayeredSocketFactory {
        private final javax.net.ssl.SSLSocketFactory factory =
                (javax.net.ssl.SSLSocketFactory) javax.net.ssl.SSLSocketFactory.getDefault();
        private final X509HostnameVerifier verifier = new StrictHostnameVerifier();

        @Override
        public Socket createSocket() throws IOException {
            return factory.createSocket();
        }

        @Override
        public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort,
                HttpParams params) throws IOException {
            Socket socket = sock != null ? sock : createSocket();
            if (localAddress != null || localPort > 0) {
                socket.bind(new InetSocketAddress(localAddress, localPort < 0 ? 0 : localPort));
            }
            socket.connect(new InetSocketAddress(host, port), HttpConnectionParams.getConnectionTimeout(params));
            socket.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
            verifier.verify(host, (SSLSocket) socket);
            return socket;
        }

        @Override
        public boolean isSecure(Socket sock) {
            return true;
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
            SSLSocket ssl = (SSLSocket) factory.createSocket(socket, host, port, autoClose);
            verifier.verify(host, ssl);
            return ssl;
        }
    }

    private final DefaultHttpClient client;

    public HttpFetcher() {
        client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
        HttpConnectionParams.setSoTimeout(client.getParams(), 10000);
        client.getConnectionManager().getSchemeRegistry().register(new Scheme("https", new TlsSocketFactory(), 443));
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
                if (response.getEntity() != null) {
                    response.getEntity().consumeContent();
                }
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
