/*
 * Sets the image loader and display options a CallLogAdapter uses, taking each from its provider
 * at injection time. The class implements the raw MembersInjector, so injectMembers receives an
 * Object and hands it to the typed injectFields.
 */
package com.tallavia.emdadkeshavarz.adapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills CallLogAdapter's imageLoader and displayOptions from the providers. injectMembers casts,
 * so any other instance type throws ClassCastException.
 */
public final class CallLogAdapterMembersInjector implements MembersInjector {
  private Provider<ImageLoader> imageLoaderProvider;

  private Provider<DisplayImageOptions> displayOptionsProvider;

  /**
   * Keeps the providers without calling them; get() runs only when an adapter is injected.
   */
  public CallLogAdapterMembersInjector(
      Provider<ImageLoader> imageLoaderProvider,
      Provider<DisplayImageOptions> displayOptionsProvider) {
    this.imageLoaderProvider = imageLoaderProvider;
    this.displayOptionsProvider = displayOptionsProvider;
  }

  public static void injectDisplayOptions(
      CallLogAdapter instance, DisplayImageOptions displayOptions) {
    instance.displayOptions = displayOptions;
  }

  public static void injectImageLoader(CallLogAdapter instance, ImageLoader imageLoader) {
    instance.imageLoader = imageLoader;
  }

  /**
   * The typed entry point: a caller that already holds a CallLogAdapter can use it and skip the
   * cast in injectMembers.
   */
  public void injectFields(CallLogAdapter instance) {
    // imageLoader is set first, so if the display options provider throws, the adapter has a
    // loader while displayOptions stays as it was.
    injectImageLoader(instance, imageLoaderProvider.get());
    injectDisplayOptions(instance, displayOptionsProvider.get());
  }

  @Override
  public void injectMembers(Object instance) {
    injectFields((CallLogAdapter) instance);
  }
}
