package com.tallavia.emdadkeshavarz.Activities.AgriServices;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.tallavia.emdadkeshavarz.Interfaces.ResponseCallbacks;
import com.tallavia.emdadkeshavarz.R;
import com.tallavia.emdadkeshavarz.api.LoginLoader;
import com.tallavia.emdadkeshavarz.di.AppUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginStaticticsFragment extends Fragment {

    private View rootView=null;
    private EditText usernameInput,passwordInput;
    private Button loginButton;
    private ProgressBar progressBar;
    public static JSONObject lastResponse;

    private void showErrorMessage(String responseString) {

        try {
            progressBar.setVisibility(View.GONE);
            loginButton.setEnabled(true);
            rootView.findViewById(R.id.progressBar).setVisibility(View.GONE);


            AppUtils.getInstance();

            AppUtils.showMessage(getActivity(),new JSONObject(responseString).getString("Message"));
        } catch (Exception e2) {

        }
    }
    private void bindViews(){

        loginButton = (Button) rootView.findViewById(R.id.btn_login);
        usernameInput = (EditText) rootView.findViewById(R.id.etUsername);
        passwordInput = (EditText) rootView.findViewById(R.id.etPassword);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

    }

    private void submitLogin() {

        final ResponseCallbacks.JsonCallback callback = new ResponseCallbacks.JsonCallback() {
            @Override
            public void onSuccess(String str) throws Exception {
                loginButton.setEnabled(true);
                progressBar.setVisibility(View.GONE);

                Integer num;
                lastResponse = new JSONObject(str);
                num = Integer.parseInt(lastResponse.getString(getString(R.string.Type)));
                try {
                    hideKeyboard();
                } catch (Exception e2) {

                }
                if (num == 200) {


                    AppUtils.getInstance().saveString(getString(R.string.gtcUname), usernameInput.getText().toString().trim());

                    AppUtils.getInstance().saveString(getString(R.string.gtcPass), passwordInput.getText().toString().trim());

                    StatisticsFragment f=new StatisticsFragment();

                    AppUtils.getInstance().replaceFragment(getActivity(),f);


                } else {
                    showErrorMessage(str);
                }
            }

            @Override
            public void onError(String str) throws Exception {
                showErrorMessage(str);
            }
        };

        Map<String, String> params=new HashMap<>();

        params.put(getString(R.string.UserName), usernameInput.getText().toString().trim());
        params.put(getString(R.string.Password), AppUtils.getInstance().encodePassword(passwordInput.getText().toString().trim()));

        LoginLoader loader = new LoginLoader(getActivity(),callback, params);
        loader.login();
    }
    private void hideKeyboard() {
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public LoginStaticticsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        rootView=inflater.inflate(R.layout.fragment_login_statictics, container, false);

        bindViews();

        loginButton.setOnClickListener(v -> {
            loginButton.setEnabled(false);
            if(usernameInput.getText().toString().trim().length()>0 && passwordInput.getText().toString().trim().length()>0) {

                progressBar.setVisibility(View.VISIBLE);

                submitLogin();

            } else {
                loginButton.setEnabled(true);
                AppUtils.getInstance();
                AppUtils.showMessage(getActivity(),"لطفا نام کاربری و رمز عبور را وارد نمایید.");
            }
        });


        return rootView;
    }

}
