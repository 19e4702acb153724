/*
 * Returns true at most once per 1000 ms of elapsed realtime. Starting at -1000 lets the first call
 * through even at 0, since 0 - (-1000) = 1000 is not below 1000.
 */
package com.tellerel.sdk2.utils;

import android.os.SystemClock;

/**
 * 防止一秒内重复点击
 */
public class DoubleClickUtile {
    private static long lastClickTime = -1000;

    public static boolean doubleCheck() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < 1000) {
            return false;
        }
        lastClickTime = now;
        return true;
    }
}
