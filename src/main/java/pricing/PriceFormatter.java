/*
 * Builds the displayed price text by choosing a plural resource for the billing period's unit,
 * then filling in the price and the count.
 */
package pricing;

import android.content.Context;

import app.billing.BillingPeriod;

import com.welvelix.license.R;

/**
 * A price with its billing period, e.g. "USD4.99 / month", "USD29.99 / 12 weeks", "USD9.99 once".
 */
public class PriceFormatter {

    /**
     * A null period gives the price alone.
     */
    public static String format(Context context, BillingPeriod period, String priceText) {
        if (period == null) {
            return priceText;
        }
        int pluralsId;
        switch (period.unit) {
            case DAY:
                pluralsId = R.plurals.text_price_per_day;
                break;
            case WEEK:
                pluralsId = R.plurals.text_price_per_week;
                break;
            case MONTH:
                pluralsId = R.plurals.text_price_per_month;
                break;
            case YEAR:
                pluralsId = R.plurals.text_price_per_year;
                break;
            // Any other unit is treated as a one-time price, and count is ignored.
            default:
                return context.getString(R.string.text_price_lifetime, priceText);
        }
        // count both selects the plural form and is the second format argument after priceText.
        // For example, WEEK with count 12 fills the plural text with the price and 12.
        return context.getResources().getQuantityString(pluralsId, period.count, priceText, period.count);
    }
}
