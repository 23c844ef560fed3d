/*
 * Dagger members injector that writes PlaceFeedAdapter's two @Inject fields. inject pulls one
 * value from each provider on every call and stores it through the static setters, which also let
 * a caller set a field directly. injectMembers is the MembersInjector entry point and only
 * delegates to inject.
 */
package com.tallavia.emdadkeshavarz.adapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PlaceFeedAdapterInjector implements MembersInjector<PlaceFeedAdapter>
{
    private Provider<ImageLoader> imageLoaderProvider;
    private Provider<DisplayImageOptions> displayImageOptionsProvider;

    public PlaceFeedAdapterInjector(
            Provider<ImageLoader> imageLoaderProvider,
            Provider<DisplayImageOptions> displayImageOptionsProvider) {
        this.imageLoaderProvider = imageLoaderProvider;
        this.displayImageOptionsProvider = displayImageOptionsProvider;
    }

    public static void injectImageOptions(PlaceFeedAdapter adapter,
            DisplayImageOptions imageOptions) {
        // The direct assignment works because the adapter's fields are package-private and this
        // class shares its package.
        adapter.displayImageOptions = imageOptions;
    }

    public static void injectImageLoader(PlaceFeedAdapter adapter,ImageLoader imageLoader) {
        adapter.imageLoader = imageLoader;
    }

    public void inject(PlaceFeedAdapter adapter)
    {
        // The loader is set before the options, and each provider is asked once per inject call.
        injectImageLoader(adapter, imageLoaderProvider.get());
        injectImageOptions(adapter, displayImageOptionsProvider.get());
    }

    @Override
    public void injectMembers(PlaceFeedAdapter adapter)
    {
        inject(adapter);
    }
}
