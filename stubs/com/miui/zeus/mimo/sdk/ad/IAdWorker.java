/* Stand-in for the Mimo ad service (not served here): only the members this library calls. */
package com.miui.zeus.mimo.sdk.ad;

public interface IAdWorker {
    void load(String placementId);

    boolean isReady();

    void show();

    void loadAndShow(String placementId);
}
