/*
 * Supplies the retrofit field that ProvinceLoader.loadProvinces uses; injectMembers draws a
 * Retrofit from the stored provider on each call and passes it to injectRetrofit, which writes the
 * field.
 */
package com.tallavia.emdadkeshavarz.api;

import dagger.MembersInjector;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class ProvinceLoaderInjector implements MembersInjector<ProvinceLoader> {
	private Provider<Retrofit> retrofitProvider;

	public ProvinceLoaderInjector(Provider<Retrofit> retrofitProvider) {
		this.retrofitProvider = retrofitProvider;
	}
	public static void injectRetrofit(ProvinceLoader instance, Retrofit retrofit) {
		instance.retrofit = retrofit;
	}

	@Override
	public void injectMembers(ProvinceLoader instance) {
		injectRetrofit(instance, retrofitProvider.get());
	}
}
