/*
 * Fetches a URL with a plain GET and returns the body decoded as UTF-8, turning any I/O failure or
 * non-success status into a null result.
 */
package com.fenteria.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpUtils {

    /** The body of a GET as text, or null when the request fails or answers other than 2xx. */
    public static String fetchText(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Integer division by 100 keeps only the status class, so 200 and 204 pass, while 304
            // or 404 give 3 or 4 and return null.
            if (connection.getResponseCode() / 100 != 2) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // This also runs after the early return; connection is still null only when building
            // or opening the URL threw.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
