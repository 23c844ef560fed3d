/*
 * Adapts StorageModule.provideDisplayImageOptions to Dagger's Factory. get() and the static
 * provideDisplayImageOptions both call the module and throw a NullPointerException if it returns
 * null. There are no dependencies to fetch and no instance is held, so each get() asks the module
 * anew.
 */
package com.tallavia.emdadkeshavarz.di;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Provides StorageModule's DisplayImageOptions, the image loader's display configuration.
 */
public final class DisplayImageOptionsFactory implements Factory<DisplayImageOptions> {
    private final StorageModule module;

    public DisplayImageOptionsFactory(StorageModule module) {
        this.module = module;
    }

    public static DisplayImageOptionsFactory create(StorageModule module) {
        return new DisplayImageOptionsFactory(module);
    }

    public static DisplayImageOptions provideDisplayImageOptions(StorageModule module) {
        return Preconditions.checkNotNull(module.provideDisplayImageOptions(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public DisplayImageOptions get() { return provideDisplayImageOptions(module); }
}
