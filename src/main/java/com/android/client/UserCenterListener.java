package com.android.client;

/**
 * Told whether a login succeeded.
 */
public interface UserCenterListener {
    void onReceiveLoginResult(boolean success);
}
