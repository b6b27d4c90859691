/* Stand-in for the Mimo ad service (not served here): only the members this library calls. */
package com.miui.zeus.mimo.sdk.api;

public interface IMimoSdkListener {
    void onSdkInitSuccess();

    void onSdkInitFailed();
}
