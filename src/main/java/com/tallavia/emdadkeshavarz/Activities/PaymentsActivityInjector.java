package com.tallavia.emdadkeshavarz.Activities;

import retrofit2.Retrofit;

/**
 * Fills PaymentsActivity's retrofit field, which needs to be visible within this package.
 */
public final class PaymentsActivityInjector {
    public static void injectRetrofit(PaymentsActivity instance, Retrofit retrofit) {
        instance.retrofit = retrofit;
    }
}
