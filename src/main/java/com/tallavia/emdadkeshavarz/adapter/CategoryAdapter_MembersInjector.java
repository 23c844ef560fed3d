/*
 * Supplies CategoryAdapter's two injected fields. injectMembers takes one ImageLoader and one
 * DisplayImageOptions from the providers held since construction and writes them into the
 * adapter's package-private fields, which works because both classes share a package. The static
 * inject methods set one field each and can be called on their own.
 */
package com.tallavia.emdadkeshavarz.adapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CategoryAdapter_MembersInjector implements MembersInjector<CategoryAdapter> {
  private Provider<ImageLoader> imageLoaderProvider;

  private Provider<DisplayImageOptions> displayOptionsProvider;

  public CategoryAdapter_MembersInjector(
      Provider<ImageLoader> imageLoaderProvider,
      Provider<DisplayImageOptions> displayOptionsProvider) {
    this.imageLoaderProvider = imageLoaderProvider;
    this.displayOptionsProvider = displayOptionsProvider;
  }

  public static void injectDisplayOptions(
          CategoryAdapter instance, DisplayImageOptions displayOptions) {

    instance.displayOptions = displayOptions;
  }

  public static void injectImageLoader(
      CategoryAdapter instance, ImageLoader imageLoader) {

    instance.imageLoader = imageLoader;
  }

  @Override
  public void injectMembers(CategoryAdapter instance) {
    injectImageLoader(instance, imageLoaderProvider.get());
    injectDisplayOptions(instance, displayOptionsProvider.get());
  }
}
