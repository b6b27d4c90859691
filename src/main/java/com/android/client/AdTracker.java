/*
 * Logs each ad show and click with its name and index; the type argument is not logged.
 */
package com.android.client;

import com.android.common.Logger;

public class AdTracker {
    public void onShow(String type, String adName, int index) {
        Logger.log("AE#show " + adName + " " + index);
    }

    public void onClick(String type, String adName, int index) {
        Logger.log("AE#clicked " + adName + " " + index);
    }
}
