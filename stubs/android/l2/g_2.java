package l2;

import com.android.billingclient.api.h_2;

/**
 * Stand-in for Google Play Billing's BillingClientStateListener (R8 name l2.g_2).
 */
public interface g_2 {
    /** onBillingSetupFinished. */
    void a(h_2 billingResult);

    /** onBillingServiceDisconnected. */
    void b();
}
