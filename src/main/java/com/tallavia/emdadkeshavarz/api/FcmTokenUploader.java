package com.tallavia.emdadkeshavarz.api;

import android.app.Activity;

import com.tallavia.emdadkeshavarz.Application;
import com.tallavia.emdadkeshavarz.Interfaces.ApiInterface;
import com.tallavia.emdadkeshavarz.R;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Sends the push token with the applicant's id, so the server can reach this device. A failed call
 * is not repeated; the next start sends the token again.
 */
public class FcmTokenUploader {
    @Inject
    Retrofit retrofit;
    private Activity activity;
    private String token;

    public FcmTokenUploader(Activity activity, String token) {
        this.activity = activity;
        this.token = token;
        Application.getAppComponent().inject(this);
    }

    /**
     * MainActivity's name for upload().
     */
    public void execute() {
        upload();
    }

    public void upload() {
        Map<String, String> params = new HashMap<>();
        params.put(activity.getString(R.string.ApplicantId), Application.preferences.getString(activity.getString(R.string.UserId), "0"));
        params.put(activity.getString(R.string.Token), token);
        retrofit.create(ApiInterface.class).FcmToken(params).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }
}
