package com.tallavia.emdadkeshavarz.api;

import android.content.Context;

import com.tallavia.emdadkeshavarz.Application;
import com.tallavia.emdadkeshavarz.Interfaces.ApiInterface;
import com.tallavia.emdadkeshavarz.Interfaces.ResponseCallbacks;
import com.tallavia.emdadkeshavarz.Models.ProvinceItem;
import com.tallavia.emdadkeshavarz.di.AppUtils;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Loads either the province list or, when params are given, a city list. The result goes to the
 * callback; a failure is told to the user, as the callback has no method for it.
 */
public class ProvinceLoader {
    @Inject
    Retrofit retrofit;
    private Context context;
    private Map<String, String> params;
    private ResponseCallbacks.ProvinceListCallback callback;
    private int attempts;

    public ProvinceLoader(Context context, ResponseCallbacks.ProvinceListCallback callback, Map<String, String> params) {
        this.context = context;
        this.callback = callback;
        this.params = params;
        Application.getNetComponent().inject(this);
    }

    public void loadProvinces() {
        Call<List<ProvinceItem>> call;
        // Null or empty params call GetOstan with an empty argument. Any entry calls GetOstanCitys
        // with the whole map.
        if (params != null && params.size() != 0)
            call = retrofit.create(ApiInterface.class).GetOstanCitys(params);
        else
            call = retrofit.create(ApiInterface.class).GetOstan("");

        call.enqueue(new Callback<List<ProvinceItem>>() {
            @Override
            public void onResponse(Call<List<ProvinceItem>> call, Response<List<ProvinceItem>> response) {
                attempts = 0;
                try {
                    // Non-2xx responses reach no callback; their error text is shown. The body is passed
                    // on unchanged.
                    if (response.isSuccessful()) {
                        List<ProvinceItem> provinceItemList = response.body();
                        ProvinceLoader.this.callback.onLoaded(provinceItemList);
                    } else
                        AppUtils.showMessage(context, response.errorBody().string());
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(Call<List<ProvinceItem>> call, Throwable t) {
                // A transport failure re-runs loadProvinces with the same params, up to
                // AppUtils.MAX_ATTEMPTS times in all.
                if (++attempts < AppUtils.MAX_ATTEMPTS)
                    loadProvinces();
                else {
                    attempts = 0;
                    AppUtils.showMessage(context, "خطا در ارتباط با سرور");
                }
            }
        });
    }
}
