/*
 * Injects the image loader and display options into ActivityShow. injectMembers hands over to
 * injectAll, which asks each provider for a value on every call and assigns the loader first, then
 * the options, directly to the activity's package-visible fields.
 */
package com.tallavia.emdadkeshavarz.Activities.EmdadMarket;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityShowMembersInjector implements MembersInjector<ActivityShow> {
  private Provider<DisplayImageOptions> displayOptionsProvider;


  private Provider<ImageLoader> imageLoaderProvider;

  public ActivityShowMembersInjector(
      Provider<DisplayImageOptions> displayOptionsProvider,
      Provider<ImageLoader> imageLoaderProvider) {
    this.displayOptionsProvider = displayOptionsProvider;
    this.imageLoaderProvider = imageLoaderProvider;
  }

  @Override
  public void injectMembers(ActivityShow instance) {
      injectAll(instance);
  }

  public static void injectImageLoader(ActivityShow instance, ImageLoader imageLoader)
  {
      instance.imageLoader=imageLoader;
  }
  public static void injectDisplayOptions(ActivityShow instance, DisplayImageOptions displayImageOptions)
  {
      instance.displayOptions=displayImageOptions;
  }
  /**
   * The static setters are public, so callers can set one field without using the providers.
   */
  public  void injectAll(ActivityShow instance)
  {
      injectImageLoader(instance,imageLoaderProvider.get());
      injectDisplayOptions(instance,displayOptionsProvider.get());
  }


}
