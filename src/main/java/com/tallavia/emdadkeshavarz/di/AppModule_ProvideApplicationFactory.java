/*
 * Supplies the Application from an AppModule on demand: get() goes through provideInstance() and
 * provideApplication() to provideNonNull(), which calls the module's @Provides method every time
 * and caches nothing itself.
 */
package com.tallavia.emdadkeshavarz.di;

import com.tallavia.emdadkeshavarz.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideApplicationFactory implements Factory<Application> {
    private final AppModule module;

    public AppModule_ProvideApplicationFactory(AppModule module) {
        this.module = module;
    }

    public static Application provideApplication(AppModule module) {
        return provideNonNull(module); }

    public static AppModule_ProvideApplicationFactory create(AppModule module) {
        return new AppModule_ProvideApplicationFactory(module);
    }

    /**
     * A null from the module is rejected here with an exception carrying this message, so callers
     * never receive null.
     */
    public static Application provideNonNull(AppModule module) {
        return Preconditions.checkNotNull(module.provideApplication(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public Application provideInstance() { return provideApplication(module); }

    @Override
    public Application get() { return provideInstance(); }
}
