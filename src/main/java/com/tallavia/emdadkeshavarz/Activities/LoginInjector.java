/*
 * Sets the retrofit field of a LoginActivity as a Dagger MembersInjector. Each injectMembers call
 * takes a fresh value from the provider through injectFields.
 */
package com.tallavia.emdadkeshavarz.Activities;

import dagger.MembersInjector;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class LoginInjector implements MembersInjector<LoginActivity> {
  private Provider<Retrofit> retrofitProvider;

  public LoginInjector(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public void injectMembers(LoginActivity instance) {
    injectFields(instance);
  }

  public void injectFields(LoginActivity instance) {
    injectRetrofit(instance, retrofitProvider.get());
  }

  /**
   * Assigns the field directly, so LoginActivity.retrofit must not be private.
   */
  public static void injectRetrofit(LoginActivity instance, Retrofit retrofit) {
    instance.retrofit = retrofit;
  }
}
