package com.tallavia.emdadkeshavarz.adapter;

import com.f.a.b.c_2;
import com.f.a.b.d_2;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills CallLogAdapter's imageLoader and displayOptions from the providers. injectMembers casts,
 * so any other instance type throws ClassCastException.
 */
public final class ImageLoaderMembersInjector implements MembersInjector {
  private Provider<d_2> imageLoaderProvider;

  private Provider<c_2> displayOptionsProvider;

  public static void injectDisplayOptions(
      CallLogAdapter instance, c_2 displayOptions) {
    instance.displayOptions = displayOptions;
  }

  public static void injectImageLoader(CallLogAdapter instance, d_2 imageLoader) {
    instance.imageLoader = imageLoader;
  }

  public void injectFields(CallLogAdapter instance) {
    injectImageLoader(instance, imageLoaderProvider.get());
    injectDisplayOptions(instance, displayOptionsProvider.get());
  }

  @Override
  public void injectMembers(Object instance) {
    injectFields((CallLogAdapter) instance);
  }
}
