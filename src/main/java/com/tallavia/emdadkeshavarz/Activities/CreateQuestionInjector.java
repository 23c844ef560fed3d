/*
 * Fills the Retrofit and ImageLoader fields of a CreateQuestionActivity from two providers, as a
 * Dagger MembersInjector. injectMembers passes the instance to injectFields. That method calls get
 * on each provider once per injection and hands the results to the static setters, which can also
 * be called alone with given values.
 */
package com.tallavia.emdadkeshavarz.Activities;

import com.nostra13.universalimageloader.core.ImageLoader;

import dagger.MembersInjector;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class CreateQuestionInjector implements MembersInjector<CreateQuestionActivity> {
  private Provider<Retrofit> retrofitProvider;

  private Provider<ImageLoader> imageLoaderProvider;

  public CreateQuestionInjector(
      Provider<Retrofit> retrofitProvider,
      Provider<ImageLoader> imageLoaderProvider) {
    this.retrofitProvider = retrofitProvider;
    this.imageLoaderProvider = imageLoaderProvider;
  }

  @Override
  public void injectMembers(CreateQuestionActivity instance) {
    injectFields(instance);
  }

  public void injectFields(CreateQuestionActivity instance) {
    injectRetrofit(instance, retrofitProvider.get());
    injectImageLoader(instance, imageLoaderProvider.get());
  }

  /**
   * Writes the field directly, so CreateQuestionActivity.retrofit cannot be private.
   */
  public static void injectRetrofit(CreateQuestionActivity instance, Retrofit retrofit) {
    instance.retrofit = retrofit;
  }

  public static void injectImageLoader(CreateQuestionActivity instance, ImageLoader imageLoader) {
    instance.imageLoader = imageLoader;
  }
}
