package com.tallavia.emdadkeshavarz.Activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.tallavia.emdadkeshavarz.Application;
import com.tallavia.emdadkeshavarz.Interfaces.ApiInterface;
import com.tallavia.emdadkeshavarz.R;
import com.tallavia.emdadkeshavarz.api.VerificationLoader;
import com.tallavia.emdadkeshavarz.di.AppUtils;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Logs a registered applicant in with the mobile number. The number is sent to
 * EmdadApplicantRegister with Type "Login", and the server texts a code; the code then goes
 * through VerificationLoader, which saves the session and opens MainActivity.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText mobileInput, codeInput;
    private Button sendButton, goButton;
    private ProgressBar progressBar;
    /**
     * The number the code was asked for; the code is verified against it, not against the field.
     */
    private String mobile;
    @Inject
    Retrofit retrofit;

    private void initViews() {
        mobileInput = findViewById(R.id.et_mobile);
        codeInput = findViewById(R.id.et_code);
        sendButton = findViewById(R.id.bt_send);
        goButton = findViewById(R.id.bt_go);
        progressBar = findViewById(R.id.progressBar);
        sendButton.setOnClickListener(this);
        goButton.setOnClickListener(this);
    }

    private void requestCode() {
        Map<String, String> params = new HashMap<>();
        params.put(getString(R.string.mobile), mobile);
        params.put(getString(R.string.Type), "Login");
        retrofit.create(ApiInterface.class).EmdadApplicantRegister(params).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progressBar.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    // The number is fixed from here on, and the code section opens.
                    mobileInput.setEnabled(false);
                    sendButton.setVisibility(View.GONE);
                    findViewById(R.id.ll_code).setVisibility(View.VISIBLE);
                    codeInput.requestFocus();
                    AppUtils.showMessage(LoginActivity.this, "کد تایید برای شما ارسال شد");
                } else {
                    sendButton.setEnabled(true);
                    // 404 is a number with no account behind it.
                    if (response.code() == 404)
                        AppUtils.showMessage(LoginActivity.this, "این شماره عضو نیست، ابتدا ثبت نام کنید");
                    else
                        AppUtils.showMessage(LoginActivity.this, "خطا در برقراری ارتباط با سرور");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                sendButton.setEnabled(true);
                AppUtils.showMessage(LoginActivity.this, "خطا در ارتباط با سرور");
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_send) {
            String mobileText = mobileInput.getText().toString().trim();
            // The same rule as registration: "09" and 11 digits, for example 09123456789.
            if (mobileText.equals("") || !mobileText.startsWith("09") || mobileText.length() != 11) {
                AppUtils.showMessage(this, "لطفا شماره موبایل معتبر وارد نمایید");
                return;
            }
            hideKeyboard();
            mobile = mobileText;
            progressBar.setVisibility(View.VISIBLE);
            sendButton.setEnabled(false);
            requestCode();
        } else if (v.getId() == R.id.bt_go) {
            if (codeInput.getText().toString().trim().equals("")) {
                AppUtils.showMessage(this, "لطفا کد تایید دریافتی را وارد نمایید");
                return;
            }
            hideKeyboard();
            // VerificationLoader reads the mobile under this key when it saves the session.
            Map<String, String> params = new HashMap<>();
            params.put(getString(R.string.mobile), mobile);
            params.put(getString(R.string.SmsCode), codeInput.getText().toString().trim());
            new VerificationLoader(this, params).verify();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Application.getAppComponent().inject(this);
        initViews();
    }
}
