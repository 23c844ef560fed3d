package com.tallavia.emdadkeshavarz.api;

import android.content.Context;

import com.tallavia.emdadkeshavarz.Application;
import com.tallavia.emdadkeshavarz.Interfaces.ApiInterface;
import com.tallavia.emdadkeshavarz.Interfaces.ResponseCallbacks;

import java.util.Map;

import javax.inject.Inject;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Posts the login params and hands the response text to the callback. Only onSuccess is ever
 * called.
 */
public class LoginLoader {
    @Inject
    Retrofit retrofit;
    private Context context;
    private Map<String, String> params;
    private ResponseCallbacks.JsonCallback callback;

    public LoginLoader(Context context, ResponseCallbacks.JsonCallback callback, Map<String, String> params) {
        this.context = context;
        this.params = params;
        this.callback = callback;
        Application.getNetComponent().inject(this);
    }

    public void login() {
        Call<ResponseBody> call = retrofit.create(ApiInterface.class).Login(params);
        call.enqueue(new Callback<okhttp3.ResponseBody>() {
            @Override
            public void onResponse( Call<okhttp3.ResponseBody> call,
                                    Response<okhttp3.ResponseBody>
                                            response) {
                // Non-2xx responses resend the same params at once, with no limit.
                if (response.isSuccessful()) {
                    // An exception while reading the body is swallowed, and no callback runs.
                    try {
                        if (response.isSuccessful()) {
                            callback.onSuccess(response.body().string());
                        } else {
                            callback.onSuccess(response.errorBody().string());
                        }
                    } catch (Exception e) {
                    }
                } else
                    LoginLoader.this.login();
            }

            // Transport failures end here, with no retry and no callback.
            @Override
            public void onFailure(Call<okhttp3.ResponseBody> call, Throwable t) {
            }
        });
    }
}
