package com.velvania.velvania.utils;

import android.util.Log;

/**
 * Stands in for the missing debug-log helper. Both forms write to the Android log at debug level.
 */
public class LogUtils {

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void debug(String tag, String message, Throwable throwable) {
        Log.d(tag, String.valueOf(message), throwable);
    }

    private LogUtils() {
    }
}
