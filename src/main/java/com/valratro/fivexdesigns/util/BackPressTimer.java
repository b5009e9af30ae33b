/*
 * Holds static timer state shared across the app. start records elapsedRealtime, which ignores
 * wall-clock changes, and isPressedRecently measures the time since then.
 */
package com.valratro.fivexdesigns.util;

import android.os.SystemClock;

/**
 * Remembers the last back press for "press back again to exit": after start(ms),
 * isPressedRecently() is true for ms milliseconds.
 */
public class BackPressTimer {

    /**
     * -1 means never started, so isPressedRecently is false before the first start.
     */
    private static long startedAt = -1L;
    private static long duration;

    public static void start(long ms) {
        startedAt = SystemClock.elapsedRealtime();
        duration = ms;
    }

    public static boolean isPressedRecently() {
        return startedAt >= 0 && SystemClock.elapsedRealtime() - startedAt < duration;
    }
}
