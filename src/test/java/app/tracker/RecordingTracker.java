/*
 * Records every event sent through this subclass while still sending it, and is put in place by
 * writing EasyTracker's static instance field by reflection. install and uninstall must be paired,
 * because the field keeps the recorder until it is reset to null.
 */
package app.tracker;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Takes EasyTracker's place and keeps every event sent: its names and, at the same index, its
 * params.
 */
public class RecordingTracker extends EasyTracker {
    /**
     * Copy-on-write lists let events be appended from any thread while a test iterates over them.
     */
    public final List<String> names = new CopyOnWriteArrayList<>();
    public final List<Map<String, ?>> params = new CopyOnWriteArrayList<>();

    @Override
    public boolean sendEvent(String name, Map<String, ?> params) {
        names.add(name);
        this.params.add(params);
        // Still passes the event on, so filtering and sending work as before and the caller gets
        // the real result.
        return super.sendEvent(name, params);
    }

    /**
     * The params of the last event of that name, or null.
     */
    public Map<String, ?> last(String name) {
        // The same index works for params because sendEvent appends to both lists together.
        int i = names.lastIndexOf(name);
        return i < 0 ? null : params.get(i);
    }

    public static RecordingTracker install() throws Exception {
        RecordingTracker tracker = new RecordingTracker();
        set(tracker);
        return tracker;
    }

    public static void uninstall() throws Exception {
        set(null);
    }

    /**
     * Writes the private static field instance directly; passing null clears it.
     */
    private static void set(EasyTracker tracker) throws Exception {
        Field field = EasyTracker.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, tracker);
    }
}
