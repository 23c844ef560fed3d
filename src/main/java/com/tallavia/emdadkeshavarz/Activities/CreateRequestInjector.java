/*
 * Supplies a CreateRequestActivity with its Retrofit and ImageLoader, implementing Dagger's
 * MembersInjector. injectMembers delegates to injectFields, which fetches one value from each
 * provider per call, Retrofit first, and stores them through the static setters. The setters can
 * also be used by themselves.
 */
package com.tallavia.emdadkeshavarz.Activities;

import com.nostra13.universalimageloader.core.ImageLoader;

import dagger.MembersInjector;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class CreateRequestInjector implements MembersInjector<CreateRequestActivity> {
  private Provider<Retrofit> retrofitProvider;

  private Provider<ImageLoader> imageLoaderProvider;

  public CreateRequestInjector(
      Provider<Retrofit> retrofitProvider,
      Provider<ImageLoader> imageLoaderProvider) {
    this.retrofitProvider = retrofitProvider;
    this.imageLoaderProvider = imageLoaderProvider;
  }

  @Override
  public void injectMembers(CreateRequestActivity instance) {
    injectFields(instance);
  }

  public void injectFields(CreateRequestActivity instance) {
    injectRetrofit(instance, retrofitProvider.get());
    injectImageLoader(instance, imageLoaderProvider.get());
  }

  public static void injectRetrofit(CreateRequestActivity instance, Retrofit retrofit) {
    instance.retrofit = retrofit;
  }

  /**
   * Direct field assignment means CreateRequestActivity.imageLoader must stay visible within this
   * package.
   */
  public static void injectImageLoader(CreateRequestActivity instance, ImageLoader imageLoader) {
    instance.imageLoader = imageLoader;
  }
}
