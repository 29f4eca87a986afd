package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Stand-in for Google Play Billing's BillingClient (R8 name d_2). The Play billing service cannot
 * be had here, so this client answers unpaid: setup succeeds, product details come from the
 * catalogue beside it (billing_catalogue.json, a class-path resource: the store's SkuDetails JSON
 * for the app's product ids), a purchase flow ends with no purchase and no purchase is owned. Only a test's own
 * call (givePurchase, giveOwnedPurchase, failSetup) gives it a purchase or fails its setup. Every
 * answer reaches its listener through the main looper, as the real client's do.
 */
public class d_2 {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static final Deque<Purchase> givenPurchases = new ArrayDeque<>();
    private static final Map<String, List<Purchase>> ownedPurchases = new HashMap<>();
    private static int setupResponseCode = 0;

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private volatile boolean ready;

    private d_2(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    /** newBuilder; no billing service is bound here, so the context is not kept. */
    public static a_2 j(Context context) {
        return new a_2();
    }

    /** Test call: the next billing flow ends with this purchase, which is owned from then on. */
    public static synchronized void givePurchase(Purchase purchase) {
        givenPurchases.add(purchase);
    }

    /** Test call: the user owns this purchase of the type ("inapp" or "subs"). */
    public static synchronized void giveOwnedPurchase(String type, Purchase purchase) {
        ownedPurchases.computeIfAbsent(type, k -> new ArrayList<>()).add(purchase);
    }

    /** Test call: setups from now on finish with this response code (0 lets them succeed). */
    public static synchronized void failSetup(int responseCode) {
        setupResponseCode = responseCode;
    }

    /** Test call: back to the unpaid store. */
    public static synchronized void reset() {
        givenPurchases.clear();
        ownedPurchases.clear();
        setupResponseCode = 0;
    }

    /** startConnection. */
    public void p(l2.g_2 listener) {
        int code;
        synchronized (d_2.class) {
            code = setupResponseCode;
        }
        mainHandler.post(() -> {
            ready = code == 0;
            listener.a(new h_2(code));
        });
    }

    /** isReady. */
    public boolean h() {
        return ready;
    }

    /** endConnection. */
    public void d() {
        ready = false;
    }

    /**
     * launchBillingFlow: the flow ends, through the purchases-updated listener, with the purchase
     * a test gave, or with none.
     */
    public h_2 i(Activity activity, g_2 params) {
        // The activity is ignored and no purchase screen is shown. With no given purchase, the
        // listener hears OK (0) and an empty list, where the library reports the user's own
        // outcome, such as user canceled (1) with no list.
        if (!ready) {
            return new h_2(-1);
        }
        List<Purchase> purchases = new ArrayList<>();
        synchronized (d_2.class) {
            Purchase given = givenPurchases.poll();
            if (given != null) {
                purchases.add(given);
                ownedPurchases.computeIfAbsent(params.skuDetails.e(), k -> new ArrayList<>()).add(given);
            }
        }
        mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(new h_2(0), purchases));
        return new h_2(0);
    }

    /** querySkuDetailsAsync: the catalogue's entries of the asked type and ids. */
    public void n(k_2 params, SkuDetailsResponseListener listener) {
        if (!ready) {
            mainHandler.post(() -> listener.onSkuDetailsResponse(new h_2(-1), null));
            return;
        }
        List<SkuDetails> details = new ArrayList<>();
        int code = 0;
        try {
            JSONArray catalogue = readCatalogue();
            for (int i = 0; i < catalogue.length(); i++) {
                SkuDetails sku = new SkuDetails(catalogue.getJSONObject(i).toString());
                if (params.type.equals(sku.e()) && params.skus.contains(sku.d())) {
                    details.add(sku);
                }
            }
        } catch (Exception e) {
            code = 6;
            details = null;
        }
        int responseCode = code;
        List<SkuDetails> result = details;
        mainHandler.post(() -> listener.onSkuDetailsResponse(new h_2(responseCode), result));
    }

    /** queryPurchasesAsync: the owned purchases of the asked type. */
    public void m(l2.q_2 params, PurchasesResponseListener listener) {
        if (!ready) {
            mainHandler.post(() -> listener.onQueryPurchasesResponse(new h_2(-1), Collections.emptyList()));
            return;
        }
        List<Purchase> owned;
        synchronized (d_2.class) {
            owned = new ArrayList<>(ownedPurchases.getOrDefault(params.getProductType(), Collections.emptyList()));
        }
        mainHandler.post(() -> listener.onQueryPurchasesResponse(new h_2(0), owned));
    }

    /** acknowledgePurchase: OK for an owned purchase's token, item not owned (8) otherwise. */
    public void a(l2.a_2 params, AcknowledgePurchaseResponseListener listener) {
        // The library answers service disconnected (-1) when the client is not ready; this answers
        // regardless of readiness. The owned purchase's "acknowledged" flag is left unchanged.
        int code = findOwned(params.getPurchaseToken(), false) ? 0 : 8;
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(new h_2(code)));
    }

    /** consumeAsync: an owned purchase is no longer owned; item not owned (8) otherwise. */
    public void b(l2.i_2 params, ConsumeResponseListener listener) {
        // As with acknowledgement, readiness is not checked here, where the library would answer
        // -1.
        int code = findOwned(params.getPurchaseToken(), true) ? 0 : 8;
        mainHandler.post(() -> listener.onConsumeResponse(new h_2(code), params.getPurchaseToken()));
    }

    private static synchronized boolean findOwned(String token, boolean remove) {
        for (List<Purchase> list : ownedPurchases.values()) {
            for (Purchase purchase : list) {
                if (purchase.i().equals(token)) {
                    if (remove) {
                        list.remove(purchase);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    private JSONArray readCatalogue() throws Exception {
        try (InputStream in = d_2.class.getResourceAsStream("billing_catalogue.json")) {
            return new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** BillingClient.Builder. */
    public static class a_2 {
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchasesEnabled;

        a_2() {
        }

        /** setListener. */
        public a_2 e(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /** enablePendingPurchases. */
        public a_2 c() {
            pendingPurchasesEnabled = true;
            return this;
        }

        /** build: a listener and pending purchases are required. */
        public d_2 a() {
            // The library's builder also requires a context; this one keeps none and checks none.
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            if (!pendingPurchasesEnabled) {
                throw new IllegalArgumentException("Support for pending purchases must be enabled.");
            }
            return new d_2(listener);
        }
    }
}
