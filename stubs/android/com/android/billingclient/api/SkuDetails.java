package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Google Play Billing's SkuDetails: one product's store details, read from the JSON
 * the store gives (here the billing stand-in's catalogue), under the letter names the code calls.
 */
public class SkuDetails {
    private final String originalJson;
    private final JSONObject json;

    public SkuDetails(String originalJson) throws JSONException {
        this.originalJson = originalJson;
        this.json = new JSONObject(originalJson);
    }

    /** getFreeTrialPeriod, e.g. "P3D"; empty without a trial. */
    public String a() {
        return json.optString("freeTrialPeriod");
    }

    /** getPriceAmountMicros. */
    public long b() {
        return json.optLong("price_amount_micros");
    }

    /** getPriceCurrencyCode. */
    public String c() {
        return json.optString("price_currency_code");
    }

    /** getSku. */
    public String d() {
        return json.optString("productId");
    }

    /** getType: "inapp" or "subs". */
    public String e() {
        return json.optString("type");
    }

    @Override
    public String toString() {
        return "SkuDetails: " + originalJson;
    }
}
