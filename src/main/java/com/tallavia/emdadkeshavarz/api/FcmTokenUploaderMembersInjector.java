/*
 * Assigns the Retrofit instance that FcmTokenUploader.upload uses to build its request. The
 * uploader's constructor requests injection, so the field needs to be set before execute or upload
 * is called.
 */
package com.tallavia.emdadkeshavarz.api;

import dagger.MembersInjector;

import javax.inject.Provider;

import retrofit2.Retrofit;

/**
 * Sets the retrofit field of a FcmTokenUploader. Any other target throws ClassCastException.
 */
public final class FcmTokenUploaderMembersInjector implements MembersInjector {
    private Provider<Retrofit> retrofitProvider;

    public FcmTokenUploaderMembersInjector(Provider<Retrofit> retrofitProvider) {
        this.retrofitProvider = retrofitProvider;
    }

    public static void setRetrofit(FcmTokenUploader instance, Retrofit retrofit) {
        instance.retrofit = retrofit;
    }

    /**
     * Calls the provider once for each uploader injected.
     */
    public void injectFields(FcmTokenUploader instance) {
        setRetrofit(instance, retrofitProvider.get());
    }

    @Override
    public void injectMembers(Object target) {
        injectFields((FcmTokenUploader) target);
    }
}
