/*
 * Gives a NewsFragment its retrofit field: each injectMembers call takes one Retrofit from the
 * stored provider and passes it to the static setter, which assigns the field.
 */
package com.tallavia.emdadkeshavarz.Fragments;

import dagger.MembersInjector;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NewsFragmentMembersInjector implements MembersInjector<NewsFragment> {
  private Provider<Retrofit> retrofitProvider;

  public NewsFragmentMembersInjector(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  /**
   * Assigns the value as given, with no check.
   */
  public static void injectRetrofit(NewsFragment instance, Retrofit retrofit) {
    instance.retrofit = retrofit;
  }

  @Override
  public void injectMembers(NewsFragment instance) {
    injectRetrofit(instance, retrofitProvider.get());
  }

}
