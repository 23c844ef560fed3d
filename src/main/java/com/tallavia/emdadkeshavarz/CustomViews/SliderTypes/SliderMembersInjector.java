/*
 * Implements Dagger's MembersInjector for BaseSliderView. The constructor keeps two providers, and
 * injectMembers takes one value from each and hands it to the static setters.
 */
package com.tallavia.emdadkeshavarz.CustomViews.SliderTypes;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills a slide's imageLoader and displayOptions. The direct assignments need those fields
 * visible within this package.
 */
public final class SliderMembersInjector implements MembersInjector<BaseSliderView> {
    private Provider<ImageLoader> imageLoaderProvider;

    private Provider<DisplayImageOptions> displayOptionsProvider;

    public SliderMembersInjector(
            Provider<ImageLoader> imageLoaderProvider,
            Provider<DisplayImageOptions> displayOptionsProvider) {
        this.imageLoaderProvider = imageLoaderProvider;
        this.displayOptionsProvider = displayOptionsProvider;
    }

    /**
     * The setters are static so a value obtained elsewhere can be set without going through this
     * injector's providers.
     */
    public static void injectImageLoader(BaseSliderView instance, ImageLoader imageLoader) {
        instance.imageLoader = imageLoader;
    }

    public static void injectDisplayOptions(BaseSliderView instance, DisplayImageOptions displayOptions) {
        instance.displayOptions = displayOptions;
    }

    @Override
    public void injectMembers(BaseSliderView instance) {
        // Each injectMembers call asks both providers again, so whether slides share one loader
        // depends on how those providers are bound.
        injectImageLoader(instance, imageLoaderProvider.get());
        injectDisplayOptions(instance, displayOptionsProvider.get());
    }
}
