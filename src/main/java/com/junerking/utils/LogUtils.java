/*
 * Writes each message to Android's log at info level with the tag LogUtils.
 */
package com.junerking.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "LogUtils";

    public static void out(String message) {
        Log.i(TAG, message);
    }
}
