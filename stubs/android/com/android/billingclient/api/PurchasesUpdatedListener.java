package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Google Play Billing's PurchasesUpdatedListener: hears how a billing flow
 * ended and the purchases it made.
 */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(h_2 result, List<Purchase> purchases);
}
