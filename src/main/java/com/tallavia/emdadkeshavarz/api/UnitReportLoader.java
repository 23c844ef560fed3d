/*
 * Requests a unit report list with the caller's params and passes the parsed UnitItem list to a
 * UnitListCallback. Unlike the other loaders here, it is injected through the report component
 * rather than the application component, so its Retrofit comes from whatever that component
 * provides. A retry counter tracks failed sends across re-enqueued requests.
 */
package com.tallavia.emdadkeshavarz.api;

import android.content.Context;

import com.tallavia.emdadkeshavarz.Application;
import com.tallavia.emdadkeshavarz.Interfaces.ApiInterface;
import com.tallavia.emdadkeshavarz.Interfaces.ResponseCallbacks;
import com.tallavia.emdadkeshavarz.Models.UnitItem;
import com.tallavia.emdadkeshavarz.di.AppUtils;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class UnitReportLoader {
    @Inject
    Retrofit retrofit;
    private Map<String, String> params;
    private ResponseCallbacks.UnitListCallback callback;
    private Context context;
    private int attempts;

    public UnitReportLoader(Context context, ResponseCallbacks.UnitListCallback c, Map<String, String> p) {
        this.context = context;
        this.params = p;
        this.callback = c;
        Application.getReportComponent().inject(this);
    }

    /**
     * Successful responses reach onLoaded; an error response, or a request that keeps failing,
     * reaches onError.
     */
    public void loadUnitReport() {
        retrofit.create(ApiInterface.class).UnitReport(params).enqueue(new Callback<List<UnitItem>>() {
            @Override
            public void onResponse(Call<List<UnitItem>> call, Response<List<UnitItem>> response) {
                // Any response resets the counter, so a later call starts with a full set of
                // retries.
                attempts = 0;
                try {
                    if (response.isSuccessful()) {
                        // An exception from reading the error body, or from the callback itself,
                        // is caught and dropped.
                        callback.onLoaded(response.body());
                    } else
                        callback.onError(response.errorBody().string());
                } catch (Exception e) {

                }
            }

            @Override
            public void onFailure(Call<List<UnitItem>> call, Throwable t) {
                // A transport failure repeats the request with the same params, without checking
                // the network, up to AppUtils.MAX_ATTEMPTS times in all.
                if (++attempts < AppUtils.MAX_ATTEMPTS)
                    loadUnitReport();
                else {
                    // After the final failure the caller gets a fixed user-facing message rather
                    // than the exception's text, and the cleared counter lets the next call retry
                    // from zero.
                    attempts = 0;
                    try {
                        callback.onError("خطا در ارتباط با سرور");
                    } catch (Exception e) {
                    }
                }
            }
        });
    }
}
