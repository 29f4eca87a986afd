/*
 * Implements Logger on top of Android Logcat, gated by an enabled flag fixed at construction. When
 * disabled, tagged messages are dropped, but throwables and exceptions still reach System.err as
 * their toString text.
 */
package app.logging;

import android.text.TextUtils;
import android.util.Log;

public class LogcatLogger implements Logger {

    private boolean enabled;

    public LogcatLogger(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void errorWithThrowable(String tag, String message, Throwable throwable) {
        if (enabled) {
            // The throwable is dereferenced here, so callers must pass a non-null one; the output
            // is the message and the throwable's text on two lines.
            Log.e(tag, message + "\n" + throwable.toString());
        }
    }

    @Override
    public void logThrowable(Throwable e) {
        // A null throwable, or one whose toString is empty, produces no output; enabled output
        // goes both to standard error as a stack trace and to Logcat under a fixed tag.
        if (e != null && !TextUtils.isEmpty(e.toString())) {
            if (enabled) {
                e.printStackTrace();
                Log.e("SolarEngineSDK.Logger", e.toString());
            } else {
                System.err.println(e.toString());
            }
        }
    }

    @Override
    public void error(String tag, String message) {
        if (enabled) {
            Log.e(tag, message);
        }
    }

    @Override
    public void logException(Exception e) {
        if (e != null && !TextUtils.isEmpty(e.toString())) {
            if (enabled) {
                e.printStackTrace();
                Log.e("SolarEngineSDK.Logger", e.toString());
            } else {
                System.err.println(e.toString());
            }
        }
    }

    @Override
    public void warn(String tag, String message) {
        if (enabled) {
            Log.w(tag, message);
        }
    }

    @Override
    public void debug(String tag, String message) {
        if (enabled) {
            Log.d(tag, message);
        }
    }
}
