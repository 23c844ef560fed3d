package com.tallavia.emdadkeshavarz.api;

import android.content.Context;

import com.tallavia.emdadkeshavarz.Activities.AgriServices.LoginStaticticsFragment;
import com.tallavia.emdadkeshavarz.Application;
import com.tallavia.emdadkeshavarz.Interfaces.ApiInterface;
import com.tallavia.emdadkeshavarz.Interfaces.ResponseCallbacks;
import com.tallavia.emdadkeshavarz.Models.UnitTypeItem;
import com.tallavia.emdadkeshavarz.R;
import com.tallavia.emdadkeshavarz.di.AppUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Fetches unit types using the stored credentials and hands the list to the callback; a failure is
 * told to the user, as the callback has no method for it.
 */
public class UnitTypeLoader {
    @Inject
    Retrofit retrofit;
    private Context context;
    private ResponseCallbacks.UnitTypeListCallback callback;
    private int attempts;

    public UnitTypeLoader(Context context, ResponseCallbacks.UnitTypeListCallback callback) {
        this.context = context;
        this.callback = callback;
        Application.getNetComponent().inject(this);
    }

    public void loadUnitTypes() {
        // The map is rebuilt on every call, so each retry reads the current preferences.
        Map<String, String> params = new HashMap<>();
        // The "Username" key is literal, while the password key comes from a string resource.
        // Missing preferences become empty strings, and the request is still sent.
        params.put("Username", Application.preferences.getString(context.getString(R.string.gtcUname), ""));
        // The stored password is unsealed, then goes through encrypt before sending, even when it
        // is empty.
        params.put(context.getString(R.string.Password), AppUtils.getInstance().encrypt(LoginStaticticsFragment.storedPassword(Application.preferences.getString(context.getString(R.string.gtcPass), ""))));

        Call<List<UnitTypeItem>> call = retrofit.create(ApiInterface.class).GetUnitType(params);
        call.enqueue(new Callback<List<UnitTypeItem>>() {
            @Override
            public void onResponse(Call<List<UnitTypeItem>> call, Response<List<UnitTypeItem>> response) {
                attempts = 0;
                try {
                    // Non-2xx responses reach no callback; their error text is shown.
                    if (response.isSuccessful()) {
                        List<UnitTypeItem> unitTypeItemList = response.body();
                        UnitTypeLoader.this.callback.onLoaded(unitTypeItemList);
                    } else
                        AppUtils.showMessage(context, response.errorBody().string());
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(Call<List<UnitTypeItem>> call, Throwable t) {
                // Transport failures retry, up to AppUtils.MAX_ATTEMPTS times in all.
                if (++attempts < AppUtils.MAX_ATTEMPTS)
                    loadUnitTypes();
                else {
                    attempts = 0;
                    AppUtils.showMessage(context, "خطا در ارتباط با سرور");
                }
            }
        });
    }

}
