/*
 * Drives UpgradeActivity under Robolectric, opened with the intent that MainActivity's upgrade
 * button starts, and checks the product rows, purchase failures, restore flows and the dialogs
 * they raise. Each test starts a StandInServer, whose LicenseStoreHandler records every request
 * the screen sends, so the tests can assert both what was sent and that nothing was sent. Results
 * are read from the latest toast, from dialog fragments found by tag, and from the LicenseManager
 * singleton's isPro flag. Work that runs off the main thread is waited on with await(), which
 * idles the main looper and sleeps in turns.
 */
package com.welvelix.license;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import ai.photo.art.style.avatar.cartoon.MainActivity;
import ai.photo.art.style.avatar.cartoon.UpgradeActivity;
import app.license.LicenseManager;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.d_2;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.LicenseStoreHandler;
import standin.StandInServer;

/**
 * The upgrade screen opened from the launcher, priced, bought from and restored through the
 * billing stand-in, with the licence store stand-in server behind it.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeScreenTest {
    /**
     * Holds the requests that the server's licence store received during the current test.
     */
    private LicenseStoreHandler store;
    private StandInServer server;

    @Before
    public void start() throws Exception {
        // d_2 is reset here and again in stop(), so no test starts with purchases or setup
        // failures left over from another.
        d_2.reset();
        server = StandInServer.start();
        store = server.licenseStore;
    }

    @After
    public void stop() {
        server.stop();
        // System properties outlive a test, so clearing this one keeps a value from this test out
        // of the next.
        System.clearProperty("store.url");
        d_2.reset();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times with 10 ms sleeps, about five seconds of real time. Idling runs
        // posted main-thread work, and sleeping lets background threads finish.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Checking the condition once more gives a clear failure, and the latest toast in the
        // message usually shows which error path ran instead.
        assertTrue("latest toast: " + ShadowToast.getTextOfLatestToast(), condition.getAsBoolean());
    }

    /** The intent MainActivity's Upgrade button starts. */
    private static Intent upgradeIntent() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(ai.photo.art.style.avatar.cartoon.R.id.btn_upgrade).performClick();
        // Using the intent the launcher really starts, rather than building one, means any extras
        // MainActivity adds reach the screen too.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(UpgradeActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static UpgradeActivity open() {
        return Robolectric.buildActivity(UpgradeActivity.class, upgradeIntent()).setup().get();
    }

    private static RecyclerView products(UpgradeActivity activity) {
        return activity.findViewById(R.id.rv_upgrade_options);
    }

    private static String text(View item, int id) {
        TextView view = item.findViewById(id);
        // Hidden fields read as "", so a test can assert that a row shows no unit price, as the
        // lifetime row does.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    /** Restore sits in the title bar's "more" menu. */
    private static void tapRestore(UpgradeActivity activity) {
        ViewGroup buttons = activity.findViewById(R.id.mode_view).findViewById(R.id.ll_right_button_container);
        // The last button in the title bar's right container opens the popup menu, which must list
        // Restore first.
        buttons.getChildAt(buttons.getChildCount() - 1).findViewById(R.id.ib_right_button).performClick();
        ViewGroup menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.popup_view_container);
        View item = menu.getChildAt(0);
        assertEquals("Restore", ((TextView) item.findViewById(R.id.tv_menu_item_name)).getText().toString());
        item.performClick();
    }

    private static boolean shown(UpgradeActivity activity, String tag) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // The fragment may not be added yet, or its dialog may not be created yet, so both are
        // checked before isShowing.
        return dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing();
    }

    private static Purchase purchase(String productId, String token) throws Exception {
        // The JSON has the fields the tests assert on later (order id, product id, token) and is
        // marked unacknowledged; the signature string is fixed.
        return new Purchase("{\"orderId\":\"GPA.0001\",\"packageName\":\"ai.photo.art.style.avatar.cartoon\","
                + "\"productId\":\"" + productId + "\",\"purchaseToken\":\"" + token + "\",\"acknowledged\":false}", "c2lnbmF0dXJl");
    }

    private static boolean isPro() {
        return LicenseManager.getInstance(RuntimeEnvironment.getApplication()).isPro();
    }

    @Test
    public void launcherOpensTheUpgradeScreenWithPricedProductsInOfferOrder() {
        UpgradeActivity activity = open();
        RecyclerView list = products(activity);
        // Rows come in offer order: monthly, yearly, lifetime.
        assertEquals(3, list.getChildCount());
        View monthly = list.getChildAt(0), yearly = list.getChildAt(1), lifetime = list.getChildAt(2);
        assertEquals("USD4.99 / month", text(monthly, R.id.tv_product_price));
        assertEquals("USD1.16 / week", text(monthly, R.id.tv_product_unit_price));
        assertEquals("3-day free trial", text(monthly, R.id.tv_product_trial));
        assertEquals("USD29.99 / year", text(yearly, R.id.tv_product_price));
        // 29.99 a year is about half of twelve months at 4.99 (59.88).
        assertEquals("-50%", text(yearly, R.id.tv_product_discount));
        assertEquals("USD49.99 once", text(lifetime, R.id.tv_product_price));
        assertEquals("", text(lifetime, R.id.tv_product_unit_price));
        assertTrue("the recommended product is selected", yearly.isSelected());
        assertFalse(monthly.isSelected() || lifetime.isSelected());
        assertEquals(View.GONE, activity.findViewById(R.id.v_loading_price).getVisibility());
        // Also asserts, inside tapRestore, that the menu's first entry is Restore once prices have
        // loaded.
        tapRestore(activity);
    }

    @Test
    public void buyingWithoutNetworkOrUnpaidOrWithABadSignatureGrantsNothing() throws Exception {
        UpgradeActivity activity = open();
        View lifetime = products(activity).getChildAt(2);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so connectivity can be restored after the offline tap.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        lifetime.performClick();
        assertEquals("No network connection. Please try again.", ShadowToast.getTextOfLatestToast());

        shadowOf(cm).setActiveNetworkInfo(online);
        lifetime.performClick();
        // Each later step waits on a different toast text, so a leftover toast from an earlier
        // step cannot satisfy it.
        await(() -> "Payment failed (6)".equals(ShadowToast.getTextOfLatestToast()));

        d_2.givePurchase(purchase("pro_lifetime", "token-1"));
        // The row is looked up again instead of reusing the earlier view.
        products(activity).getChildAt(2).performClick();
        await(() -> "Payment failed (0)".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(isPro());
        // None of the three failures may reach the licence store.
        assertTrue("nothing reached the store", store.getRequests().isEmpty());
    }

    @Test
    public void restoreFindsNothingThenAnOwnedPurchaseTheStoreRefuses() throws Exception {
        UpgradeActivity activity = open();
        tapRestore(activity);
        // Advances main-looper time so that delayed work from the restore runs before the toast is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("No Pro purchase found", ShadowToast.getTextOfLatestToast());

        d_2.giveOwnedPurchase("inapp", purchase("pro_lifetime", "token-2"));
        tapRestore(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // A store that refuses the owned purchase leads to the already-purchased dialog, and Pro
        // stays off.
        await(() -> shown(activity, "AlreadyPurchasedPlayIabLicenseDialogFragment"));
        assertFalse(isPro());
        List<LicenseStoreHandler.StoreRequest> requests = store.getRequests();
        LicenseStoreHandler.StoreRequest query = requests.stream()
                .filter(r -> r.path.equals("/play_billing/query_lifetime")).findFirst().get();
        assertEquals("ai.photo.art.style.avatar.cartoon", query.form.get("package_name"));
        assertEquals("pro_lifetime", query.form.get("product_id"));
        assertEquals("token-2", query.form.get("purchase_token"));
        // Besides the form fields, the request must carry API version 1.1.
        assertEquals("1.1", query.apiVersion);
    }

    @Test
    public void restoredSubscriptionIsRefusedByTheStoreAndItsPurchaseTracked() throws Exception {
        // The subscription is owned before the screen opens, unlike the in-app case, which adds it
        // to an already open screen.
        d_2.giveOwnedPurchase("subs", purchase("pro_subs_1m", "token-3"));
        UpgradeActivity activity = open();
        tapRestore(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        await(() -> shown(activity, "AlreadyPurchasedPlayIabLicenseDialogFragment"));
        // The dialog tagged for handling the subscription query must be gone once the refusal
        // dialog shows.
        assertFalse(shown(activity, "handling_iab_sub_purchase_query"));
        assertFalse(isPro());
        // Exactly two requests are expected: the purchase tracking call and the subscription
        // query. The loop fails on any other path.
        await(() -> store.getRequests().size() == 2);
        for (LicenseStoreHandler.StoreRequest request : store.getRequests()) {
            if (request.path.equals("/order/track_purchase")) {
                assertEquals("play_subs", request.form.get("pay_method"));
                assertEquals("GPA.0001", request.form.get("order_id"));
                assertEquals("token-3", request.form.get("pay_key"));
            } else {
                assertEquals("/play_billing/query_subscription", request.path);
                assertEquals("pro_subs_1m", request.form.get("subscription_product_id"));
            }
        }
    }

    @Test
    public void restoreWhileBillingSetupFailsShowsBillingUnavailable() {
        d_2.failSetup(2);
        // Same start as setup() but stops after resume, without the visible() step.
        UpgradeActivity activity = Robolectric.buildActivity(UpgradeActivity.class, upgradeIntent())
                .create().start().postCreate(null).resume().get();
        tapRestore(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(shown(activity, "GPBillingUnavailableDialogFragment"));
    }

    @Test
    public void priceLoadFailureShowsTheErrorDialogWhichClosesTheScreen() {
        d_2.failSetup(3);
        UpgradeActivity activity = open();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("GPPriceLaidFailedDialogFragment");
        // With setup failing this way, the error dialog is already showing when open() returns,
        // and the product list stays empty.
        assertTrue(dialog.getDialog().isShowing());
        assertEquals(0, products(activity).getAdapter().getItemCount());
        dialog.dismiss();
        // Dismissing only posts its work, so the looper must run before the activity reports that
        // it is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
