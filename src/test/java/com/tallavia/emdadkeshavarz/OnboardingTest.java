/*
 * Drives the first-run flow under Robolectric: the splash screen leads through the no-connection
 * screen to main, which sends a new user to the welcome slides and then the intro screen, whose
 * buttons lead to registration and login. Each test opens an activity with the base class's open,
 * acts on its views, and reads the next started intent with nextStarted to see which screen
 * follows. Network steps run against the base's server object, and the tests read back its rows
 * and issued codes. waitUntil and runFor advance time until an asynchronous result shows, and fill
 * and requestCode hold the form steps that several tests share.
 */
package com.tallavia.emdadkeshavarz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.tallavia.emdadkeshavarz.Activities.IntroLoginActivity;
import com.tallavia.emdadkeshavarz.Activities.LoginActivity;
import com.tallavia.emdadkeshavarz.Activities.MainActivity;
import com.tallavia.emdadkeshavarz.Activities.NoConnectioonActivity;
import com.tallavia.emdadkeshavarz.Activities.RegisterActivity;
import com.tallavia.emdadkeshavarz.Activities.SplashActivity;
import com.tallavia.emdadkeshavarz.Activities.WelcomeActivity;
import com.tallavia.emdadkeshavarz.Fragments.WeatherFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * The start of the app for a new user, the welcome slides, the intro screen, registration and
 * log in.
 */
public class OnboardingTest extends AppTestBase {

