/*
 * Copies an ImageLoader and a DisplayImageOptions out of two providers into a CallActivityService.
 * The service's onCreate requests injection and then uses both fields right away for the expert's
 * photo, so both must be set by the time injection returns.
 */
package com.tallavia.emdadkeshavarz.Reciver;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills CallActivityService's imageLoader and imageOptions. The direct assignments need those
 * fields visible within this package.
 */
public final class CallActivityService_MembersInjector implements MembersInjector<CallActivityService> {
    private Provider<ImageLoader> imageLoaderProvider;

    private Provider<DisplayImageOptions> imageOptionsProvider;

    /**
     * Only stores the providers; nothing is fetched from them until injectMembers runs.
     */
    public CallActivityService_MembersInjector(
            Provider<ImageLoader> imageLoaderProvider,
            Provider<DisplayImageOptions> imageOptionsProvider) {
        this.imageLoaderProvider = imageLoaderProvider;
        this.imageOptionsProvider = imageOptionsProvider;
    }

    /**
     * Static, so a field can be set from a ready value without an injector or a provider.
     */
    public static void injectImageLoader(CallActivityService instance, ImageLoader imageLoader) {
        instance.imageLoader = imageLoader;
    }

    public static void injectImageOptions(CallActivityService instance, DisplayImageOptions imageOptions) {
        instance.imageOptions = imageOptions;
    }

    @Override
    public void injectMembers(CallActivityService instance) {
        // Each injection calls get() once on each provider, so whether services share one loader
        // depends on what the provider returns.
        injectImageLoader(instance, imageLoaderProvider.get());
        injectImageOptions(instance, imageOptionsProvider.get());
    }
}
