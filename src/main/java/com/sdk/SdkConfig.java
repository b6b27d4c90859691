/*
 * load parses the config JSON into a fresh instance and puts it in the static field only at the
 * end. Full-screen and video ads map a name to the ordered place ids in that name's "ads" array.
 * Payment maps each bill id to a product id and an amount.
 */
package com.sdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Ad placements and fees from the "data" object of assets/raw/default.json, whose keys are the
 * field names below.
 */
public class SdkConfig {
    /**
     * Starts empty, so before load config() returns empty ad maps and a null payment.
     */
    private static SdkConfig config = new SdkConfig();

    public final ConcurrentHashMap<String, AdEntity> fulls = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, AdEntity> videos = new ConcurrentHashMap<>();
    /**
     * Null when the config has no payment.
     */
    public PaymentEntity payment;

    public static SdkConfig config() {
        return config;
    }

    /**
     * An absent "fulls" or "videos" key leaves that map empty, and an absent "payment" key leaves
     * payment null.
     */
    public static void load(JSONObject data) {
        SdkConfig loaded = new SdkConfig();
        readAds(data.optJSONObject("fulls"), loaded.fulls);
        readAds(data.optJSONObject("videos"), loaded.videos);
        JSONObject payment = data.optJSONObject("payment");
        if (payment != null) {
            // The payment object exists even without "fees", in which case its map is empty.
            loaded.payment = new PaymentEntity();
            JSONObject fees = payment.optJSONObject("fees");
            if (fees != null) {
                Iterator<String> billIds = fees.keys();
                while (billIds.hasNext()) {
                    String billId = billIds.next();
                    JSONObject fee = fees.optJSONObject(billId);
                    PaymentEntity.FeeEntity entity = new PaymentEntity.FeeEntity();
                    entity.productId = fee.optString("productId");
                    // optString and optInt give "" and 0 for a missing key: {"b1": {"productId":
                    // "p"}} yields amount 0.
                    entity.amount = fee.optInt("amount");
                    loaded.payment.fees.put(billId, entity);
                }
            }
        }
        // Replaced only after everything has been read, so a load that throws part-way leaves the
        // previous config in place.
        config = loaded;
    }

    private static void readAds(JSONObject ads, ConcurrentHashMap<String, AdEntity> into) {
        if (ads == null) {
            return;
        }
        Iterator<String> names = ads.keys();
        while (names.hasNext()) {
            String name = names.next();
            AdEntity entity = new AdEntity();
            // optJSONArray returns null when "ads" is absent, and the loop condition turns that
            // into an empty list.
            JSONArray placements = ads.optJSONObject(name).optJSONArray("ads");
            for (int i = 0; placements != null && i < placements.length(); i++) {
                AdEntity.PlacementEntity placement = new AdEntity.PlacementEntity();
                placement.placeId = placements.optJSONObject(i).optString("placeId");
                entity.ads.add(placement);
            }
            // A name is stored even when it has no placements, with an empty list.
            into.put(name, entity);
        }
    }

    public static class AdEntity {
        public final List<PlacementEntity> ads = new ArrayList<>();

        public static class PlacementEntity {
            public String placeId;
        }
    }

    public static class PaymentEntity {
        public final HashMap<String, FeeEntity> fees = new HashMap<>();

        public static class FeeEntity {
            public String productId;
            public int amount;
        }
    }
}
