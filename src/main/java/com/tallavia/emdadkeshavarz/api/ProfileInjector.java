/*
 * Sets the retrofit field of a ProfileRequest, taking a value from the stored provider on every
 * injectFields call. injectMembers casts its Object argument first, so passing any other type
 * throws ClassCastException.
 */
package com.tallavia.emdadkeshavarz.api;

import dagger.MembersInjector;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class ProfileInjector implements MembersInjector {
    private Provider<Retrofit> retrofitProvider;

    public ProfileInjector(Provider<Retrofit> retrofitProvider) {
        this.retrofitProvider = retrofitProvider;
    }

    /**
     * Writes the field directly and needs no provider.
     */
    public static void injectRetrofit(ProfileRequest instance, Retrofit retrofit) {
        instance.retrofit = retrofit;
    }

    public void injectFields(ProfileRequest instance) {
        injectRetrofit(instance, retrofitProvider.get());
    }

    @Override
    public void injectMembers(Object instance) {
        this.injectFields((ProfileRequest) instance);
    }
}
