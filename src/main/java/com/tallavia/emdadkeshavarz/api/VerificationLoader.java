/*
 * Posts the verification params and acts on the JSON answer. A Type of 0 shows the server's
 * Message. Any other Type stores login state in preferences, opens MainActivity and closes the
 * calling activity. A non-2xx response shows a fixed message, and a transport failure re-sends the
 * request up to the attempts limit.
 */
package com.tallavia.emdadkeshavarz.api;

import android.app.Activity;
import android.content.Context;

import com.tallavia.emdadkeshavarz.Activities.MainActivity;
import com.tallavia.emdadkeshavarz.Application;
import com.tallavia.emdadkeshavarz.Interfaces.ApiInterface;
import com.tallavia.emdadkeshavarz.R;
import com.tallavia.emdadkeshavarz.di.AppUtils;

import java.util.Map;

import javax.inject.Inject;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class VerificationLoader {
    @Inject
    Retrofit retrofit;
    private Context context;
    private Map<String, String> params;
    private int attempts;

    public VerificationLoader(Context context, Map<String, String> params) {
        this.context = context;
        this.params = params;
        Application.getAppComponent().inject(this);
    }

    public void verify() {
        Call<ResponseBody> call = retrofit.create(ApiInterface.class).Verification(params);
        call.enqueue(new Callback<okhttp3.ResponseBody>() {
            @Override
            public void onResponse(Call<okhttp3.ResponseBody> call, Response<okhttp3.ResponseBody> response) {
                // Any HTTP response, success or not, ends the retry run.
                attempts = 0;
                if (response.isSuccessful()) {
                    try {
                        // Trimmed so whitespace around the body does not break parsing.
                        JSONObject jsonObject = new JSONObject(response.body().string().trim());
                        // Type arrives as a string; text that is not a whole number throws, the
                        // catch below swallows it, and nothing is shown.
                        if (Integer.parseInt(jsonObject.getString(context.getString(R.string.Type))) == 0) {
                            String message = jsonObject.getString("Message");
                            AppUtils.getInstance().showMessage(context, message);
                        } else {
                            AppUtils.getInstance().savePreference(context.getString(R.string.Materialintro), "True");
                            // The UserId preference takes the same Type value tested above.
                            AppUtils.getInstance().savePreference(context.getString(R.string.UserId), jsonObject.getString(context.getString(R.string.Type)));
                            // The mobile number comes from the request params, so they must carry
                            // it under this same key.
                            AppUtils.getInstance().savePreference(context.getString(R.string.mobile), params.get(context.getString(R.string.mobile)));
                            AppUtils.getInstance().savePreference(context.getString(R.string.ApToken), jsonObject.getString(context.getString(R.string.ApToken)));
                            // The context must be an Activity. Otherwise the cast after this line
                            // throws, and the catch hides it after the preferences are saved and
                            // MainActivity has started.
                            AppUtils.getInstance().startActivity(context, MainActivity.class);
                            ((Activity) context).finish();
                        }
                    } catch (Exception e) {
                    }
                } else
                    AppUtils.getInstance().showMessage(context, "خطا در ارتباط با سرور");
            }

            @Override
            public void onFailure(Call<okhttp3.ResponseBody> call, Throwable t) {
                // Transport failures resend, up to AppUtils.MAX_ATTEMPTS times in all.
                if (++attempts < AppUtils.MAX_ATTEMPTS)
                    VerificationLoader.this.verify();
                else {
                    // Reset so a later verify call gets its full number of tries.
                    attempts = 0;
                    AppUtils.getInstance().showMessage(context, "خطا در ارتباط با سرور");
                }
            }
        });
    }
}
