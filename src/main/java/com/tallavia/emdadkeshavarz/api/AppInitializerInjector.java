/*
 * Sets the retrofit field of an AppInitializer; injectMembers asks the held provider for a
 * Retrofit on every call and hands it to the static injectRetrofit, which writes the field.
 */
package com.tallavia.emdadkeshavarz.api;

import dagger.MembersInjector;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class AppInitializerInjector implements MembersInjector<AppInitializer> {
	private Provider<Retrofit> retrofitProvider;

	public AppInitializerInjector(Provider<Retrofit> retrofitProvider) {
		this.retrofitProvider = retrofitProvider;
	}
	public static void injectRetrofit(AppInitializer instance, Retrofit retrofit) {
		instance.retrofit = retrofit;
	}

	@Override
	public void injectMembers(AppInitializer instance) {
		injectRetrofit(instance, retrofitProvider.get());
	}
}
