/*
 * Sends the caller's message fields to the server after adding user and device details, and
 * reports the outcome through AppUtils.showMessage. sendMessage writes these details into the map
 * given to the constructor, then enqueues the request. The attempts field counts consecutive
 * transport failures; any HTTP response resets it, and so does running out of retries.
 */
package com.tallavia.emdadkeshavarz.api;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.tallavia.emdadkeshavarz.Application;
import com.tallavia.emdadkeshavarz.Interfaces.ApiInterface;
import com.tallavia.emdadkeshavarz.R;
import com.tallavia.emdadkeshavarz.di.AppUtils;

import java.util.Map;

import javax.inject.Inject;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Sends a message built from the caller's params plus user and device details. On success the
 * context is cast to Activity and goes back a step, so it must be an Activity.
 */
public class EmdadMessageSender {

    @Inject
    Retrofit retrofit;
    private Context context;
    /**
     * The caller's map is changed in place, and put replaces any value the caller had stored under
     * the same keys.
     */
    Map<String, String> params;
    private int attempts;

    public EmdadMessageSender(Context c, Map<String, String> p) {
        this.context = c;
        this.params = p;
        Application.getAppComponent().inject(this);
    }

    public void sendMessage() {
        params.put("UserType", "Applicant");
        // One resource string serves as both the preference key and the request key; if the
        // preference is absent, "0" is sent.
        params.put(context.getString(R.string.UserId), Application.preferences.getString(context.getString(R.string.UserId), "0"));
        params.put(context.getString(R.string.mobile), Application.preferences.getString(context.getString(R.string.mobile), "0"));
        params.put("AndroidVersion", getAndroidVersion());

        // If the package lookup throws, VersionName is left out and the message is still sent.
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            params.put("VersionName", pInfo.versionName);
        } catch (Exception e) {

        }
        retrofit.create(ApiInterface.class).EmdadMessage(params).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A failure reruns the whole method, including rebuilding params, with no
                // network check, up to AppUtils.MAX_ATTEMPTS times in all.
                if (++attempts < AppUtils.MAX_ATTEMPTS)
                    sendMessage();
                else {
                    attempts = 0;
                    AppUtils.showMessage(context, "خطا در ارسال");
                }
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Any HTTP response ends the retries; an error status is not resent and only shows
                // the failure message.
                attempts = 0;
                if (response.isSuccessful()) {
                    AppUtils.showMessage(context, "پیغام شما با موفقیت ارسال گردید");
                    ((Activity) context).onBackPressed();
                } else {
                    AppUtils.showMessage(context, "خطا در ارسال");

                }
            }
        });
    }

    /**
     * Puts the SDK level first and the release name in parentheses; for example, SDK 33 with
     * release "13" gives "33 (13)".
     */
    public String getAndroidVersion() {
        String release = Build.VERSION.RELEASE;
        int sdkVersion = Build.VERSION.SDK_INT;
        return sdkVersion + " (" + release + ")";
    }

}
