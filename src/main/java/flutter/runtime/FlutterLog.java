package flutter.runtime;

import android.util.Log;

/**
 * Flutter 日志工具类
 * 
 * 提供简单的日志记录功能
 */
public class FlutterLog {

  /**
   * 记录错误日志
   * @param tag 标签
   * @param message 消息内容
   */
  public static void logError(String tag, String message) {
    // Only the error, warning and wtf methods reach Log. The info, debug and verbose methods below
    // have empty bodies and drop their messages.
    Log.e(tag, message);
  }

  /**
   * 记录带异常的错误日志
   * @param tag 标签
   * @param message 消息内容
   * @param t 异常对象
   */
  public static void logErrorWithThrowable(String tag, String message, Throwable t) {
    Log.e(tag, message, t);
  }


  /**
   * 获取异常堆栈信息
   * @param tr 异常对象
   * @return 堆栈信息字符串
   */
  public static String getStackTrace(Throwable tr) {
    return Log.getStackTraceString(tr);
  }

  /**
   * 记录警告日志
   * @param tag 标签
   * @param message 消息内容
   */
  public static void logWarning(String tag, String message) {
    Log.w(tag, message);
  }

  /**
   * 记录带异常的警告日志
   * @param tag 标签
   * @param message 消息内容
   * @param t 异常对象
   */
  public static void logWarningWithThrowable(String tag, String message, Throwable t) {
    Log.w(tag, message, t);
  }

  /**
   * 记录严重错误日志
   * @param tag 标签
   * @param message 消息内容
   */
  public static void logWtf(String tag, String message) {
    // Log.wtf reports a condition that should never occur; depending on system settings, the
    // process may be terminated.
    Log.wtf(tag, message);
  }

  /**
   * 记录信息日志（空实现）
   * @param tag 标签
   * @param message 消息内容
   */
  public static void logInfo(String tag, String message) {}

  /**
   * 记录调试日志（空实现）
   * @param tag 标签
   * @param message 消息内容
   */
  public static void logDebug(String tag, String message) {}

  /**
   * 记录详细日志（空实现）
   * @param tag 标签
   * @param message 消息内容
   */
  public static void logVerbose(String tag, String message) {}
}
