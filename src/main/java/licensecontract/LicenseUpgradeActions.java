/*
 * Presenter side of the license upgrade screen: the screen calls these for product loading,
 * purchase clicks, restores and forwarded activity results. As a LifecycleObject, the presenter is
 * also created, started, stopped and destroyed by PresenterHolder.
 */
package licensecontract;

import android.content.Intent;

import app.billing.ThinkSku;

import com.welvelix.license.ui.presenter.LicenseUpgradePresenter;

import mvp.LifecycleObject;

/**
 * What the upgrade screen asks of its presenter.
 */
public interface LicenseUpgradeActions extends LifecycleObject {

    void loadProductSkus(LicenseUpgradePresenter.PromotionType promotionType, boolean isPro);

    void onPurchaseClicked(ThinkSku sku, String scene);

    void restorePurchases(boolean userInitiated);

    /**
     * True when the presenter handled the result.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
