/*
 * Shows one question with its images, its answers and its applicant, lets the applicant post a
 * reply, and starts a phone call to an online expert. onCreate injects retrofit and the image
 * loader, binds the views, reads the question id from the intent and calls loadAnswers, whose
 * callback builds every row into replyList. A tap on an online expert's name passes network, hour
 * and overlay checks and reaches playCallAnimation. When that animation ends and the phone
 * permissions are granted, it enables CallReceiver, dials, and fills shared Application fields
 * before starting CallActivityService. sendAnswer posts the reply and, on success, appends it as a
 * local row without reloading the list.
 */
package com.tallavia.emdadkeshavarz.Activities;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tallavia.emdadkeshavarz.Application;
import com.tallavia.emdadkeshavarz.Classes.NetworkChecker;
import com.tallavia.emdadkeshavarz.Classes.PermissionRequester;
import com.tallavia.emdadkeshavarz.CustomViews.SliderTypes.BaseSliderView;
import com.tallavia.emdadkeshavarz.CustomViews.SliderTypes.ImageSlider;
import com.tallavia.emdadkeshavarz.CustomViews.SliderTypes.SliderLayout;
import com.tallavia.emdadkeshavarz.Interfaces.ApiInterface;
import com.tallavia.emdadkeshavarz.Models.ImageModel;
import com.tallavia.emdadkeshavarz.R;
import com.tallavia.emdadkeshavarz.Reciver.CallActivityService;
import com.tallavia.emdadkeshavarz.Reciver.CallReceiver;
import com.tallavia.emdadkeshavarz.di.AppUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * While alive, the activity is registered in Application.currentActivity, which onCreate sets and
 * onDestroy clears.
 */
public class ReplyQuestionActivity extends BaseActivity implements View.OnClickListener {

    private SliderLayout slider;
    private ProgressBar progressBar;
    private LinearLayout replyList;
    /**
     * Set from the intent extra "id". It is the MyAnswer argument, the Id field of a posted reply,
     * and the id handed back to NewsDetailsActivity on an error response.
     */
    private String questionId;
    private LayoutInflater inflater;
    private TextView applicantName;
    private ImageView applicantImage;
    private ImageButton sendButton;
    /**
     * Injected in onCreate; loadAnswers and sendAnswer both build their ApiInterface from it, so
     * neither may run before injection.
     */
    @Inject
    Retrofit retrofit;
    @Inject
    ImageLoader imageLoader;
    @Inject
    DisplayImageOptions imageOptions;
    /**
     * Filled by loadAnswers in slide order. Each slide click copies the whole list, so the pager
     * always receives every image, not just the clicked one.
     */
    private List<ImageModel> images;
    /**
     * Counts consecutive network failures of sendAnswer; any response resets it, and so does the
     * last retry.
     */
    private int attempts;

    /**
     * Binds the views that the loadAnswers callback later fills, and wires the back and send
     * buttons. It must run before that callback touches progressBar, slider or replyList.
     */
    private void initViews() {
        findViewById(R.id.img_back).setOnClickListener(v -> finish());
        progressBar = (ProgressBar) findViewById(R.id.pb);
        slider = (SliderLayout) findViewById(R.id.pager);
        applicantName = (TextView) findViewById(R.id.txt_applicantName);
        applicantImage = (ImageView) findViewById(R.id.img_applicant);
        inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        replyList = (LinearLayout) findViewById(R.id.reply_list);
        sendButton = (ImageButton) findViewById(R.id.btn_send);
        // Send clicks go through onClick, which filters on the view id.
        sendButton.setOnClickListener(this::onClick);

    }


