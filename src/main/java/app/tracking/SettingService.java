/*
 * Fetches remote SDK settings, caches the returned data object and parses it. requestSetting posts
 * the app key. Once the first request resolves in any way, successful or not, scheduleSettingPoll
 * starts a repeating timer that calls requestSetting again, and firstRequest keeps that timer from
 * being started twice. Transport errors are retried at once up to the configured count; after that
 * the request waits for the next timer tick.
 */
package app.tracking;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import app.analytics.SettingParser;
import app.analytics.SpHelper;
import app.http.HttpCallback;
import app.http.HttpClient;
import app.http.HttpRequest;
import app.http.HttpResponse;
import app.http.HttpResponseBody;
import app.track.SdkGlobal;
import app.util.DataCheckUtils;
import config.ApiConfig;

public class SettingService extends BaseApi {
   
   /**
    * Counts transport errors in a row; it is reset to 0 once it passes the retry limit.
    */
   private int failCount = 0;
   /**
    * Cleared after the first scheduleSettingPoll call so only one repeating timer is created;
    * every onResponse outcome and the final onError path check it.
    */
   private boolean firstRequest = true;
   
   /**
    * The body carries only _appkey; if put fails, the exception is logged and an empty object is
    * sent.
    */
   private JSONObject buildRequestBody() {
      JSONObject body = new JSONObject();
      try {
         body.put("_appkey", SdkGlobal.getInstance().getAppId());
      } catch (JSONException e) {
         SdkGlobal.getInstance().getReporter().logException(e);
      }
      return body;
   }
   
   /**
    * 定时请求setting
    */
   private void scheduleSettingPoll() {
      //setting接口轮训间隔(秒)
      long pollInterval = SdkGlobal.getInstance().getSdkConfig().settingInterval * 1000L;
      
      // Both bounds are configured in seconds and default to 30 minutes and 24 hours when zero or
      // negative.
      long minPollInterval = SdkGlobal.getInstance().getSdkConfig().settingPollingMinRange;//最小轮训间隔
      minPollInterval = minPollInterval <= 0 ? 30 * 60 * 1000L : minPollInterval * 1000L;
      
      long maxPollInterval = SdkGlobal.getInstance().getSdkConfig().settingPollingMaxRange;//最大轮训间隔
      maxPollInterval = maxPollInterval <= 0 ? 24 * 60 * 60 * 1000L : maxPollInterval * 1000L;
      
      long delay;
      // Clamps the interval into [min, max]. With the defaults, 600 s becomes 1,800,000 ms, 3600 s
      // stays 3,600,000 ms, and 200,000 s is cut to 86,400,000 ms.
      if (pollInterval >= minPollInterval) {
         delay = pollInterval <= maxPollInterval ? pollInterval : maxPollInterval;
      } else {
         delay = minPollInterval;
      }
      
      // The delay is used for both the first run and the period, and it is read only once, so
      // later setting changes do not alter a running timer.
      new Timer().schedule(new TimerTask() {
         @Override
         public void run() {
            requestSetting();
         }
      }, delay, delay);
   }
   
   public void requestSetting() {
      JSONObject body = buildRequestBody();
      SdkGlobal.getInstance().getReporter().logDebug("SolarEngineSDK.GetSettingService", "body:" + body.toString());
      
      ApiConfig.getVersion();
      String postUrl = ApiUrls.sdkBaseUrl();
      
      int configTime = SdkGlobal.getInstance().getSdkConfig().settingTimeout;//远程下发请求配置接口超时时间
      int timeout = 60000;
      if (configTime > 0) timeout = configTime * 1000;
      
      HttpRequest request = HttpRequest.create()
         .url(postUrl)
         .timeout(timeout)
         .body(body.toString().replaceAll("\n", ""));
      
      if (DataCheckUtils.isNull(request)) {//request=null
         SdkGlobal.getInstance().getReporter().logDebug("SolarEngineSDK.GetSettingService", "get setting request is null");
         return;
      }
      HttpClient.getInstance().enqueue(request, new HttpCallback() {
         @Override
         public void onResponse(HttpRequest request, HttpResponse response) {
            if (DataCheckUtils.isNull(response)) {//服务无返回(response=null)
               SdkGlobal.getInstance().getReporter().logDebug("SolarEngineSDK.GetSettingService", "http response is null");
               if (firstRequest) {//第一次无论拿到设置成功与否，都开始定时轮循setting接口
                  scheduleSettingPoll();//默认最少30分钟拉取一次
                  firstRequest = false;
               }
               return;
            }
            try {
               HttpResponseBody httpResponseBody = response.body();
               if (DataCheckUtils.isNull(httpResponseBody)) {
                  if (firstRequest) {
                     scheduleSettingPoll();
                     firstRequest = false;
                  }
                  return;
               }
               String body = httpResponseBody.string();//服务返回的response body
               if (DataCheckUtils.isEmpty(body)) {//服务返回空内容的情况
                  if (firstRequest) {
                     scheduleSettingPoll();
                     firstRequest = false;
                  }
                  return;
               }
               
               SdkGlobal.getInstance()
                  .getReporter()
                  .logInfo("SolarEngineSDK.GetSettingService", "get setting response------:" + body);
               
               try {
                  JSONObject bodyJsonObj = new JSONObject(body);
                  JSONObject dataObj = bodyJsonObj.optJSONObject("data");//服务返回的setting对象
                  
                  if (DataCheckUtils.isNull(dataObj)) {//服务返回的setting==null
                     if (firstRequest) {
                        scheduleSettingPoll();
                        firstRequest = false;
                     }
                     return;
                  }
                  
                  // Only a non-null data object replaces the cached settings; empty, null or
                  // invalid responses leave the previous cache in place.
                  SpHelper.putString("setting_data", dataObj.toString());//缓存setting
                  SettingParser.parseSettings();//解析setting
                  
                  if (firstRequest) {
                     scheduleSettingPoll();
                     firstRequest = false;
                  }
               } catch (JSONException e) {
                  SdkGlobal.getInstance().getReporter().logException(e);
                  
                  if (firstRequest) {
                     scheduleSettingPoll();
                     firstRequest = false;
                  }
               }
            } catch (Exception e) {
               SdkGlobal.getInstance().getReporter().logException(e);
               
               if (firstRequest) {
                  scheduleSettingPoll();
                  firstRequest = false;
               }
            }
         }
         
         @Override
         public void onError(HttpRequest request, HttpResponse response) {
            failCount++;
            /*
              请求失败时立即重试，
              重试超过配置次数(默认2次)后不再重试，改为定时轮循
             */
            int maxRetries = SdkGlobal.getInstance().getSdkConfig().settingRetryTimes;//远程下发请求配置接口重试次数
            maxRetries = maxRetries <= 0 ? 2 : maxRetries;
            // Example with the default limit of 2: failures 1 and 2 re-request at once, and the
            // third resets the count and stops; on the first cycle it also starts the poll timer.
            if (failCount > maxRetries) {
               failCount = 0;
               if (firstRequest) {
                  scheduleSettingPoll();
                  firstRequest = false;
               }
               SdkGlobal.getInstance()
                  .getReporter()
                  .logDebug("SolarEngineSDK.GetSettingService", HttpResponse.errorMessage(response));
            } else {
               requestSetting();
            }
         }
      });
   }
   
}
