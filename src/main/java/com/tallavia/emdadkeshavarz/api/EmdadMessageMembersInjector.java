/*
 * Fills the injected Retrofit field of an EmdadMessageSender from a Provider, calling get() once
 * for each injection. injectMembers casts its untyped target, so passing any object other than an
 * EmdadMessageSender throws ClassCastException.
 */
package com.tallavia.emdadkeshavarz.api;

import dagger.MembersInjector;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class EmdadMessageMembersInjector implements MembersInjector {
    private Provider<Retrofit> retrofitProvider;

    public EmdadMessageMembersInjector(Provider<Retrofit> retrofitProvider) {
        this.retrofitProvider = retrofitProvider;
    }

    public static void setRetrofit(EmdadMessageSender instance, Retrofit retrofit) {
        instance.retrofit = retrofit;
    }

    public void injectFields(EmdadMessageSender instance) {
        setRetrofit(instance, retrofitProvider.get());
    }

    @Override
    public void injectMembers(Object target) {
        injectFields((EmdadMessageSender) target);
    }
}
