/*
 * Holds the priced products and the offer behind the upgrade list, and keeps one selected index
 * across them. setData fills the list and picks the starting selection by id. RecyclerView then
 * inflates rows through onCreateViewHolder and fills them in onBindViewHolder, which reads the
 * offer for the unit price. A tap goes through onItemClick, which moves the selection, redraws the
 * old and new rows and hands the product to the PurchaseListener. getSelectedProduct reads the
 * same index, so it always names the row drawn as selected.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.billing.BillingPeriod;
import app.billing.Offer;
import app.billing.Product;
import app.billing.ThinkSku;

import com.welvelix.license.R;

import pricing.PriceFormatter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The upgrade screen's products in the offer's order, each with its price and period, the unit
 * price when the offer asks for it, its free trial and its discount. The offer's recommended
 * product is selected at first; tapping a product selects it and buys it through the listener.
 */
public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductViewHolder> {

    private final Context context;
    /**
     * Filled only by setData and left empty whenever the skus or the offer are null, so every
     * bound row has a non-null offer to read.
     */
    private final List<ThinkSku> skus = new ArrayList<>();
    private Offer offer;
    /**
     * Index into skus of the row drawn as selected, or NO_POSITION; setData resets it and
     * onItemClick moves it.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;
    private ProductListener.PurchaseListener listener;

    public ProductAdapter(Context context) {
        this.context = context;
    }

    public void setProductListener(ProductListener.PurchaseListener listener) {
        this.listener = listener;
    }

    /**
     * Null skus or offer clear the list.
     */
    public void setData(List<ThinkSku> skuList, Offer offer) {
        skus.clear();
        if (skuList != null && offer != null) {
            skus.addAll(skuList);
        }
        this.offer = offer;
        // Runs after the list is refilled because the search compares against the new skus, so a
        // selection from an earlier list never carries over.
        selectedPosition = findRecommended();
    }

    /**
     * Offer.getRecommendedIndex() is the recommended product's index among the offer's products.
     * Products without a price are not in the list, so it is found by id; NO_POSITION when it is
     * not there.
     */
    private int findRecommended() {
        // The bounds check keeps get() from throwing when the offer names no recommended product,
        // for example an index of -1, or an index past its products.
        if (offer == null || offer.getRecommendedIndex() < 0 || offer.getRecommendedIndex() >= offer.getProducts().size()) {
            return RecyclerView.NO_POSITION;
        }
        Product recommended = offer.getProducts().get(offer.getRecommendedIndex());
        for (int i = 0; i < skus.size(); i++) {
            // For example, recommended index 2 names the offer's third product; if the first
            // product is missing from skus, the match lands on list index 1.
            if (recommended.id.equals(skus.get(i).getSkuItemId())) {
                return i;
            }
        }
        return RecyclerView.NO_POSITION;
    }

    /**
     * Null when nothing is selected.
     */
    public ThinkSku getSelectedProduct() {
        // skus.get would throw on NO_POSITION (-1), hence the check.
        return selectedPosition == RecyclerView.NO_POSITION ? null : skus.get(selectedPosition);
    }

    @Override
    public long getItemId(int position) {
        // The item id comes from the product id's hash, so two product ids with equal hashes share
        // an item id.
        return skus.get(position).getSkuItemId().hashCode();
    }

    @Override
    public int getItemCount() {
        return skus.size();
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        return new ProductViewHolder(LayoutInflater.from(context).inflate(R.layout.license_product_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, int position) {
        ThinkSku sku = skus.get(position);
        ThinkSku.PriceInfo priceInfo = sku.getPriceInfo();
        BillingPeriod period = sku.getBillingPeriod();
        // The formatted amount, e.g. "USD4.99", goes to PriceFormatter together with the product's
        // own billing period.
        holder.price.setText(PriceFormatter.format(context, period, formatPrice(priceInfo.currencyCode, priceInfo.price)));

        // The unit price, when the offer shows one, spreads a timed product's price over the
        // offer's unit price period.
        if (offer.isShowUnitPrice() && period != null && period.unit != BillingPeriod.Unit.LIFETIME) {
            BillingPeriod unit = new BillingPeriod(offer.getUnitPricePeriod(), 1);
            // Worked example: a price of 59.99 over a 365-day period with a 7-day unit gives 59.99
            // * 7 / 365 ≈ 1.15. Lifetime and period-less products skip this branch.
            double unitPrice = priceInfo.price * unit.getTotalDays() / period.getTotalDays();
            holder.unitPrice.setText(PriceFormatter.format(context, unit, formatPrice(priceInfo.currencyCode, unitPrice)));
            holder.unitPrice.setVisibility(View.VISIBLE);
        } else {
            // Rows are recycled, so each optional view is set visible or gone on every bind;
            // otherwise a row would keep the unit price, trial or discount of the product it
            // showed before.
            holder.unitPrice.setVisibility(View.GONE);
        }

        if (sku.isSupportFreeTrial()) {
            // The free-trial day count fills the string's placeholder.
            holder.trial.setText(context.getString(R.string.text_product_free_trial, sku.getFreeTrialDays()));
            holder.trial.setVisibility(View.VISIBLE);
        } else {
            holder.trial.setVisibility(View.GONE);
        }

        // The discount is a ratio: 0.3 shows as -30%.
        if (sku.hasDiscount()) {
            // Math.round gives the nearest whole percent, e.g. 0.333 shows as 33.
            holder.discount.setText(context.getString(R.string.text_product_discount,
                    Math.round(sku.getDiscountPercent() * 100)));
            holder.discount.setVisibility(View.VISIBLE);
        } else {
            holder.discount.setVisibility(View.GONE);
        }

        // Only the row at selectedPosition is marked; every other rebound row is cleared.
        holder.itemView.setSelected(position == selectedPosition);
        // The position is read when the row is tapped, not captured at bind, because items can
        // move after binding; it is NO_POSITION while the row has no settled adapter position.
        holder.itemView.setOnClickListener(v -> onItemClick(holder.getBindingAdapterPosition()));
    }

    private void onItemClick(int position) {
        // Taps on a row without a settled position are ignored.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int previous = selectedPosition;
        selectedPosition = position;
        if (previous != RecyclerView.NO_POSITION) {
            // Both the old and the new row are rebound so the highlight moves; tapping the
            // selected row again rebinds it twice and still buys it.
            notifyItemChanged(previous);
        }
        notifyItemChanged(position);
        if (listener != null) {
            // The listener is optional; without one a tap only moves the selection.
            listener.onPurchase(position, skus.get(position));
        }
    }

    /**
     * The currency code and two decimals, e.g. "USD4.99".
     */
    private static String formatPrice(String currencyCode, double price) {
        // DecimalFormat uses the default locale's symbols and half-even rounding, so the separator
        // can be a comma; no space separates code and amount.
        return currencyCode + new DecimalFormat("0.00").format(price);
    }

    /**
     * Looks up the four text views once per inflated row, so each bind only sets text and
     * visibility.
     */
    static class ProductViewHolder extends RecyclerView.ViewHolder {
        final TextView price;
        final TextView unitPrice;
        final TextView trial;
        final TextView discount;

        ProductViewHolder(View itemView) {
            super(itemView);
            price = itemView.findViewById(R.id.tv_product_price);
            unitPrice = itemView.findViewById(R.id.tv_product_unit_price);
            trial = itemView.findViewById(R.id.tv_product_trial);
            discount = itemView.findViewById(R.id.tv_product_discount);
        }
    }
}
