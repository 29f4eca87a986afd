package perf.di;

import f6.i_2;

/**
 * Provider of the transport provider passed to PerfModule. Each get() delegates again, and the
 * stored reference is returned unchanged.
 */
public final class TransportProviderFactory implements gj.a_2 {
    private final PerfModule module;

    public TransportProviderFactory(PerfModule perfModule) {
        this.module = perfModule;
    }

    public static TransportProviderFactory create(PerfModule perfModule) {
        return new TransportProviderFactory(perfModule);
    }

    public static pd.b_2<i_2> provideTransportProvider(PerfModule perfModule) {
        return wh.b_2.c(perfModule.getTransportProvider(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public pd.b_2<i_2> get() {
        return provideTransportProvider(this.module);
    }
}
