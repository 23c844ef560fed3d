/*
 * Sets the retrofit field that CategoryLoader.loadCategories needs; injectMembers pulls a Retrofit
 * from the held provider on each call and passes it to injectRetrofit, which assigns it directly.
 */
package com.tallavia.emdadkeshavarz.api;

import dagger.MembersInjector;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class CategoryLoaderInjector implements MembersInjector<CategoryLoader> {
	private Provider<Retrofit> retrofitProvider;

	public CategoryLoaderInjector(Provider<Retrofit> retrofitProvider) {
		this.retrofitProvider = retrofitProvider;
	}
	public static void injectRetrofit(CategoryLoader instance, Retrofit retrofit) {
		instance.retrofit = retrofit;
	}

	@Override
	public void injectMembers(CategoryLoader instance) {
		injectRetrofit(instance, retrofitProvider.get());
	}
}
