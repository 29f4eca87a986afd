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
    public static String joinQuotedEventNames(List<TrackEvent> eventList) {
        List<String> eventNames = new ArrayList<>();
        for (TrackEvent trackEvent : eventList) {
            if (DataCheckUtils.isNotNull(trackEvent)) {
                eventNames.add("'" + trackEvent.eventId + "'");
            }
        }
        String joinedEventNames = null;
        if (eventNames.size() > 0) {
             joinedEventNames = TextUtils.join(",", eventNames);
        }
        return joinedEventNames;
    }

}
