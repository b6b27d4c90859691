/*
 * Writes debug-level messages to the platform log under one fixed tag, which the tests filter on.
 */
package com.android.common;

import android.util.Log;

public class Logger {
    public static final String TAG = "AndroidSdk";

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
