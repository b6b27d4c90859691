/*
 * Callback reporting whether a load finished or failed.
 */
package com.android.client;

public interface LoadListener {
    void onLoaded();

    void onFailed();
}
