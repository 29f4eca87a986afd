/*
 * Builds the SDK's endpoint URLs by appending fixed paths to base URLs read from the SdkGlobal
 * helper on each call. reportUrl picks a debug path when debug mode is on, and sdkBaseUrl comes
 * from RuleConfigUrl.
 */
package app.tracking;

import app.track.SdkGlobal;
import app.util.Constants;

final class ApiUrls {
   
   public static String attributionUrl() {
      return SdkGlobal.getInstance().getHelper().getBaseUrl() + "receiver/api/sdk/attr";
   }
   
   public static String dataReceiveUrl() {
      return SdkGlobal.getInstance().getHelper().getReceiverBaseUrl() + "datareceiver/receive/v1/api";
   }
   
   public static String reportUrl() {
      String url = SdkGlobal.getInstance().getHelper().getBaseUrl();
      if (SdkGlobal.getInstance().getConfig().isDebugMode()) {
         url += Constants.DEBUG_REPORT_PATH;
      } else {
         url += "datareceiver/receive/v1/api";
      }
      return url;
   }
   
   public static String sdkBaseUrl() {
      return RuleConfigUrl.url();
   }
}
