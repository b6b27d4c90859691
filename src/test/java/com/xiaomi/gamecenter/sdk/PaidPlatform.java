/*
 * Swaps in a store session whose payments report code 0, posted later through the inherited
 * main-looper handler.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;

import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

/**
 * Tests only: a store session whose payments answer paid.
 */
public class PaidPlatform extends MiCommplatform {
    public static void install() {
        // Init assigns this same static field, so calling Init afterwards replaces this session.
        instance = new PaidPlatform();
    }

    @Override
    public void miUniPay(Activity activity, MiBuyInfo buyInfo, final OnPayProcessListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.finishPayProcess(0);
            }
        });
    }
}
