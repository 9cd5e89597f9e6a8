package com.draberen.calculator.update;

import android.os.SystemClock;

public class ClickUtil {

    /**
     * A click less than this many milliseconds after the previous one is a fast click.
     */
    public static final long MIN_CLICK_GAP = 800;

    private static long sLastClickTime = 0;

    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = sLastClickTime > 0 && now - sLastClickTime < MIN_CLICK_GAP;
        sLastClickTime = now;
        return fast;
    }
}
