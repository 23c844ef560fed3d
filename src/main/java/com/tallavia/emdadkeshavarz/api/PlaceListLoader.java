/*
 * Loads a list of places for the caller's query parameters and passes the result to a
 * PlaceFeedCallback. onSuccess receives the list parsed by Retrofit's converter; onError receives
 * the server's error body or the failure message. The attempts field counts failed sends across
 * retries on the same instance.
 */
package com.tallavia.emdadkeshavarz.api;

import android.content.Context;

import com.tallavia.emdadkeshavarz.Application;
import com.tallavia.emdadkeshavarz.Interfaces.ApiInterface;
import com.tallavia.emdadkeshavarz.Interfaces.ResponseCallbacks;
import com.tallavia.emdadkeshavarz.Models.PlaceFeedItem;
import com.tallavia.emdadkeshavarz.di.AppUtils;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class PlaceListLoader {
    @Inject
    Retrofit retrofit;

    /**
     * Stored as given and sent unchanged on every retry.
     */
    Map<String, String> params;

    private ResponseCallbacks.PlaceFeedCallback callback;
    Context context;
    private int attempts;

    public PlaceListLoader(Context c, ResponseCallbacks.PlaceFeedCallback cb, Map<String, String> p) {
        this.context = c;
        this.callback = cb;
        this.params = p;
        Application.getAppComponent().inject(this);
    }

    public void loadPlaces() {
        retrofit.create(ApiInterface.class).Places(params).enqueue(new Callback<List<PlaceFeedItem>>() {
            @Override
            public void onResponse(Call<List<PlaceFeedItem>> call, Response<List<PlaceFeedItem>> response) {
                // A response of any status resets the counter, so the next loadPlaces call starts
                // with a full set of retries.
                attempts = 0;
                try {
                    // Exceptions thrown while reading the error body, or from inside the callback,
                    // are swallowed here.
                    if (response.isSuccessful()) {
                        callback.onSuccess(response.body());
                    } else {
                        callback.onError(response.errorBody().string());
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onFailure(Call<List<PlaceFeedItem>> call, Throwable t) {
                try {
                    // Retry while the network is available, up to MAX_ATTEMPTS sends; otherwise
                    // report the failure
                    if (AppUtils.isNetworkAvailable(context) && ++attempts < AppUtils.MAX_ATTEMPTS) {
                        loadPlaces();
                    } else {
                        attempts = 0;
                        callback.onError(t.getLocalizedMessage().toString());
                    }
                } catch (Exception e) {

                }
            }
        });
    }
}
