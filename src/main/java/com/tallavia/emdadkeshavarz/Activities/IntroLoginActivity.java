/*
 * Shows the entry screen that leads to login or registration, with both paths gated on runtime
 * permissions. On API 23 and above, onCreate first shows a warning dialog explaining the
 * permissions: confirming runs a PermissionRequester for the inherited allPermissions, and
 * cancelling opens this app's system settings page. Each button click runs the same permission
 * request again. Once permissions are granted, login also requires a network connection while
 * register does not, and either path opens the next activity through AppUtils and finishes this
 * one.
 */
package com.tallavia.emdadkeshavarz.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.tallavia.emdadkeshavarz.Classes.NetworkChecker;
import com.tallavia.emdadkeshavarz.Classes.PermissionRequester;
import com.tallavia.emdadkeshavarz.R;
import com.tallavia.emdadkeshavarz.di.AppUtils;

public class IntroLoginActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro_login);
        // Runtime permissions exist only from Android M (API 23), so on older versions no
        // explanation dialog is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            SweetAlertDialog dialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("دسترسی های برنامه")
                    .setContentText(getString(R.string.permission))
                    .setConfirmText("باشه")
                    .setCancelText("تنظیمات برنامه");
            // The dialog is dismissed before the request is made. A grant while online takes no
            // action here, so the user still proceeds through the login and register buttons.
            dialog.setConfirmClickListener(sweetAlertDialog -> {
                sweetAlertDialog.dismiss();
                new PermissionRequester().request(IntroLoginActivity.this, allPermissions, new PermissionRequester.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        if (NetworkChecker.isConnected(IntroLoginActivity.this)) {

                        } else {
                            AppUtils.getInstance().showMessage(IntroLoginActivity.this, "لطفا اتصال اینترنت خود را برقرار نمایید");
                        }
                    }

                    @Override
                    public void onDenied() {
                        AppUtils.getInstance().showMessage(IntroLoginActivity.this, "برای استفاده از امکانات برنامه لازم است دسترسی ها را صادر نمایید.");
                    }
                });
            });
            // Opens the system app-details screen for this package, addressed by a package: URI
            // built from getPackageName(), where permissions can be granted by hand. This listener
            // does not dismiss the dialog.
            dialog.setCancelClickListener(sweetAlertDialog -> {
                Intent intent = new Intent();
                intent.setAction(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            });
            // Lets the back key close the dialog without picking either option.
            dialog.setCancelable(true);
            AppUtils.getInstance().showDialog(dialog);

        }
        // Both listeners are bound whether or not the dialog was shown. If the login button lookup
        // fails, the exception is swallowed and the register button is never bound either.
        try {
            findViewById(R.id.btn_login).setOnClickListener(this);
            findViewById(R.id.btn_register).setOnClickListener(this);
        } catch (Exception ex) {

        }
    }

    @Override
    public void onClick(View v) {
        // Each click builds a new PermissionRequester and callback, so repeated clicks issue
        // repeated requests, and a denial can be retried simply by pressing again.
        switch (v.getId()) {
            case R.id.btn_login:
                // Login continues only when permissions are granted and NetworkChecker reports a
                // connection. It then opens LoginActivity and finishes this screen so that back
                // does not return to it.
                new PermissionRequester().request(IntroLoginActivity.this, allPermissions, new PermissionRequester.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        if (NetworkChecker.isConnected(IntroLoginActivity.this)) {
                            AppUtils.getInstance().openActivity(IntroLoginActivity.this, LoginActivity.class);
                            IntroLoginActivity.this.finish();
                        } else {
                            AppUtils.getInstance().showMessage(IntroLoginActivity.this, "لطفا اتصال اینترنت خود را برقرار نمایید");
                        }
                    }

                    @Override
                    public void onDenied() {
                        AppUtils.getInstance().showMessage(IntroLoginActivity.this, "برای ورود به اپلیکیشن دسترسی ها را صادر نمایید.");
                    }
                });
                break;
            case R.id.btn_register:

                // Register checks permissions only, with no connectivity check, before opening
                // RegisterActivity and finishing this screen.
                new PermissionRequester().request(IntroLoginActivity.this, allPermissions, new PermissionRequester.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        AppUtils.getInstance().openActivity(IntroLoginActivity.this, RegisterActivity.class);
                        IntroLoginActivity.this.finish();
                    }

                    @Override
                    public void onDenied() {
                        AppUtils.getInstance().showMessage(IntroLoginActivity.this, "برای ورود به اپلیکیشن دسترسی ها را صادر نمایید.");
                    }
                });
                break;
        }
    }
}
