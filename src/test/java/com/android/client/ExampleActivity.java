package com.android.client;

import android.app.Activity;
import android.os.Bundle;

/**
 * A game's part: start the library once, with a payment callback.
 */
public class ExampleActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidSdk.Builder builder = new AndroidSdk.Builder();
        builder.paymentResultListener = new PaymentCallback();
        AndroidSdk.onCreate(this, builder);
    }
}
