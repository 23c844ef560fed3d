package com.tallavia.emdadkeshavarz.di;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

/**
 * The image bindings: the display options used app-wide and Universal Image Loader, initialised
 * once with those options as its defaults. Images are kept in memory and on disk; the image viewer
 * reads its files from the disk cache.
 */
@Module
public class StorageModule {
    private final Context context;

    public StorageModule(Context context) {
        this.context = context;
    }

    @Provides @Singleton
    public DisplayImageOptions provideDisplayImageOptions() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    /**
     * UIL keeps its default disk cache, in the app's cache directory (the external one when it
     * can be written).
     */
    @Provides @Singleton
    public ImageLoader provideImageLoader(DisplayImageOptions displayOptions) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            imageLoader.init(new ImageLoaderConfiguration.Builder(context)
                    .defaultDisplayImageOptions(displayOptions)
                    .build());
        }
        return imageLoader;
    }
}
