/*
 * Turns the HTTP outcome of one batch into database and preference updates. A null response, a
 * null or empty body, JSON without a status key, or any exception while reading these counts as
 * failure: the install failure is recorded and retryRequest resends with the next retry count. On
 * success, the install flag is set and an attribution fetch is started for _appInstall rows, and
 * diversion data is recorded. Outside offline mode, the rows are also marked done and deleted, and
 * the next stored batch is started through RetryRunnable. Batches thus follow one another until
 * none remain.
 */
package app.tracking;

import java.util.List;

import org.json.JSONObject;

import app.analytics.EventBuilder;
import app.analytics.SpHelper;
import app.track.DataCollationManager;
import app.track.SdkGlobal;
import app.event.SeDbManager;
import app.event.TrackEvent;
import app.http.HttpCallback;
import app.http.HttpRequest;
import app.http.HttpResponse;
import app.http.HttpResponseBody;
import app.util.DataCheckUtils;

/**
 * Handles one request's result. Null rows in the list are skipped on success.
 */
class ReportCallback implements HttpCallback {
    /**
     * These fields are kept so a failed batch is resent unchanged. The event is also handed to
     * chained batches, so they carry the event of the request that started the chain.
     */
    final ReportApi reportApi;
    final List<TrackEvent> events;
    /**
     * Attempts already made for these rows: 0 for a first send or a chained batch.
     */
    final int retryCount;
    final app.track2.TrackEvent event;

    ReportCallback(ReportApi reportApi, List<TrackEvent> events, int retryCount, app.track2.TrackEvent event) {
        this.reportApi = reportApi;
        this.events = events;
        this.retryCount = retryCount;
        this.event = event;
    }

    @Override
    public void onResponse(HttpRequest httpRequest, HttpResponse httpResponse) {
        if (DataCheckUtils.isNull(httpResponse)) {
            reportApi.sendInstallFailed(events, 20003, "http response is null");
            reportApi.retryRequest(events, retryCount, event, "http response is null");
            SdkGlobal.getInstance().getReporter().warn("SolarEngineSDK.Api",
                    "http response is null");
            return;
        }

        try {
            HttpResponseBody body = httpResponse.body();
            if (DataCheckUtils.isNull(body)) {
                reportApi.sendInstallFailed(events, 20007, "response body is null");
                reportApi.retryRequest(events, retryCount, event, "response body is null");
                SdkGlobal.getInstance().getReporter().warn("SolarEngineSDK.Api",
                        "response body is null");
                return;
            }
            String content = body.string();
            SdkGlobal.getInstance().getReporter().info("SolarEngineSDK.Api",
                    "event report response : " + content);

            if (DataCheckUtils.isEmpty(content)) {
                reportApi.sendInstallFailed(events, 20007, "body result is empty");
                reportApi.retryRequest(events, retryCount, event, "body result is empty");
                SdkGlobal.getInstance().getReporter().warn("SolarEngineSDK.Api",
                        "body result is empty");
                return;
            } else {
                JSONObject jsonObject = new JSONObject(content);
                // Only the presence of status is checked, not its value. A body that is not a JSON
                // object throws and is handled below as a failure.
                if (!jsonObject.has("status")) {
                    reportApi.sendInstallFailed(events, 20007, "data object no status");
                    reportApi.retryRequest(events, retryCount, event, "data object no status");
                    SdkGlobal.getInstance().getReporter().warn("SolarEngineSDK.Api", "data object no " +
                            "status");
                    return;
                }
            }
        } catch (Exception e) {
            reportApi.sendInstallFailed(events, 20007, e.toString());
            reportApi.retryRequest(events, retryCount, event, e.toString());
            EventBuilder.reportEvent(20003, e.toString(), event, "SolarEngineSDK"
                    + ".Api", "response body deal()", 0);
            return;
        }

        try {
            // 上报成功
            for (TrackEvent e : events) {
                if (DataCheckUtils.isNull(e)) continue;
                // Read inside the loop, so only the first _appInstall row triggers this; later
                // rows see the flag already true.
                boolean isSend = SpHelper.getBoolWithDefault("install_send", false);
                if (e.trackEventName.equals("_appInstall") && !isSend) {
                    SpHelper.putBool("install_send", true);
                    SpHelper.putInt("install_state", 202);
                    String attribution = SpHelper.getStringWithDefault("attribution_cache",
                            "");
                    // Attribution is requested only when no cached result exists, and the request
                    // time is stored first.
                    if (DataCheckUtils.isEmpty(attribution)) {
                        SpHelper.putLong("first_request_attr_time", System.currentTimeMillis());
                        DataCollationManager.getInstance().checkAndGetAttribution();
                    }
                    EventBuilder.reportLog(20006, "appinstall_send_success", e,
                            "SolarEngineSDK.Api", "sendReport()");
                }
            }
            // A failure here is caught separately, so it cannot stop the status updates below.
            try {
                // 记录分流数据
                if (DataCheckUtils.isNotNull(event) && (event.getCustomEventName().equals("_abtesting_shunt") ||
                        event.getCustomEventName().equals("_diversion_service"))) {
                    reportApi.reportDiversion(event);
                }
            } catch (Exception e0) {
                SdkGlobal.getInstance().getReporter().error(e0);
            }

            SdkGlobal.getInstance().getReporter().info("SolarEngineSDK.Api", "event report " +
                    "success!");

            // In offline mode, rows were never stored, so there is nothing to update, delete or
            // chain.
            if (!SdkGlobal.getInstance().getConfig().isOfflineMode()) {
                reportApi.updateEventStatus(events);
                reportApi.deleteEvents(events);
                // Each success chains the next batch of up to 100 stored rows until the table is
                // empty. They are picked and marked as sending under sendEvent's lock, so no other
                // batch takes them too.
                List<TrackEvent> reportList;
                synchronized (reportApi) {
                    reportList = SeDbManager.getInstance().getTrackEventsToReport(100);
                    SeDbManager.getInstance().updateTrackEventsState(reportList, 1);
                }
                if (reportList.size() > 0) {
                    reportApi.executor.submit(new RetryRunnable(ReportCallback.this, reportList));
                } else {
                    SdkGlobal.getInstance().getReporter().info("SolarEngineSDK.Api",
                            "db data is clear");
                }
            }
        } catch (Exception e1) {
            // Errors after a successful response are only logged and reported; no retry is made
            // here.
            reportApi.sendInstallFailed(events, 20007, e1.toString());
            EventBuilder.reportEvent(20005, e1.toString(), event, "SolarEngineSDK" +
                    ".Api", "response deal cause exception", 0);
            SdkGlobal.getInstance().getReporter().error(e1);
        }

    }

    @Override
    public void onError(HttpRequest httpRequest, HttpResponse httpResponse) {
        // In offline mode, no retry is made and the send ends with the warning.
        if (!SdkGlobal.getInstance().getConfig().isOfflineMode()) {
            reportApi.retryRequest(events, retryCount, event, HttpResponse.errorMessage(httpResponse));
        }
        SdkGlobal.getInstance().getReporter().warn("SolarEngineSDK.Api", HttpResponse.errorMessage(httpResponse));
    }
}
