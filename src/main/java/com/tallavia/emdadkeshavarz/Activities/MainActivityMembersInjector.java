/*
 * Fills a MainActivity's imageLoader, displayOptions and retrofit fields from three providers.
 * injectMembers hands off to injectFields, which calls get() on each provider once per injection,
 * in that order, and passes each result to the matching static setter. The static setters can also
 * be called on their own with values already in hand.
 */
package com.tallavia.emdadkeshavarz.Activities;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import dagger.MembersInjector;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class MainActivityMembersInjector implements MembersInjector<MainActivity> {
    private Provider<ImageLoader> imageLoaderProvider;
    private Provider<DisplayImageOptions> configProvider;
    private Provider<Retrofit> retrofitProvider;

    public MainActivityMembersInjector(
            Provider<ImageLoader> imageLoaderProvider,
            Provider<DisplayImageOptions> configProvider,
            Provider<Retrofit> retrofitProvider) {
        this.imageLoaderProvider = imageLoaderProvider;
        this.configProvider = configProvider;
        this.retrofitProvider = retrofitProvider;
    }

    public static void injectImageLoader(MainActivity instance, ImageLoader imageLoader) {
        instance.imageLoader = imageLoader;
    }

    public static void injectConfig(MainActivity instance, DisplayImageOptions config) {
        // The value passed as config is stored in the field named displayOptions.
        instance.displayOptions = config;
    }

    public static void injectRetrofit(MainActivity instance, Retrofit retrofit) {
        instance.retrofit = retrofit;
    }

    @Override
    public void injectMembers(MainActivity instance) {
        injectFields(instance);
    }

    /**
     * Each call asks the providers again, so whether two activities get the same instance depends
     * on the providers passed to the constructor.
     */
    public void injectFields(MainActivity instance) {
        injectImageLoader(instance, imageLoaderProvider.get());
        injectConfig(instance, configProvider.get());
        injectRetrofit(instance, retrofitProvider.get());
    }
}
