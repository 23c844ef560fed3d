package com.tallavia.emdadkeshavarz.api;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Build;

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
 * The start-up call MainActivity makes once a user is logged in: tells the server which applicant
 * opened the app, on which Android and app version. Nothing reads the answer, and a failed call
 * is not repeated.
 */
public class AppInitializer {
    @Inject
    Retrofit retrofit;
    private Activity activity;

    public AppInitializer(Activity activity) {
        this.activity = activity;
        Application.getAppComponent().inject(this);
    }

    public void execute() {
        Map<String, String> params = new HashMap<>();
        params.put(activity.getString(R.string.ApplicantId), Application.preferences.getString(activity.getString(R.string.UserId), "0"));
        params.put("AndroidVersion", Build.VERSION.SDK_INT + " (" + Build.VERSION.RELEASE + ")");
        // As in EmdadMessageSender, the version name is left out when the lookup fails.
        try {
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            params.put("VersionName", pInfo.versionName);
        } catch (Exception e) {
        }
        retrofit.create(ApiInterface.class).AppInit(params).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }
}
