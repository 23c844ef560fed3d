/*
 * Submits one UnitPlaceItem to the server and reports the result to a PlaceRegistrationCallback.
 * onSuccess receives the response body as text; onError receives the error body or the failure
 * message. The item is kept and resent unchanged on each retry. The attempts counter tracks failed
 * sends and is reset by any response or after the last retry.
 */
package com.tallavia.emdadkeshavarz.api;

import com.tallavia.emdadkeshavarz.Application;
import com.tallavia.emdadkeshavarz.Interfaces.ApiInterface;
import com.tallavia.emdadkeshavarz.Interfaces.ResponseCallbacks;
import com.tallavia.emdadkeshavarz.Models.UnitPlaceItem;
import com.tallavia.emdadkeshavarz.di.AppUtils;

import javax.inject.Inject;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class PlaceRegistrationTask {

    @Inject
    Retrofit retrofit;
    private UnitPlaceItem unitPlace;

    private ResponseCallbacks.PlaceRegistrationCallback callback;
    private int attempts;

    public PlaceRegistrationTask(ResponseCallbacks.PlaceRegistrationCallback c, UnitPlaceItem u) {
        this.callback = c;
        this.unitPlace = u;
        Application.getAppComponent().inject(this);
    }

    public void registerPlace() {
        retrofit.create(ApiInterface.class).RegisterPlace(unitPlace).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Clearing the counter on every response lets a later registerPlace call retry
                // from zero.
                attempts = 0;
                try {
                    if (response.isSuccessful()) {
                        callback.onSuccess(response.body().string());
                    } else {
                        callback.onError(response.errorBody().string());
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A transport failure resends the same place at once, up to MAX_ATTEMPTS sends;
                // then the failure goes to onError.
                if (++attempts < AppUtils.MAX_ATTEMPTS)
                    registerPlace();
                else {
                    // For a MAX_ATTEMPTS of 3, the first and second failures each resend and the
                    // third reports the error; clearing the counter here gives the next call a
                    // full set of sends.
                    attempts = 0;
                    try {
                        // getLocalizedMessage can return null for an exception without a message,
                        // so onError may receive null; an exception thrown by the callback is
                        // caught.
                        callback.onError(t.getLocalizedMessage());
                    } catch (Exception e) {

                    }
                }
            }
        });
    }
}
