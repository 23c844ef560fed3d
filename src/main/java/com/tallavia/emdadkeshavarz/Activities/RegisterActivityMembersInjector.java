/*
 * Sets the retrofit field of a RegisterActivity: injectMembers goes through injectFields, which
 * asks the one provider for a value on each call and hands it to the static setter, also callable
 * with a value already in hand.
 */
package com.tallavia.emdadkeshavarz.Activities;

import dagger.MembersInjector;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class RegisterActivityMembersInjector implements MembersInjector<RegisterActivity> {
    private  Provider<Retrofit> retrofitProvider;

    public RegisterActivityMembersInjector(Provider<Retrofit> retrofitProvider) {
        this.retrofitProvider = retrofitProvider;
    }

    public static void injectRetrofit(RegisterActivity instance, Retrofit retrofit) {
        instance.retrofit = retrofit;
    }

    @Override
    public void injectMembers(RegisterActivity instance) {
        injectFields(instance);
    }

    public void injectFields(RegisterActivity instance) {
        injectRetrofit(instance, retrofitProvider.get());
    }
}
