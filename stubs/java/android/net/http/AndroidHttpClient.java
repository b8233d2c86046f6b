/*
 * Stand-in for android.net.http.AndroidHttpClient, a platform class that Android 6 removed and
 * android-all 15 lacks: an Apache HttpClient (Maven Central org.apache.httpcomponents:httpclient)
 * that sends the given User-Agent.
 */
package android.net.http;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

/**
 * Apache HTTP client with a fixed User-Agent.
 */
public final class AndroidHttpClient extends DefaultHttpClient {

    private AndroidHttpClient(String userAgent) {
        HttpProtocolParams.setUserAgent(getParams(), userAgent);
    }

    /** Returns a new client that sends userAgent as its User-Agent. */
    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(userAgent);
    }
}
