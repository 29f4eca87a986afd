/*
 * Shared singleton that counts events per EventType in memory and, when asked, starts an
 * attribution request if the preferences hold no cached attribution.
 */
package app.track;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import app.analytics.SpHelper;
import app.track2.EventType;
import app.tracking.AttributionService;
import app.util.DataCheckUtils;

/**
 * Per-type event counts (sent as _log_count) and the start of the attribution request.
 */
public final class DataCollationManager {

    private static final DataCollationManager INSTANCE = new DataCollationManager();

    private final Map<EventType, AtomicInteger> logCounts = new ConcurrentHashMap<>();

    public static DataCollationManager getInstance() {
        return INSTANCE;
    }

    /**
     * Counts one more event of the type and returns the new count, starting at 1.
     */
    public int updateLogCount(EventType eventType) {
        // computeIfAbsent is atomic in ConcurrentHashMap, so concurrent first events of a type
        // share one counter; that counter goes from 0 to 1 on the first call. Counts live only in
        // memory and start again at 1 in a new process.
        return logCounts.computeIfAbsent(eventType, type -> new AtomicInteger()).incrementAndGet();
    }

    /**
     * Called once the install event has been delivered: starts the attribution request when no
     * attribution is cached.
     */
    public void checkAndGetAttribution() {
        // Every call made while the cache is still empty starts another request.
        if (DataCheckUtils.isEmpty(SpHelper.getString("attribution_cache"))) {
            new AttributionService().requestAttribution();
        }
    }
}
