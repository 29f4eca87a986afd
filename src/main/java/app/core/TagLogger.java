package app.core;

import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Static logging facade. An instance only adds a "[tag] " prefix. The output target, Android tag
 * and level threshold are shared process-wide statics, so apply and setLevel affect every logger.
 */
public class TagLogger {

    private final static String xorKey = new String(hexToBytes("676F6F645F6776"));
    public volatile static boolean ready = false;
    private volatile static boolean useSink = false;
    private static String logTag = "ThApp";
    private static boolean strict;
    /**
     * 1 verbose, 2 debug, 3 info, 4 warn, 5 error, 6 none, the scale FileLogSink translates.
     */
    private volatile static int level = 5;
    private static final LogSink sink = new FileLogSink();
    /**
     * Plain HashMap with no locking. Register tags before other threads start creating loggers.
     */
    private static final Map<Class<?>, String> classTags = new HashMap<>();

    private final String tag;

    public static void registerTag(Class<?> cls, String tag) {
        classTags.put(cls, tag);
    }

    /**
     * Unregistered class: throws in strict mode, otherwise returns null, so callers must cope with
     * a null logger. strict is read when this runs, which for static logger fields is class-load
     * time, so it only takes effect if apply ran earlier.
     */
    public static TagLogger forClass(Class<?> cls) {
        String rawTag = classTags.get(cls);
        if(rawTag!=null) {
            return forTag(decode(rawTag));
        }
        if(strict) {
            throw new NullPointerException("You must define the ThLogTag of the class, " + cls.getName());
        }
        return null;
    }

    public static String identity(String s) {
        return s;
    }

    /**
     * The input is parsed as hex digits, not base64. Each byte is XORed with the key and the
     * result is read as UTF-8.
     */
    public static String decode(String base64) {
        return new String(xor(hexToBytes(base64), xorKey.getBytes()), StandardCharsets.UTF_8);
    }

    private TagLogger(String tag){
        this.tag = identity(tag);
    }

    private String formatMessage(String msg) {
        return "["+tag+"] " + msg;
    }

    public static TagLogger forTag(String tag){
        return new TagLogger(tag);
    }

    /**
     * Two hex digits per byte, and an odd trailing digit is dropped. Example: "0aFF" gives {10,
     * -1}, since 255 narrows to -1. A pair that fails to parse prints a stack trace and leaves
     * that byte 0 instead of failing.
     */
    private static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            try {
                bytes[i] = Integer.valueOf(hex.substring(2 * i, 2 * i + 2), 16).byteValue();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bytes;
    }

    /**
     * The key repeats cyclically. With a 3-byte key, data index 4 uses key index 1.
     */
    private static byte[] xor(byte[] data, byte[] key) {
        byte[] encrypted = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            encrypted[i] = (byte) (data[i] ^ key[i % key.length]);
        }
        return encrypted;
    }

     /**
      * Replaces every global setting at once. Sink output is on when the config enables file
      * output or sets useSink, and only then is the sink configured. Otherwise output goes to
      * android.util.Log under logTag.
      */
     public static void apply(LogConfig config){
        logTag = config.tagName;
        useSink = config.fileEnabled;
        strict = config.strict;
        level = config.level;
        useSink = useSink || config.useSink;
        if(useSink) {
            sink.configure(config);
        }
    }

    /**
     * The sink hears about the new level only while sink output is active.
     */
    public static void setLevel(int level){
        TagLogger.level = level;
        if(useSink) {
            sink.setLevel(level);
        }
    }

    /**
     * Send a INFO log message.
     *
     * @param message The message you would like logged.
     */
    public void info(String message) {
        // Each method compares the shared level against its own fixed cut-off. A message is
        // dropped when level is above it.
        if(level > 3) return;
        message = formatMessage(message);
        if(useSink) {
            sink.info(message);
        } else {
            Log.i(logTag, message);
        }
    }

    /**
     * Send a ERROR log message.
     *
     * @param message The message you would like logged.
     */
    public void error(String message) {
        logError(message, null);
    }

    /**
     * Send a ERROR log message.
     *
     * @param message The message you would like logged.
     * @param t       A throwable
     */
    public void logError(String message, Throwable t) {
        if(level > 5) return;
        // Four cases, depending on which of message and throwable are null. formatMessage(null)
        // yields "[tag] null" through string concatenation.
        if (message == null && t == null) {
            message = formatMessage(null);
            if(useSink) {
                sink.error(message);
            } else {
                Log.e(logTag, message);
            }
        } else {
            // Throwable only: it is logged with an empty message and without the tag prefix.
            if (message == null) {
                if(useSink) {
                    sink.errorThrowable(t);
                } else {
                    Log.e(logTag, "", t);
                }
            } else {
                if (t == null) {
                    message = formatMessage(message);
                    if(useSink) {
                        sink.error(message);
                    } else {
                        Log.e(logTag, message);
                    }
                } else {
                    message = formatMessage(message);
                    if(useSink) {
                        sink.errorWithThrowable(message, t);
                    } else {
                        Log.e(logTag, message, t);
                    }
                }
            }
        }
    }

    /**
     * Send a ERROR log message.
     *
     * @param t A throwable
     */
    public void logThrowable(Throwable t) {
        logError(null, t);
    }

    /**
     * Send a DEBUG log message.
     *
     * @param message The message you would like logged.
     */
    public void debug(String message) {
        if(level > 2) return;
        message = formatMessage(message);
        if(useSink) {
            sink.debug(message);
        } else {
            Log.d(logTag, message);
        }
    }

    /**
     * Send a VERBOSE log message.
     *
     * @param message The message you would like logged.
     */
    public void verbose(String message) {
        if(level > 1) return;
        message = formatMessage(message);
        if(useSink) {
            sink.verbose(message);
        } else {
            Log.v(logTag, message);
        }
    }

    /**
     * Send a WARN log message.
     *
     * @param message The message you would like logged.
     */
    public void warn(String message) {
        logWarn(message, null);
    }

    /**
     * Send a WARN log message.
     *
     * @param message The message you would like logged.
     * @param t       A throwable
     */
    public void logWarn(String message, Throwable t) {
        if(level > 4) return;
        // Same four-way split as logError, sent to the warn channel.
        if (message == null && t == null) {
            message = formatMessage(null);
            if(useSink) {
                sink.warn(message);
            } else {
                Log.w(logTag, message);
            }
        } else {
            if (message == null) {
                if(useSink) {
                    sink.warnThrowable(t);
                } else {
                    Log.w(logTag, "", t);
                }
            } else {
                if (t == null) {
                    message = formatMessage(message);
                    if(useSink) {
                        sink.warn(message);
                    } else {
                        Log.w(logTag, message);
                    }
                } else {
                    message = formatMessage(message);
                    if(useSink) {
                        sink.warnWithThrowable(message, t);
                    } else {
                        Log.w(logTag, message, t);
                    }
                }
            }
        }
    }

    /**
     * Send a WARN log message.
     *
     * @param t A throwable
     */
    public void warnThrowable(Throwable t) {
        logWarn(null, t);
    }
}
