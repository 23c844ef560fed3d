/*
 * Fills the retrofit field that InqueryLoader.loadInquery calls; injectMembers draws a Retrofit
 * from the held provider each time and passes it to injectRetrofit, which writes the field
 * directly.
 */
package com.tallavia.emdadkeshavarz.api;

import dagger.MembersInjector;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class InqueryLoaderInjector implements MembersInjector<InqueryLoader> {
	private Provider<Retrofit> retrofitProvider;

	public InqueryLoaderInjector(Provider<Retrofit> retrofitProvider) {
		this.retrofitProvider = retrofitProvider;
	}
	public static void injectRetrofit(InqueryLoader instance, Retrofit retrofit) {
		instance.retrofit = retrofit;
	}

	@Override
	public void injectMembers(InqueryLoader instance) {
		injectRetrofit(instance, retrofitProvider.get());
	}
}
