/*
 * Gives a CallLogRequest its Retrofit instance plus an image loader and display options, each
 * fetched from its provider when a request is injected. Because the raw MembersInjector is
 * implemented, injectMembers takes an Object, while the static setters let a single field be set
 * on its own.
 */
package com.tallavia.emdadkeshavarz.api;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import dagger.MembersInjector;

import javax.inject.Provider;

import retrofit2.Retrofit;

/**
 * Fills the three injected fields of a CallLogRequest from its providers.
 */
@SuppressWarnings("ALL")
public final class CallLogRequestMembersInjector implements MembersInjector {
    /**
     * Kept as providers rather than values, so every injection asks them afresh.
     */
    private Provider<Retrofit> retrofitProvider;
    private Provider<ImageLoader> imageLoaderProvider;
    private Provider<DisplayImageOptions> displayOptionsProvider;

    /**
     * Stores the providers only; no get() runs until injectFields.
     */
    public CallLogRequestMembersInjector(
            Provider<Retrofit> retrofitProvider,
            Provider<ImageLoader> imageLoaderProvider,
            Provider<DisplayImageOptions> displayOptionsProvider) {
        this.retrofitProvider = retrofitProvider;
        this.imageLoaderProvider = imageLoaderProvider;
        this.displayOptionsProvider = displayOptionsProvider;
    }

    /**
     * Each static setter writes one field of CallLogRequest directly, so those fields must stay
     * visible within this package for this class to compile.
     */
    public static void setDisplayOptions(CallLogRequest instance, DisplayImageOptions displayOptions) {
        instance.displayOptions = displayOptions;
    }

    public static void setImageLoader(CallLogRequest instance, ImageLoader imageLoader) {
        instance.imageLoader = imageLoader;
    }

    public static void setRetrofit(CallLogRequest instance, Retrofit retrofit) {
        instance.retrofit = retrofit;
    }

    /**
     * Sets retrofit, then the image loader, then the display options, and calls each provider once
     * per injection.
     */
    public void injectFields(CallLogRequest instance) {
        setRetrofit(instance, retrofitProvider.get());
        setImageLoader(instance, imageLoaderProvider.get());
        setDisplayOptions(instance, displayOptionsProvider.get());
    }

    @Override
    public void injectMembers(Object target) {
        // Any target other than a CallLogRequest throws ClassCastException.
        injectFields((CallLogRequest) target);
    }
}
