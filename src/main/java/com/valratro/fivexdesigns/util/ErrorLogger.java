/*
 * Thin static wrappers over android.util.Log. log and logDebug both write at debug level, logInfo
 * writes at info level, and logException writes at error level under a fixed tag with the stack
 * trace.
 */
package com.valratro.fivexdesigns.util;

import android.util.Log;

/**
 * Writes the app's messages and caught exceptions to the Android log.
 */
public class ErrorLogger {

    private static final String TAG = "ErrorLogger";

    public static void log(String tag, String msg) {
        // valueOf turns a null message into the text "null" before it reaches Log.
        Log.d(tag, String.valueOf(msg));
    }

    public static void logDebug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void logException(Throwable error) {
        Log.e(TAG, String.valueOf(error), error);
    }
}
