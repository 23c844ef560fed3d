/*
 * Fills the retrofit field read by UnitTypeLoader.loadUnitTypes; injectMembers asks the stored
 * provider for a Retrofit on every call and hands it to injectRetrofit, which assigns it directly.
 */
package com.tallavia.emdadkeshavarz.api;

import dagger.MembersInjector;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class UnitTypeLoaderInjector implements MembersInjector<UnitTypeLoader> {
	private Provider<Retrofit> retrofitProvider;

	public UnitTypeLoaderInjector(Provider<Retrofit> retrofitProvider) {
		this.retrofitProvider = retrofitProvider;
	}
	public static void injectRetrofit(UnitTypeLoader instance, Retrofit retrofit) {
		instance.retrofit = retrofit;
	}

	@Override
	public void injectMembers(UnitTypeLoader instance) {
		injectRetrofit(instance, retrofitProvider.get());
	}
}
