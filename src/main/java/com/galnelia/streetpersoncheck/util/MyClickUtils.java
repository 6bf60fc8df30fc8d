/*
 * Process-wide click guard: a click within 500 ms of the last accepted click counts as a double
 * click, and a rejected click does not restart the 500 ms window.
 */
package com.galnelia.streetpersoncheck.util;

/**
 * 防止快速连击
 */
public class MyClickUtils {
    private static final long MIN_INTERVAL = 500;
    private static long lastClickTime;

    /**
     * 距上次点击不足500毫秒时为连击
     */
    public static synchronized boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < MIN_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