    @Test
    public void startSyncsThenTakesNewUserThroughWelcomeToIntro() throws Exception {
        // a call made offline, waiting to be sent
        Application.database.execSQL("INSERT INTO call_log (GroupId, ApplicantMobile, ExpertMobile, ApplicantId, ExpertId, CallTime, State)"
                + " VALUES ('0201', '09121111111', '09351234567', '1', '1', '75', '0')");
        // The launcher intent is used so the splash starts as it would from the home screen.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = open(SplashActivity.class, launch);
        assertNotNull(splash.findViewById(R.id.animated_svg_view));
        // Four seconds of clock let the splash's delayed step fire, and the test expects the
        // no-connection screen next rather than main.
        runFor(4000);
        Intent next = nextStarted();
        assertEquals(NoConnectioonActivity.class.getName(), next.getComponent().getClassName());

        NoConnectioonActivity noConnection = open(NoConnectioonActivity.class, next);
        next = nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The no-connection screen is expected to sync: categories get rows, and the call inserted
        // above with State '0' becomes the one row with State '1'.
        waitUntil(() -> count("SELECT * FROM categories") > 0 && count("SELECT * FROM call_log WHERE State='1'") == 1);
        assertTrue(noConnection.isFinishing());

        // For this new user, main finishes at once and starts the welcome slides.
        assertTrue(open(MainActivity.class, next).isFinishing());
        next = nextStarted();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        WelcomeActivity welcome = open(WelcomeActivity.class, next);
        assertTrue(((ViewPager) welcome.findViewById(R.id.view_pager)).getChildCount() > 0);
        // Three clicks cover three slides: two reach the last slide and the third leaves.
        for (int slide = 0; slide < 3; slide++)
            welcome.findViewById(R.id.btn_next).performClick();
        next = nextStarted();
        assertEquals(IntroLoginActivity.class.getName(), next.getComponent().getClassName());
        IntroLoginActivity intro = open(IntroLoginActivity.class, next);
        assertNotNull(intro.findViewById(R.id.btn_login));
        assertNotNull(intro.findViewById(R.id.btn_register));
        // The intro opens a dialog at once, and the next tests show it is the permission prompt.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void welcomeSlidesShowOnceThenIntro() throws Exception {
        // Opened without an intent, the pager starts on item 0.
        WelcomeActivity welcome = open(WelcomeActivity.class);
        ViewPager pager = welcome.findViewById(R.id.view_pager);
        TextView next = welcome.findViewById(R.id.btn_next);
        // Each btn_next click moves one page forward, here from 0 to 1.
        next.performClick();
        assertEquals(1, pager.getCurrentItem());
        // the second button steps back
        welcome.findViewById(R.id.btn_skip).performClick();
        assertEquals(0, pager.getCurrentItem());
        next.performClick();
        next.performClick();
        // Two more clicks from page 0 reach page 2, the last, where the button's label becomes the
        // start string.
        assertEquals(welcome.getString(R.string.start), next.getText().toString());
        next.performClick();
        assertEquals(IntroLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        // the slides are not shown again
        assertTrue(open(WelcomeActivity.class).isFinishing());
        // The second opening finishes at once and goes straight to the intro, so the shown-once
        // state outlives the first activity.
        assertEquals(IntroLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void introAsksPermissionsThenOffersRegisterAndLogin() throws Exception {
        IntroLoginActivity intro = open(IntroLoginActivity.class);
        // The latest dialog is the permission prompt, checked by its content text.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(intro.getString(R.string.permission), text(prompt, cn.pedant.SweetAlert.R.id.content_text));
        // The prompt's cancel button opens the app's system details screen instead of just
        // closing.
        prompt.findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        Intent settings = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent's data is the URI "package:" followed by the app's package name.
        assertEquals("package:" + app.getPackageName(), settings.getData().toString());

        intro.findViewById(R.id.btn_register).performClick();
        assertEquals(RegisterActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The intro finishes when it hands over to registration.
        assertTrue(intro.isFinishing());
        // A fresh intro is opened because the first one finished after the register click.
        open(IntroLoginActivity.class).findViewById(R.id.btn_login).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void introRefusesLoginWithoutPermissionsOrNetwork() throws Exception {
        // Camera is denied up front, so the login click must ask for it.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        IntroLoginActivity intro = open(IntroLoginActivity.class);
        intro.findViewById(R.id.btn_login).performClick();
        // The main looper is idled so the permission request posted by the click is made before it
        // is read back.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(intro).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(request.requestedPermissions));
        // A denial fed back shows a toast and starts nothing else.
        intro.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("برای ورود به اپلیکیشن دسترسی ها را صادر نمایید.", ShadowToast.getTextOfLatestToast());
        // only the system's permission screen was started
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted().getAction());
        // Null means nothing was started after the permission screen, so login did not open.
        assertNull(nextStarted());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the connectivity check fail, so login is refused with a
        // toast even with the permission now granted.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        intro.findViewById(R.id.btn_login).performClick();
        assertEquals("لطفا اتصال اینترنت خود را برقرار نمایید", ShadowToast.getTextOfLatestToast());
        // The refusal starts no activity.
        assertNull(nextStarted());
        // registering needs no network
        intro.findViewById(R.id.btn_register).performClick();
        assertEquals(RegisterActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void registerWithIssuedCodeOpensMainWithWeather() throws Exception {
        RegisterActivity register = open(RegisterActivity.class);
        // Province 8 is a spinner position, and the server row later stores it as "8".
        fill(register, "رضا", "محمدی", "09124444444", 8);
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // The test waits for txt_w8 to show, then 600 ms more before the code panel is checked.
        waitUntil(() -> register.findViewById(R.id.txt_w8).getVisibility() == View.VISIBLE);
        runFor(600);
        assertEquals(View.VISIBLE, register.findViewById(R.id.ll_code).getVisibility());
        // once the countdown ends, a resend issues a new code, and that code logs in
        runFor(120000);
        assertEquals("ارسال مجدد", text(register, R.id.txt_timer));
        register.findViewById(R.id.txt_timer).performClick();
        // The label starting with the remaining-time text again shows that the resend succeeded
        // and restarted the countdown.
        waitUntil(() -> text(register, R.id.txt_timer).startsWith("زمان باقی مانده"));
        runFor(600);
        ((EditText) register.findViewById(R.id.et_code)).setText(server.lastCode("09124444444"));
        // Typing the code is expected to trigger verification alone; no button is pressed.
        Intent started = waitForStarted();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(register.isFinishing());
        // UserId "4" and row index 3 both point to a fourth applicant, since the server holds
        // three before this registration.
        assertEquals("4", Application.preferences.getString("UserId", ""));
        assertEquals("09124444444", Application.preferences.getString("mobile", ""));
        JSONObject applicant = new JSONArray(server.rows("applicants")).getJSONObject(3);
        assertEquals("رضا", applicant.getString("Name"));
        assertEquals("8", applicant.getString("Province"));

        // the weather tab's forecast shows a city's weather
        MainActivity main = open(MainActivity.class, started);
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        View weather = null;
        // The weather fragment is found by type among the support manager's fragments after the
        // pager moves to item 1.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments())
            if (fragment instanceof WeatherFragment)
                weather = fragment.getView();
        RecyclerView list = weather.findViewById(R.id.rv);
        waitUntil(() -> list.getAdapter().getItemCount() > 0);
        // Either radio button may start checked, so both starts are handled before the forecast is
        // chosen.
        if (((RadioGroup) weather.findViewById(R.id.rg_way)).getCheckedRadioButtonId() == R.id.rd_tow_way) {
            // the forecast button starts checked: the news button first, then the forecast
            int count = list.getAdapter().getItemCount();
            weather.findViewById(R.id.rd_one_way).performClick();
            // A count above the earlier one shows the news rows arrived before switching back.
            waitUntil(() -> list.getAdapter().getItemCount() > count);
        }
        weather.findViewById(R.id.rd_tow_way).performClick();
        // txtTemperature may not be inflated yet, hence the null check before its text is read.
        waitUntil(() -> main.findViewById(R.id.txtTemperature) != null && text(main, R.id.txtTemperature).startsWith("تهران °"));
    }

    @Test
    public void registerRefusesWrongInputAndKnownNumber() throws Exception {
        RegisterActivity register = open(RegisterActivity.class);
        // A ten-digit mobile, one short of eleven, is refused before any request.
        fill(register, "رضا", "محمدی", "0912444444", 8);
        assertEquals("لطفا شماره موبایل معتبر وارد نمایید", ShadowToast.getTextOfLatestToast());
        // Spinner position 0 counts as no province chosen.
        fill(register, "رضا", "محمدی", "09124444444", 0);
        assertEquals("لطفا استان خود را انتخاب نمایید", ShadowToast.getTextOfLatestToast());
        // This mobile already belongs to an applicant, so the server refuses it after the dialog
        // is confirmed.
        fill(register, "علی", "رضایی", "09121111111", 8);
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // The register button is enabled again when the request ends, which marks the refusal as
        // done.
        waitUntil(() -> register.findViewById(R.id.bt_register).isEnabled());
        assertEquals("شما قبلا عضو شده اید، وارد شوید", ShadowToast.getTextOfLatestToast());
        // length() + 1 == 4 checks the server still holds three applicants and nothing was added.
        assertEquals(4, new JSONArray(server.rows("applicants")).length() + 1);
        assertNull(nextStarted());
    }

    @Test
    public void registerOfflineGivesUpAndShowsTheFailure() throws Exception {
        RegisterActivity register = open(RegisterActivity.class);
        fill(register, "رضا", "محمدی", "09124444444", 8);
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        waitUntil(() -> register.findViewById(R.id.txt_w8).getVisibility() == View.VISIBLE);
        runFor(600);
        // offline, the code is tried a few times, then the failure shows and the code can be sent again
        server.stop();
        ((EditText) register.findViewById(R.id.et_code)).setText("123456");
        // bt_go is enabled again once the verification attempts have ended.
        waitUntil(() -> register.findViewById(R.id.bt_go).isEnabled());
        assertEquals("خطا در ارتباط با سرور", ShadowToast.getTextOfLatestToast());
        // The progress bar is hidden after the failure.
        assertEquals(View.GONE, register.findViewById(R.id.progressBar).getVisibility());
        // and so is a resend of the registration once the countdown ends
        runFor(120000);
        register.findViewById(R.id.txt_timer).performClick();
        waitUntil(() -> "خطا در برقراری ارتباط با سرور".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void loginWithIssuedCodeOpensMain() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        // requestCode leaves the code panel visible, so the issued code can be typed.
        requestCode(login, "09152222222");
        ((EditText) login.findViewById(R.id.et_code)).setText(server.lastCode("09152222222"));
        // Unlike registration, login needs bt_go pressed after the code is typed.
        login.findViewById(R.id.bt_go).performClick();
        assertEquals(MainActivity.class.getName(), waitForStarted().getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals("2", Application.preferences.getString("UserId", ""));
        assertEquals("09152222222", Application.preferences.getString("mobile", ""));
        // The stored token must equal the ApToken of applicant row 1, the row for this mobile.
        assertEquals(new JSONArray(server.rows("applicants")).getJSONObject(1).getString("ApToken"),
                Application.preferences.getString("ApToken", ""));
    }

    @Test
    public void loginTellsAFailedVerification() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        requestCode(login, "09152222222");
        ((EditText) login.findViewById(R.id.et_code)).setText(server.lastCode("09152222222"));
        // The server stops after the code is read but before it is sent, so only the verification
        // fails.
        server.stop();
        login.findViewById(R.id.bt_go).performClick();
        waitUntil(() -> "خطا در ارتباط با سرور".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(nextStarted());
        // UserId stays empty, so nothing is saved on the failure.
        assertEquals("", Application.preferences.getString("UserId", ""));
    }

    @Test
    public void loginRefusesUnknownNumberAndWrongCode() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_mobile)).setText("09199999999");
        login.findViewById(R.id.bt_send).performClick();
        // bt_send being enabled again marks the end of the request for an unknown number.
        waitUntil(() -> login.findViewById(R.id.bt_send).isEnabled());
        assertEquals("این شماره عضو نیست، ابتدا ثبت نام کنید", ShadowToast.getTextOfLatestToast());

        requestCode(login, "09173333333");
        // The wrong code is whichever of 000000 and 111111 differs from the issued one, so it can
        // never match by chance.
        String wrong = server.lastCode("09173333333").equals("000000") ? "111111" : "000000";
        ((EditText) login.findViewById(R.id.et_code)).setText(wrong);
        login.findViewById(R.id.bt_go).performClick();
        waitUntil(() -> "کد تایید اشتباه است".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(nextStarted());
        // The default "0" comes back, so no mobile was saved.
        assertEquals("0", Application.preferences.getString("mobile", "0"));
    }

    /** Fills the register form and presses register. */
    private static void fill(RegisterActivity register, String name, String family, String mobile, int province) {
        ((EditText) register.findViewById(R.id.et_name)).setText(name);
        ((EditText) register.findViewById(R.id.et_family)).setText(family);
        ((EditText) register.findViewById(R.id.et_mobile)).setText(mobile);
        ((Spinner) register.findViewById(R.id.sp_province)).setSelection(province);
        // Every field is set before the click, and the province uses plain setSelection.
        register.findViewById(R.id.bt_register).performClick();
    }

    /** Asks for a code for the mobile and waits until the code can be typed. */
    private void requestCode(LoginActivity login, String mobile) throws Exception {
        ((EditText) login.findViewById(R.id.et_mobile)).setText(mobile);
        login.findViewById(R.id.bt_send).performClick();
        waitUntil(() -> login.findViewById(R.id.ll_code).getVisibility() == View.VISIBLE);
        // The toast check makes each caller fail early if no code was sent.
        assertEquals("کد تایید برای شما ارسال شد", ShadowToast.getTextOfLatestToast());
    }
}
