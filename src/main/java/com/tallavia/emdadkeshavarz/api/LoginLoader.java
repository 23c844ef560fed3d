package com.tallavia.emdadkeshavarz.api;

import android.content.Context;

import com.tallavia.emdadkeshavarz.Application;
import com.tallavia.emdadkeshavarz.Interfaces.ApiInterface;
import com.tallavia.emdadkeshavarz.Interfaces.ResponseCallbacks;
import com.tallavia.emdadkeshavarz.di.AppUtils;

import java.util.Map;

import javax.inject.Inject;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Posts the login params and hands the response text to the callback: onSuccess for an answer,
 * onError when the server keeps refusing or cannot be reached.
 */
public class LoginLoader {
    @Inject
    Retrofit retrofit;
    private Context context;
    private Map<String, String> params;
    private ResponseCallbacks.JsonCallback callback;
    private int attempts;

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
                // Non-2xx responses resend the same params at once, up to AppUtils.MAX_ATTEMPTS
                // times in all; the last one's error text goes to onError.
                if (response.isSuccessful()) {
                    attempts = 0;
                    // An exception while reading the body is swallowed, and no callback runs.
                    try {
                        if (response.isSuccessful()) {
                            callback.onSuccess(response.body().string());
                        } else {
                            callback.onSuccess(response.errorBody().string());
                        }
                    } catch (Exception e) {
                    }
                } else if (++attempts < AppUtils.MAX_ATTEMPTS)
                    LoginLoader.this.login();
                else {
                    attempts = 0;
                    try {
                        callback.onError(response.errorBody().string());
                    } catch (Exception e) {
                    }
                }
            }

            // Transport failures end here, with no retry; the caller's onError is told.
            @Override
            public void onFailure(Call<okhttp3.ResponseBody> call, Throwable t) {
                try {
                    callback.onError(String.valueOf(t.getMessage()));
                } catch (Exception e) {
                }
            }
        });
    }
}
