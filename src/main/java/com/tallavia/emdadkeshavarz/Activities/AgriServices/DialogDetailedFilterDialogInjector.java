/*
 * Dagger members injector for DialogDetailedFilterDialog: injectMembers takes a Retrofit from the
 * Provider's get on each call and hands it to injectRetrofit, which writes it into the dialog's
 * retrofit field.
 */
package com.tallavia.emdadkeshavarz.Activities.AgriServices;

import dagger.MembersInjector;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class DialogDetailedFilterDialogInjector implements MembersInjector<DialogDetailedFilterDialog> {

  private Provider<Retrofit> retrofitProvider;

  public DialogDetailedFilterDialogInjector(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public void injectMembers(DialogDetailedFilterDialog instance) {
    injectRetrofit(instance, retrofitProvider.get());
  }

  public static void injectRetrofit(DialogDetailedFilterDialog instance, Retrofit retrofit) {
    instance.retrofit = retrofit;
  }
}
