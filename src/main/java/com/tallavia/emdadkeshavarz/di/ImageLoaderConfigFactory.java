package com.tallavia.emdadkeshavarz.di;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Provides StorageModule's DisplayImageOptions, the image loader's display configuration.
 */
public final class ImageLoaderConfigFactory implements Factory<DisplayImageOptions> {
    private final StorageModule module;

    public ImageLoaderConfigFactory(StorageModule module) {
        this.module = module;
    }

    public static ImageLoaderConfigFactory create(StorageModule module) {
        return new ImageLoaderConfigFactory(module);
    }

    public static DisplayImageOptions provideDisplayImageOptions(StorageModule module) {
        return Preconditions.checkNotNull(module.provideDisplayImageOptions(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public DisplayImageOptions get() { return provideDisplayImageOptions(module); }
}
