/*
 * Fills the Retrofit and ImageLoader fields of a VideoSharingActivity, implementing Dagger's
 * MembersInjector. injectMembers hands the instance to injectFields. That method takes one value
 * from each provider per call and assigns it through the matching static setter, which callers may
 * also use directly.
 */
package com.tallavia.emdadkeshavarz.Activities;

import com.nostra13.universalimageloader.core.ImageLoader;

import dagger.MembersInjector;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class VideoSharingInjector implements MembersInjector<VideoSharingActivity> {
  private Provider<Retrofit> retrofitProvider;

  private Provider<ImageLoader> imageLoaderProvider;

  public VideoSharingInjector(
      Provider<Retrofit> retrofitProvider,
      Provider<ImageLoader> imageLoaderProvider) {
    this.retrofitProvider = retrofitProvider;
    this.imageLoaderProvider = imageLoaderProvider;
  }

  @Override
  public void injectMembers(VideoSharingActivity instance) {
    injectFields(instance);
  }

  public void injectFields(VideoSharingActivity instance) {
    injectRetrofit(instance, retrofitProvider.get());
    injectImageLoader(instance, imageLoaderProvider.get());
  }

  /**
   * Plain field assignment, so VideoSharingActivity.retrofit must be accessible from this package.
   */
  public static void injectRetrofit(VideoSharingActivity instance, Retrofit retrofit) {
    instance.retrofit = retrofit;
  }

  public static void injectImageLoader(VideoSharingActivity instance, ImageLoader imageLoader) {
    instance.imageLoader = imageLoader;
  }
}
