// Stand-in for the xUtils 2 library (not served by any registry): opening an http(s) GET for
// BitmapUtils and HttpUtils, following up to 5 redirects (also between http and https).
package com.lidroid.xutils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

final class Connections {

    static final int TIMEOUT_MS = 15000;

    private Connections() {
    }

    static boolean isHttp(String uri) {
        return uri != null && (uri.startsWith("http://") || uri.startsWith("https://"));
    }

    /** Returns a connected GET whose response code is read; the caller disconnects it. */
    static HttpURLConnection open(String url) throws IOException {
        URL current = new URL(url);
        for (int redirects = 0; ; redirects++) {
            HttpURLConnection connection = (HttpURLConnection) current.openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setInstanceFollowRedirects(false);
            int code = connection.getResponseCode();
            String location = connection.getHeaderField("Location");
            if (code >= 300 && code < 400 && location != null && redirects < 5) {
                connection.disconnect();
                current = new URL(current, location);
                continue;
            }
            return connection;
        }
    }
}
