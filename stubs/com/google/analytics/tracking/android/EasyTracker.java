/*
 * Stand-in for the Google Analytics SDK's EasyTracker, which no registry here serves. It has just the
 * members the calculator calls and logs what it is given; nothing is sent anywhere.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class EasyTracker {
    private static final String TAG = "EasyTracker";
    private static EasyTracker sInstance;
    private static final Tracker sTracker = new Tracker();

    private Context mContext;

    public static EasyTracker getInstance() {
        if (sInstance == null) {
            sInstance = new EasyTracker();
        }
        return sInstance;
    }

    public static Tracker getTracker() {
        return sTracker;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void activityStart(Activity activity) {
        Log.i(TAG, "activityStart " + activity.getClass().getName() + " in " + mContext.getPackageName());
    }

    public void activityStop(Activity activity) {
        Log.i(TAG, "activityStop " + activity.getClass().getName() + " in " + mContext.getPackageName());
    }
}
