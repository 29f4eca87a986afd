/*
 * Returns the stored dc id, creating and storing a random UUID the first time it is empty.
 */
package app.core;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceIdProvider  {

    public static String getDeviceId(Context ctx){
        String dcid = DcIdStore.getDcId(ctx);
        if(TextUtils.isEmpty(dcid)) {
            // Rechecks under the class lock so two threads that both saw it empty do not store
            // different UUIDs.
            synchronized (DeviceIdProvider.class) {
                dcid = DcIdStore.getDcId(ctx);
                if(TextUtils.isEmpty(dcid)) {
                    dcid = UUID.randomUUID().toString();
                    DcIdStore.setDcId(ctx, dcid);
                }
            }
        }
        return dcid;
    }
}
