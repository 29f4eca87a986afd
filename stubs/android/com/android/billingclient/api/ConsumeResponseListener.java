package com.android.billingclient.api;

/**
 * Stand-in for Google Play Billing's ConsumeResponseListener: hears the answer to a
 * consumption.
 */
public interface ConsumeResponseListener {
    void onConsumeResponse(h_2 result, String purchaseToken);
}
