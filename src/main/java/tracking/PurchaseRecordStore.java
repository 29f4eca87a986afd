/*
 * Static wrapper over one shared PrefStore named purchase_record, keyed by order id with the
 * tracking time as the value.
 */
package tracking;

import android.content.Context;

import app.core.PrefStore;

/**
 * When each order's purchase was tracked, by order id, so that it is tracked once.
 */
public class PurchaseRecordStore {

    private static final PrefStore store = new PrefStore("purchase_record");

    /**
     * 0 when the order was never recorded.
     */
    public static long getRecordTime(Context context, String orderId) {
        return store.getLong(context, orderId, 0L);
    }

    /**
     * Overwrites any earlier time for the same order; saving 0 makes the order read as never
     * recorded.
     */
    public static void saveRecordTime(Context context, String orderId, long millis) {
        store.putLong(context, orderId, millis);
    }
}
