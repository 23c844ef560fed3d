/*
 * Sets the retrofit field that VerificationLoader.verify relies on; injectMembers takes a Retrofit
 * from the held provider on each call and passes it to injectRetrofit, which assigns the field
 * directly.
 */
package com.tallavia.emdadkeshavarz.api;

import dagger.MembersInjector;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class VerificationLoaderInjector implements MembersInjector<VerificationLoader> {
	private Provider<Retrofit> retrofitProvider;

	public VerificationLoaderInjector(Provider<Retrofit> retrofitProvider) {
		this.retrofitProvider = retrofitProvider;
	}
	public static void injectRetrofit(VerificationLoader instance, Retrofit retrofit) {
		instance.retrofit = retrofit;
	}

	@Override
	public void injectMembers(VerificationLoader instance) {
		injectRetrofit(instance, retrofitProvider.get());
	}
}
