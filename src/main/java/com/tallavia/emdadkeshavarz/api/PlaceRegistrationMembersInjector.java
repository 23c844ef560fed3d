/*
 * Fills the injected Retrofit field of a PlaceRegistrationTask from a Provider, calling get() once
 * for each injection. injectMembers casts its untyped target, so passing any other object throws
 * ClassCastException.
 */
package com.tallavia.emdadkeshavarz.api;

import dagger.MembersInjector;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class PlaceRegistrationMembersInjector implements MembersInjector {
    private Provider<Retrofit> retrofitProvider;

    public PlaceRegistrationMembersInjector(Provider<Retrofit> retrofitProvider) {
        this.retrofitProvider = retrofitProvider;
    }

    public static void setRetrofit(PlaceRegistrationTask instance, Retrofit retrofit) {
        instance.retrofit = retrofit;
    }

    public void injectFields(PlaceRegistrationTask instance) {
        setRetrofit(instance, retrofitProvider.get());
    }

    @Override
    public void injectMembers(Object target) {
        injectFields((PlaceRegistrationTask) target);
    }
}
