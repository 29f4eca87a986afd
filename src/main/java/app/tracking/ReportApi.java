/*
 * Sends tracked events to the report endpoint as signed JSON batches on a shared thread pool.
 * asyncSendEvent hands work to the pool. sendEvent then does one of two things: in offline mode it
 * posts the single event directly, and otherwise it stores the event and, under the instance lock,
 * picks up to 100 database rows, marks them state 1 and calls doSendRequest. doSendRequest signs
 * each row with buildSignText, posts the array and leaves the outcome to ReportCallback.
 * ReportCallback calls back into retryRequest, updateEventStatus, deleteEvents, sendInstallFailed
 * and reportDiversion. The instance is a lazily created singleton.
 */
package app.tracking;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.analytics.EventBuilder;
import app.analytics.InstallReferrerInjector;
import app.analytics.NetworkUtils;
import app.analytics.SecurityUtils;
import app.analytics.SpHelper;
import config.ApiConfig;
import app.track.SdkGlobal;
import app.event.SeDbManager;
import app.event.TrackEvent;
import app.http.HttpClient;
import app.http.HttpRequest;
import app.track2.EventType;
import app.util.Constants;
import app.util.DataCheckUtils;

public final class ReportApi extends BaseApi {

    /**
     * Shared by first sends, retries and the chained batches that ReportCallback submits. It holds
     * at most 100 threads, all with the same name, so thread names do not tell tasks apart.
     */
    final ExecutorService executor =
            Executors.newFixedThreadPool(100, new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    return new Thread(r, "SE_REPORT");
                }
            });

    /**
     * 删除事件数据
     *
     * @param events 事件列表
     */
    final void deleteEvents(final List<TrackEvent> events) {
        // A null or empty list does nothing. ReportCallback calls this right after
        // updateEventStatus, so only rows already set to state 2 reach here.
        if (!DataCheckUtils.isNotNull(events)) return;
        if (events.size() > 0) {
            SeDbManager.getInstance().removeTrackEvents(events);
        }
    }

    /**
     * 记录分流数据
     */
    final void reportDiversion(final app.track2.TrackEvent event) {

        // ReportCallback calls this only for _abtesting_shunt or _diversion_service events. A
        // record is written only when all four values are non-empty; otherwise the call does
        // nothing.
        String shuntEventName = event.getTrackSource();
        String sdkEventName = event.getEventTypeName();
        String group = event.getEventCategory();
        String appId = SdkGlobal.getInstance().getAppId();

        if (DataCheckUtils.isNotEmpty(shuntEventName) && DataCheckUtils.isNotEmpty(sdkEventName)
                && DataCheckUtils.isNotEmpty(group) && DataCheckUtils.isNotEmpty(appId)) {
            SeDbManager.getInstance().insertShuntRecord(shuntEventName, sdkEventName, group, appId);
        }
    }

    /*=============================================================
     * 签名
     *=============================================================*/
    private String buildSignText(final JSONObject reqBody) {
        // Builds key=value pairs joined by '&' in a fixed alphabetical key order, skipping empty
        // values except _ts. For example, empty account and session, appkey k, distinct d, event
        // id e, name n, tenant t, ts 5 and visitor v give
        // _appkey=k&_distinct_id=d&_event_id=e&_event_name=n&_tenant_id=t&_ts=5&_visitor_id=v.
        // That text is then HMAC-MD5'd with the app secret. When _visitor_id is empty, the text
        // keeps its trailing '&'.
        StringBuilder signValue = null;
        try {
            signValue = new StringBuilder();
            // The opt getters return 0 or an empty string for absent keys instead of throwing, so
            // a missing field only drops its pair; _ts then appears as _ts=0.
            int eventType = reqBody.optInt("_event_type");
            String eventName = reqBody.optString("_event_name");
            String eventId = reqBody.optString("_event_id");
            String distinctId = reqBody.optString("_distinct_id");
            String sessionId = reqBody.optString("_session_id");
            String visitorId = reqBody.optString("_visitor_id");
            String accountId = reqBody.optString("_account_id");
            long ts = reqBody.optLong("_ts");

            if (DataCheckUtils.isNotEmpty(accountId)) {
                signValue.append("_account_id=").append(accountId).append("&");
            }

            String appKey, tenantId;
            // This internal cost event is signed with the SDK's fixed key (chosen by ApiConfig
            // version) and tenant, the same values its body carries.
            if (eventType == -1 && eventName.equals("sdkRCRequestCost")) {
                int version = ApiConfig.getVersion();
                appKey = Constants.internalAppKey(version);
                tenantId = Constants.INTERNAL_TENANT_ID;
            } else {
                appKey = reqBody.optString("_appkey");
                tenantId = reqBody.optString("_tenant_id");
            }
            if (DataCheckUtils.isNotEmpty(appKey)) {
                signValue.append("_appkey=").append(appKey).append("&");
            }
            if (DataCheckUtils.isNotEmpty(distinctId)) {
                signValue.append("_distinct_id=").append(distinctId).append("&");
            }
            if (DataCheckUtils.isNotEmpty(eventId)) {
                signValue.append("_event_id=").append(eventId).append("&");
            }
            if (DataCheckUtils.isNotEmpty(eventName)) {
                signValue.append("_event_name=").append(eventName).append("&");
            }
            if (DataCheckUtils.isNotEmpty(sessionId)) {
                signValue.append("_session_id=").append(sessionId).append("&");
            }
            if (DataCheckUtils.isNotEmpty(tenantId)) {
                signValue.append("_tenant_id=").append(tenantId).append("&");
            }

            signValue.append("_ts=").append(ts).append("&");

            if (DataCheckUtils.isNotEmpty(visitorId)) {
                signValue.append("_visitor_id=").append(visitorId);
            }
        } catch (Exception exception) {
            signValue = null;
            EventBuilder.reportEvent(20005, exception.toString(), null, "SolarEngineSDK.Api",
                    "setSignText()", 0);
            SdkGlobal.getInstance().getReporter().warn("SolarEngineSDK.Api", exception.toString());
        }
        // Any exception leaves signValue null and yields an empty string, which tells signEvents
        // not to add _si.
        return DataCheckUtils.isNull(signValue) ? "" : SecurityUtils.hmacMd5(signValue.toString(), SecurityUtils.getAppSecret());
    }


    /*=============================================================
     * 上报
     *=============================================================*/
    private void sendEvent(final app.track2.TrackEvent event, final boolean isAppInstall) {
        // The offline path skips the database and batching entirely; onError in ReportCallback
        // does not retry such a send.
        if (SdkGlobal.getInstance().getConfig().isOfflineMode()) {

            sendSingleEvent(event);

        } else { // 非离线模式

            // The lock on this instance serialises insert, trimming, selection and the state-1
            // update, and ReportCallback takes the same lock for its chained batch.
            synchronized (this) {
                List<TrackEvent> reportList = new ArrayList<>();
                List<TrackEvent> pendingEvents;

                TrackEvent currentEvent = null;

                // For an install, the event argument is not stored; the install rows already in
                // the database are sent instead.
                if (isAppInstall) { // 安装事件，从数据库中取出
                    pendingEvents = SeDbManager.getInstance().getAppInstallEvents();

                } else { // 其他事件，先入库，然后一起上报

                    if (DataCheckUtils.isNotNull(event)) {

                        // State is 0 when the network is up and 3 when it is down. Type is 100 for
                        // the install event and 101 for every other event.
                        currentEvent = new TrackEvent(
                                event.getTrackEventData().toString(),
                                event.getUuid(),
                                checkNetworkState() ? 0 : 3,
                                System.currentTimeMillis(),
                                event.getTrackTime(),
                                event.getTrackEventType().getEventName(),
                                event.getTrackEventType() == EventType.TRACK_EVENT_TYPE_APPLICATION_INSTALL
                                        ? 100
                                        : 101
                        );

                        // Called before the insert, so any change it makes to the row is stored
                        // with it.
                        InstallReferrerInjector.addInstallReferrerParams(currentEvent);

                        SeDbManager.getInstance().insertTrackEvent(currentEvent);
                    }

                    // Runs after the insert, with the same limit of 100 as the batch built below.
                    SeDbManager.getInstance().deleteExcessTrackEvents(100);

                    if (DataCheckUtils.isNotNull(event) && DataCheckUtils.isNotNull(currentEvent)) {
                        // 当前事件存在，上报当前事件 1 条 + 除最新事件之外的 99 条
                        reportList.add(currentEvent);
                        pendingEvents = SeDbManager.getInstance().getTrackEventsExcluding(99, currentEvent.eventId);
                    } else {
                        // 上报 100 条事件
                        pendingEvents = SeDbManager.getInstance().getUnreportedTrackEvents(100);
                    }
                }

                if (pendingEvents.size() > 0) {
                    reportList.addAll(pendingEvents);
                }

                if (reportList.size() > 0) {
                    // Rows are set to state 1 before the request is queued; the first attempt uses
                    // retry count 0.
                    SeDbManager.getInstance().updateTrackEventsState(reportList, 1);
                    doSendRequest(reportList, 0, event);
                }
            }
        }
    }

    /**
     * Builds the row the same way as sendEvent but never stores it, so reportList holds the only
     * copy. A null event returns with nothing sent.
     */
    private void sendSingleEvent(final app.track2.TrackEvent event) {
        if (DataCheckUtils.isNull(event)) return;
        List<TrackEvent> reportList = new ArrayList<>();
        TrackEvent currentEvent = new TrackEvent(
                event.getTrackEventData().toString(),
                event.getUuid(),
                checkNetworkState() ? 0 : 3,
                System.currentTimeMillis(),
                event.getTrackTime(),
                event.getTrackEventType().getEventName(),
                event.getTrackEventType() == EventType.TRACK_EVENT_TYPE_APPLICATION_INSTALL
                        ? 100
                        : 101
        );
        InstallReferrerInjector.addInstallReferrerParams(currentEvent);
        reportList.add(currentEvent);
        doSendRequest(reportList, 0, event);
    }

    /**
     * 安装事件上报失败记录
     *
     * @param events  data
     * @param errCode code
     * @param errInfo errorInfo
     */
    final void sendInstallFailed(List<TrackEvent> events, int errCode, String errInfo) {
        // Acts only while install_send is false, that is, before any successful install report.
        // For each _appInstall row it stores install_state 102 and logs the code. It is called on
        // each failed attempt, so one install can be logged several times.
        if (!DataCheckUtils.isNotNull(events)) return;
        if (events.size() > 0) {
            boolean isSend = SpHelper.getBoolWithDefault("install_send", false);
            if (!isSend) {
                for (TrackEvent t : events) {
                    if (t.trackEventName.equals("_appInstall")) {
                        SpHelper.putBool("install_send", false);
                        SpHelper.putInt("install_state", 102);
                        EventBuilder.reportLog(errCode, errInfo, t, "SolarEngineSDK.Api",
                                "sendInstallFailedRecord()");
                    }
                }
            }
        }
    }
    /*=============================================================
     * 发送
     *=============================================================*/

    final void doSendRequest(final List<TrackEvent> events, final int retry,
                             final app.track2.TrackEvent event) {

        // Signing rewrites eventData on the rows themselves, so the callback and any retry hold
        // the signed JSON; a retry signs again and replaces _si.
        List<TrackEvent> signEvents = signEvents(events, event);

        JSONArray arr = new JSONArray();
        for (int i = 0; i < signEvents.size(); i++) {
            try {
                // A row whose data is not valid JSON is left out of the body but stays in events,
                // so the callback still updates or retries it.
                arr.put(new JSONObject(signEvents.get(i).eventData));
            } catch (JSONException e) {
                SdkGlobal.getInstance().getReporter().error(e);
            }
        }

        SdkGlobal.getInstance().getReporter().warn("SolarEngineSDK.Api", arr.toString());
        // When the list is empty or no row parsed, nothing is queued and no callback runs, so
        // those rows keep their current state.
        if (!(arr.length() > 0)) {
            SdkGlobal.getInstance().getReporter().warn("SolarEngineSDK.Api", "request body length must be > 0");
            return;
        }
        String url = ApiUrls.reportUrl();
        // receiverTimeout is in seconds, and zero or less falls back to 60; for example, 15 gives
        // 15000 ms.
        int timeoutS = SdkGlobal.getInstance().getSdkConfig().receiverTimeout;
        HttpRequest request = HttpRequest.create()
                .url(url)
                .timeout(timeoutS > 0 ? timeoutS * 1000 : 60 * 1000)
                .body(arr.toString().replaceAll("\n", ""));

        // The callback gets the unsigned-order original list and this retry count, which
        // retryRequest increments on failure.
        HttpClient.getInstance().enqueue(request, new ReportCallback(this, events, retry, event));
    }

    /**
     * Every row is kept, signed or not; rows that fail to parse or lack a properties object go out
     * without _si.
     */
    private List<TrackEvent> signEvents(List<TrackEvent> events, app.track2.TrackEvent event) {
        List<TrackEvent> list = new ArrayList<>();
        for (TrackEvent row : events) {

            try {
                JSONObject data = new JSONObject(row.eventData);
                String sign = buildSignText(data);
                JSONObject props = data.optJSONObject("properties");
                if (DataCheckUtils.isNotEmpty(sign) && DataCheckUtils.isNotNull(props)) {
                    props.put("_si", sign);
                }
                row.eventData = data.toString();
                list.add(row);
            } catch (JSONException exception) {
                EventBuilder.reportEvent(20001, exception.toString(), event,
                        "SolarEngineSDK.Api",
                        "setSignText()", 0);
                list.add(row);
            }
        }
        return list;
    }

    final void retryRequest(final List<TrackEvent> events,
                            final int retry, final app.track2.TrackEvent event, String msg) {
        // retry counts the attempts already made, and a receiverRetryTimes of zero or less means
        // 2. With that default, attempt 0 fails and sends retry 1, which fails and sends retry 2.
        // Its failure gives retryIndex 3 > 2, so the rows go to state 3 and the failure is
        // reported. Retries are submitted at once, with no delay.
        final int retryIndex = retry + 1;
        try {
            int retryConf = SdkGlobal.getInstance().getSdkConfig().receiverRetryTimes;
            final int maxRetry = retryConf > 0 ? retryConf : 2;
            if (retryIndex <= maxRetry) {
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        doSendRequest(events, retryIndex, event);
                    }
                });

            } else { // 停止重试
                sendInstallFailed(events, 20007, msg);
                EventBuilder.reportEvent(20003, msg, event,
                        "SolarEngineSDK.Api", "onFailed()", maxRetry);
                SeDbManager.getInstance().updateTrackEventsState(events, 3);
            }
        } catch (Exception e) {
            SdkGlobal.getInstance().getReporter().error(e);
        }
    }

    /**
     * State 2 marks a successful send; the rows are deleted right after by deleteEvents.
     */
    final void updateEventStatus(List<TrackEvent> events) {
        if (!DataCheckUtils.isNotNull(events)) return;
        if (events.size() > 0) {
            SeDbManager.getInstance().updateTrackEventsState(events, 2);
        }
    }

    public boolean checkNetworkState() {
        return NetworkUtils.isNetworkConnected(SdkGlobal.getInstance().getContext());
    }

    /**
     * Returns at once; sendEvent runs on the pool.
     */
    public void asyncSendEvent(final app.track2.TrackEvent event, final boolean isAppInstall) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                sendEvent(event, isAppInstall);
            }
        });
    }

    /*=============================================================
     * 单例
     *=============================================================*/
    public static ReportApi getInstance() {
        // Holder idiom: the instance is created on first call, and class initialisation makes that
        // thread-safe.
        return SingletonHolder.instance;
    }

    private ReportApi() {
    }

    private static final class SingletonHolder {
        private static final ReportApi instance = new ReportApi();
    }
}
