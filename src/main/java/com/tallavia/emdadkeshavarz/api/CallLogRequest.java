/*
 * Sends a finished call's log to the server, marks the matching local call_log row as logged, and
 * then either shows a rating dialog or finishes the current activity. addCallLog is the entry
 * point. When the server returns a value other than "0" under the key named by R.string.Type, that
 * value is stored in Application.callId, and submitRating later sends it as CallId. The rating
 * dialog lives in a static field, so the button handlers and submitRating's response handler all
 * close the same dialog. Network failures and any exception in the handlers are swallowed.
 */
package com.tallavia.emdadkeshavarz.api;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tallavia.emdadkeshavarz.Application;
import com.tallavia.emdadkeshavarz.CustomViews.CircleImageView;
import com.tallavia.emdadkeshavarz.Interfaces.ApiInterface;
import com.tallavia.emdadkeshavarz.R;
import com.tallavia.emdadkeshavarz.di.AppUtils;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;

public class CallLogRequest {

    @Inject
    Retrofit retrofit;
    @Inject
    ImageLoader imageLoader;
    @Inject
    DisplayImageOptions displayOptions;
    private Context context;
    private Map<String, String> callLogParams;
    private String callLogId;
    /**
     * Static and shared by every instance. Each successful addCallLog replaces it, so only the
     * newest dialog is reachable here.
     */
    private static android.app.Dialog ratingDialog;

    public CallLogRequest(Context context, Map<String, String> callLogParams, String callLogId) {
        this.context = context;
        this.callLogParams = callLogParams;
        this.callLogId = callLogId;
        Application.getAppComponent().inject(this);
    }

    /**
     * Sends the star rating for Application.callId. The rate is truncated to an int, so 3.5 stars
     * goes out as "3". Both ratingDialog and rate_dialog are dismissed; at its caller in
     * addCallLog these are the same dialog.
     */
    private void submitRating(final float rate, final Dialog rate_dialog) {
        Map<String, String> params = new HashMap<>();
        params.put("CallRate", String.valueOf((int) rate));
        params.put("CallId", Application.callId);

        retrofit.create(ApiInterface.class)
                .AddCallRating(params)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<okhttp3.ResponseBody> call, retrofit2.Response<okhttp3.ResponseBody> response) {
                        // On success, the dismissals and the confirmation message run inside a
                        // try, so a failure there is dropped. On an error status the dialogs close
                        // with no message.
                        if (response.isSuccessful())
                            try {
                                ratingDialog.dismiss();
                                rate_dialog.dismiss();
                                AppUtils.getInstance().showMessage(Application.currentActivity, "امتیاز شما با موفقیت ثبت گردید.");
                            } catch (Exception e) {
                            }
                        else {
                            ratingDialog.dismiss();
                            rate_dialog.dismiss();
                        }
                    }

                    // A network failure does nothing, so the dialog stays open with its progress
                    // bar showing.
                    @Override
                    public void onFailure(Call<okhttp3.ResponseBody> call, Throwable t) {

                    }
                });
    }

    /**
     * Posts callLogParams, which must hold the call length under the key named by
     * R.string.CallTime. A missing or non-numeric value throws, and the swallowed exception skips
     * both the dialog and finish().
     */
    public void addCallLog() {
        retrofit.create(ApiInterface.class)
                .AddCallLog(callLogParams)
                .enqueue(new Callback<okhttp3.ResponseBody>() {
                             @Override
                             public void onResponse(Call<okhttp3.ResponseBody> call, retrofit2.Response<okhttp3.ResponseBody> response) {
                                 try {
                                     if (response.isSuccessful()) {
                                         Long callDuration = Long.parseLong(callLogParams.get(context.getString(R.string.CallTime)));
                                         JSONObject jsonObject = new JSONObject(response
                                                 .body().string());

                                         // A "0" under the Type key means no call id is stored.
                                         // That case, like a non-2xx status, falls through to
                                         // finishing the current activity.
                                         if (!jsonObject.getString(context.getString(R.string.Type)).equals("0")) {
                                             Application.callId = jsonObject.getString(context.getString(R.string.Type));
                                             // Marks the given call, or the latest one, as logged
                                             if (!"0".equals(callLogId))
                                                 Application.database.execSQL("UPDATE call_log SET State='1' WHERE ID = ?", new Object[]{callLogId});
                                             else
                                                 Application.database.execSQL("UPDATE call_log SET State='1' WHERE ID in (SELECT ID FROM call_log ORDER BY ID DESC LIMIT 1)");

                                             // Built on Application.currentActivity rather than
                                             // the stored context, and made non-cancelable, so
                                             // only the button closes it.
                                             ratingDialog = new Dialog(Application.currentActivity);
                                             ratingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                             ratingDialog.setContentView(R.layout.dialog_rate);
                                             ratingDialog.setCancelable(false);
                                             CircleImageView img = (CircleImageView) ratingDialog.findViewById(R.id.img_profile);
                                             imageLoader.displayImage(Application.expert.getImageUrl(), img, displayOptions);
                                             TextView txtInfo = (TextView) ratingDialog.findViewById(R.id.txt_info);
                                             txtInfo.setText(Application.expert.getName() + "\n" + Application.expert.getEducation() + "\n" + "مدت تماس : " + callDuration + " ثانیه");
                                             final ProgressBar progressBar = (ProgressBar) ratingDialog.findViewById(R.id.pb);
                                             final RatingBar ratingBar = (RatingBar) ratingDialog.findViewById(R.id.ratingBar);
                                             final TextView btnRegister = (TextView) ratingDialog.findViewById(R.id.txt_register);
                                             View description = ratingDialog.findViewById(R.id.txt_description);
                                             // Calls shorter than a minute are not rated
                                             if (callDuration < 60) {
                                                 ratingBar.setVisibility(View.GONE);
                                                 description.setVisibility(View.GONE);
                                                 btnRegister.setText("تایید و ادامه");
                                                 btnRegister.setOnClickListener(v -> ratingDialog.dismiss());
                                             } else if (callDuration >= 60) {
                                                 btnRegister.setOnClickListener(v -> {
                                                     // A rating of 0 means no star was chosen, so the
                                                     // message is shown and nothing is sent.
                                                     if (ratingBar.getRating() == 0) {
                                                         AppUtils.getInstance().showMessage(Application.currentActivity, "لطفا امتیاز دهید");
                                                         return;
                                                     }
                                                     // The spinner is shown before the request and never
                                                     // hidden again, because the dialog is dismissed
                                                     // instead.
                                                     progressBar.setVisibility(View.VISIBLE);
                                                     submitRating(ratingBar.getRating(), ratingDialog);
                                                 });
                                             }
                                             AppUtils.getInstance().showDialog(ratingDialog);
                                             ratingDialog.show();
                                             // Returning here keeps the activity open while the
                                             // dialog shows.
                                             return;
                                         }
                                     }
                                     Application.currentActivity.finish();
                                 } catch (Exception e) {
                                 }
                             }

                             @Override
                             public void onFailure(Call<okhttp3.ResponseBody> call, Throwable t) {

                             }
                         }
                );
    }

}
