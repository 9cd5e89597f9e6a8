/*
 * Wraps the EasyTracker analytics library in static helpers. The event helpers all funnel into the
 * four-argument sendEvent, which passes category, action, label and value to the shared tracker,
 * while activityStart and activityStop forward an activity's lifecycle to the EasyTracker
 * instance.
 */
package com.draberen.calculator;

import android.app.Activity;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

public final class TrackerUtils {
    public static final String CATEGORY = "calculator";
    public static final boolean isTrack = false;
    public static final long VALUE_UNIT = 1L;

    // TODO: add your screen and event data to be tracked here
    public static class Action {
        public final static String CONFIGURE_CHANGED = "configure_changed";
    }
    public static class Label {
        public final static String LANDSCAPE = "landscape";
    }

    public static Tracker getTracker() {
        return EasyTracker.getTracker();
    }

    public static void sendEvent(final String category, final String action, final String label) {
        // Fills in VALUE_UNIT as the value, so each event sent this way counts as 1.
        sendEvent(category, action, label, VALUE_UNIT);
    }

    public static void sendEvent(final String category, final String action, final String label,
            final Long value) {
        getTracker().sendEvent(category, action, label, value);
    }

    public static void enterLandscape() {
        // Reports a rotation to landscape as category "calculator", action "configure_changed",
        // label "landscape", value 1.
        sendEvent(CATEGORY, Action.CONFIGURE_CHANGED, Label.LANDSCAPE);
    }

    public static void activityStart(Activity act) {
        EasyTracker.getInstance().activityStart(act);
    }

    public static void activityStop(Activity act) {
        EasyTracker.getInstance().activityStop(act);
    }
}
