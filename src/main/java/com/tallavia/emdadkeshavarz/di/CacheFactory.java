/*
 * Adapts ServiceModule.provideCache to Dagger's Factory interface. get() asks applicationProvider
 * for the Application and passes it to the static provideCache. That method calls the module and
 * turns a null result into a NullPointerException with the given message. The class stores no
 * Cache, so each get() goes back to the module.
 */
package com.tallavia.emdadkeshavarz.di;

import com.tallavia.emdadkeshavarz.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Cache;

/**
 * Provides ServiceModule's HTTP cache, in the cache directory of the application it is given.
 */
public final class CacheFactory implements Factory<Cache> {
    private final ServiceModule module;
    private final Provider<Application> applicationProvider;

    public CacheFactory(ServiceModule module, Provider<Application> applicationProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
    }

    /**
     * Neither create nor the constructor calls the provider, so nothing is built until get().
     */
    public static CacheFactory create(ServiceModule module, Provider<Application> applicationProvider) {
        return new CacheFactory(module, applicationProvider);
    }

    public static Cache provideCache(ServiceModule module, Application application) {
        return Preconditions.checkNotNull(module.provideCache(application), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public Cache get() { return provideCache(module, applicationProvider.get()); }
}
