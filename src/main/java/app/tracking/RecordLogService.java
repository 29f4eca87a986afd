/*
 * Stores tracked events in a local database and uploads them in batches of up to 100 to the data
 * receiver. trackEvent saves the new event, trims the table to 100 rows and sends it together with
 * up to 99 other pending rows, marking them all as sending (1). uploadLogs signs each event and
 * posts the batch. On success it marks and deletes the rows and submits the next batch from the
 * database. Failures go through retryUpload, which resubmits until the configured limit and then
 * marks the rows failed (3). Uploads after the first run on a fixed pool of 100 threads.
 */
package app.tracking;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.analytics.NetworkUtils;
import app.analytics.SecurityUtils;
import app.event.SeDbManager;
import app.event.TrackEvent;
import app.http.HttpCallback;
import app.http.HttpClient;
import app.http.HttpRequest;
import app.http.HttpResponse;
import app.http.HttpResponseBody;
import app.track.SdkGlobal;
import app.util.Constants;
import app.util.DataCheckUtils;
import config.ApiConfig;

public class RecordLogService extends BaseApi {
   
   /**
    * Runs retries and follow-up batches; all its threads share one name, and tasks beyond 100
    * running ones wait in the pool's queue.
    */
   private final ExecutorService reportExecutor = Executors.newFixedThreadPool(100,
      new ThreadFactory() {
         @Override
         public Thread newThread(Runnable runnable) {
            return new Thread(runnable, "SE_RECORD_LOG_REPORT");
         }
      });
   
   /**
    * Private so the holder's single instance is the only one; callers get it through getInstance.
    */
   private RecordLogService() {
   }
   
   public static RecordLogService getInstance() {
      return RecordLogService.SingletonHolder.instance;
   }
   
   /**
    * 生成签名参数
    */
   private static String buildSignedParams(JSONObject dataObject) {
      // Builds key=value pairs in alphabetical key order and skips empty values, except _ts, which
      // is always present; the result is HMAC-MD5 signed with the app secret.
      StringBuilder siBuilder = new StringBuilder();
      
      String appKey;
      // The API version chooses which internal app key is signed: version 1 uses the V1 constant.
      if (ApiConfig.getVersion() == 1) {
         appKey = Constants.INTERNAL_APP_KEY_V1;
      } else {
         appKey = Constants.INTERNAL_APP_KEY;
      }
      String eventName = dataObject.optString("_event_name");//非必须
      String eventId = dataObject.optString("_event_id");//非必须
      String distinctId = dataObject.optString("_distinct_id");//非必须
      String sessionId = dataObject.optString("_session_id");//非必须
      String visitorId = dataObject.optString("_visitor_id");//非必须
      String accountId = dataObject.optString("_account_id");//非必须
      // optLong yields 0 when _ts is missing, so the signature then covers _ts=0.
      long ts = dataObject.optLong("_ts");//必须(不能用系统时间)
      
      if (DataCheckUtils.isNotEmpty(accountId)) {
         siBuilder.append("_account_id=").append(accountId).append("&");
      }
      if (DataCheckUtils.isNotEmpty(appKey)) {
         siBuilder.append("_appkey=").append(appKey).append("&");
      }
      if (DataCheckUtils.isNotEmpty(distinctId)) {
         siBuilder.append("_distinct_id=").append(distinctId).append("&");
      }
      if (DataCheckUtils.isNotEmpty(eventId)) {
         siBuilder.append("_event_id=").append(eventId).append("&");
      }
      if (DataCheckUtils.isNotEmpty(eventName)) {
         siBuilder.append("_event_name=").append(eventName).append("&");
      }
      if (DataCheckUtils.isNotEmpty(sessionId)) {
         siBuilder.append("_session_id=").append(sessionId).append("&");
      }
      if (DataCheckUtils.isNotEmpty(Constants.INTERNAL_TENANT_ID)) {
         siBuilder.append("_tenant_id=").append(Constants.INTERNAL_TENANT_ID).append("&");
      }
      // _ts keeps its trailing "&" and only _visitor_id has none, so with no visitor id the string
      // ends in "&". Example: event name login, ts 1000, visitor v1 and no ids gives
      // _event_name=login&_ts=1000&_visitor_id=v1, with the app key pair before it and any tenant
      // pair just before _ts.
      siBuilder.append("_ts=").append(ts).append("&");
      if (DataCheckUtils.isNotEmpty(visitorId)) {
         siBuilder.append("_visitor_id=").append(visitorId);
      }
      
      return SecurityUtils.hmacMd5(new String(siBuilder), SecurityUtils.getAppSecret());
   }
   
   public boolean isNetworkAvailable() {
      Context context = SdkGlobal.getInstance().getContext();
      return NetworkUtils.isNetworkConnected(context);
   }
   
