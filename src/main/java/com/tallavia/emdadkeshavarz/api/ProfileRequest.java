/*
 * Requests one profile by profileId through Retrofit and reports the outcome to a JsonCallback.
 * The constructor has the app component fill the retrofit field. After that, loadProfile enqueues
 * the call and returns at once, and the callback fires when the response or a failure arrives.
 */
package com.tallavia.emdadkeshavarz.api;

import android.content.Context;

import com.tallavia.emdadkeshavarz.Application;
import com.tallavia.emdadkeshavarz.Interfaces.ApiInterface;
import com.tallavia.emdadkeshavarz.Interfaces.ResponseCallbacks;

import javax.inject.Inject;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;

/**
 * Fetches a profile and passes the raw body text to callback.onSuccess whatever the status. The
 * callback has to tell success from error by content.
 */
public class ProfileRequest {
    /**
     * Set only by the component inject call in the constructor.
     */
    @Inject
    Retrofit retrofit;
    private Context context;
    private ResponseCallbacks.JsonCallback callback;
    private String profileId;

    public ProfileRequest(Context context, String profileId, ResponseCallbacks.JsonCallback callback) {
        this.context = context;
        this.profileId = profileId;
        this.callback = callback;
        Application.getAppComponent().inject(this);
    }

    public void loadProfile(){
        retrofit.create(ApiInterface.class)
                .GetProfile(profileId)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                        try{
                            if(response.isSuccessful())
                                callback.onSuccess(response.body().string());
                            else
                                callback.onSuccess(response.errorBody().string());
                        }
                        catch (Exception e){
                            // A failure reading the body, or one thrown by the callback, ends here
                            // silently with no onError call.
                            return;
                        }
                    }
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        try{
                            // Network failures, unlike error statuses, go to onError with the
                            // throwable's localized message.
                            callback.onError(t.getLocalizedMessage().toString());
                        }
                        catch (Exception e){}
                    }
                });
    }
}
