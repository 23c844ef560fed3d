/*
 * Shows a username and password form and logs in through LoginLoader. When the response's type
 * field is 200, it saves the trimmed username and a sealed form of the password in preferences and
 * swaps in StatisticsFragment. Any other response shows the response's Message. A click disables
 * the button and shows the progress bar, and each response path enables the button and hides the
 * bar again. sealPassword and storedPassword are the two ends of the stored password: the first
 * writes either "sealed:<IV>:<ciphertext>" or the THIS_RUN marker, and the second turns any stored
 * value back into the password.
 */
package com.tallavia.emdadkeshavarz.Activities.AgriServices;

import android.content.Context;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.support.v4.app.Fragment;
import android.util.Base64;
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

import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.GCMParameterSpec;

import org.json.JSONObject;

public class LoginStaticticsFragment extends Fragment {

    private View rootView=null;
    private EditText usernameInput,passwordInput;
    private Button loginButton;
    private ProgressBar progressBar;
    /**
     * Parsed body of the latest login response; being public and static, it outlives this fragment
     * and can be read from any class.
     */
    public static JSONObject lastResponse;
    /**
     * Prefixes that tell storedPassword how a preferences value was written; the SEALED prefix is
     * cut off before splitting, and Base64 output has no ':', so the rest splits cleanly into IV
     * and ciphertext.
     */
    private static final String SEALED = "sealed:", THIS_RUN = "this run:";
    /**
     * The password of this run, where the device has no keystore to seal it (before Android 6):
     * the preferences then hold only THIS_RUN.
     */
    private static String runPassword = "";

    /**
     * What the preferences keep of the password, never the password as typed: the password sealed
     * with an AES key that stays in the Android keystore, or, without a keystore, THIS_RUN.
     */
    static String sealPassword(String password) {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // The Android keystore must be loaded, here with no parameter, before its aliases or
            // keys can be read.
            keyStore.load(null);
            // The key is created once under alias gtcPass and reused on later calls;
            // storedPassword looks up the same alias, so renaming it here would leave every
            // earlier sealed value unreadable.
            if (!keyStore.containsAlias("gtcPass")) {
                KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
                generator.init(new KeyGenParameterSpec.Builder("gtcPass", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE).build());
                generator.generateKey();
            }
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // No IV is passed, so the cipher picks a fresh one for each seal; getIV() reads it
            // back so it can be stored beside the ciphertext, since decryption needs it.
            cipher.init(Cipher.ENCRYPT_MODE, keyStore.getKey("gtcPass", null));
            // The resulting shape is "sealed:" + Base64 of the IV + ":" + Base64 of the
            // ciphertext, with the GCM tag that doFinal appends.
            return SEALED + Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP) + ":"
                    + Base64.encodeToString(cipher.doFinal(password.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception | LinkageError e) {
            // Any failure, including a LinkageError when keystore classes are absent on older
            // platforms, keeps the password only in memory; since runPassword starts as "",
            // THIS_RUN resolves to "" after the process restarts.
            runPassword = password;
            return THIS_RUN;
        }
    }

    /**
     * The password that the stored value stands for: unsealed, this run's, or a value stored as
     * typed by an earlier version; "" when it cannot be unsealed.
     */
    public static String storedPassword(String stored) {
        try {
            if (stored.startsWith(SEALED)) {
                // parts[0] is the IV and parts[1] is the ciphertext with its tag.
                String[] parts = stored.substring(SEALED.length()).split(":");
                KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyStore.load(null);
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(Cipher.DECRYPT_MODE, keyStore.getKey("gtcPass", null),
                        new GCMParameterSpec(128, Base64.decode(parts[0], Base64.NO_WRAP)));
                return new String(cipher.doFinal(Base64.decode(parts[1], Base64.NO_WRAP)), "UTF-8");
            }
        } catch (Exception e) {
            return "";
        }
        // Values without the sealed prefix land here: the THIS_RUN marker maps to this process's
        // runPassword, and anything else, such as "", is returned unchanged.
        return stored.equals(THIS_RUN) ? runPassword : stored;
    }

    /**
     * Restores the form after a failed or rejected login and shows the Message field of the JSON
     * body; a body that is not JSON or lacks Message shows nothing, because the exception is
     * caught.
     */
    private void showErrorMessage(String responseString) {

        try {
            progressBar.setVisibility(View.GONE);
            loginButton.setEnabled(true);
            rootView.findViewById(R.id.progressBar).setVisibility(View.GONE);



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

        // Both callback paths re-enable the button that the click handler disabled, onSuccess
        // directly and onError through showErrorMessage, so the form is usable again after each
        // request.
        final ResponseCallbacks.JsonCallback callback = new ResponseCallbacks.JsonCallback() {
            @Override
            public void onSuccess(String str) throws Exception {
                loginButton.setEnabled(true);
                progressBar.setVisibility(View.GONE);

                Integer resultType;
                lastResponse = new JSONObject(str);
                // The result code is read as a string under the key named by R.string.Type and
                // then parsed, so "200" gives 200; a non-numeric value throws out of onSuccess
                // before the keyboard is hidden.
                resultType = Integer.parseInt(lastResponse.getString(getString(R.string.Type)));
                try {
                    // Wrapped because getCurrentFocus() is null when no view has focus, which
                    // makes hideKeyboard throw.
                    hideKeyboard();
                } catch (Exception e2) {

                }
                if (resultType == 200) {


                    AppUtils.getInstance().saveString(getString(R.string.gtcUname), usernameInput.getText().toString().trim());

                    // The password is saved only through sealPassword, trimmed exactly as it was
                    // sent, so storedPassword later returns the same text.
                    AppUtils.getInstance().saveString(getString(R.string.gtcPass), sealPassword(passwordInput.getText().toString().trim()));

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
        // The request carries encodePassword's form of the password, which is separate from the
        // sealed copy kept in preferences.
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

        // Disabling the button first blocks repeat clicks while a request is pending; if either
        // field is empty after trimming, the button is re-enabled at once and a message is shown
        // without sending anything.
        loginButton.setOnClickListener(v -> {
            loginButton.setEnabled(false);
            if(usernameInput.getText().toString().trim().length()>0 && passwordInput.getText().toString().trim().length()>0) {

                progressBar.setVisibility(View.VISIBLE);

                submitLogin();

            } else {
                loginButton.setEnabled(true);
                AppUtils.showMessage(getActivity(),"لطفا نام کاربری و رمز عبور را وارد نمایید.");
            }
        });


        return rootView;
    }

}
