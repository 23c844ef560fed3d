/*
 * Runs a two-step phone sign-up: a form collects name, family name, mobile and province, posts
 * them to a registration endpoint, then takes the SMS code and posts it to a verification
 * endpoint. Both requests share the params map, which is cleared and refilled before each one, so
 * a request sends only the fields of its own step. A successful registration swaps the form for
 * the code layout and starts a two-minute resend timer. A successful verification stores the
 * user's data in preferences and moves on to the main screen. The card holding the form is shown
 * and hidden with a circular reveal tied to the floating button and the shared-element transition.
 */
package com.tallavia.emdadkeshavarz.Activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.tallavia.emdadkeshavarz.Application;
import com.tallavia.emdadkeshavarz.Interfaces.ApiInterface;
import com.tallavia.emdadkeshavarz.R;
import com.tallavia.emdadkeshavarz.di.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class RegisterActivity extends BaseActivity {
    private FloatingActionButton fab;
    private CardView addCard;
    private Spinner provinceSpinner;
    private EditText mobileInput, nameInput, familyInput;
    public static EditText codeInput;
    private Button registerButton, goButton;
    private ProgressBar progressBar;
    private TextView timerText;
    /**
     * Request body shared by registration and verification; retries resend it as is, and success
     * handlers read the mobile and province back from it.
     */
    private Map<String, String> params = new HashMap<String, String>();
    /**
     * Consecutive network-failure counts, one per request type; any server response resets its
     * counter to zero.
     */
    private int registerAttempts, verifyAttempts;
    @Inject
    Retrofit retrofit;

    /**
     * Must run after setContentView, since every lookup here needs the inflated layout.
     */
    private void initViews() {
        fab = findViewById(R.id.fab);
        addCard = findViewById(R.id.cv_add);
        mobileInput = findViewById(R.id.et_mobile);
        nameInput = findViewById(R.id.et_name);
        familyInput = findViewById(R.id.et_family);
        codeInput = findViewById(R.id.et_code);
        registerButton = findViewById(R.id.bt_register);
        goButton = findViewById(R.id.bt_go);
        progressBar = findViewById(R.id.progressBar);
        timerText = findViewById(R.id.txt_timer);
        codeInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Submits as soon as the sixth character is typed, doing the same work as
                // clickSubmitRegister.
                if (s.length() == 6) {
                    hideKeyboard();
                    progressBar.setVisibility(View.VISIBLE);
                    goButton.setEnabled(false);
                    params.clear();
                    params.put(getString(R.string.mobile), mobileInput.getText().toString().trim());
                    params.put(getString(R.string.SmsCode), codeInput.getText().toString().trim());
                    verifyCode();
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

    }

    /**
     * Hides the form card while the floating button's shared-element transition plays, then
     * reveals it once the transition ends.
     */
    private void setupSharedTransition() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Transition transition = TransitionInflater.from(this).inflateTransition(R.transition.fabtransition);
            getWindow().setSharedElementEnterTransition(transition);
            transition.addListener(new Transition.TransitionListener() {
                @Override
                public void onTransitionStart(Transition transition) {
                    addCard.setVisibility(View.GONE);
                }

                @Override
                public void onTransitionEnd(Transition transition) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // Removing the listener keeps the reveal to a single run, even if the
                        // transition fires again.
                        transition.removeListener(this);
                    }
                    revealAddCard();

                }

                @Override
                public void onTransitionCancel(Transition transition) {
                }

                @Override
                public void onTransitionPause(Transition transition) {
                }

                @Override
                public void onTransitionResume(Transition transition) {
                }
            });
        }
    }

    /**
     * Posts the registration params; each failure is retried by calling this method again, and
     * success or final failure updates the form's UI.
     */
    private void sendRegistration() {
        try {
            // Drops the Token key when it maps to null, so no null value goes into the request.
            if (params.get(getString(R.string.Token)) == null)
                params.remove(getString(R.string.Token));
        } catch (Exception e) {
        }
        retrofit.create(ApiInterface.class).EmdadApplicantRegister(params).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                registerAttempts = 0;
                if (response.isSuccessful()) {
                    try {
                        findViewById(R.id.txt_w8).setVisibility(View.VISIBLE);
                        timerText.setVisibility(View.VISIBLE);
                        timerText.setEnabled(false);
                        // Counts down 120 seconds in one-second ticks before a resend is offered.
                        new CountDownTimer(120000, 1000) {

                            public void onTick(long millisUntilFinished) {
                                // Formats the time left as mm:ss; for 95000 ms, minutes are 1
                                // minus 0 hours' worth, so 1, and seconds are 95 minus 60, so 35,
                                // giving 01:35.
                                timerText.setText("زمان باقی مانده (" + String.format("%02d:%02d",
                                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(
                                                TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))) + ")");
                            }

                            public void onFinish() {
                                timerText.setText("ارسال مجدد");
                                timerText.setEnabled(true);
                                timerText.setVisibility(View.VISIBLE);
                                // Resending reuses the params still in the map, so it only works
                                // while they hold the registration fields.
                                timerText.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        sendRegistration();
                                    }
                                });
                            }

                        }.start();
                        findViewById(R.id.progressBar).setVisibility(View.GONE);
                        // The response body is stored as the user id; verification later
                        // overwrites this key with its own Type value.
                        AppUtils.getInstance().savePreference(getString(R.string.UserId), response.body().string());
                        // The province's spinner position is kept under Province; CityId holds
                        // the weather's city code, which the weather's city picker sets.
                        AppUtils.getInstance().savePreference(getString(R.string.Province), params.get(getString(R.string.Province)));
                        // Collapses the registration views first; the 500 ms delay below lets that
                        // finish before the code field and go button expand.
                        AppUtils.getInstance().collapseView(RegisterActivity.this, registerButton);
                        AppUtils.getInstance().collapseView(RegisterActivity.this, findViewById(R.id.ll_register));
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                AppUtils.getInstance().expandView(RegisterActivity.this, findViewById(R.id.ll_code));
                                AppUtils.getInstance().expandView(RegisterActivity.this, goButton);
                            }
                        }, 500);
                    } catch (Exception e) {
                    }
                } else {
                    findViewById(R.id.progressBar).setVisibility(View.GONE);
                    findViewById(R.id.bt_register).setEnabled(true);
                    try {
                        // 403 gets its own message; 500 and every other failing code share one
                        // message.
                        switch (response.code()) {
                            case 403:
                                AppUtils.showMessage(RegisterActivity.this, "شما قبلا عضو شده اید، وارد شوید");
                                break;
                            case 500:
                                AppUtils.showMessage(RegisterActivity.this, "خطا در برقراری ارتباط با سرور");
                                break;

                            default:
                                AppUtils.showMessage(RegisterActivity.this, "خطا در برقراری ارتباط با سرور");
                                break;
                        }
                    } catch (Exception e) {
                        AppUtils.showMessage(RegisterActivity.this, "خطا در ارتباط با سرور");
                    }
                }
            }

            // Retries up to MAX_ATTEMPTS times, then shows the failure as for an error response
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // The counter rises before the check, so for a limit of N the request is sent N
                // times in all before the error shows and the counter is reset.
                if (++registerAttempts < AppUtils.MAX_ATTEMPTS)
                    sendRegistration();
                else {
                    registerAttempts = 0;
                    findViewById(R.id.progressBar).setVisibility(View.GONE);
                    findViewById(R.id.bt_register).setEnabled(true);
                    AppUtils.showMessage(RegisterActivity.this, "خطا در برقراری ارتباط با سرور");
                }
            }
        });
    }


    /**
     * Posts the mobile and SMS code held in params and acts on the JSON reply's Type field;
     * network failures retry with the same params.
     */
    private void verifyCode() {
        retrofit.create(ApiInterface.class).Verification(params).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                verifyAttempts = 0;
                if (response.isSuccessful()) {
                    try {
                        // The body can be read only once, so it is trimmed and parsed into a
                        // single JSONObject that every later field read uses.
                        JSONObject jo = new JSONObject(response.body().string().trim());
                        // A Type of 0 means the code was rejected and Message says why
                        if (Integer.parseInt(jo.getString(getString(R.string.Type))) == 0) {
                            String message = jo.getString("Message");
                            AppUtils.showMessage(RegisterActivity.this, message);
                            progressBar.setVisibility(View.GONE);
                            goButton.setEnabled(true);
                        } else {
                            // Stores the flag, user id, mobile and ApToken before opening
                            // MainActivity; finish() then removes this screen so back does not
                            // return to it.
                            AppUtils.getInstance().savePreference(getString(R.string.Materialintro), "True");
                            AppUtils.getInstance().savePreference(getString(R.string.UserId), jo.getString(getString(R.string.Type)));
                            AppUtils.getInstance().savePreference(getString(R.string.mobile), params.get(getString(R.string.mobile)));
                            AppUtils.getInstance().savePreference(getString(R.string.ApToken), jo.getString(getString(R.string.ApToken)));
                            AppUtils.getInstance().openActivity(RegisterActivity.this, MainActivity.class);
                            finish();
                        }
                    } catch (Exception e) {
                    }
                } else {
                    AppUtils.showMessage(RegisterActivity.this, "خطا در ارتباط با سرور");
                    progressBar.setVisibility(View.GONE);
                    goButton.setEnabled(true);
                }
            }

            // Retries up to MAX_ATTEMPTS times, then shows the failure as for an error response
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (++verifyAttempts < AppUtils.MAX_ATTEMPTS)
                    verifyCode();
                else {
                    verifyAttempts = 0;
                    AppUtils.showMessage(RegisterActivity.this, "خطا در ارتباط با سرور");
                    progressBar.setVisibility(View.GONE);
                    goButton.setEnabled(true);
                }
            }
        });
    }

    /**
     * Checks the fields in order: name, family name, mobile, province. Only the first failing
     * check is reported, through msg or, for the province, an early return.
     */
    public void clickRegister(View v) {
        String msg = null;
        final String mobileText = mobileInput.getText().toString().trim();
        if (nameInput.getText().toString().trim().equals(""))
            msg = "لطفا نام خود را وارد نمایید";
        else if (familyInput.getText().toString().trim().equals(""))
            msg = "لطفا نام خانوادگی خود را وارد نمایید";
        else if (mobileText.equals("") || !mobileText.startsWith("09") || mobileText.length() != 11)
            msg = "لطفا شماره موبایل معتبر وارد نمایید";
        else {
            // Position 0 is the prompt row added in onCreate, so it means no province was picked;
            // the spinner is opened so the user can pick one.
            if (provinceSpinner.getSelectedItemPosition() == 0) {
                AppUtils.showMessage(this, "لطفا استان خود را انتخاب نمایید");
                provinceSpinner.requestFocus();
                provinceSpinner.findFocus();
                provinceSpinner.setFocusable(true);
                provinceSpinner.performClick();
                return;
            } else {
                SweetAlertDialog dialog = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE);
                dialog.setTitleText(mobileInput.getText().toString().trim());
                dialog.setContentText("شماره موبایل صحیح است؟");
                dialog.setConfirmText("بله");
                dialog.setCancelText("خیر");
                // Only after the user confirms the number are the params rebuilt and registration
                // sent; cancel just closes the dialog.
                dialog.setConfirmClickListener((SweetAlertDialog sweetAlertDialog) -> {
                    AppUtils.getInstance().showDialog(dialog);
                    dialog.show();
                    progressBar.setVisibility(View.VISIBLE);
                    registerButton.setEnabled(false);
                    params.clear();
                    params.put(getString(R.string.Name), nameInput.getText().toString().trim());
                    params.put(getString(R.string.FamilyName), familyInput.getText().toString().trim());
                    params.put(getString(R.string.mobile), mobileText);
                    // The spinner position is sent, not the name; position 1 is the first row of
                    // the zone query, 2 the second, and so on.
                    params.put(getString(R.string.Province), String.valueOf(provinceSpinner.getSelectedItemPosition()));
                    params.put("AndroidVersion", getAndroidVersion());
                    // The token is added from an asynchronous success callback, so it joins params
                    // only when Firebase delivers it.
                    FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener((InstanceIdResult instanceIdResult) -> params.put(getString(R.string.Token), instanceIdResult.getToken()));
                    params.put(getString(R.string.Type), "Register");
                    sendRegistration();
                    dialog.dismiss();
                });
                dialog.setCancelClickListener((SweetAlertDialog sDialog) -> dialog.dismissWithAnimation());
                dialog.setCancelable(true);
                AppUtils.getInstance().showDialog(dialog);
            }
        }
        if (msg != null) {
            AppUtils.showMessage(this, msg);
        }
    }

    /**
     * Handler for the go button; an empty code is refused before any request is made.
     */
    public void clickSubmitRegister(View v) {
        if (codeInput.getText().toString().trim().equals("")) {
            AppUtils.showMessage(this, "لطفا کد تایید دریافتی را وارد نمایید");
        } else {
            progressBar.setVisibility(View.VISIBLE);
            goButton.setEnabled(false);
            params.clear();
            params.put(getString(R.string.mobile), mobileInput.getText().toString().trim());
            params.put(getString(R.string.SmsCode), codeInput.getText().toString().trim());
            verifyCode();
        }
    }

    /**
     * On Lollipop and newer the card grows from a circle the size of half the button's width,
     * centred at its top middle, out to a radius equal to the card's height over 500 ms. Older
     * versions just show it.
     */
    public void revealAddCard() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Animator animator = android.view.ViewAnimationUtils.createCircularReveal(addCard, addCard.getWidth() / 2, 0, fab.getWidth() / 2, addCard.getHeight());
            animator.setDuration(500);
            animator.setInterpolator(new AccelerateInterpolator());
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The card must become visible when the animation starts, since a reveal on a
                    // hidden view would show nothing.
                    addCard.setVisibility(View.VISIBLE);
                    super.onAnimationStart(animation);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }


            });
            animator.start();
        } else {
            addCard.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reverses revealAddCard: the circle shrinks from the card's height down to half the button's
     * width, then the card is hidden and the normal back action runs.
     */
    public void hideAddCard() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Animator a = android.view.ViewAnimationUtils.createCircularReveal(addCard, addCard.getWidth() / 2, 0, addCard.getHeight(), fab.getWidth() / 2);
            a.setDuration(500);
            a.setInterpolator(new AccelerateInterpolator());
            a.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    addCard.setVisibility(View.INVISIBLE);
                    super.onAnimationEnd(animation);
                    fab.setImageResource(R.drawable.ic_signup);
                    // Calls the superclass's back handling directly; calling the overridden
                    // onBackPressed would start hideAddCard again and never leave the screen.
                    RegisterActivity.super.onBackPressed();

                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                }
            });
            a.start();
        } else {
            addCard.setVisibility(View.INVISIBLE);
            fab.setImageResource(R.drawable.ic_signup);
            super.onBackPressed();
        }
    }


    /**
     * Builds a text like "28 (9)": the API level, then the release name in brackets.
     */
    public String getAndroidVersion() {
        String release = Build.VERSION.RELEASE;
        int sdkVersion = Build.VERSION.SDK_INT;
        return sdkVersion + " (" + release + ")";
    }

    /**
     * Back first plays the card's hide animation, and hideAddCard performs the real back action
     * when it ends.
     */
    @Override
    public void onBackPressed() {
        hideAddCard();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Injection must come before any request, since both sendRegistration and verifyCode use
        // the injected retrofit.
        Application.getComponent().inject(this);
        Application.currentActivity = RegisterActivity.this;
        initViews();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setupSharedTransition();
        }
        fab.setOnClickListener((View v) -> hideAddCard());
        provinceSpinner = findViewById(R.id.sp_province);
        // Fills the province list from the zone table's Name column, after a prompt row at
        // position 0, so the spinner positions match the province value sent at registration.
        Cursor cursor = Application.database.rawQuery("SELECT Name from zone", null);
        List<String> provinceNames = new ArrayList<String>();
        provinceNames.add("لطفا استان خود را انتخاب کنید");
        // Moves the cursor by position so that row i of the query lands at list index i + 1.
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            provinceNames.add(cursor.getString(cursor.getColumnIndex(getString(R.string.Name))));
        }
        cursor.close();
        ArrayAdapter<String> provinceAdapter = new ArrayAdapter<String>(RegisterActivity.this, R.layout.item_spinner2, provinceNames);
        provinceSpinner.setAdapter(provinceAdapter);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Hides the soft keyboard on press, drag and release over the activity's background.
        int action = event.getAction();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        // With no view holding focus there is no keyboard to hide.
        if (view == null)
            return false;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                break;
            case MotionEvent.ACTION_MOVE:
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                break;
            case MotionEvent.ACTION_UP:
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                break;
        }
        // Returns false so the touch is never marked as consumed.
        return false;
    }
}
