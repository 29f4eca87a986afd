package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Google Play Billing's SkuDetailsResponseListener: hears the answer to a
 * product details query.
 */
public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(h_2 result, List<SkuDetails> skuDetailsList);
}
