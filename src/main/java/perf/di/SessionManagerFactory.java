/*
 * Supplies the SessionManager that PerfModule gets from SessionManager.getInstance. get delegates
 * to the static provideSessionManager, which reads the module on each call.
 */
package perf.di;

import com.google.firebase.perf.session.SessionManager;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SessionManagerFactory implements Provider {
    private final PerfModule module;

    public SessionManagerFactory(PerfModule perfModule) {
        this.module = perfModule;
    }

    public static SessionManagerFactory create(PerfModule perfModule) {
        return new SessionManagerFactory(perfModule);
    }

    public static SessionManager provideSessionManager(PerfModule perfModule) {
        // If getInstance yields null, checkNotNull throws NullPointerException with the message
        // given.
        return Preconditions.checkNotNull(perfModule.getSessionManager(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public SessionManager get() {
        return provideSessionManager(this.module);
    }
}
