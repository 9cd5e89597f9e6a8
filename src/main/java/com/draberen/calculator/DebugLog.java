/*
 * Forwards to Log.d only when DBG is true; DBG is a false constant here, so both methods do
 * nothing.
 */
package com.draberen.calculator;

import android.util.Log;

public class DebugLog {

    public static final boolean DBG = false;

    public static void log(String tag, String msg) {
        if (DBG) {
            Log.d(tag, msg);
        }
    }

    public static void log(String tag, String msg, Throwable e) {
        if (DBG) {
            Log.d(tag, msg, e);
        }
    }

}
