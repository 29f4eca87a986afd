/*
 * Sends a chained batch picked by ReportCallback after a success as a fresh request, with retry
 * count 0 and the same originating event.
 */
package app.tracking;

import java.util.List;

import app.event.TrackEvent;

class RetryRunnable implements Runnable {
    final ReportCallback callback;
    final List<TrackEvent> events;

    RetryRunnable(ReportCallback callback, List<TrackEvent> events) {
        this.callback = callback;
        this.events = events;
    }

    @Override
    public void run() {
        callback.reportApi.doSendRequest(events, 0, callback.event);
    }
}
