package com.alvalio.hookup.dating.trans.Utils;

import android.os.SystemClock;

/**
 * Repeated-tap guards: each returns true when the previous tap it saw was less than a second ago,
 * and the caller then ignores the tap. The first tap always passes.
 */
public class OnClickUtils {

    private static final long MIN_CLICK_DELAY_TIME = 1000;
    private static long lastClickTime = -MIN_CLICK_DELAY_TIME;
    private static long lastFastClickTime = -MIN_CLICK_DELAY_TIME;

    public static synchronized boolean DoubleClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_CLICK_DELAY_TIME) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastFastClickTime < MIN_CLICK_DELAY_TIME) {
            return true;
        }
        lastFastClickTime = now;
        return false;
    }
}