   /**
    * 状态（0 待发送, 1 正在发送, 2 成功, 3 无网或失败重试超过N次 - 默认重试2次）
    */
   public synchronized void trackEvent(final app.track2.TrackEvent event, boolean upload) {
      if (DataCheckUtils.isNull(event)) {
         SdkGlobal.getInstance().getReporter().logDebug("SolarEngineSDK.RecordLogService", "trackEvent is null");
         return;
      }
      // In debug mode nothing is stored or sent from here.
      if (SdkGlobal.getInstance().getConfig().isDebugMode()) {
         return;
      }
      
      // The initial state is 0 with a network and 3 without, but either way the row is switched to
      // 1 and sent below.
      final TrackEvent trackEvent = new TrackEvent(event.getTrackEventData().toString(),//eventData
         event.getUuid(),//id
         isNetworkAvailable() ? 0 : 3,
         System.currentTimeMillis(),
         event.getTrackTime(),
         event.getTrackEventType().getEventName(),
         101);
      
      SeDbManager.getInstance().insertRecordLog(trackEvent);
      // Trimming right after the insert keeps the table at 100 rows or fewer; SeDbManager decides
      // which rows go.
      SeDbManager.getInstance().deleteExcessRecordLogs(100);//db最多保留100条记录
      
      List<TrackEvent> list = new ArrayList<>();//批量上报的事件：all in one
      list.add(trackEvent);//第一条上报的事件
      // 99 other rows plus the new event cap a batch at 100, the same size as the follow-up
      // batches.
      List<TrackEvent> pendingList = SeDbManager.getInstance().getRecordLogsExcluding(99, trackEvent.eventId);//除当前事件外的其他待上报事件
      if (pendingList.size() > 0) list.addAll(pendingList);
      
      if (list.size() > 0) {
         // Rows are marked 1 while this method still holds the instance lock, before the upload is
         // enqueued.
         SeDbManager.getInstance().updateRecordLogsState(list, 1);//上报数据，事件状态为1
         uploadLogs(list, 0);//上报log
      }
   }
   
   /**
    * 上报API
    */
   private void uploadLogs(final List<TrackEvent> list, final int retryTime) {
      // Signing rewrites eventData on the list's own TrackEvent objects, so retries resend the
      // signed data.
      List<TrackEvent> tempList = attachSignature(list);
      
      // Rows whose eventData fails to parse are left out of the request but stay in list, so a
      // later success still marks and deletes them and a failure retries them.
      JSONArray eventDataArray = new JSONArray();
      for (int i = 0; i < tempList.size(); i++) {
         try {
            eventDataArray.put(new JSONObject(tempList.get(i).eventData));
         } catch (JSONException e) {
            SdkGlobal.getInstance().getReporter().logException(e);
         }
      }
      SdkGlobal.getInstance().getReporter().logDebug("SolarEngineSDK.RecordLogService", eventDataArray.toString());
      
      // If every row failed to parse, no request is made and the rows keep state 1.
      if (eventDataArray.length() <= 0) {
         SdkGlobal.getInstance().getReporter().logDebug("SolarEngineSDK.RecordLogService", "request body length must be > 0");
         return;
      }
      
      String postUrl = ApiUrls.dataReceiveUrl();
      
      // receiverTimeout is in seconds; zero or a negative value keeps the 60 s default.
      int configTime = SdkGlobal.getInstance().getSdkConfig().receiverTimeout;//远程下发上报接口超时时间
      int timeout = 60000;
      if (configTime > 0) timeout = configTime * 1000;
      
      HttpRequest request = HttpRequest.create().url(postUrl).timeout(timeout).body(eventDataArray.toString().replaceAll("\n", ""));
      
      HttpClient.getInstance().enqueue(request, new HttpCallback() {
         @Override
         public void onResponse(HttpRequest request, HttpResponse response) {
            // Each retry below passes the unchanged retryTime; retryUpload adds one before
            // comparing it with the limit.
            if (DataCheckUtils.isNull(response)) {//服务无返回(response=null)
               retryUpload(list, retryTime);//上报失败,重上报
               SdkGlobal.getInstance().getReporter().logDebug("SolarEngineSDK.RecordLogService", "http response is null");
               return;
            }
            
            try {
               HttpResponseBody httpResponseBody = response.body();
               if (DataCheckUtils.isNull(httpResponseBody)) {//服务返回httpResponseBody==null
                  retryUpload(list, retryTime);//上报失败,重上报
                  SdkGlobal.getInstance().getReporter().logDebug("SolarEngineSDK.RecordLogService", "response body is null");
                  return;
               }
               
               String body = httpResponseBody.string();
               if (DataCheckUtils.isEmpty(body)) {//服务返回空内容
                  retryUpload(list, retryTime);//上报失败,重上报
                  SdkGlobal.getInstance().getReporter().logDebug("SolarEngineSDK.RecordLogService", "body result is empty");
                  return;
               }
               
               // Any JSON body with a status key counts as success, whatever the key's value;
               // invalid JSON lands in the catch and retries.
               JSONObject bodyJsonObj = new JSONObject(body);
               if (!bodyJsonObj.has("status")) {
                  retryUpload(list, retryTime);//上报失败,重上报
                  SdkGlobal.getInstance().getReporter().logDebug("SolarEngineSDK.RecordLogService", "data object no status");
                  return;
               }
            } catch (Exception e) {
               retryUpload(list, retryTime);//上报失败,重上报
               SdkGlobal.getInstance().getReporter().logException(e);
               return;
            }
            
            try {
               //上报成功：标记状态2并删除已上报的数据
               SdkGlobal.getInstance().getReporter().logInfo("SolarEngineSDK.RecordLogService", "event report success!");
               markUploaded(list);//标记事件上报成功(2)
               deleteRecords(list);//删除正常上报的数据
               
               // Drains the db 100 rows at a time. Each successful batch submits the next one. Its
               // rows are picked and marked as sending under trackEvent's lock, so no other batch
               // takes them too.
               final List<TrackEvent> nextList;
               synchronized (RecordLogService.this) {
                  nextList = SeDbManager.getInstance().getRecordLogsToReport(100);//读取待上报的数据
                  SeDbManager.getInstance().updateRecordLogsState(nextList, 1);//上报数据，事件状态为1
               }
               if (nextList.size() <= 0) {
                  SdkGlobal.getInstance().getReporter().logInfo("SolarEngineSDK.RecordLogService", "db data is clear");
                  return;
               }
               
               // The next batch starts on the pool with its retry count back at 0, separate from
               // this batch's retries.
               reportExecutor.submit(new Runnable() {
                  @Override
                  public void run() {
                     uploadLogs(nextList, 0);//继续上报剩余数据
                  }
               });
            } catch (Exception e) {
               SdkGlobal.getInstance().getReporter().logException(e);
            }
         }
         
         @Override
         public void onError(HttpRequest request, HttpResponse response) {
            // In debug mode a failed request is only logged: there is no retry, and the rows keep
            // state 1.
            if (!SdkGlobal.getInstance().getConfig().isDebugMode()) {
               retryUpload(list, retryTime);//上报失败，重上报
            }
            SdkGlobal.getInstance().getReporter().logDebug("SolarEngineSDK.RecordLogService", HttpResponse.errorMessage(response));
         }
      });
   }
   
