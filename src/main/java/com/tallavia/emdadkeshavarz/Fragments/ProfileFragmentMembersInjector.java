/*
 * Gives a ProfileFragment its retrofit field: each injectMembers call takes one Retrofit from the
 * stored provider and passes it to the static setter, which assigns the field directly.
 */
package com.tallavia.emdadkeshavarz.Fragments;

import dagger.MembersInjector;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class ProfileFragmentMembersInjector implements MembersInjector<ProfileFragment> {
  private Provider<Retrofit> retrofitProvider;

  public ProfileFragmentMembersInjector(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  /**
   * Assigns the value as given, with no null check.
   */
  public static void injectRetrofit(ProfileFragment instance, Retrofit retrofit) {
    instance.retrofit = retrofit;
  }

  @Override
  public void injectMembers(ProfileFragment instance) {
    injectRetrofit(instance, retrofitProvider.get());
  }

}
