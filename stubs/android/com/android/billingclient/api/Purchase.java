package com.android.billingclient.api;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Google Play Billing's Purchase: the purchase JSON the store signed and its
 * signature, read under the letter names the code calls.
 */
public class Purchase {
    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        this.json = new JSONObject(originalJson);
    }

    /** getOrderId. */
    public String c() {
        return json.optString("orderId");
    }

    /** getOriginalJson. */
    public String d() {
        return originalJson;
    }

    /** getPackageName. */
    public String e() {
        return json.optString("packageName");
    }

    /** getPurchaseToken. */
    public String i() {
        // The library reads "token" first and falls back to "purchaseToken"; this stub tries
        // "purchaseToken" first, so the two differ only when both keys hold different values.
        return json.optString("purchaseToken", json.optString("token"));
    }

    /** getSignature. */
    public String k() {
        return signature;
    }

    /** getSkus: "productIds", or the single "productId". */
    public ArrayList<String> l() {
        ArrayList<String> skus = new ArrayList<>();
        JSONArray ids = json.optJSONArray("productIds");
        if (ids != null) {
            for (int i = 0; i < ids.length(); i++) {
                skus.add(ids.optString(i));
            }
        } else if (json.has("productId")) {
            skus.add(json.optString("productId"));
        }
        return skus;
    }

    /** isAcknowledged. */
    public boolean m() {
        return json.optBoolean("acknowledged", true);
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }
}
