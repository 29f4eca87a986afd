package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Google Play Billing's PurchasesResponseListener: hears the answer to an
 * owned purchases query.
 */
public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(h_2 result, List<Purchase> purchases);
}
