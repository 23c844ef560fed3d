/*
 * Sets the single retrofit field of a PhoneConferenceActivity: injectMembers goes through
 * injectFields, which calls get() on the one provider for each injection and passes the result to
 * the static setter, which can also be called directly.
 */
package com.tallavia.emdadkeshavarz.Activities;

import dagger.MembersInjector;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class PhoneConferenceActivityMembersInjector implements MembersInjector<PhoneConferenceActivity> {
    private  Provider<Retrofit> retrofitProvider;

    public PhoneConferenceActivityMembersInjector(Provider<Retrofit> retrofitProvider) {
        this.retrofitProvider = retrofitProvider;
    }

    public static void injectRetrofit(PhoneConferenceActivity instance, Retrofit retrofit) {
        instance.retrofit = retrofit;
    }

    @Override
    public void injectMembers(PhoneConferenceActivity instance) {
        injectFields(instance);
    }

    public void injectFields(PhoneConferenceActivity instance) {
        injectRetrofit(instance, retrofitProvider.get());
    }
}
