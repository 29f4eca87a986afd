/*
 * Holds the four dependencies passed to its constructor and exposes them through package-private
 * getters that the perf.di factories read. Three more getters return library objects from
 * getInstance on each call. The constructor checks nothing, so a null argument only surfaces when
 * a factory's checkNotNull sees it.
 */
package perf.di;

import com.google.android.datatransport.TransportFactory;
import com.google.firebase.inject.Provider;
import com.google.firebase.installations.FirebaseInstallationsApi;
import com.google.firebase.perf.config.ConfigResolver;
import com.google.firebase.perf.config.RemoteConfigManager;
import com.google.firebase.perf.session.SessionManager;
import com.google.firebase.remoteconfig.RemoteConfigComponent;

public class PerfModule {
    private final lc.f_2 firebaseApp;
    private final FirebaseInstallationsApi installations;
    /**
     * This is Firebase's Provider type, not javax.inject.Provider, and it is handed out
     * unresolved.
     */
    private final Provider<RemoteConfigComponent> remoteConfigProvider;
    private final Provider<TransportFactory> transportProvider;

    public PerfModule(lc.f_2 firebaseApp, FirebaseInstallationsApi installations, Provider<RemoteConfigComponent> remoteConfigProvider, Provider<TransportFactory> transportProvider) {
        this.firebaseApp = firebaseApp;
        this.installations = installations;
        this.remoteConfigProvider = remoteConfigProvider;
        this.transportProvider = transportProvider;
    }

    ConfigResolver getPerfConfig() {
        return ConfigResolver.getInstance();
    }

    lc.f_2 getFirebaseApp() {
        return firebaseApp;
    }

    FirebaseInstallationsApi getInstallations() {
        return installations;
    }

    Provider<RemoteConfigComponent> getRemoteConfigProvider() {
        return remoteConfigProvider;
    }

    /**
     * No field backs this getter; the module keeps no reference to the manager.
     */
    RemoteConfigManager getRemoteConfigManager() {
        return RemoteConfigManager.getInstance();
    }

    SessionManager getSessionManager() {
        return SessionManager.getInstance();
    }

    Provider<TransportFactory> getTransportProvider() {
        return transportProvider;
    }
}
