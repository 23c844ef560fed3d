/*
 * Sets the retrofit field used by LoginLoader.login; injectMembers gets a Retrofit from the stored
 * provider on every call and hands it to injectRetrofit, which assigns the field.
 */
package com.tallavia.emdadkeshavarz.api;

import dagger.MembersInjector;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class LoginLoaderInjector implements MembersInjector<LoginLoader> {
	private Provider<Retrofit> retrofitProvider;

	public LoginLoaderInjector(Provider<Retrofit> retrofitProvider) {
		this.retrofitProvider = retrofitProvider;
	}
	public static void injectRetrofit(LoginLoader instance, Retrofit retrofit) {
		instance.retrofit = retrofit;
	}

	@Override
	public void injectMembers(LoginLoader instance) {
		injectRetrofit(instance, retrofitProvider.get());
	}
}
