/*
 * Adapts ServiceModule.provideOkHttpClient to Dagger's Factory. get() takes a Cache from
 * cacheProvider and passes it to the static provideOkHttpClient, which calls the module and throws
 * a NullPointerException if the result is null. The cache is fetched on every get(), so two
 * clients share a cache only if cacheProvider returns the same instance both times.
 */
package com.tallavia.emdadkeshavarz.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

/**
 * Provides ServiceModule's OkHttpClient, built on the cache it is given.
 */
public final class OkHttpClientFactory implements Factory<OkHttpClient> {
    private final ServiceModule module;
    private final Provider<Cache> cacheProvider;

    public OkHttpClientFactory(ServiceModule module, Provider<Cache> cacheProvider) {
        this.module = module;
        this.cacheProvider = cacheProvider;
    }

    public static OkHttpClientFactory create(ServiceModule module, Provider<Cache> cacheProvider) {
        return new OkHttpClientFactory(module, cacheProvider);
    }

    public static OkHttpClient provideOkHttpClient(ServiceModule module, Cache cache) {
        return Preconditions.checkNotNull(module.provideOkHttpClient(cache), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public OkHttpClient get() { return provideOkHttpClient(module, cacheProvider.get()); }
}
