package com.android.billingclient.api;

/**
 * Stand-in for Google Play Billing's AcknowledgePurchaseResponseListener: hears the answer
 * to an acknowledgement.
 */
public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(h_2 result);
}
