/*
 * Default ad callbacks that only log each event; onAdReward logs its isVideo flag after the word
 * "skipped".
 */
package com.android.client;

import com.android.common.Logger;

public class AdListener {
    public void onAdClosed() {
        Logger.log("onAdClosed");
    }

    public void onAdReward(boolean isVideo) {
        Logger.log("onAdReward skipped " + isVideo);
    }

    public void onAdClicked() {
        Logger.log("onAdClicked");
    }

    public void onAdLoadSuccess() {
        Logger.log("load success");
    }

    public void onAdLoadFails() {
        Logger.log("load fails");
    }
}
