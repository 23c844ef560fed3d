/*
 * Fetches the product list and reports it to a MarketCallback. load() enqueues an asynchronous
 * Retrofit call. A 200 response passes the decoded list of ParentModel to onResult, and any other
 * status passes the error body text to onError. A network failure retries through load() until
 * AppUtils.MAX_ATTEMPTS consecutive failures, then sends a fixed message to onError.
 */
package com.tallavia.emdadkeshavarz.product;

import com.tallavia.emdadkeshavarz.Application;
import com.tallavia.emdadkeshavarz.Interfaces.ApiInterface;
import com.tallavia.emdadkeshavarz.Interfaces.ResponseCallbacks;
import com.tallavia.emdadkeshavarz.Models.EmdadMarket.ParentModel;
import com.tallavia.emdadkeshavarz.di.AppUtils;

import java.net.HttpURLConnection;
import java.util.List;

import javax.inject.Inject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ProductListLoader {
    @Inject Retrofit retrofit;
    ResponseCallbacks.MarketCallback callback;
    /**
     * Shared across the retries of one load. It is reset on any response and after the final
     * error.
     */
    private int attempts;


    public ProductListLoader(ResponseCallbacks.MarketCallback callback) {
        this.callback = callback;
        Application.getAppComponent().inject(this);
    }

    public void load(){

        // Each retry calls load() again, which builds a new call rather than reusing the failed
        // one.
        retrofit.create(ApiInterface.class).getProduct().enqueue(new Callback<List<ParentModel>>() {
            @Override
            public void onResponse(Call<List<ParentModel>> call, Response<List<ParentModel>> response) {
                attempts = 0;
                try {
                    // Only exactly 200 is passed to onResult; every other code goes to
                    // onError.
                    if (response.code() == HttpURLConnection.HTTP_OK) {
                        callback.onResult(response.body());
                    }else{
                        callback.onError(response.errorBody().string());
                    }
                }catch (Exception e){

                }
            }

            @Override
            public void onFailure(Call<List<ParentModel>> call, Throwable t) {
                // Retry the request a few times, then tell the caller
                if (++attempts < AppUtils.MAX_ATTEMPTS)
                    load();
                else {
                    attempts = 0;
                    try {
                        // Transport failures report this fixed text, not the Throwable's details.
                        callback.onError("خطا در اتصال به اینترنت.");
                    } catch (Exception e) {
                    }
                }
            }
        });
    }
}
