/*
 * Sets a ProductListLoader's retrofit field. injectMembers() takes a Retrofit from the provider's
 * get() on every injection and assigns it through injectRetrofit().
 */
package com.tallavia.emdadkeshavarz.product;

import dagger.MembersInjector;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class ProductListLoader_MembersInjector implements MembersInjector<ProductListLoader> {
    private Provider<Retrofit> retrofitProvider;

    public ProductListLoader_MembersInjector(Provider<Retrofit> retrofitProvider) {
        this.retrofitProvider = retrofitProvider;
    }

    @Override
    public void injectMembers(ProductListLoader instance) {
        injectLoader(instance);
    }

    /**
     * Writes the field directly, which works because retrofit is package-private and both classes
     * share a package.
     */
    public static void injectRetrofit(ProductListLoader instance, Retrofit retrofit) {
        instance.retrofit = retrofit;
    }

    public void injectLoader(ProductListLoader instance) {
        injectRetrofit(instance, retrofitProvider.get());
    }
}
