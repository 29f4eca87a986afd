package standin;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the app's outside servers: one HTTP server on 127.0.0.1 with a handler per outside
 * server, each in its own file and installed in start(). Tests and the start command start it on a
 * free port; start() points the app's base URLs (system properties) at it.
 */
public final class StandInServer {

    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /** The analytics event and SDK-log receiver. */
    public final EventReceiver events = new EventReceiver();
    /** Remote config: serves the JSON object it holds. */
    public final RemoteConfigHandler remoteConfig = new RemoteConfigHandler();
    /** The licence store. */
    public final LicenseStoreHandler licenseStore = new LicenseStoreHandler();
    /** The push server: user register and update. */
    public final PushHandler push = new PushHandler();
    /** Pictures for notifications. */
    public final ImagesHandler images = new ImagesHandler();
    /** The analytics SDK's remote settings. */
    public final SettingsHandler settings = new SettingsHandler();
    /** The analytics SDK's install attribution. */
    public final AttributionHandler attribution = new AttributionHandler();
    /** The Freshdesk tickets API of the feedback screen. */
    public final FreshdeskHandler freshdesk = new FreshdeskHandler();

    private StandInServer(HttpServer http) {
        this.http = http;
    }

    public static StandInServer start() throws IOException {
        StandInServer server = new StandInServer(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
        server.handle(EventReceiver.PATH, server.events);
        server.handle("/remoteconfig", server.remoteConfig);
        server.handle("/store", server.licenseStore);
        server.handle("/push", server.push);
        server.handle("/images", server.images);
        server.handle(SettingsHandler.PATH, server.settings);
        server.handle(AttributionHandler.PATH, server.attribution);
        server.handle(FreshdeskHandler.PATH, server.freshdesk);
        server.http.setExecutor(server.executor);
        server.http.start();
        System.setProperty("api.url", server.baseUrl());
        System.setProperty("rule.url", server.baseUrl() + "rule/config/global/info");
        System.setProperty("remoteconfig.url", server.baseUrl() + "remoteconfig");
        System.setProperty("store.url", server.baseUrl() + "store");
        System.setProperty("push.url", server.baseUrl());
        System.setProperty("freshdesk.url", "http://127.0.0.1:" + server.http.getAddress().getPort());
        return server;
    }

    /**
     * Serves path (and everything under it) with handler.
     */
    public void handle(String path, HttpHandler handler) {
        http.createContext(path, handler);
    }

    /**
     * "http://127.0.0.1:PORT/".
     */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }
}
