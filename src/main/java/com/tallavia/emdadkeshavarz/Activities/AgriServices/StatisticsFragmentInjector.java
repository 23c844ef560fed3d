/*
 * Dagger members injector for StatisticsFragment: injectMembers takes a Retrofit from the
 * Provider's get on each call and hands it to injectRetrofit, which writes it into the fragment's
 * retrofit field.
 */
package com.tallavia.emdadkeshavarz.Activities.AgriServices;

import dagger.MembersInjector;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class StatisticsFragmentInjector implements MembersInjector<StatisticsFragment> {

  private Provider<Retrofit> retrofitProvider;

  public StatisticsFragmentInjector(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public void injectMembers(StatisticsFragment instance) {
    injectRetrofit(instance, retrofitProvider.get());
  }

  public static void injectRetrofit(StatisticsFragment instance, Retrofit retrofit) {
    instance.retrofit = retrofit;
  }
}