   /**
    * 批量事件添加签名
    */
   private List<TrackEvent> attachSignature(final List<TrackEvent> list) {
      // Returns a new list holding the same TrackEvent objects in order; a row whose eventData is
      // not valid JSON is kept unchanged and unsigned.
      List<TrackEvent> tempList = new ArrayList<>();
      JSONObject dataObj;
      String si;
      JSONObject properties;
      for (TrackEvent row : list) {
         try {
            dataObj = new JSONObject(row.eventData);
            // buildSignedParams reads only top-level fields, so signing again on a retry, with the
            // same secret, recomputes the same _si from the stored data and overwrites it.
            si = buildSignedParams(dataObj);
            properties = dataObj.optJSONObject("properties");
            // _si goes inside properties only; an event without a properties object is
            // re-serialized but not signed.
            if (DataCheckUtils.isNotEmpty(si) && DataCheckUtils.isNotNull(properties)) {
               properties.put("_si", si);
            }
            row.eventData = dataObj.toString();
            tempList.add(row);
         } catch (JSONException e) {
            tempList.add(row);
         }
      }
      return tempList;
   }
   
   private void retryUpload(final List<TrackEvent> list, final int retryTime) {
      // Example with receiverRetryTimes unset: the first failure (retryTime 0) gives time 1 and
      // resends, the second gives 2 and resends, and the third gives 3 > 2 and marks the rows 3,
      // so a batch is sent at most three times.
      int time = retryTime + 1;
      int maxRetries = SdkGlobal.getInstance().getSdkConfig().receiverRetryTimes;//远程下发上报接口重试次数
      maxRetries = maxRetries <= 0 ? 2 : maxRetries;
      if (time > maxRetries) {
         SeDbManager.getInstance().updateRecordLogsState(list, 3);//上报失败，事件状态为3
         return;
      }
      // The task captures time, so the resend carries the incremented count.
      reportExecutor.submit(new Runnable() {
         @Override
         public void run() {
            uploadLogs(list, time);
         }
      });
   }
   
   private void deleteRecords(List<TrackEvent> list) {
      // Both helpers do nothing on a null or empty list.
      if (DataCheckUtils.isNotNull(list) && list.size() > 0) {
         SeDbManager.getInstance().removeRecordLogs(list);//删除正常上报的数据
      }
   }
   
   private void markUploaded(List<TrackEvent> list) {
      if (DataCheckUtils.isNotNull(list) && list.size() > 0) {
         SeDbManager.getInstance().updateRecordLogsState(list, 2);//上报成功，事件状态为2
      }
   }
   
   /**
    * The holder class is initialized on the first getInstance call, and class initialization runs
    * only once even under concurrent calls, so one instance is created.
    */
   private static final class SingletonHolder {
      private static final RecordLogService instance = new RecordLogService();
   }
   
}
