/*
 * Gives an EmdadMarketFragment its imageLoader and displayOptions fields. The constructor keeps
 * both providers; each injectMembers call then takes one value from each and passes it to a static
 * setter. Each setter assigns a single field directly and can also be called on its own with a
 * value already at hand.
 */
package com.tallavia.emdadkeshavarz.Fragments;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EmdadMarketFragmentMembersInjector implements MembersInjector<EmdadMarketFragment> {
  private Provider<ImageLoader> imageLoaderProvider;

  private Provider<DisplayImageOptions> displayOptionsProvider;

  /**
   * Both providers are kept as given; neither is asked for a value until injectMembers runs.
   */
  public EmdadMarketFragmentMembersInjector(
      Provider<ImageLoader> imageLoaderProvider,
      Provider<DisplayImageOptions> displayOptionsProvider) {
    this.imageLoaderProvider = imageLoaderProvider;
    this.displayOptionsProvider = displayOptionsProvider;
  }

  public static void injectDisplayOptions(
      EmdadMarketFragment instance, DisplayImageOptions displayOptions) {
    instance.displayOptions = displayOptions;
  }

  /**
   * Overwrites any loader already in the field, null included.
   */
  public static void injectImageLoader(EmdadMarketFragment instance, ImageLoader imageLoader) {
    instance.imageLoader = imageLoader;
  }

  @Override
  public void injectMembers(EmdadMarketFragment instance) {
    // imageLoader is set before displayOptions; each provider is queried once per injectMembers call.
    injectImageLoader(instance, imageLoaderProvider.get());
    injectDisplayOptions(instance, displayOptionsProvider.get());
  }

}
