/*
 * Models a billing length as a unit plus a count, made by the static factories or parsed from
 * short strings such as "3m" or "1y". parse reads the last character as the unit and the rest as
 * the count. getTotalDays multiplies the count by the unit's fixed day length, so months and years
 * are 30 and 365 days.
 */
package app.billing;

import android.text.TextUtils;

public class BillingPeriod {

    public static BillingPeriod ofDays(int count) {
        return new BillingPeriod(Unit.DAY, count);
    }

    public static BillingPeriod ofLifetime() {
        // The count is 0, so getTotalDays gives 0 * Integer.MAX_VALUE = 0, not a large number.
        return new BillingPeriod(Unit.LIFETIME, 0);
    }


    public static BillingPeriod ofMonths(int count) {
        return new BillingPeriod(Unit.MONTH, count);
    }


    public static BillingPeriod ofWeeks(int count) {
        return new BillingPeriod(Unit.WEEK, count);
    }


    public static BillingPeriod ofYears(int count) {
        return new BillingPeriod(Unit.YEAR, count);
    }

    /**
     * Returns null for null, empty or one-character input and for an unknown last letter. A
     * non-numeric count makes Integer.parseInt throw NumberFormatException. Example: "2W"
     * lowercases to "2w", the count text is "2", and the result is two weeks (14 days).
     */
    public static BillingPeriod parse(String period) {
        BillingPeriod instance = null;
        if (TextUtils.isEmpty(period) || period.length() < 2) {
            return instance;
        }
        String lower = period.toLowerCase();
        String countText = lower.substring(0, lower.length()-1);
        if (lower.endsWith("d")) {
            instance = BillingPeriod.ofDays(Integer.parseInt(countText));
        } else if (lower.endsWith("w")) {
            instance = BillingPeriod.ofWeeks(Integer.parseInt(countText));
        } else if (lower.endsWith("m")) {
            instance = BillingPeriod.ofMonths(Integer.parseInt(countText));
        } else if (lower.endsWith("y")) {
            instance = BillingPeriod.ofYears(Integer.parseInt(countText));
        }
        return instance;
    }

    public enum Unit {
        DAY,
        WEEK,
        MONTH,
        YEAR,
        LIFETIME;

        int getDays() {
            switch (this) {
                case DAY:
                    return 1;
                case WEEK:
                    return 7;
                case MONTH:
                    return 30;
                case YEAR:
                    return 365;
                case LIFETIME:
                    return Integer.MAX_VALUE;
            }
            return 1;
        }
    }

    public int count;
    public Unit unit;

    public BillingPeriod(Unit unit, int count) {
        this.count = count;
        this.unit = unit;
    }

    public int getTotalDays() {
        return count * unit.getDays();
    }

}
