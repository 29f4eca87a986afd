/*
 * Each test builds one PushServer before it runs and calls stop after it. The constructor starts
 * the server, takes its push and images handlers and base URL, and installs a RecordingTracker
 * whose event names are exposed as events. Tests then read requests from push, events from events,
 * and the parameters of the latest event through last.
 */
package push;

import app.tracker.RecordingTracker;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import pushuser.UserInfoSender;

import standin.ImagesHandler;
import standin.PushHandler;
import standin.StandInServer;

/**
 * The stand-in server with the push and images handlers on a free port, {@code push.url} pointed
 * at it, and a tracker that keeps every event sent. The push singletons, which keep the first
 * application they saw, are dropped, as Robolectric gives each test a new application.
 */
class PushServer {
    final PushHandler push;
    final ImagesHandler images;
    final RecordingTracker tracker;
    final List<String> events;
    final String base;
    private final StandInServer server;

    PushServer() throws Exception {
        server = StandInServer.start();
        push = server.push;
        images = server.images;
        base = server.baseUrl();
        tracker = RecordingTracker.install();
        events = tracker.names;
        // Each class must declare a static field named instance, or getDeclaredField throws and
        // the constructor fails. Setting it to null makes the next getInstance build a new object
        // against the current test's application.
        for (Class<?> singleton : new Class<?>[] {PushManager.class, PushBroadcaster.class, UserInfoSender.class}) {
            Field field = singleton.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    void stop() throws Exception {
        server.stop();
        // Clearing push.url stops a later test from sending to this stopped server's port.
        System.clearProperty("push.url");
        RecordingTracker.uninstall();
    }

    /**
     * The params of the last event of that name.
     */
    Map<String, ?> last(String name) {
        return tracker.last(name);
    }
}
