/* Stand-in for the Xiaomi game center service (not served here): only the members this library calls. */
package com.xiaomi.gamecenter.sdk;

public interface OnExitListner {
    void onExit(int code);
}
