package com.cyvadex.dning.util;

import android.os.SystemClock;

public class StateUtil {

    private static final long MIN_CLICK_INTERVAL = 500;
    private static long lastClickTime = -1;

    /**
     * True when called again within MIN_CLICK_INTERVAL ms of the last accepted click.
     */
    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime >= 0 && now >= lastClickTime && now - lastClickTime < MIN_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
