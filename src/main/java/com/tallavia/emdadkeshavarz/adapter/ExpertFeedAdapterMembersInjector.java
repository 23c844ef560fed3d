/*
 * Sets ExpertFeedAdapter's two injected fields, the image loader and its display options, from
 * Dagger providers. injectMembers casts its argument and calls injectFields, which takes one value
 * from each provider and assigns it through the static setters. Those setters can also be called
 * directly.
 */
package com.tallavia.emdadkeshavarz.adapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ExpertFeedAdapterMembersInjector implements MembersInjector {
  private Provider<ImageLoader> imageLoaderProvider;
  private Provider<DisplayImageOptions> imageOptionsProvider;

  public ExpertFeedAdapterMembersInjector(
      Provider<ImageLoader> imageLoaderProvider,
      Provider<DisplayImageOptions> imageOptionsProvider) {
    this.imageLoaderProvider = imageLoaderProvider;
    this.imageOptionsProvider = imageOptionsProvider;
  }

  public static void injectImageOptions(ExpertFeedAdapter instance, DisplayImageOptions imageOptions) {
    instance.imageOptions = imageOptions;
  }

  public static void injectImageLoader(ExpertFeedAdapter instance, ImageLoader imageLoader) {
    instance.imageLoader = imageLoader;
  }

  public void injectFields(ExpertFeedAdapter instance) {
    injectImageLoader(instance,imageLoaderProvider.get());
    injectImageOptions(instance,imageOptionsProvider.get());
  }

  @Override
  public void injectMembers(Object instance) {
    // Passing any other object type makes this cast throw.
    injectFields((ExpertFeedAdapter) instance);
  }

}
