/*
 * Adapts ServiceModule.provideRetrofit to Dagger's Factory. get() pulls a Gson and then an
 * OkHttpClient from their providers, in that order, and hands both to the static provideRetrofit,
 * which calls the module and throws a NullPointerException on a null result. When the providers
 * are this package's factories, one get() here reaches back through OkHttpClientFactory to
 * CacheFactory and the Application.
 */
package com.tallavia.emdadkeshavarz.di;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Provides ServiceModule's Retrofit, built on the Gson and the client it is given.
 */
public final class RetrofitFactory implements Factory<Retrofit> {
    private final ServiceModule module;
    private final Provider<Gson> gsonProvider;
    private final Provider<OkHttpClient> okHttpClientProvider;

    public RetrofitFactory(ServiceModule module, Provider<Gson> gsonProvider, Provider<OkHttpClient> okHttpClientProvider) {
        this.module = module;
        this.gsonProvider = gsonProvider;
        this.okHttpClientProvider = okHttpClientProvider;
    }

    public static RetrofitFactory create(ServiceModule module, Provider<Gson> gsonProvider, Provider<OkHttpClient> okHttpClientProvider) {
        return new RetrofitFactory(module, gsonProvider, okHttpClientProvider);
    }

    public static Retrofit provideRetrofit(ServiceModule module, Gson gson, OkHttpClient okHttpClient) {
        return Preconditions.checkNotNull(module.provideRetrofit(gson, okHttpClient), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public Retrofit get() { return provideRetrofit(module, gsonProvider.get(), okHttpClientProvider.get()); }
}
