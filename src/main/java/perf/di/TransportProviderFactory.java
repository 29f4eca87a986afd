/*
 * Supplies the Firebase Provider of TransportFactory stored in a PerfModule. This class itself
 * implements javax.inject.Provider, a different Provider type.
 */
package perf.di;

import com.google.android.datatransport.TransportFactory;
import com.google.firebase.inject.Provider;

import dagger.internal.Preconditions;

public final class TransportProviderFactory implements javax.inject.Provider {
    private final PerfModule module;

    public TransportProviderFactory(PerfModule perfModule) {
        this.module = perfModule;
    }

    public static TransportProviderFactory create(PerfModule perfModule) {
        return new TransportProviderFactory(perfModule);
    }

    public static Provider<TransportFactory> provideTransportProvider(PerfModule perfModule) {
        // Returns the stored Firebase provider unresolved, so no TransportFactory is created here.
        // A null one throws NullPointerException.
        return Preconditions.checkNotNull(perfModule.getTransportProvider(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public Provider<TransportFactory> get() {
        return provideTransportProvider(this.module);
    }
}
