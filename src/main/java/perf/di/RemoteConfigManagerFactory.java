/*
 * Supplies the RemoteConfigManager that PerfModule gets from RemoteConfigManager.getInstance. Both
 * get and provideRemoteConfigManager go through the module on every call.
 */
package perf.di;

import com.google.firebase.perf.config.RemoteConfigManager;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RemoteConfigManagerFactory implements Provider {
    private final PerfModule module;

    public RemoteConfigManagerFactory(PerfModule perfModule) {
        this.module = perfModule;
    }

    public static RemoteConfigManagerFactory create(PerfModule perfModule) {
        return new RemoteConfigManagerFactory(perfModule);
    }

    public static RemoteConfigManager provideRemoteConfigManager(PerfModule perfModule) {
        // If getInstance yields null, checkNotNull throws NullPointerException with the message
        // given and does not return null.
        return Preconditions.checkNotNull(perfModule.getRemoteConfigManager(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public RemoteConfigManager get() {
        return provideRemoteConfigManager(this.module);
    }
}
