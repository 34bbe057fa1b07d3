/*
 * Writes the library's messages to the Android log at info or error level under one tag, which the
 * tests read back.
 */
package com.obnorex.merge.util;

import android.util.Log;

public final class LogInfo {

    public static final String TAG = "ObnorexMerge";

    private LogInfo() {
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
