/*
 * Gives a CallLogFragment its retrofit field: each injectMembers call takes one Retrofit from the
 * stored provider and passes it to the static setter, which assigns the field directly.
 */
package com.tallavia.emdadkeshavarz.Fragments;

import dagger.MembersInjector;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class CallLogFragmentMembersInjector implements MembersInjector<CallLogFragment> {
  private Provider<Retrofit> retrofitProvider;

  public CallLogFragmentMembersInjector(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  /**
   * Assigns the value as given, without any null check.
   */
  public static void injectRetrofit(CallLogFragment instance, Retrofit retrofit) {
    instance.retrofit = retrofit;
  }

  @Override
  public void injectMembers(CallLogFragment instance) {
    injectRetrofit(instance, retrofitProvider.get());
  }

}
