package com.tallavia.emdadkeshavarz.Fragments;

import com.f.a.b.c_2;
import com.f.a.b.d_2;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EmdadMarketFragmentMembersInjector implements MembersInjector<EmdadMarketFragment> {
  private Provider<d_2> imageLoaderProvider;

  private Provider<c_2> configurationProvider;

  public static void injectConfiguration(
      EmdadMarketFragment instance, c_2 configuration) {
    // The c_2 value from configurationProvider goes into the field named imageCache.
    instance.imageCache = configuration;
  }

  public static void injectImageLoader(EmdadMarketFragment instance, d_2 imageLoader) {
    instance.imageLoader = imageLoader;
  }

  @Override
  public void injectMembers(EmdadMarketFragment instance) {
    // imageLoader is set before imageCache; each provider is queried once per injectMembers call.
    injectImageLoader(instance, imageLoaderProvider.get());
    injectConfiguration(instance, configurationProvider.get());
  }

}
