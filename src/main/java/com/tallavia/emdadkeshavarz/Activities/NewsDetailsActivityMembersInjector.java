/*
 * Fills a NewsDetailsActivity's retrofit, imageLoader and imageConfig fields from three providers.
 * injectMembers hands off to injectFields, which calls get() on each provider once per injection,
 * Retrofit first, and passes each result to the matching static setter. The setters also work on
 * their own with values already in hand.
 */
package com.tallavia.emdadkeshavarz.Activities;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import dagger.MembersInjector;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NewsDetailsActivityMembersInjector implements MembersInjector<NewsDetailsActivity> {
    private  Provider<Retrofit> retrofitProvider;
    private  Provider<ImageLoader> imageLoaderProvider;
    private  Provider<DisplayImageOptions> configProvider;

    /**
     * Parameters come in the order Retrofit, image loader, display options, which differs from the
     * order MainActivity's injector takes.
     */
    public NewsDetailsActivityMembersInjector(
            Provider<Retrofit> retrofitProvider,
            Provider<ImageLoader> imageLoaderProvider,
            Provider<DisplayImageOptions> configProvider) {
        this.retrofitProvider = retrofitProvider;
        this.imageLoaderProvider = imageLoaderProvider;
        this.configProvider = configProvider;
    }

    public static void injectRetrofit(NewsDetailsActivity instance, Retrofit retrofit) {
        instance.retrofit = retrofit;
    }

    public static void injectImageLoader(NewsDetailsActivity instance, ImageLoader imageLoader) {
        instance.imageLoader = imageLoader;
    }

    public static void injectConfig(NewsDetailsActivity instance, DisplayImageOptions config) {
        // The DisplayImageOptions value is stored in the field named imageConfig.
        instance.imageConfig = config;
    }

    @Override
    public void injectMembers(NewsDetailsActivity instance) {
        injectFields(instance);
    }

    public void injectFields(NewsDetailsActivity instance) {
        injectRetrofit(instance, retrofitProvider.get());
        injectImageLoader(instance, imageLoaderProvider.get());
        injectConfig(instance, configProvider.get());
    }
}
