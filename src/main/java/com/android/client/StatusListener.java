/*
 * Callback for readiness, and for success or failure named by an engine string.
 */
package com.android.client;

public interface StatusListener {
    void onReady();
    void onSuccess(String engine);
    void onFailure(String engine);
}
