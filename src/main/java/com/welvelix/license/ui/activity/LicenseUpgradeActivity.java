/*
 * Base screen for upgrading to a paid license. It lists purchasable products, reacts to purchase,
 * restore and back actions, and shows the results the presenter sends back through the
 * LicenseUpgradeView methods. Subclasses supply the scene name, install time and launch count used
 * for tracking, and may override the layout, header image and product filter. onCreate requires an
 * initialized LicenseManager, builds the title bar and views, asks the presenter to load products,
 * and logs a view event. selectedProduct links the product list, purchase clicks and the success
 * event, and loading dialogs are shown and later dismissed by fixed fragment tags.
 */
package com.welvelix.license.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.billing.BillingPeriod;
import app.billing.Offer;
import app.billing.ThinkSku;
import app.core.TagLogger;
import app.license.LicenseManager;
import app.license2.LicenseDialogs;
import app.tracker.EasyTracker;
import app.util2.DensityUtils;
import app.util2.DeviceUtils;

import com.welvelix.common.ui.activity.ThemedBaseActivity;
import com.welvelix.common.ui.view.ThinkRecyclerView;
import com.welvelix.common.ui.view.TitleBar;
import com.welvelix.license.R;
import com.welvelix.license.ui.presenter.LicenseUpgradePresenter;

import dialog.ProgressDialogFragment;

import adapter.ProductAdapter;
import adapter.ProductListener;
import adapter.SpacingItemDecoration;

import licensecontract.LicenseUpgradeActions;
import licensecontract.LicenseUpgradeView;

