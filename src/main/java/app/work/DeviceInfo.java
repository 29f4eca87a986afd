package app.work;

import androidx.work.Logger;

/**
 * The work log: tags and error lines go through androidx.work's {@link Logger}.
 */
public final class DeviceInfo {
    private static final DeviceInfo INSTANCE = new DeviceInfo();

    public static String createTag(String tag) {
        return Logger.tagWithPrefix(tag);
    }

    public static DeviceInfo get() {
        return INSTANCE;
    }

    public void error(String tag, String msg, Throwable t) {
        Logger.get().error(tag, msg, t);
    }
}
