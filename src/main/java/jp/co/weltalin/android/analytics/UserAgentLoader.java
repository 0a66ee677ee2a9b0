/*
 * A Runnable that SensorUtil.getUserAgent posts to the main thread. It reads a WebView's default
 * user agent using the application context, destroys the WebView, and stores the string in
 * SensorUtil.userAgent.
 */
package jp.co.weltalin.android.analytics;

import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.concurrent.CountDownLatch;

final class UserAgentLoader implements Runnable {
    final CountDownLatch latch;
    
    UserAgentLoader(CountDownLatch latch) {
        this.latch = latch;
    }
    
    @Override
    public void run() {
        try {
            WebView webview = null;
            webview = new WebView(AppConfig.getInstance().context);
            WebSettings settings = webview.getSettings();
            final String uA = settings.getUserAgentString();
            webview.destroy();
            SensorUtil.userAgent = uA;
        } catch (Throwable t) {
            SensorUtil.logErrorMessage(SensorUtil.stackTraceToString(t));
        } finally {
            // Counted down in finally, so the waiting caller is released even when the WebView
            // cannot be created.
            latch.countDown();
        }
    }
}
