/*
 * Fills the injected Retrofit field of a UnitReportLoader from a Provider, calling get() once for
 * each injection. injectMembers casts its untyped target, so passing any other type throws
 * ClassCastException.
 */
package com.tallavia.emdadkeshavarz.api;

import dagger.MembersInjector;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class UnitReportMembersInjector implements MembersInjector {
    private Provider<Retrofit> retrofitProvider;

    public UnitReportMembersInjector(Provider<Retrofit> retrofitProvider) {
        this.retrofitProvider = retrofitProvider;
    }

    public static void setRetrofit(UnitReportLoader instance, Retrofit retrofit) {
        instance.retrofit = retrofit;
    }

    public void injectFields(UnitReportLoader instance) {
        setRetrofit(instance, retrofitProvider.get());
    }

    @Override
    public void injectMembers(Object target) {
        injectFields((UnitReportLoader) target);
    }
}
