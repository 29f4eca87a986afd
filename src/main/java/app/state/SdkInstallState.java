/*
 * Keeps the install uuid in the SDK preferences, creating it on first use. The advertising id is
 * held in memory and falls back to the preferences when none is set.
 */
package app.state;

import java.util.UUID;

import app.analytics.SpHelper;
import app.util.DataCheckUtils;

/**
 * The SDK's install state: its persistent install uuid and the advertising id once collected.
 */
public final class SdkInstallState {

    private volatile String adid;
    private volatile boolean adidSaved;

    /**
     * Created once and kept in the SDK preferences.
     */
    public synchronized String getUuid() {
        String uuid = SpHelper.getString("install_uuid");
        if (DataCheckUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            SpHelper.putString("install_uuid", uuid);
        }
        return uuid;
    }

    /**
     * The advertising id set by the collector, else the stored one ("" when none).
     */
    public String getAdid() {
        // An empty in-memory id counts as unset, so the stored value is read instead.
        return DataCheckUtils.isNotEmpty(adid) ? adid : SpHelper.getString("adid");
    }

    public void setAdid(String adid) {
        this.adid = adid;
    }

    public void setAdidSaved(boolean adidSaved) {
        this.adidSaved = adidSaved;
    }
}
