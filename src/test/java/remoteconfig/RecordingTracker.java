package remoteconfig;

import app.tracker.EasyTracker;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Takes EasyTracker's place and keeps every event sent, as "name" and "name params".
 */
class RecordingTracker extends EasyTracker {
    final List<String> names = new CopyOnWriteArrayList<>();
    final List<Map<String, ?>> params = new CopyOnWriteArrayList<>();

    @Override
    public boolean sendEvent(String name, Map<String, ?> params) {
        names.add(name);
        this.params.add(params);
        return super.sendEvent(name, params);
    }

    static RecordingTracker install() throws Exception {
        RecordingTracker tracker = new RecordingTracker();
        set(tracker);
        return tracker;
    }

    static void uninstall() throws Exception {
        set(null);
    }

    private static void set(EasyTracker tracker) throws Exception {
        Field field = EasyTracker.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, tracker);
    }
}
