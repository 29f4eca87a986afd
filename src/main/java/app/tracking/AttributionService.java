/*
 * Polls a server for install attribution and hands the result to the attribution callback held in
 * the SDK config. requestAttribution posts a signed request. A response with status 0 and a
 * user_data object ends the cycle with onSuccess and a cached copy, a status starting with 1 or 2
 * ends it with onFailure, and any other answer goes to schedulePoll, which waits and then calls
 * requestAttribution again. Transport errors take a separate path: up to three immediate retries,
 * then scheduleNextRetry waits 10 s. pollCount and retryTimes are never reset, so their limits
 * apply over the instance's whole life.
 */
package app.tracking;

import android.util.Pair;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import app.analytics.AttributionRequestBuilder;
import app.analytics.EventBuilder;
import app.analytics.SpHelper;
import app.http.HttpCallback;
import app.http.HttpClient;
import app.http.HttpRequest;
import app.http.HttpResponse;
import app.http.HttpResponseBody;
import app.track.AttributionCallback;
import app.track.SdkGlobal;
import app.util.DataCheckUtils;

public class AttributionService extends BaseApi {
   
   /**
    * Upper bound on pollCount: attRetryLimit from the remote config, or 10 when that value is zero
    * or negative.
    */
   private final int maxRetries;
   /**
    * Counts transport errors in a row; onError resets it to 0 each time it passes 3.
    */
   private int failCount = 0;//重试次数（网络异常，response为空）
   private int pollCount = 0;//轮循次数（服务器返回数据)
   /**
    * Counts the 10-second reconnect delays; on its eleventh call scheduleNextRetry gives up with
    * 1001 instead of waiting.
    */
   private int retryTimes = 0;//重连次数
   
   public AttributionService() {
      super();
      int times = SdkGlobal.getInstance().getSdkConfig().attRetryLimit;//远程下发安装后归因重试总次数
      maxRetries = times > 0 ? times : 10;
   }
   
   /**
    * 轮循
    */
   private void schedulePoll(AttributionCallback callback) {
      // pollCount is checked after the increment, so with the default limit of 10 the eleventh
      // call reports 1002 instead of polling.
      pollCount++;
      // Also keeps a running poll count in shared preferences under attribution_retry_times; that
      // count is not reset here and outlives this instance.
      int n = SpHelper.getInt("attribution_retry_times", 0);
      n++;
      SpHelper.putInt("attribution_retry_times", n);
      if (pollCount > maxRetries) {//轮循次数超过上限，拉取归因失败
         // With no callback the cycle just stops, and the failure event is not reported.
         if (DataCheckUtils.isNotNull(callback)) {
            EventBuilder.reportEvent(
               20009,
               "get attribution failed,errorCode:1002",
               null,
               "SolarEngineSDK.GetAttributionService",
               "startPolling()",
               maxRetries);
            
            callback.onFailure(1002);
         }
         return;
      }
      try {
         int requestInterval = SdkGlobal.getInstance().getSdkConfig().attRequestInterval;
         
         /*
            轮循间隔(先固定等待3s)：
            1、未配置(<=0)，再延迟7s
            2、配置为1~3s，不再额外延迟
            3、配置大于3s，再延迟(配置值-3s)
          */
         int interval = 0;
         // Worked delays, with the config value in seconds: 0 gives 3 s + 7 s = 10 s, 2 gives only
         // the 3 s sleep, and 5 gives 3 s + 2 s = 5 s.
         if (requestInterval <= 0) {
            interval = 7 * 1000;
         } else if (requestInterval > 3) {
            interval = requestInterval * 1000 - 3000;
         }
         
         // This sleep blocks the thread that delivered the HTTP response for 3 s before the timer
         // is armed.
         Thread.sleep(3000);
         final Timer timer = new Timer();
         timer.schedule(new TimerTask() {
            @Override
            public void run() {
               // Cancelling inside the one-shot task ends the Timer's own thread once it fires, so
               // a poll leaves no thread behind.
               timer.cancel();
               requestAttribution();
            }
         }, interval);
      } catch (Exception e) {
         // An interruption or other error here ends the cycle: no request is scheduled and the
         // callback is not told.
         EventBuilder.reportEvent(
            20005,
            e.toString(),
            null,
            "SolarEngineSDK.GetAttributionService",
            "getAttribution()",
            0);
         
         SdkGlobal.getInstance().getReporter().logException(e);
      }
   }
   
   /**
    * 重连
    */
   private void scheduleNextRetry(AttributionCallback callback) {
      retryTimes++;
      if (retryTimes > 10) {//网络异常,重连超过10次(间隔10s)-->拉取归因失败
         if (DataCheckUtils.isNotNull(callback)) {
            EventBuilder.reportEvent(
               20009,
               "get attribution failed,errorCode:1001",
               null,
               "SolarEngineSDK.GetAttributionService",
               "startNetWorkPolling()",
               retryTimes);
            
            callback.onFailure(1001);
         }
         return;
      }
      // Each reconnect waits a fixed 10 s, whatever the remote interval settings are.
      final Timer timer = new Timer();
      timer.schedule(new TimerTask() {
         @Override
         public void run() {
            timer.cancel();
            requestAttribution();
         }
      }, 10 * 1000);
   }
   
