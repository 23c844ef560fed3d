package com.tallavia.emdadkeshavarz.product;

import com.tallavia.emdadkeshavarz.Application;
import com.tallavia.emdadkeshavarz.Interfaces.ApiInterface;
import com.tallavia.emdadkeshavarz.Interfaces.ResponseCallbacks;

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

    public ProductInfoLoader(ResponseCallbacks.ProductInfoCallback callback , Map<String , String> params) {
        this.params=params;
        this.callback = callback;
        // Injection runs here so retrofit is set before load() can use it.
        Application.getAppComponent().inject(this);
    }

    public void load(){

        // Every retry resends the same params map.
        retrofit.create(ApiInterface.class).getProductinfo(params).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // The body is read once as text; that same raw string goes to the callback
                    // alongside the two fields parsed from it.
                    String propObj = response.body().string();
                    JSONObject jo = new JSONObject(propObj);
                    // The callback is reached only when both "ImageIds" and "SimilarProds" are
                    // present, since getString throws on a missing key.
                    callback.onDataLoaded(propObj , jo.getString("ImageIds") , jo.getString("SimilarProds"));
                }catch (Exception e){

                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Retry the request until it succeeds
                load();
            }
        });
    }
}
