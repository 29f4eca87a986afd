/*
 * Single entry point for apps. init runs SdkGlobal setup once. Calls that record data require the
 * enabled flag, checked through CheckUtils, and then hand events to SdkGlobal's track director.
 * identify and updateProfile skip that flag and only validate their input.
 */
package app.track;

import android.content.Context;
import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import app.analytics.SpHelper;
import app.event.BuiltinEventType;
import app.track2.EventType;
import app.track2.TrackEvent;
import app.util.CheckUtils;
import app.util.DataCheckUtils;

public final class Tracker {

    /**
     * Flips to true on the first init. Later calls are refused even if that first setup did
     * nothing useful.
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);

    protected volatile boolean enabled = false;

    public static Tracker getInstance() {
        return Tracker.Holder.instance;
    }

    public String getDistinctId() {
        if (CheckUtils.checkInitialized(enabled)) {
            return SpHelper.getStringWithDefault("distinct_id", "");
        }
        return null;
    }

    public synchronized void init(Context context, String appId, String tenantId,
                                  SdkConfig config) {
        // compareAndSet lets exactly one call proceed. A second call, even with a different
        // config, only logs an error.
        if (this.initialized.compareAndSet(false, true)) {
            // A null config becomes a default one, which is not enabled.
            SdkConfig newConfig = DataCheckUtils.isNull(config) ? new SdkConfig.Builder().build() : config;
            SdkGlobal.getInstance().init(context, appId, tenantId, newConfig);
        } else {
            Log.e("SolarEngineSDK.SolarEngine", "Please do not call init repeatedly");
        }
    }

    public void identify(String distinctId) {
        if (CheckUtils.checkId(distinctId)) {
            SdkGlobal.getInstance().getRuntimeInfo().setVisitorId(distinctId);
        }
    }

    public void setAccountId(String accountId) {
        if (!CheckUtils.checkInitialized(enabled)) {
            return;
        }
        SdkGlobal.getInstance().getRuntimeInfo().setAccountId(accountId);
    }

    public synchronized void updateProfile(BuiltinEventType eventType, JSONObject properties) {
        if (CheckUtils.checkProperties(properties)) {
            TrackDataCache.getInstance().setData(eventType, properties);
        }
    }

    public synchronized void track(String eventName, JSONObject properties) {
        if (!CheckUtils.checkInitialized(enabled)) {
            return;
        }
        TrackEvent event = new TrackEvent(EventType.TRACK_EVENT_TYPE_CUSTOM_EVENT, eventName, null, null, properties);
        dispatch(event);
    }

    /**
     * Synchronized, so events from lifecycle callbacks, executor threads and app calls are posted
     * one at a time.
     */
    public synchronized void dispatch(TrackEvent event) {
        if (!CheckUtils.checkInitialized(enabled)) {
            return;
        }
        SdkGlobal.getInstance().getTrackDirector().post(event);
    }

    private Tracker() {
    }

    /**
     * The instance is created when this holder class is first initialized, which happens on the
     * first getInstance call.
     */
    private static final class Holder {
        private static final Tracker instance = new Tracker();
    }
}
