/*
 * Adapts StorageModule.provideImageLoader to Dagger's Factory. get() first pulls
 * DisplayImageOptions from displayOptionsProvider, then hands them to the static
 * provideImageLoader, which calls the module and throws a NullPointerException on null. The module
 * returns the ImageLoader singleton and initialises it only while uninitialised, so options passed
 * by any get() after the first are not applied.
 */
package com.tallavia.emdadkeshavarz.di;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Provides StorageModule's ImageLoader, initialised with the display options it is given.
 */
public final class ImageLoaderFactory implements Factory<ImageLoader> {
    private final StorageModule module;
    private final Provider<DisplayImageOptions> displayOptionsProvider;

    public ImageLoaderFactory(StorageModule module, Provider<DisplayImageOptions> displayOptionsProvider) {
        this.module = module;
        this.displayOptionsProvider = displayOptionsProvider;
    }

    public static ImageLoaderFactory create(StorageModule module, Provider<DisplayImageOptions> displayOptionsProvider) {
        return new ImageLoaderFactory(module, displayOptionsProvider);
    }

    public static ImageLoader provideImageLoader(StorageModule module, DisplayImageOptions displayOptions) {
        return Preconditions.checkNotNull(module.provideImageLoader(displayOptions), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public ImageLoader get() { return provideImageLoader(module, displayOptionsProvider.get()); }
}
