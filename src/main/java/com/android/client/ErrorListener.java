/*
 * Callback reporting a numeric code, or a code with error text.
 */
package com.android.client;

public interface ErrorListener {
    void onCode(int code);
    void onError(int code, String exception);
}
