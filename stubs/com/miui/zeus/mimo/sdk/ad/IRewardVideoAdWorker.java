/* Stand-in for the Mimo ad service (not served here): only the members this library calls. */
package com.miui.zeus.mimo.sdk.ad;

import com.miui.zeus.mimo.sdk.listener.MimoRewardVideoListener;

public interface IRewardVideoAdWorker {
    void load();

    boolean isReady();

    void show();

    void setListener(MimoRewardVideoListener listener);
}
