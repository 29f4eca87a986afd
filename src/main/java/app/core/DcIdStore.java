/*
 * Reads and writes one string under key "dcid" in the "dc_analysis" PrefStore; reads give null
 * when unset.
 */
package app.core;

import android.content.Context;

public class DcIdStore {

    private final static PrefStore store = new PrefStore("dc_analysis");

    public static String getDcId(Context context){
        return store.getString(context, "dcid", null);
    }

    public static void setDcId(Context context, String dcId) {
        store.setString(context, "dcid", dcId);
    }

}
