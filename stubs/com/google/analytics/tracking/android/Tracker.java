/*
 * Stand-in for the Google Analytics SDK's Tracker, which no registry here serves: it logs each event
 * it is given (category/action/label/value) under the tag "Tracker"; nothing is sent anywhere.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {
    private static final String TAG = "Tracker";

    public void sendEvent(String category, String action, String label, Long value) {
        Log.i(TAG, "sendEvent " + category + "/" + action + "/" + label + "/" + value);
    }
}
