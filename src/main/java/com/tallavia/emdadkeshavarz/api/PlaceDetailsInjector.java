package com.tallavia.emdadkeshavarz.api;

import dagger.MembersInjector;

import javax.inject.Provider;

import retrofit2.Retrofit;

/**
 * Sets PlaceDetailsRequest.retrofit from the provider. The field must stay non-private for this
 * assignment to compile.
 */
public final class PlaceDetailsInjector implements MembersInjector {
    private Provider<Retrofit> retrofitProvider;

    public PlaceDetailsInjector(Provider<Retrofit> retrofitProvider) {
        this.retrofitProvider = retrofitProvider;
    }

    public static void injectRetrofit(PlaceDetailsRequest instance, Retrofit retrofit) {
        instance.retrofit = retrofit;
    }

    public void injectFields(PlaceDetailsRequest instance) {
        injectRetrofit(instance, retrofitProvider.get());
    }

    @Override
    public void injectMembers(Object instance) {
        this.injectFields((PlaceDetailsRequest) instance);
    }
}
