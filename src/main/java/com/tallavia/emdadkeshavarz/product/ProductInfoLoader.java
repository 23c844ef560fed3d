/*
 * Fetches product details for the query parameters given at construction and reports them to a
 * ProductInfoCallback. load() enqueues an asynchronous Retrofit call. A response goes either to
 * onError or, parsed as JSON, to onDataLoaded. A network failure re-runs load() until
 * AppUtils.MAX_ATTEMPTS consecutive failures have occurred.
 */
package com.tallavia.emdadkeshavarz.product;

import com.tallavia.emdadkeshavarz.Application;
import com.tallavia.emdadkeshavarz.Interfaces.ApiInterface;
import com.tallavia.emdadkeshavarz.Interfaces.ResponseCallbacks;
import com.tallavia.emdadkeshavarz.di.AppUtils;

import java.util.Map;

import javax.inject.Inject;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ProductInfoLoader {
    @Inject Retrofit retrofit;

    public ResponseCallbacks.ProductInfoCallback callback;
    public Map<String , String> params;
    /**
     * Counts consecutive failures. Any response and the final error both reset it, so the next
     * load() starts from zero.
     */
    private int attempts;

    public ProductInfoLoader(ResponseCallbacks.ProductInfoCallback callback , Map<String , String> params) {
        this.params=params;
        this.callback = callback;
        // retrofit is only written by the members injector, so load() depends on this call having
        // filled it.
        Application.getAppComponent().inject(this);
    }

    public void load(){

        retrofit.create(ApiInterface.class).getProductinfo(params).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                attempts = 0;
                try {
                    // A status such as an unknown product's 404 has no body: its text is the error.
                    if (!response.isSuccessful()) {
                        callback.onError(response.errorBody().string());
                        return;
                    }
                    String responseText = response.body().string();
                    JSONObject json = new JSONObject(responseText);
                    // A missing "ImageIds" or "SimilarProds" reaches the callback as an empty list.
                    callback.onDataLoaded(responseText , json.optString("ImageIds", "[]") , json.optString("SimilarProds", "[]"));
                }catch (Exception e){

                }
            }

            // With a limit of 3, the first two failures raise attempts to 1 and 2 and retry. The
            // third reaches 3 and reports, so MAX_ATTEMPTS requests go out in all.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Retry the request a few times, then tell the caller
                if (++attempts < AppUtils.MAX_ATTEMPTS)
                    load();
                else {
                    attempts = 0;
                    try {
                        callback.onError("خطا در اتصال به اینترنت.");
                    } catch (Exception e) {
                    }
                }
            }
        });
    }
}
