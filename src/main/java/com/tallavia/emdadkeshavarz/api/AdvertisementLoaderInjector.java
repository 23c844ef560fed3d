/*
 * Fills the retrofit field of an AdvertisementLoader: injectMembers takes a fresh value from the
 * stored provider on each call and passes it to injectRetrofit, which assigns the field directly.
 */
package com.tallavia.emdadkeshavarz.api;

import dagger.MembersInjector;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class AdvertisementLoaderInjector implements MembersInjector<AdvertisementLoader> {
	private Provider<Retrofit> retrofitProvider;

	public AdvertisementLoaderInjector(Provider<Retrofit> retrofitProvider) {
		this.retrofitProvider = retrofitProvider;
	}
	public static void injectRetrofit(AdvertisementLoader instance, Retrofit retrofit) {
		instance.retrofit = retrofit;
	}

	@Override
	public void injectMembers(AdvertisementLoader instance) {
		injectRetrofit(instance, retrofitProvider.get());
	}
}
