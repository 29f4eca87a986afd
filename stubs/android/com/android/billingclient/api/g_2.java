package com.android.billingclient.api;

/**
 * Stand-in for Google Play Billing's BillingFlowParams (R8 name g_2): the product to buy. The
 * obfuscated account and profile ids go to the store with a real purchase; this stand-in makes
 * none, so it takes them and keeps nothing of them.
 */
public class g_2 {
    final SkuDetails skuDetails;

    private g_2(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    /** newBuilder. */
    public static a_2 a() {
        return new a_2();
    }

    /** BillingFlowParams.Builder. */
    public static class a_2 {
        private SkuDetails skuDetails;

        /** setSkuDetails. */
        public a_2 e(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        /** setObfuscatedAccountId. */
        public a_2 b(String accountId) {
            return this;
        }

        /** setObfuscatedProfileId. */
        public a_2 c(String profileId) {
            return this;
        }

        /** build: the product is required. */
        public g_2 a() {
            if (skuDetails == null) {
                throw new IllegalArgumentException("SkuDetails must be provided.");
            }
            return new g_2(skuDetails);
        }
    }
}
