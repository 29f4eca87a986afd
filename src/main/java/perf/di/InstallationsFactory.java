package perf.di;

/**
 * Provider of the installations object held by PerfModule. The same instance is returned every
 * time.
 */
public final class InstallationsFactory implements gj.a_2 {
    private final PerfModule module;

    public InstallationsFactory(PerfModule perfModule) {
        this.module = perfModule;
    }

    public static InstallationsFactory create(PerfModule perfModule) {
        return new InstallationsFactory(perfModule);
    }

    public static qd.e_2 provideInstallations(PerfModule perfModule) {
        return wh.b_2.c(perfModule.getInstallations(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public qd.e_2 get() {
        return provideInstallations(this.module);
    }
}
