/*
 * Provider that returns the lc.f_2 instance stored in a PerfModule. get delegates to the static
 * provideFirebaseApp. A null value makes Preconditions.checkNotNull throw NullPointerException
 * with the message shown.
 */
package perf.di;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class FirebaseAppFactory implements Provider {
    private final PerfModule module;

    public FirebaseAppFactory(PerfModule perfModule) {
        this.module = perfModule;
    }

    public static FirebaseAppFactory create(PerfModule perfModule) {
        return new FirebaseAppFactory(perfModule);
    }

    public static lc.f_2 provideFirebaseApp(PerfModule perfModule) {
        return Preconditions.checkNotNull(perfModule.getFirebaseApp(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public lc.f_2 get() {
        return provideFirebaseApp(this.module);
    }
}
