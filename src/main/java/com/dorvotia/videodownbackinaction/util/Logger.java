package com.dorvotia.videodownbackinaction.util;

import android.util.Log;

/**
 * Debug log lines under one tag.
 */
public class Logger {

    private static final String TAG = "VideoDownBackInAction";

    public static void d(String message) {
        Log.d(TAG, message);
    }

    /**
     * Logs the heap in use and the most the heap may grow to, in kilobytes.
     */
    public static void heap() {
        Runtime runtime = Runtime.getRuntime();
        long used = (runtime.totalMemory() - runtime.freeMemory()) / 1024;
        long max = runtime.maxMemory() / 1024;
        d("heap: " + used + " KB / " + max + " KB");
    }
}
