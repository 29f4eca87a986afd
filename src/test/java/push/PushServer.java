package push;

import app.tracker.EasyTracker;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import pushuser.UserInfoSender;

import standin.ImagesHandler;
import standin.PushHandler;
import standin.StandInServer;

/**
 * The stand-in server with the push and images handlers on a free port, {@code push.url} pointed
 * at it, and a tracker that keeps every event sent. The push singletons, which keep the first
 * application they saw, are dropped, as Robolectric gives each test a new application.
 */
class PushServer extends EasyTracker {
    final PushHandler push;
    final ImagesHandler images;
    final List<String> events = new CopyOnWriteArrayList<>();
    final List<Map<String, ?>> params = new CopyOnWriteArrayList<>();
    final String base;
    private final StandInServer server;

    PushServer() throws Exception {
        server = StandInServer.start();
        push = server.push;
        images = server.images;
        base = server.baseUrl();
        setTracker(this);
        for (Class<?> singleton : new Class<?>[] {PushManager.class, EventLogger.class, UserInfoSender.class}) {
            Field field = singleton.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    void stop() throws Exception {
        server.stop();
        System.clearProperty("push.url");
        setTracker(null);
    }

    @Override
    public boolean sendEvent(String name, Map<String, ?> params) {
        events.add(name);
        this.params.add(params);
        return super.sendEvent(name, params);
    }

    /**
     * The params of the last event of that name.
     */
    Map<String, ?> last(String name) {
        int i = events.lastIndexOf(name);
        return i < 0 ? null : params.get(i);
    }

    private static void setTracker(EasyTracker tracker) throws Exception {
        Field field = EasyTracker.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, tracker);
    }
}