    /**
     * Plays the call animation on the tapped name and defers the call itself to the animation's
     * end, where phone permissions are requested. item is one answer's JSON and must carry the
     * expert's mobile, id, name and picture URL plus the activity id; a missing field is swallowed
     * by the catches.
     */
    public void playCallAnimation(JSONObject item, TextView view) {

        // The animation object is shared through Application, so this replaces any listener set by
        // an earlier tap; the most recently tapped answer is the one dialed.
        Application.callAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                try {
                    PermissionRequester permissionRequester = new PermissionRequester();

                    // onDenied does nothing, so a refused permission simply drops the tap with no
                    // message.
                    permissionRequester.request(ReplyQuestionActivity.this, phonePermissions,
                            new PermissionRequester.PermissionCallback() {
                                @Override
                                public void onGranted() {
                                    try {

                                        // onGranted re-checks the second requested permission
                                        // before dialing, so nothing is started unless that one is
                                        // granted.
                                        if (ActivityCompat.checkSelfPermission(context,
                                                phonePermissions[1])
                                                == PackageManager.PERMISSION_GRANTED) {

                                            // The dialog stays up until the second delayed step
                                            // dismisses it, 2000 ms from now.
                                            Dialog dialog = AppUtils.getInstance().showProgressDialog(
                                                    ReplyQuestionActivity.this, "لطفا منتظر باشید ..."
                                            );

                                            // SplashActivity disables this receiver at launch, and
                                            // this is where it is switched back on, just before
                                            // the call. DONT_KILL_APP keeps the running process
                                            // alive through the change.
                                            getPackageManager().setComponentEnabledSetting
                                                    (new ComponentName
                                                                    (ReplyQuestionActivity.this, CallReceiver.class),
                                                            PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);


                                            Uri uri = Uri.parse("tel:" + item.getString(getString(R.string.ExpertMobile)));
                                            final Intent callIntent = new Intent(Intent.ACTION_CALL, uri);
                                            Handler handler = new Handler();

                                            // Both delays count from this point: the dial starts
                                            // at 1600 ms and the service at 2000 ms, so the call
                                            // has been started 400 ms before CallActivityService
                                            // runs.
                                            handler.postDelayed(() -> {
                                                try {
                                                    startActivity(callIntent);
                                                } catch (Exception e) {

                                                }
                                            }, 1600);

                                            final JSONObject object = item;

                                            handler.postDelayed(() -> {
                                                try {

                                                    // These static fields are filled before
                                                    // startService, so they already hold this call's
                                                    // activity and expert when CallActivityService
                                                    // starts.
                                                    Application.activityId = object.getString(getString(R.string.ActivityId));
                                                    Application.expert.setId(object.getString(getString(R.string.ExpertId)));
                                                    Application.expert.setName(object.getString(getString(R.string.Name)));
                                                    Application.expert.setImageUrl(object.getString(getString(R.string.ExpertProfilePicUrl)));
                                                    Application.expert.setMobile(object.getString(getString(R.string.ExpertMobile)));

                                                    Intent intent = new Intent(getBaseContext(), CallActivityService.class);
                                                    startService(intent);
                                                    dialog.dismiss();

                                                } catch (Exception e) {
                                                }
                                            }, 2000);
                                        }

                                    } catch (Exception ex) {
                                    }
                                }

                                @Override
                                public void onDenied() {

                                }
                            });

                } catch (Exception ex) {
                }


            }
        });
        // startAnimation replaces any animation running on the view, so the click animation is
        // superseded at once. The end of the call animation is what fires the listener above.
        view.startAnimation(Application.clickAnimation);
        view.startAnimation(Application.callAnimation);

    }

    /**
     * Fetches the question with MyAnswer(questionId) and builds the screen in the callback. The
     * order is reply box, image slider, question header, answers label, applicant info, then one
     * row per answer. Rows are appended to whatever replyList already holds.
     */
    public void loadAnswers() {

        ApiInterface api = retrofit.create(ApiInterface.class);
        Callback<ResponseBody> callback = new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                // A non-success response skips all building and opens NewsDetailsActivity for the
                // same id instead.
                if (response.isSuccessful()) {

                    try {

                        JSONObject Json = new JSONObject(response.body().string());

                        // The reply box is shown only when the question's ApplicantId equals the
                        // UserId stored in preferences, that is, to the asker.
                        if (Json.getString(getString(R.string.ApplicantId)).
                                equals(Application.preferences.getString(getString(R.string.UserId), ""))) {

                            findViewById(R.id.rl_reply).setVisibility(View.VISIBLE);
                        }
                        // Image handling has its own try, so a missing or malformed ImageIds field
                        // leaves the slider untouched and the rest of the question still renders.
                        try {

                            images = new ArrayList<>();
                            // ImageIds is comma-separated: "12,15" gives two slides. "".split(",")
                            // yields one empty element, not zero, hence the explicit empty-string
                            // test. "," yields length 0, and a first element "null" also hides the
                            // slider.
                            String[] imageIds = Json.getString("ImageIds").split(",");

                            if (Json.getString("ImageIds").equals("") ||
                                    imageIds.length == 0 ||
                                    imageIds.length > 0 && imageIds[0].equals("null")) {
                                slider.setVisibility(View.GONE);
                            } else {

                                // Each id is stored in images and also used as the slide's image
                                // source.
                                for (int i = 0; i < imageIds.length; i++) {

                                    ImageModel image = new ImageModel();
                                    image.setImage(imageIds[i]);
                                    images.add(image);

                                    ImageSlider textSliderView = new ImageSlider(ReplyQuestionActivity.this);
                                    // a click on any slide opens the full image pager
                                    textSliderView
                                            .image(imageIds[i])
                                            .setScaleType(BaseSliderView.ScaleType.Fit)
                                            .setOnSliderClickListener(v -> {

                                                Intent intent = new Intent(ReplyQuestionActivity.this, ViewPagerActivity.class);
                                                Bundle mBundle = new Bundle();
                                                ArrayList<ImageModel> feedList = new ArrayList<>(images);
                                                mBundle.putSerializable("feed", feedList);
                                                intent.putExtras(mBundle);
                                                startActivity(intent);
                                            });
                                    textSliderView.bundle(new Bundle());

                                    slider.addSlider(textSliderView);
                                }

                            }

                        } catch (Exception e) {
                        }


                        // Inflated with a null parent, so the root's layout_ attributes are
                        // dropped and replyList applies its default layout params.
                        View question = inflater.inflate(R.layout.item_answer_header, null);
                        final TextView txt_headerQuestion = (TextView) question.findViewById(R.id.txt_headerQuestion);
                        txt_headerQuestion.setText(Json.getString(getString(R.string.Title)));
                        TextView txt_bodyQuestion = (TextView) question.findViewById(R.id.txt_bodyQuestion);
                        txt_bodyQuestion.setText(Json.getString(getString(R.string.Body)));
                        TextView txt_date = (TextView) question.findViewById(R.id.txt_date);
                        txt_date.setText(Json.getString(getString(R.string.CreateDatePersian)));
                        replyList.addView(question);

                        // The answers label is built in code rather than inflated. Its padding
                        // values are raw pixels, not dp.
                        TextView answers = new TextView(ReplyQuestionActivity.this);
                        answers.setText("پاسخ ها");
                        answers.setPadding(8, 8, 12, 8);
                        answers.setTypeface(Application.typeface);
                        answers.setBackgroundColor(Color.parseColor("#ffffff"));
                        answers.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.all, 0);
                        answers.setCompoundDrawablePadding(8);
                        replyList.addView(answers);

                        // Answers is read as a string and parsed again. This works whether the
                        // server sends a JSON array or a string holding one, because getString
                        // turns an array into its JSON text.
                        JSONArray array = new JSONArray(Json.getString(getString(R.string.Answers)));

                        String applicantPictureUrl = Json.getString(getString(R.string.ApplicantProfilePicUrl));
                        AppUtils.logUrl(applicantPictureUrl);


                        imageLoader.displayImage(
                                Json.getString(getString(R.string.ApplicantProfilePicUrl)),
                                applicantImage,
                                imageOptions
                        );
                        applicantName.setText(Json.getString(getString(R.string.ApplicantName)));

                        // Rows follow response order. A failing getString outside the inner tries
                        // jumps to the outer catch, so the remaining answers are not shown while
                        // earlier rows stay.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = array.getJSONObject(i);

                            View object;
                            // ExpertId "0" marks an answer written by the applicant, which uses
                            // the second layout; any other id is an expert's answer.
                            if (!item.getString("ExpertId").equals("0"))
                                object = inflater.inflate(R.layout.item_answer_item, null);
                            else
                                object = inflater.inflate(R.layout.item_answer_item2, null);

                            // Only the last row gets 100 px of bottom padding; with 3 answers,
                            // that is index 2. This leaves space below the final answer.
                            if (i == array.length() - 1)
                                object.setPadding(12, 8, 20, 100);
                            else
                                object.setPadding(12, 8, 20, 8);
                            object.setTag(i);
                            TextView txt_date2 = (TextView) object.findViewById(R.id.txt_date);
                            TextView txt_expert = (TextView) object.findViewById(R.id.txt_expert);

                            TextView txt_AnswerQuestion = (TextView) object.findViewById(R.id.txt_AnswerQuestion);
                            ImageView img_view = (ImageView) object.findViewById(R.id.imgView);
                            ImageView imgIsOnline = (ImageView) object.findViewById(R.id.img_isOnline);

                            txt_expert.setText(item.getString(getString(R.string.Name)));
                            txt_AnswerQuestion.setText(item.getString(getString(R.string.Body)));
                            txt_date2.setText(item.getString(getString(R.string.CreateDatePersian)));

                            AppUtils.logUrl(item.getString(getString(R.string.ExpertProfilePicUrl)));
                            // Picture errors are swallowed here so that the row is still built and
                            // added.
                            try {
                                if (!item.getString("ExpertId").equals("0")) {
                                    imageLoader.displayImage(
                                            item.getString(getString(R.string.ExpertProfilePicUrl)),
                                            img_view,
                                            imageOptions
                                    );
                                } else {
                                    // answers written by the applicant use the applicant picture folder
                                    String url = item.getString(getString(R.string.ExpertProfilePicUrl)).replace("EmdadExpertProfilePic", "EmdadapplicantProfilepic");
                                    imageLoader.displayImage(
                                            url,
                                            img_view,
                                            imageOptions
                                    );
                                }
                            } catch (Exception ex) {
                            }


                            try {
                                // Compared as text; a JSON boolean true reads as "true" through
                                // getString. Online rows get a green tint, a phone icon and a call
                                // handler. Offline rows lose any icon, are tinted gray and get no
                                // click handler.
                                if (item.getString("ExpertIsOnline").equals("true")) {

                                    imgIsOnline.setColorFilter(new
                                            PorterDuffColorFilter
                                            (Color.parseColor("#21C900"),
                                                    PorterDuff.Mode.SRC_ATOP));
                                    try {
                                        // An icon failure is ignored so that the click handler
                                        // below is still attached.
                                        AppUtils.setTextIcon(ReplyQuestionActivity.this,
                                                txt_expert, R.drawable.ic_phone);

                                    } catch (Exception ex) {

                                    }

                                    final JSONObject jsonCall = item;
                                    txt_expert.setOnClickListener(v -> {

                                        // The checks run in order: connectivity, then calling
                                        // hours, then the overlay permission on API 23+. A failing
                                        // check shows a message or requests the permission and
                                        // stops, so after granting the overlay the user must tap
                                        // again.
                                        if (NetworkChecker.isConnected(ReplyQuestionActivity.this)) {
                                            Calendar c = Calendar.getInstance(Locale.getDefault());
                                            int hour = c.get(Calendar.HOUR_OF_DAY);

                                            // Accepts hours 8 through 20 on the device clock. For
                                            // example, 20:59 passes (hour 20), while 21:00 and
                                            // 7:59 are refused.
                                            if (hour < 21 && hour > 7) {
                                                // Settings.canDrawOverlays exists only from API 23,
                                                // so older versions go straight to the call
                                                // animation.
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                    if (!Settings.canDrawOverlays(ReplyQuestionActivity.this)) {
                                                        AppUtils.getInstance().requestOverlayPermission(ReplyQuestionActivity.this);
                                                    } else {
                                                        playCallAnimation(jsonCall, txt_expert);

                                                    }
                                                } else {
                                                    playCallAnimation(jsonCall, txt_expert);

                                                }
                                            } else {

                                                AppUtils.showMessage(context, "ساعات تماس از ساعت 8 تا 21 می باشد");
                                            }
                                        } else {
                                            AppUtils.showMessage(
                                                    ReplyQuestionActivity.this,
                                                    "لطفا اتصال اینترنت خود را برقرار نمایید");
                                        }
                                    });
                                } else {
                                    txt_expert.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                    imgIsOnline.setColorFilter(
                                            new PorterDuffColorFilter(
                                                    Color.parseColor("#777777"),
                                                    PorterDuff.Mode.SRC_ATOP
                                            )
                                    );
                                }
                            } catch (Exception ex) {
                            }

                            // Added only after its picture and online state are set, each of which
                            // has its own catch.
                            replyList.addView(object);

                        }
                    } catch (Exception e) {
                    }
                } else {

                    // CLEAR_TOP reuses an existing NewsDetailsActivity in the task and finishes
                    // the activities above it, instead of stacking a new one.
                    Intent intent = new Intent(ReplyQuestionActivity.this, NewsDetailsActivity.class);
                    intent.putExtra("id", questionId);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                }
                // Reached after any response, success or error, even if building threw, because
                // the catches above swallow it. onFailure does nothing, so after a network failure
                // the bar stays shown.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        };
        // Enqueued, so Retrofit delivers the callback on the main thread and it can touch views
        // directly.
        Call<ResponseBody> call = api.MyAnswer(questionId);
        call.enqueue(callback);

    }

    /**
     * Posts the reply as three named fields: the question id, the stored UserId as ApplicantId,
     * and the trimmed EditText text. On success it shows the reply locally as an applicant row
     * instead of reloading the answers.
     */
    public void sendAnswer() {

        Map<String, String> params = new HashMap<>();
        params.put(getString(R.string.Id), questionId);
        params.put(getString(R.string.ApplicantId),
                Application.preferences.getString(getString(R.string.UserId), ""));

        params.put(getString(R.string.Answer),
                ((EditText) findViewById(R.id.et_response)).getText().toString().trim());

        ApiInterface api = retrofit.create(ApiInterface.class);
        Callback<ResponseBody> callback = new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Any response, success or error, ends the retry sequence by zeroing the counter.
                // An error response changes nothing else on screen.
                attempts = 0;
                try {
                    if (response.isSuccessful()) {

                        // getCurrentFocus is null when no view has focus, so the keyboard is
                        // hidden only if some view has it.
                        if (getCurrentFocus() != null) {
                            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                        }

                        // The server's response text is shown to the user as is.
                        AppUtils.showMessage(ReplyQuestionActivity.this, response.body().string());
                        // The box stays hidden until loadAnswers runs again on a new instance of
                        // this screen.
                        findViewById(R.id.rl_reply).setVisibility(View.GONE);

                        // The new row uses the applicant layout, like answers with ExpertId "0",
                        // and the last-row padding, since it is appended at the end. The view is
                        // also kept in the static CallActivityService.overlayView.
                        CallActivityService.overlayView = inflater.inflate(R.layout.item_answer_item2, null);
                        CallActivityService.overlayView.setPadding(12, 8, 20, 100);
                        TextView nameText = (TextView) CallActivityService.overlayView.findViewById(R.id.txt_expert);
                        TextView answerText = (TextView) CallActivityService.overlayView.findViewById(R.id.txt_AnswerQuestion);

                        ImageView img_view = (ImageView) CallActivityService.overlayView.findViewById(R.id.imgView);
                        ImageView imgIsOnline = (ImageView) CallActivityService.overlayView.findViewById(R.id.img_isOnline);

                        imgIsOnline.setVisibility(View.GONE);

                        // The name comes from the fullName preference. The text comes from the
                        // params actually sent, not from the EditText as it is now.
                        nameText.setText(Application.preferences.getString("fullName", ""));
                        answerText.setText(params.get(getString(R.string.Answer)));
                        // The picture URL is built from the stored UserId under the same applicant
                        // picture folder that loadAnswers uses for applicant answers.
                        imageLoader.displayImage("http://api-host.example/api/EmdadapplicantProfilepic/" + Application.preferences.getString(getString(R.string.UserId), ""), img_view, imageOptions);
                        replyList.addView(CallActivityService.overlayView);

                    }

                } catch (Exception ex) {
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // On network failure the same reply is sent again, up to MAX_ATTEMPTS times, and
                // the EditText is read afresh; then, as after an error response, the reply box
                // stays for another try.
                if (++attempts < AppUtils.MAX_ATTEMPTS)
                    sendAnswer();
                else
                    attempts = 0;
            }
        };
        Call<ResponseBody> call = api.AnswerQuestion(params);
        call.enqueue(callback);
    }

    /**
     * Only the send button is handled. Text is trimmed before the empty check, so whitespace-only
     * input sends nothing, matching the trim in sendAnswer.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btn_send:

                if (
                        !((EditText) findViewById(R.id.et_response)).getText().toString().trim().equals("")
                                )
                    sendAnswer();

                break;
        }
    }

    /**
     * Order matters here. Injection must come before loadAnswers, which needs retrofit. initViews
     * must run before the callback touches the views. questionId must be read before loadAnswers
     * passes it to MyAnswer. A launch without extras throws at the getExtras line.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply_question);

        Application.getComponent().inject(this);

        initViews();

        Application.currentActivity = this;

        questionId = getIntent().getExtras().getString("id");
        loadAnswers();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared unconditionally, even if another activity has registered itself since this one
        // did.
        Application.currentActivity = null;
    }
}
