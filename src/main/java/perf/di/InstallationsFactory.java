/*
 * Supplies the FirebaseInstallationsApi held by a PerfModule. get delegates to the static
 * provideInstallations, which reads the module on each call.
 */
package perf.di;

import com.google.firebase.installations.FirebaseInstallationsApi;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class InstallationsFactory implements Provider {
    private final PerfModule module;

    public InstallationsFactory(PerfModule perfModule) {
        this.module = perfModule;
    }

    public static InstallationsFactory create(PerfModule perfModule) {
        return new InstallationsFactory(perfModule);
    }

    public static FirebaseInstallationsApi provideInstallations(PerfModule perfModule) {
        // A module built with null installations fails here with NullPointerException instead of
        // returning null.
        return Preconditions.checkNotNull(perfModule.getInstallations(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public FirebaseInstallationsApi get() {
        return provideInstallations(this.module);
    }
}
