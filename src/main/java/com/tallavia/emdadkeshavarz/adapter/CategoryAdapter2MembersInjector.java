/*
 * Gives a CategoryAdapter2 its image loader and display options from two providers. injectMembers
 * takes an Object because the raw MembersInjector type is implemented, and it passes the cast
 * adapter to injectFields, which does the work.
 */
package com.tallavia.emdadkeshavarz.adapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills CategoryAdapter2's imageLoader and displayOptions from the providers. injectMembers casts,
 * so any other instance type throws ClassCastException.
 */
public final class CategoryAdapter2MembersInjector implements MembersInjector {
  private Provider<ImageLoader> imageLoaderProvider;

  private Provider<DisplayImageOptions> displayOptionsProvider;

  /**
   * Stores both providers only; each get() happens per injection, inside injectFields.
   */
  public CategoryAdapter2MembersInjector(
      Provider<ImageLoader> imageLoaderProvider,
      Provider<DisplayImageOptions> displayOptionsProvider) {
    this.imageLoaderProvider = imageLoaderProvider;
    this.displayOptionsProvider = displayOptionsProvider;
  }

  public static void injectDisplayOptions(
      CategoryAdapter2 instance, DisplayImageOptions displayOptions) {
    instance.displayOptions = displayOptions;
  }

  /**
   * Static, so one field can be written from a value already in hand, with no provider involved.
   */
  public static void injectImageLoader(CategoryAdapter2 instance, ImageLoader imageLoader) {
    instance.imageLoader = imageLoader;
  }

  public void injectFields(CategoryAdapter2 instance) {
    // The loader is assigned before the options, so if the second get() throws, only imageLoader
    // has been replaced.
    injectImageLoader(instance, imageLoaderProvider.get());
    injectDisplayOptions(instance, displayOptionsProvider.get());
  }

  @Override
  public void injectMembers(Object instance) {
    injectFields((CategoryAdapter2) instance);
  }
}
