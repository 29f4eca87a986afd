/*
 * Supplies the Firebase Provider of RemoteConfigComponent stored in a PerfModule. This class
 * itself implements javax.inject.Provider, so two different Provider types meet here.
 */
package perf.di;

import com.google.firebase.inject.Provider;
import com.google.firebase.remoteconfig.RemoteConfigComponent;

import dagger.internal.Preconditions;

public final class RemoteConfigProviderFactory implements javax.inject.Provider {
    private final PerfModule module;

    public RemoteConfigProviderFactory(PerfModule perfModule) {
        this.module = perfModule;
    }

    public static RemoteConfigProviderFactory create(PerfModule perfModule) {
        return new RemoteConfigProviderFactory(perfModule);
    }

    public static Provider<RemoteConfigComponent> provideRemoteConfigProvider(PerfModule perfModule) {
        // Returns the stored Firebase provider without calling its get. A null one throws
        // NullPointerException.
        return Preconditions.checkNotNull(perfModule.getRemoteConfigProvider(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public Provider<RemoteConfigComponent> get() {
        return provideRemoteConfigProvider(this.module);
    }
}
