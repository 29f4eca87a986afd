/*
 * Screen side of the license upgrade flow, which the presenter drives through these calls: price
 * and product display, license and purchase states, error messages, and loading dialogs that are
 * shown under a tag and closed by separate hide or dismiss calls. Through PresentableView, the
 * presenter also gets the screen's Context.
 */
package licensecontract;

import app.billing.Offer;
import app.billing.ThinkSku;

import java.util.List;

import mvp.PresentableView;

/**
 * What the upgrade presenter shows on its screen. The String argument of the loading methods is
 * the dialog's tag.
 */
public interface LicenseUpgradeView extends PresentableView {

    void showProLicenseUpgraded();

    void showToast(String message);

    /**
     * The purchase is not valid (or the item is already owned).
     */
    void showAlreadyPurchased();

    void showNetworkError();

    void showUpgradedState();

    void showLoadingPrice(String tag);

    void hideLoadingPrice();

    void showProducts(List<ThinkSku> skus, Offer offer);

    void showGpPriceFailed();

    void showLoading(String tag);

    void dismissRestoreLoading();

    void showGpUnavailable();

    void showHandlingSubPurchaseQuery(String tag);

    void dismissHandlingDialog();

    void showProLicensePaused(String productId);

    void showBillingUnavailable();

    void showNoProPurchased(boolean userInitiated);
}
