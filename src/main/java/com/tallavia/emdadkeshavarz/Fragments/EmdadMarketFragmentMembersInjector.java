package com.tallavia.emdadkeshavarz.Fragments;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EmdadMarketFragmentMembersInjector implements MembersInjector<EmdadMarketFragment> {
  private Provider<ImageLoader> imageLoaderProvider;

  private Provider<DisplayImageOptions> configurationProvider;

  public EmdadMarketFragmentMembersInjector(
      Provider<ImageLoader> imageLoaderProvider,
      Provider<DisplayImageOptions> configurationProvider) {
    this.imageLoaderProvider = imageLoaderProvider;
    this.configurationProvider = configurationProvider;
  }

  public static void injectConfiguration(
      EmdadMarketFragment instance, DisplayImageOptions configuration) {
    // The DisplayImageOptions value from configurationProvider goes into the field named imageCache.
    instance.imageCache = configuration;
  }

  public static void injectImageLoader(EmdadMarketFragment instance, ImageLoader imageLoader) {
    instance.imageLoader = imageLoader;
  }

  @Override
  public void injectMembers(EmdadMarketFragment instance) {
    // imageLoader is set before imageCache; each provider is queried once per injectMembers call.
    injectImageLoader(instance, imageLoaderProvider.get());
    injectConfiguration(instance, configurationProvider.get());
  }

}
