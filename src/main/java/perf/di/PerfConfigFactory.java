/*
 * Supplies the ConfigResolver that PerfModule gets from ConfigResolver.getInstance. Both get and
 * providePerfConfig go through the module, so each call fetches the resolver again.
 */
package perf.di;

import com.google.firebase.perf.config.ConfigResolver;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PerfConfigFactory implements Provider {
    private final PerfModule module;

    public PerfConfigFactory(PerfModule module) {
        this.module = module;
    }

    public static PerfConfigFactory create(PerfModule perfModule) {
        return new PerfConfigFactory(perfModule);
    }

    public static ConfigResolver providePerfConfig(PerfModule perfModule) {
        // If getInstance yields null, checkNotNull throws NullPointerException with the message
        // given.
        return Preconditions.checkNotNull(perfModule.getPerfConfig(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public ConfigResolver get() {
        return providePerfConfig(this.module);
    }
}
