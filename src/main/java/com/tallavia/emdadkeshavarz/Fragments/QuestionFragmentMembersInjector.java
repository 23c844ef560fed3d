/*
 * Gives a QuestionFragment its retrofit field: each injectMembers call takes one Retrofit from the
 * stored provider and passes it to the static setter, which assigns the field directly.
 */
package com.tallavia.emdadkeshavarz.Fragments;

import dagger.MembersInjector;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class QuestionFragmentMembersInjector implements MembersInjector<QuestionFragment> {
  private Provider<Retrofit> retrofitProvider;

  public QuestionFragmentMembersInjector(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  /**
   * Assigns the value as given, with no null check.
   */
  public static void injectRetrofit(QuestionFragment instance, Retrofit retrofit) {
    instance.retrofit = retrofit;
  }

  @Override
  public void injectMembers(QuestionFragment instance) {
    injectRetrofit(instance, retrofitProvider.get());
  }

}
