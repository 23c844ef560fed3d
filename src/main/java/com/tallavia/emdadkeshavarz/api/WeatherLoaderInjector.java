/*
 * Fills three injected fields of a WeatherLoader (the image loader, its display options and
 * Retrofit) from the providers given to the constructor. injectFields asks each provider for a
 * value on every call, in that order, and assigns the fields directly, so WeatherLoader must keep
 * them accessible from this package. injectMembers casts its argument to WeatherLoader first, so
 * any other type throws ClassCastException.
 */
package com.tallavia.emdadkeshavarz.api;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import dagger.MembersInjector;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class WeatherLoaderInjector implements MembersInjector {
    private Provider<ImageLoader> imageLoader;

    private Provider<DisplayImageOptions> displayOptions;

    private Provider<Retrofit> retrofit;

    public WeatherLoaderInjector(
            Provider<ImageLoader> imageLoader,
            Provider<DisplayImageOptions> displayOptions,
            Provider<Retrofit> retrofit) {
        this.imageLoader = imageLoader;
        this.displayOptions = displayOptions;
        this.retrofit = retrofit;
    }

    public static void injectDisplayOptions(WeatherLoader instance, DisplayImageOptions displayOptions) {
        instance.displayOptions = displayOptions;
    }

    public static void injectImageLoader(WeatherLoader instance, ImageLoader imageLoader) {
        instance.imageLoader = imageLoader;
    }

    public static void injectRetrofit(WeatherLoader instance, Retrofit retrofit) {
        instance.retrofit = retrofit;
    }

    /**
     * Each get call may return a new or a shared instance, depending on how the provider is bound.
     */
    public void injectFields(WeatherLoader instance) {
        injectImageLoader(instance, imageLoader.get());
        injectDisplayOptions(instance, displayOptions.get());
        injectRetrofit(instance, retrofit.get());
    }

    @Override
    public void injectMembers(Object instance) {
        this.injectFields((WeatherLoader) instance);
    }
}
