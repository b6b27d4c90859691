/*
 * Passes messages on to Logger, so they share its tag and debug level.
 */
package com.android.common;

public class SdkLog {
    public static void log(String message) {
        Logger.log(message);
    }
}
