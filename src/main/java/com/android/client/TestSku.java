/*
 * Fake in-app product with a random price in [0.19, 300.19), fixed per instance. toJson uses the
 * same price for the display string and, through micros, for the amount.
 */
package com.android.client;

public class TestSku {
    private float price;

    public TestSku() {
        price = (float) (Math.random() * 300 + 0.19);
    }

    public String getPriceString() {
        return "US$" + price;
    }

    public long getPriceMicros() {
        // Truncated micros: a price of 4.5 gives 4500000.
        return (long) (price * 1000000f);
    }

    public String toJson() {
        return "{\"id\":\"test sku\", \"type\":\"in-app\", \"price\":\"" + getPriceString() + "\""
            + ", \"price_amount\":" + getPriceMicros() / 1000000f + ", \"currency\":\"USD\", \"title\":\"Test Item\", \"desc\":\"Very good item your will have\"}";
    }
}