import pricing.PriceFormatter;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public abstract class LicenseUpgradeActivity extends ThemedBaseActivity<LicenseUpgradeActions> implements LicenseUpgradeView {

    private static final TagLogger LOG = TagLogger.forTag("LicenseUpgradeActivity");

    protected View loadingPriceView;
    protected View upgradedView;
    protected ThinkRecyclerView optionsRecyclerView;

    /**
     * Created only in initViews, so the view callbacks that use it or the fields above rely on
     * onCreate having run first.
     */
    private ProductAdapter productAdapter;
    private TextView claimTextView;

    // XXX Save the select product
    private ThinkSku selectedProduct;

    /**
     * Held in a field so the adapter always gets the same listener instance, which forwards row
     * taps to onPurchaseClick.
     */
    private final ProductListener.PurchaseListener purchaseListener = this::onPurchaseClick;

    private String getPurchaseSceneName() {
        // A null scene from the subclass is reported as Common in every tracking event.
        String scene = getScene();
        return scene == null ? "Common" : scene;
    }

    private void onCloseClick(View view) {
        finish();
    }

    private void onManageSubscriptionClick(View view) {
        DeviceUtils.openSubscriptionsPage(this);
    }

    /**
     * Records the tapped product before asking the presenter to buy it, so showProLicenseUpgraded
     * can later report its type. install_days_count divides elapsed milliseconds by 24, 3600 and
     * 1000, truncating to whole days: 3 days and 5 hours gives 3.
     */
    private void onPurchaseClick(int position, ThinkSku sku) {
        selectedProduct = sku;
        getPresenter().onPurchaseClicked(sku, getPurchaseSceneName());

        EasyTracker.getInstance().sendEvent("IAP_Begin", new EasyTracker.EventParams()
                .putString("purchase_scene", getPurchaseSceneName())
                .putString("purchase_type", sku.getSkuType() == ThinkSku.SkuType.ProSubs ? "subs" : "inapp")
                .putLong("install_days_count", (System.currentTimeMillis() - getInstallTimeMillis()) / 24 / 3600 / 1000)
                .putLong("launch_times", getLaunchTimes())
                .toMap());
    }

    private void onRestoreClick(View v, TitleBar.ButtonItem buttonItem, int position) {
        getPresenter().restorePurchases(true);
    }

    private void onBackClick(View v) {
        finish();
    }

    /**
     * Opens the store's subscription page for the given product id and this app's package through
     * a view intent, then calls onLeaveForExternalApp.
     */
    private void openSubscriptionManagement(String productId, DialogInterface dialog, int which) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/account/subscriptions?sku=" + productId + "&package=" + getPackageName()));
        startActivity(intent);
        onLeaveForExternalApp();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    public void showProLicensePaused(String productId) {
        LOG.info("==> showProLicensePaused");

        // The dialog cannot be cancelled, so the user must pick resume, which opens subscription
        // management, or cancel, which only closes the dialog.
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(R.string.dialog_message_license_paused_to_resume)
                .setPositiveButton(R.string.dialog_button_resume, (dialog, which) ->
                        openSubscriptionManagement(productId, dialog, which))
                .setNegativeButton(R.string.cancel, (dialog, which) ->
                        dismissDialog(dialog, which))
                .create().show();
    }

    @Override
    public void showNetworkError() {
        Toast.makeText(getApplicationContext(),
                getString(R.string.msg_network_error), Toast.LENGTH_LONG).show();
    }

    ///////////////// 可配置项 ////////////////////////////////////////////

    protected int getLayoutResId() {
        return R.layout.activity_license_upgrade;
    }

    protected int getHeaderImageResId() {
        return R.drawable.img_vector_remove_ads;
    }

    protected abstract String getScene();

    protected LicenseUpgradePresenter.PromotionType getUpgradeFilter() {
        return LicenseUpgradePresenter.PromotionType.ALL;
    }

    protected abstract long getInstallTimeMillis();
    protected abstract long getLaunchTimes();

    /**
     * Must run after setContentView, since every view is looked up in the inflated layout.
     */
    protected void initViews() {
        ImageView headerImageView = findViewById(R.id.iv_header);
        headerImageView.setImageResource(getHeaderImageResId());

        loadingPriceView = findViewById(R.id.v_loading_price);
        upgradedView = findViewById(R.id.v_upgraded);

        productAdapter = new ProductAdapter(this);
        productAdapter.setProductListener(purchaseListener);
        productAdapter.setHasStableIds(true);

        optionsRecyclerView = findViewById(R.id.rv_upgrade_options);
        optionsRecyclerView.setHasFixedSize(true);

        // Vertical scrolling is turned off for the product list, so the list does not scroll on
        // its own.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        optionsRecyclerView.setLayoutManager(layoutManager);
        // 10 dp converted to pixels for the device density, used as the gap between product rows.
        int margin = DensityUtils.dpToPx(10.0F);
        optionsRecyclerView.addItemDecoration(new SpacingItemDecoration(margin));
        optionsRecyclerView.setAdapter(productAdapter);

        claimTextView = findViewById(R.id.tv_claim);

        // The upgraded panel's button finishes the activity, and the manage-subscription link
        // opens the device's subscription page.
        findViewById(R.id.btn_upgraded).setOnClickListener(this::onCloseClick);

        findViewById(R.id.tv_manage_subscription).setOnClickListener(this::onManageSubscriptionClick);

    }

    protected boolean isLicensedPro() {
        return LicenseManager.getInstance(this).isPro();
    }

    @Override
    public void showUpgradedState() {
        // Used when the user is already upgraded: it hides loading, the list and the claim text,
        // and shows the upgraded panel.
        loadingPriceView.setVisibility(View.GONE);
        upgradedView.setVisibility(View.VISIBLE);
        optionsRecyclerView.setVisibility(View.GONE);
        claimTextView.setVisibility(View.GONE);
    }

    @Override
    public void showProLicenseUpgraded() {
        LOG.info("==> showProLicenseUpgraded");

        Toast.makeText(getApplicationContext(),
                getString(R.string.dialog_message_license_upgraded), Toast.LENGTH_SHORT).show();

        // Passing null for both products and offer clears the list once the purchase succeeds.
        productAdapter.setData(null, null);
        productAdapter.notifyDataSetChanged();

        upgradedView.setVisibility(View.VISIBLE);
        claimTextView.setVisibility(View.GONE);

        // When no product was ever selected, the purchase type is reported as UNKNOWN. Otherwise
        // ProSubs counts as subs and every other type as inapp.
        EasyTracker.getInstance().sendEvent("IAP_Success", new EasyTracker.EventParams()
                .putString("purchase_scene", getPurchaseSceneName())
                .putString("purchase_type", selectedProduct == null ? "UNKNOWN" : (selectedProduct.getSkuType() == ThinkSku.SkuType.ProSubs ? "subs" : "inapp"))
                .putLong("install_days_count", (System.currentTimeMillis() - getInstallTimeMillis()) / 24 / 3600 / 1000)
                .putLong("launch_times", getLaunchTimes())
                .toMap());

    }

    @Override
    public void showLoading(String tag) {
        // The fragment tag loading_for_restore_iab_pro is the one dismissRestoreLoading later
        // looks up; the tag argument goes to the builder instead.
        new ProgressDialogFragment.Builder(this)
                .setMessageResId(R.string.loading)
                .build(tag)
                .showInActivity(this, "loading_for_restore_iab_pro");
    }

    protected void setupTitleBar() {
        List<TitleBar.ButtonItem> buttons = new ArrayList<>(1);

        // The restore button appears only while the user is not yet pro, so the list holds at most
        // that one button.
        if (!isLicensedPro()) {
            buttons.add(new TitleBar.ButtonItem(new TitleBar.IconSource(0),
                    new TitleBar.TextSource(R.string.btn_restore_purchased), this::onRestoreClick));
        }

        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.getConfigure()
                .setButtonItems(buttons)
                .setElevation(0f)
                .setTitleBgColor(Color.WHITE)
                .setReserveMoreSlot(TitleBar.TitleMode.View, true)
                .setTitleTextColor(R.color.iab_color_primary)
                .setBackButton(this::onBackClick)
                .build();
    }

    @Override
    public void showGpPriceFailed() {
        // Each of these store dialogs is shown under its own fixed fragment tag.
        GPPriceFailedDialog.newInstance().showInActivity(this, "GPPriceLaidFailedDialogFragment");
    }

    @Override
    public void showHandlingSubPurchaseQuery(String tag) {
        LOG.info("=== start show HandlingIabSubPurchaseQuery");

        // A fragment already registered under this tag means the dialog is showing, so a second
        // one is not stacked. dismissHandlingDialog removes it by the same tag.
        if (getSupportFragmentManager().findFragmentByTag("handling_iab_sub_purchase_query") != null) {
            LOG.info("=== HandlingIabSubPurchaseQuery dialog is showing");
            return;
        }

        new ProgressDialogFragment.Builder(this)
                .setMessageResId(R.string.loading)
                .build(tag)
                .showInActivity(this, "handling_iab_sub_purchase_query");
    }

    @Override
    public void showProducts(List<ThinkSku> skus, Offer offer) {
        loadingPriceView.setVisibility(View.GONE);
        productAdapter.setData(skus, offer);
        productAdapter.notifyDataSetChanged();

        // The adapter decides which product starts selected. This may be null, and then no price
        // text is set.
        selectedProduct = productAdapter.getSelectedProduct();

        if (!isLicensedPro()) {
            claimTextView.setVisibility(View.VISIBLE);

            // Claim text example: a free-trial product with currency code EUR and price 4.5 gives
            // EUR4.50, which PriceFormatter combines with the billing period before it fills the
            // claim string.
            if (selectedProduct != null && selectedProduct.isSupportFreeTrial()) {
                ThinkSku.PriceInfo priceInfo = selectedProduct.getPriceInfo();
                Currency currency = Currency.getInstance(priceInfo.currencyCode);
                BillingPeriod billingPeriod = selectedProduct.getBillingPeriod();
                NumberFormat formatter = new DecimalFormat("0.00");
                String price = currency.toString().toUpperCase() + formatter.format(priceInfo.price);
                String priceWithPeriod = PriceFormatter.format(LicenseUpgradeActivity.this, billingPeriod, price);
                claimTextView.setText(getString(R.string.text_claim_subscription_with_price, priceWithPeriod));
            }
        }
    }

    @Override
    public void showBillingUnavailable() {
        GPBillingUnavailableDialog.newInstance().showInActivity(this, "GPBillingUnavailableDialogFragment");
    }

    @Override
    public void dismissHandlingDialog() {
        LicenseDialogs.dismissDialogByTag(this, "handling_iab_sub_purchase_query");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LicenseUpgradeActions presenter = getPresenter();
        // The presenter gets the result first, and the default handling runs only when it returns
        // false.
        if (!presenter.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DeviceUtils.setStatusBarColor(getWindow(), ContextCompat.getColor(this, R.color.iab_color_primary));

        setContentView(getLayoutResId());

        LicenseManager licenseManager = LicenseManager.getInstance(this);
        // Opening this screen before the license manager is initialized throws, stopping onCreate
        // before the title bar and list are set up.
        if (!licenseManager.isInitialized()) {
            throw new IllegalStateException("ThinkLicenseController is not init");
        }

        // The title bar and list are set up before the presenter loads products, because its
        // callbacks fill these views.
        setupTitleBar();
        initViews();

        LicenseUpgradeActions presenter = getPresenter();
        presenter.loadProductSkus(getUpgradeFilter(), isLicensedPro());

        EasyTracker.getInstance().sendEvent("IAP_View", new EasyTracker.EventParams()
                .putString("purchase_scene", getPurchaseSceneName())
                .putLong("install_days_count", (System.currentTimeMillis() - getInstallTimeMillis()) / 24 / 3600 / 1000)
                .putLong("launch_times", getLaunchTimes())
                .toMap());
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void showAlreadyPurchased() {
        AlreadyPurchasedPlayIabLicenseDialog.newInstance().showInActivity(this, "AlreadyPurchasedPlayIabLicenseDialogFragment");
    }

    @Override
    public void hideLoadingPrice() {
        loadingPriceView.setVisibility(View.GONE);
    }

    @Override
    public void showToast(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showGpUnavailable() {
        GPUnavailableDialog.newInstance().showInActivity(this, "GPUnavailableDialogFragment");
    }

    @Override
    public void dismissRestoreLoading() {
        LicenseDialogs.dismissDialogByTag(this, "loading_for_restore_iab_pro");
    }

    @Override
    public void showNoProPurchased(boolean userInitiated) {
        // userInitiated does not change the toast; the same message is shown either way.
        Toast.makeText(getApplicationContext(), R.string.toast_no_pro_purchased, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showLoadingPrice(String tag) {
        // Only the loading indicator's visibility changes; the tag is not used here.
        loadingPriceView.setVisibility(View.VISIBLE);
    }

    @Override
    public Context getContext() {
        return this;
    }

    public static class GPPriceFailedDialog extends LicenseDialogs.PriceLoadErrorDialog {
        public static GPPriceFailedDialog newInstance() {
            return new GPPriceFailedDialog();
        }

        @Override
        protected void onDialogAction() {
            // The dialog may outlive its activity, and then nothing happens. Otherwise the upgrade
            // screen is closed after a price-load failure.
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.finish();
        }
    }

    public static class GPUnavailableDialog extends LicenseDialogs.GpServiceUnavailableDialog {
        public static GPUnavailableDialog newInstance() {
            return new GPUnavailableDialog();
        }

        @Override
        protected void onDialogAction() {
            // do nothing
        }
    }

    public static class GPBillingUnavailableDialog extends LicenseDialogs.BillingUnavailableDialog {
        public static GPBillingUnavailableDialog newInstance() {
            return new GPBillingUnavailableDialog();
        }

        @Override
        protected void onDialogAction() {
            // do nothing
        }
    }

    public static class AlreadyPurchasedPlayIabLicenseDialog extends LicenseDialogs.AlreadyPurchasedDialog {
        public static AlreadyPurchasedPlayIabLicenseDialog newInstance() {
            return new AlreadyPurchasedPlayIabLicenseDialog();
        }

        @Override
        protected void onDialogAction() {
            // When attached, the dialog action opens the license manager's purchase interface in
            // the hosting activity.
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            LicenseManager.getInstance(activity).showPurchaseUi(activity);
        }
    }
}
