package com.tallavia.emdadkeshavarz.adapter;

import com.f.a.b.c_2;
import com.f.a.b.d_2;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CategoryAdapter_MembersInjector implements MembersInjector<CategoryAdapter> {
  private Provider<d_2> imageLoaderProvider;

  private Provider<c_2> displayOptionsProvider;

  public static void injectDisplayOptions(
          CategoryAdapter instance, c_2 displayOptions) {

    instance.displayOptions = displayOptions;
  }

  public static void injectImageLoader(
      CategoryAdapter instance, d_2 imageLoader) {

    instance.imageLoader = imageLoader;
  }

  /**
   * Each provider is queried on every call. The fields must be package-visible for these setters.
   */
  @Override
  public void injectMembers(CategoryAdapter instance) {
    injectImageLoader(instance, imageLoaderProvider.get());
    injectDisplayOptions(instance, displayOptionsProvider.get());
  }
}
