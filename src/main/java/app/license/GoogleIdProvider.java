/*
 * A lazily created shared instance that looks up the advertising id through RegionHelper and keeps
 * a random tracking id in the "GoogleIdProvider" prefs. requestIds runs both lookups on a new
 * background thread and posts the result to the main looper. The callback chosen depends on
 * whether an advertising id came back. The tracking id is created the first time it is needed and
 * reused afterwards.
 */
package app.license;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.core.PrefStore;
import app.core2.RegionHelper;

import java.util.UUID;

/**
 * The ids sent with purchases: the advertising id, and a per-install tracking id kept in prefs.
 */
public class GoogleIdProvider {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile GoogleIdProvider instance;

    private final PrefStore store = new PrefStore("GoogleIdProvider");
    /**
     * The handler is bound to the main looper, so posted callbacks run on the UI thread whatever
     * thread created the instance.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static GoogleIdProvider getInstance() {
        if (instance == null) {
            synchronized (GoogleIdProvider.class) {
                if (instance == null) {
                    instance = new GoogleIdProvider();
                }
            }
        }
        return instance;
    }

    /**
     * Fetches the ids off the main thread; the callback runs on the main thread, with
     * onUserIdReady when no advertising id could be had.
     */
    public void requestIds(Context context, IdCallback callback) {
        // The application context is kept instead of the caller's, so the background thread does
        // not hold an activity alive.
        Context appContext = context.getApplicationContext();
        new Thread(() -> {
            String adId = getAdvertisingId(appContext);
            String trackId = getTrackId(appContext);
            // Both ids are read before posting, so the callback itself does no blocking work on
            // the main thread.
            mainHandler.post(() -> {
                if (TextUtils.isEmpty(adId)) {
                    callback.onUserIdReady(trackId);
                } else {
                    callback.onIdsReady(adId, trackId);
                }
            });
        }).start();
    }

    /**
     * Blocking; "" when there is none. Must not run on the main thread.
     */
    public String getAdvertisingId(Context context) {
        return RegionHelper.getAdvertisingId(context);
    }

    /**
     * This build has no Firebase Installations, so there is no Firebase user id: "".
     */
    public String getFirebaseUserId(Context context) {
        return "";
    }

    /**
     * synchronized, so two concurrent first calls cannot each create and store a different id.
     */
    private synchronized String getTrackId(Context context) {
        String trackId = store.getString(context, "track_id", null);
        // A missing key (null default) and an empty stored value both lead to a new id, saved with
        // a blocking commit.
        if (TextUtils.isEmpty(trackId)) {
            trackId = UUID.randomUUID().toString();
            store.putString(context, "track_id", trackId);
        }
        return trackId;
    }

    public interface IdCallback {
        /**
         * The advertising id could not be had.
         */
        void onUserIdReady(String trackId);

        void onIdsReady(String adId, String trackId);
    }
}
