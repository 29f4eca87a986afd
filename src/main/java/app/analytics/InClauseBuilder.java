/*
 * Formats event ids as a quoted list, e.g. events with ids a and b give 'a','b'.
 */
package app.analytics;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import app.event.TrackEvent;
import app.util.DataCheckUtils;

/**
 * Joins the ids of TrackEvent lists into a quoted, comma-separated string
 */
public final class InClauseBuilder {

    /**
     * Join the quoted ids of the given events with commas; null when there are none
     */
    public static String joinQuotedEventIds(List<TrackEvent> eventList) {
        // Null events are skipped, and if none remain the result is null; a null list throws
        // NullPointerException in the loop.
        List<String> eventIds = new ArrayList<>();
        for (TrackEvent trackEvent : eventList) {
            if (DataCheckUtils.isNotNull(trackEvent)) {
                eventIds.add("'" + trackEvent.eventId + "'");
            }
        }
        String joinedEventIds = null;
        if (eventIds.size() > 0) {
             joinedEventIds = TextUtils.join(",", eventIds);
        }
        return joinedEventIds;
    }

}
