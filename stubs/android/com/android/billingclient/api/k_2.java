package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play Billing's SkuDetailsParams (R8 name k_2): the product ids and the
 * product type ("inapp" or "subs") of a details query.
 */
public class k_2 {
    final List<String> skus;
    final String type;

    private k_2(List<String> skus, String type) {
        this.skus = skus;
        this.type = type;
    }

    /** newBuilder. */
    public static a_2 c() {
        return new a_2();
    }

    /** SkuDetailsParams.Builder. */
    public static class a_2 {
        private List<String> skus;
        private String type;

        /** setSkusList. */
        public a_2 b(List<String> skus) {
            this.skus = new ArrayList<>(skus);
            return this;
        }

        /** setType. */
        public a_2 c(String type) {
            this.type = type;
            return this;
        }

        /** build: both the type and the list are required. */
        public k_2 a() {
            if (type == null) {
                throw new IllegalArgumentException("SKU type must be set");
            }
            if (skus == null) {
                throw new IllegalArgumentException("SKU list must be set");
            }
            return new k_2(skus, type);
        }
    }
}
