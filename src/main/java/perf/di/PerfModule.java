package perf.di;

import com.google.firebase.perf.config.RemoteConfigManager;
import com.google.firebase.perf.session.SessionManager;

import f6.i_2;

/**
 * Hands the values given at construction to the factories. The perf config, remote config manager
 * and session manager are fetched from their process-wide instances on every call instead of being
 * stored.
 */
public class PerfModule {
    private final lc.f_2 firebaseApp;
    private final qd.e_2 installations;
    private final pd.b_2<com.google.firebase.remoteconfig.RemoteConfigComponent> remoteConfigProvider;
    private final pd.b_2<i_2> transportProvider;

    public PerfModule(lc.f_2 firebaseApp, qd.e_2 installations, pd.b_2<com.google.firebase.remoteconfig.RemoteConfigComponent> remoteConfigProvider, pd.b_2<i_2> transportProvider) {
        this.firebaseApp = firebaseApp;
        this.installations = installations;
        this.remoteConfigProvider = remoteConfigProvider;
        this.transportProvider = transportProvider;
    }

    /**
     * Returns the shared instance each time, not a copy held by this module.
     */
    com.google.firebase.perf.config.a_2 getPerfConfig() {
        return com.google.firebase.perf.config.a_2.g();
    }

    lc.f_2 getFirebaseApp() {
        return firebaseApp;
    }

    qd.e_2 getInstallations() {
        return installations;
    }

    pd.b_2<com.google.firebase.remoteconfig.RemoteConfigComponent> getRemoteConfigProvider() {
        return remoteConfigProvider;
    }

    RemoteConfigManager getRemoteConfigManager() {
        return RemoteConfigManager.getInstance();
    }

    SessionManager getSessionManager() {
        return SessionManager.getInstance();
    }

    pd.b_2<i_2> getTransportProvider() {
        return transportProvider;
    }
}