   /**
    * 获取归因结果
    */
   public void requestAttribution() {
      // The callback is read on every request, so each retry path picks up the current callback
      // when it calls requestAttribution again.
      final AttributionCallback callback = SdkGlobal.getInstance().getConfig().getAttributionCallback();
      Pair<JSONObject, String> pair = AttributionRequestBuilder.buildAttributionRequest();
      JSONObject body = pair.first;
      String signature = pair.second;
      // A null body ends the cycle without notice: no retry is scheduled and the callback is not
      // told.
      if (DataCheckUtils.isNull(body)) {
         SdkGlobal.getInstance().getReporter().logDebug("SolarEngineSDK.GetAttributionService", "request body is null");
         return;
      }
      SdkGlobal.getInstance().getReporter().logDebug("SolarEngineSDK.GetAttributionService", "body:" + body.toString());
      String postUrl = ApiUrls.attributionUrl();
      
      // attTimeout is in seconds: 15 becomes 15000 ms, while zero or a negative value keeps 60000
      // ms.
      int configTime = SdkGlobal.getInstance().getSdkConfig().attTimeout;//远程下发归因拉取超时时间
      int timeout = 60000;//默认超时时间60s
      if (configTime > 0) timeout = configTime * 1000;
      
      HttpRequest request = HttpRequest.create().url(postUrl).signature(signature).timeout(timeout).body(body.toString().replaceAll("\n", ""));
      
      HttpClient.getInstance().enqueue(request, new HttpCallback() {
         @Override
         public void onResponse(HttpRequest request, HttpResponse response) {
            // A missing response, body or content counts as "not ready yet" and goes to polling,
            // not to the transport-error retry path.
            if (DataCheckUtils.isNull(response)) {//response为空
               SdkGlobal.getInstance().getReporter().logDebug("SolarEngineSDK.GetAttributionService", "http response is null");
               schedulePoll(callback);//轮训
               return;
            }
            try {
               HttpResponseBody httpResponseBody = response.body();
               if (DataCheckUtils.isNull(httpResponseBody)) {
                  SdkGlobal.getInstance().getReporter().logDebug("SolarEngineSDK.GetAttributionService", "response body is null");
                  schedulePoll(callback);
                  return;
               }
               String body = httpResponseBody.string();
               if (DataCheckUtils.isEmpty(body)) {
                  SdkGlobal.getInstance().getReporter().logDebug("SolarEngineSDK.GetAttributionService", "body result is empty");
                  schedulePoll(callback);
                  return;
               }
               SdkGlobal.getInstance()
                  .getReporter()
                  .logInfo("SolarEngineSDK.GetAttributionService", "get attribution result------:" + body);
               
               // A body that is not valid JSON throws here and is caught below, which also polls.
               JSONObject data = new JSONObject(body);
               if (data.has("status")) {
                  int status = data.optInt("status");
                  String statusText = String.valueOf(status);
                  //status以1或2开头表示拉取归因失败
                  if (statusText.startsWith("1") || statusText.startsWith("2")) {
                     if (DataCheckUtils.isNotNull(callback)) {
                        EventBuilder.reportEvent(
                           20009,
                           "get attribution failed,errorCode:" + status,
                           null,
                           "SolarEngineSDK.GetAttributionService",
                           "startPolling()",
                           0);
                        
                        callback.onFailure(status);//拉取归因失败
                     }
                     return;
                  }
                  
                  if (data.has("data")) {//has("status")+has("data")
                     JSONObject dataObj = data.optJSONObject("data");
                     // An empty data object is treated like a missing one, meaning the server has
                     // no attribution yet.
                     if (DataCheckUtils.isNull(dataObj) || dataObj.length() <= 0) {
                        //服务返回结果为-->非归因结果
                        SdkGlobal.getInstance().getReporter().logDebug("SolarEngineSDK.GetAttributionService", "data object is null");
                        schedulePoll(callback);//轮训
                     } else {
                        if (statusText.equals("0")) {
                           //status=0表示归因成功，从data object中拿到user_data
                           JSONObject userDataObj = dataObj.optJSONObject("user_data");
                           // Status 0 without a user_data object still polls.
                           if (DataCheckUtils.isNotNull(userDataObj)) {
                              if (DataCheckUtils.isNotNull(callback)) {
                                 EventBuilder.reportEvent(
                                    20008,
                                    null,
                                    null,
                                    "SolarEngineSDK.GetAttributionService",
                                    "requestAttribution()",
                                    0);
                                 
                                 callback.onSuccess(userDataObj);//获取归因成功
                              }
                              // The result is cached under attribution_cache whether or not a
                              // callback is set; nothing further is scheduled, so success ends the
                              // cycle.
                              SpHelper.putString("attribution_cache", userDataObj.toString());//本地保存一份归因结果
                           } else {
                              schedulePoll(callback);
                           }
                        } else {//具体错误码
                           schedulePoll(callback);
                        }
                     }
                  } else {//has(status)+has(!data)
                     SdkGlobal.getInstance().getReporter().logDebug("SolarEngineSDK.GetAttributionService", "data object no data");
                     schedulePoll(callback);//轮训
                  }
               } else {//has(!status)
                  SdkGlobal.getInstance().getReporter().logDebug("SolarEngineSDK.GetAttributionService", "data object no status");
                  schedulePoll(callback);//轮训
               }
            } catch (Exception e) {
               //解析失败
               schedulePoll(callback);//轮训
            }
         }
         
         @Override
         public void onError(HttpRequest request, HttpResponse response) {
            // Trace: errors 1 to 3 re-request at once, and the 4th resets failCount to 0 and waits
            // 10 s, after which the next three errors again retry at once. retryTimes is not
            // reset, so the 11th arrival at scheduleNextRetry fails the cycle with 1001.
            failCount++;
            /*
              归因接口请求失败
              立即重试，超过3次后按10s间隔重连
             */
            if (failCount > 3) {
               failCount = 0;
               scheduleNextRetry(callback);
            } else {
               requestAttribution();
            }
         }
      });
   }
   
}
