/*
 * Default payment callbacks that only log; the success, fail and cancel events carry the product
 * index.
 */
package com.android.client;

import com.android.common.Logger;

public class PaymentCallback {
    public void onPaymentSystemValid() {
        Logger.log("onPaymentSystemValid");
    }

    public void onPaymentSuccess(int productIndex) {
        Logger.log("onPaymentSuccess " + productIndex);
    }

    public void onPaymentFail(int productIndex) {
        Logger.log("onPaymentFail " + productIndex);
    }

    public void onPaymentCanceled(int productIndex) {
        Logger.log("onPaymentCanceled " + productIndex);
    }
}
