package perf.di;

/**
 * Provider of the remote config provider held by PerfModule. get() hands back that same field
 * value on every call.
 */
public final class RemoteConfigProviderFactory implements gj.a_2 {
    private final PerfModule module;

    public RemoteConfigProviderFactory(PerfModule perfModule) {
        this.module = perfModule;
    }

    public static RemoteConfigProviderFactory create(PerfModule perfModule) {
        return new RemoteConfigProviderFactory(perfModule);
    }

    public static pd.b_2<com.google.firebase.remoteconfig.RemoteConfigComponent> provideRemoteConfigProvider(PerfModule perfModule) {
        return wh.b_2.c(perfModule.getRemoteConfigProvider(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public pd.b_2<com.google.firebase.remoteconfig.RemoteConfigComponent> get() {
        return provideRemoteConfigProvider(this.module);
    }
}
