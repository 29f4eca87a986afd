package perf.di;

/**
 * Provider of the perf config. Each get() goes back to PerfModule, so nothing is cached in this
 * factory.
 */
public final class PerfConfigFactory implements gj.a_2 {
    private final PerfModule module;

    public PerfConfigFactory(PerfModule module) {
        this.module = module;
    }

    public static PerfConfigFactory create(PerfModule perfModule) {
        return new PerfConfigFactory(perfModule);
    }

    public static com.google.firebase.perf.config.a_2 providePerfConfig(PerfModule perfModule) {
        return wh.b_2.c(perfModule.getPerfConfig(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public com.google.firebase.perf.config.a_2 get() {
        return providePerfConfig(this.module);
    }
}
