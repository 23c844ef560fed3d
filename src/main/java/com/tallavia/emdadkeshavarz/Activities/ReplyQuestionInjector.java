/*
 * Gives a ReplyQuestionActivity its Retrofit, ImageLoader and DisplayImageOptions from three
 * providers, as a Dagger MembersInjector. injectMembers forwards to injectFields, which calls get
 * on each provider once per injection and stores the values through the static setters. The
 * setters can also assign one field alone.
 */
package com.tallavia.emdadkeshavarz.Activities;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import dagger.MembersInjector;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class ReplyQuestionInjector implements MembersInjector<ReplyQuestionActivity> {
  private Provider<Retrofit> retrofitProvider;

  private Provider<ImageLoader> imageLoaderProvider;

  private Provider<DisplayImageOptions> imageOptionsProvider;

  public ReplyQuestionInjector(
      Provider<Retrofit> retrofitProvider,
      Provider<ImageLoader> imageLoaderProvider,
      Provider<DisplayImageOptions> imageOptionsProvider) {
    this.retrofitProvider = retrofitProvider;
    this.imageLoaderProvider = imageLoaderProvider;
    this.imageOptionsProvider = imageOptionsProvider;
  }

  @Override
  public void injectMembers(ReplyQuestionActivity instance) {
    injectFields(instance);
  }

  /**
   * Fields are set in a fixed order: retrofit, then imageLoader, then imageOptions. A provider
   * that throws leaves the later fields unset.
   */
  public void injectFields(ReplyQuestionActivity instance) {
    injectRetrofit(instance, retrofitProvider.get());
    injectImageLoader(instance, imageLoaderProvider.get());
    injectImageOptions(instance, imageOptionsProvider.get());
  }

  public static void injectRetrofit(ReplyQuestionActivity instance, Retrofit retrofit) {
    instance.retrofit = retrofit;
  }

  public static void injectImageLoader(ReplyQuestionActivity instance, ImageLoader imageLoader) {
    instance.imageLoader = imageLoader;
  }

  /**
   * Writes the field directly, so ReplyQuestionActivity.imageOptions cannot be private.
   */
  public static void injectImageOptions(ReplyQuestionActivity instance, DisplayImageOptions imageOptions) {
    instance.imageOptions = imageOptions;
  }
}
