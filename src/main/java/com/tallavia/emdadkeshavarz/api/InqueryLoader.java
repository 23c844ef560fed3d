/*
 * Sends one inquiry code to the server and reports the outcome through a JsonCallback. The text of
 * a 2xx body goes to onSuccess, and the error text of any other response goes to onError.
 * Transport failures re-send the same request while a network is reported and the attempts limit
 * is not reached. The instance keeps that count across calls and clears it on any response.
 * Exceptions thrown while reading a body or inside the callback are swallowed.
 */
package com.tallavia.emdadkeshavarz.api;

import android.content.Context;

import com.tallavia.emdadkeshavarz.Application;
import com.tallavia.emdadkeshavarz.Interfaces.ApiInterface;
import com.tallavia.emdadkeshavarz.Interfaces.ResponseCallbacks;
import com.tallavia.emdadkeshavarz.di.AppUtils;

import javax.inject.Inject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class InqueryLoader {
    @Inject
    Retrofit retrofit;
    private Context context;
    private String inquiryCode;
    private ResponseCallbacks.JsonCallback callback;
    private int attempts;

    public InqueryLoader(Context context, ResponseCallbacks.JsonCallback callback, String inquiryCode) {
        this.context = context;
        this.inquiryCode = inquiryCode;
        this.callback = callback;
        // Fills retrofit from the net component; loadInquery needs it set first.
        Application.getNetComponent().inject(this);
    }

    public void loadInquery() {
        retrofit.create(ApiInterface.class).Inquery(inquiryCode).enqueue(new Callback<okhttp3.ResponseBody>() {
            @Override
            public void onResponse(Call<okhttp3.ResponseBody> call, Response<okhttp3.ResponseBody> response) {
                // Any HTTP response, even one with an error status, ends the retry run.
                attempts = 0;
                try {
                    if (response.isSuccessful()) {
                        InqueryLoader.this.callback.onSuccess(response.body().string());
                    } else {
                        InqueryLoader.this.callback.onError(response.errorBody().string());
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(Call<okhttp3.ResponseBody> call, Throwable t) {
                // Retries only while AppUtils reports a network, up to AppUtils.MAX_ATTEMPTS times
                // in all. Otherwise the failure goes to onError.
                if (AppUtils.isNetworkAvailable(context) && ++attempts < AppUtils.MAX_ATTEMPTS)
                    loadInquery();
                else {
                    // Reset so a later loadInquery call gets its full number of tries.
                    attempts = 0;
                    try {
                        InqueryLoader.this.callback.onError("خطا در ارتباط با سرور");
                    } catch (Exception e) {
                    }
                }
            }
        });
    }
}
