package com.tallavia.emdadkeshavarz.adapter;

import com.f.a.b.c_2;
import com.f.a.b.d_2;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ExpertFeedAdapterMembersInjector implements MembersInjector {
  private Provider<d_2> imageLoaderProvider;
  private Provider<c_2> imageOptionsProvider;

  public static void injectImageOptions(ExpertFeedAdapter instance, c_2 imageOptions) {
    instance.imageOptions = imageOptions;
  }

  public static void injectImageLoader(ExpertFeedAdapter instance, d_2 imageLoader) {
    instance.imageLoader = imageLoader;
  }

  public void injectFields(ExpertFeedAdapter instance) {
    injectImageLoader(instance,imageLoaderProvider.get());
    injectImageOptions(instance,imageOptionsProvider.get());
  }

  @Override
  public void injectMembers(Object instance) {
    injectFields((ExpertFeedAdapter) instance);
  }

}
