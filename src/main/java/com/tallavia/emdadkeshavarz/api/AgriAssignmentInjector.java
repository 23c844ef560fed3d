/*
 * Sets the retrofit field of an AgriAssignmentRequest from a provider that injectFields queries on
 * each call. injectMembers casts its Object argument first, so passing any other type throws
 * ClassCastException.
 */
package com.tallavia.emdadkeshavarz.api;

import dagger.MembersInjector;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class AgriAssignmentInjector implements MembersInjector {
    private Provider<Retrofit> retrofitProvider;

    public AgriAssignmentInjector(Provider<Retrofit> retrofitProvider) {
        this.retrofitProvider = retrofitProvider;
    }

    /**
     * Assigns the field directly, so it needs no injector instance or provider.
     */
    public static void injectRetrofit(AgriAssignmentRequest instance, Retrofit retrofit) {
        instance.retrofit = retrofit;
    }

    public void injectFields(AgriAssignmentRequest instance) {
        injectRetrofit(instance, retrofitProvider.get());
    }

    @Override
    public void injectMembers(Object instance) {
        this.injectFields((AgriAssignmentRequest) instance);
    }
}
