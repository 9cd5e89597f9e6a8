/*
 * Fetches a URL by HTTP GET with a fixed number of attempts and hands back the open body stream of
 * the first 200 answer, which the caller must read and close.
 */
package com.draberen.calculator.update;

import com.draberen.calculator.DebugLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpGetData {

    public static final int MAX_TRIES = 3;
    public static final int TIMEOUT_MS = 10000;

    /**
     * GETs url up to MAX_TRIES times. Returns the body of the first 200 answer, or null when every
     * try failed.
     */
    public InputStream executeHttpGetWithRetry(String url) {
        // A non-200 status or an IOException moves on to the next try, so after three failed tries
        // the loop ends and null is returned.
        for (int i = 0; i < MAX_TRIES; i++) {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(TIMEOUT_MS);
                conn.setReadTimeout(TIMEOUT_MS);
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    return conn.getInputStream();
                }
                conn.disconnect();
            } catch (IOException e) {
                DebugLog.log("HttpGetData", "try " + (i + 1) + " of " + url, e);
            }
        }
        return null;
    }
}
