package com.android.billingclient.api;

/**
 * Stand-in for Google Play Billing's BillingResult (R8 name h_2): the response code of a billing
 * call (0 OK, 1 user canceled, 2 service unavailable, 3 billing unavailable, 6 error, 7 item
 * already owned, 8 item not owned, -1 service disconnected).
 */
public class h_2 {
    /**
     * Only the code is kept; the library's BillingResult also carries a debug message.
     */
    private final int responseCode;

    public h_2(int responseCode) {
        this.responseCode = responseCode;
    }

    /** getResponseCode. */
    public int b() {
        return responseCode;
    }

    @Override
    public String toString() {
        return "BillingResult{responseCode=" + responseCode + "}";
    }
}
