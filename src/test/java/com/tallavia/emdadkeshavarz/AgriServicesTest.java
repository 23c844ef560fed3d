/*
 * Tests the services tab of the main screen and the farmer inquiry and receipt screens it leads
 * to, running the app under Robolectric against AppTestBase's local server. servicesTab logs in
 * applicant 1, opens MainActivity and returns the visible AgriServicesFragment's view. fromTab
 * taps a button there, optionally picks a dialog option, pulls the matching intent from the start
 * queue and opens it. Each inquiry types a national code and clicks, and the test then idles the
 * main looper until a view change or a toast marks the answer. Server state (stopped, failing,
 * extra rows) must be set before the inquiry that should see it.
 */
package com.tallavia.emdadkeshavarz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tallavia.emdadkeshavarz.Activities.AgriServices.AgriLoginActivity;
import com.tallavia.emdadkeshavarz.Activities.MainActivity;
import com.tallavia.emdadkeshavarz.Activities.PlacesActivity;
import com.tallavia.emdadkeshavarz.Fragments.AgriServicesFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import me.toptas.fancyshowcase.FancyShowCaseView;

/**
 * The specialist services tab the app opens on, the farmer inquiry and the farmers' receipts.
 */
public class AgriServicesTest extends AppTestBase {

    /** The hint over the activity's window, or null. */
    private static FancyShowCaseView hint(Activity activity) {
        // Only the decor view's direct children are checked, so the showcase view is expected at
        // the window's top level.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++)
            if (decor.getChildAt(i) instanceof FancyShowCaseView)
                return (FancyShowCaseView) decor.getChildAt(i);
        return null;
    }

    /** The main screen of a logged-in applicant, on the tab it opens on. */
    static View servicesTab(AppTestBase test) {
        MainActivity main = test.openMain();
        // Moves the looper clock on so the fragments' delayed setup runs before the fragment list
        // is read.
        test.runFor(500);
        // Only a visible AgriServicesFragment counts; a hidden instance is skipped.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments())
            if (fragment instanceof AgriServicesFragment && fragment.isVisible())
                return fragment.getView();
        throw new AssertionError("services tab not shown");
    }

    /** The next started activity of the given type, skipping others. */
    static Intent started(AppTestBase test, Class<?> type) {
        // Each call pops the start queue, so intents of other types ahead of the match are
        // discarded for good; a null from nextStarted means the queue is empty and fails with the
        // type's name.
        for (Intent next = test.nextStarted(); next != null; next = test.nextStarted())
            if (next.getComponent().getClassName().equals(type.getName()))
                return next;
        throw new AssertionError(type.getSimpleName() + " not started");
    }

    /**
     * Taps a button of the services tab, then the option of the dialog it opens (when given), and
     * opens the screen the app starts.
     */
    static <T extends Activity> T fromTab(AppTestBase test, int button, String option, Class<T> type) {
        // Each call opens a fresh main screen through servicesTab.
        servicesTab(test).findViewById(button).performClick();
        // Lets the click's posted work (a dialog or a start request) run before either is looked
        // for.
        test.runFor(300);
        // A null option means the button starts the screen itself, with no dialog in between.
        if (option != null)
            clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), option);
        // open registers the controller, so AppTestBase destroys the screen after the test.
        return test.open(type, started(test, type));
    }

    static void clickText(View root, String text) {
        View view = withText(root, text);
        // The label doubles as the failure message, naming the option that was not found.
        assertNotNull(text, view);
        view.performClick();
    }

    private static View withText(View root, String text) {
        // find searches depth first, root included; the whole text must equal the label, so a view
        // whose text only contains it is not matched.
        return find(root, TextView.class, view -> view.getText().toString().equals(text));
    }

    static String toast() {
        // Null when no toast was shown since the last reset.
        return ShadowToast.getTextOfLatestToast();
    }

    private void inquire(AgriLoginActivity activity, String code) {
        ((EditText) activity.findViewById(R.id.etNationalCode)).setText(code);
        // The click only starts the check and the request; callers wait for the outcome
        // themselves.
        activity.findViewById(R.id.btn_login).performClick();
    }

    private static String field(Activity activity, String tag) {
        // Profile fields are found by tag inside ll_inquery; the view with the tag is cast to
        // EditText.
        return ((EditText) activity.findViewById(R.id.ll_inquery).findViewWithTag(tag)).getText().toString();
    }

    @Test
    public void servicesTabShowsItsHintsOnceAndOpensEachService() throws Exception {
        View tab = servicesTab(this);
        Activity main = (Activity) tab.getContext();
        // The hints must appear in this order, one per loop pass.
        String[] hints = {"آخرین اطلاعات ثبت شده", "محموله های گندم", "محموله های دانه های روغنی", "مراکز مرتبط"};
        for (String expected : hints) {
            FancyShowCaseView hint = hint(main);
            // Checks containment rather than equality, as the hint's first child may hold more
            // text than the expected phrase.
            assertTrue(expected, ((TextView) hint.getChildAt(0)).getText().toString().contains(expected));
            long now = SystemClock.uptimeMillis();
            // An ACTION_UP at (1, 1) dismisses the current hint, after which the next pass expects
            // the following one.
            hint.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        }
        assertNull(hint(main));
        // Finishes the first main screen before a second one is opened through servicesTab.
        main.finish();
        // a second visit shows none of them
        assertNull(hint((Activity) servicesTab(this).getContext()));

        // The buttons are tapped on the first visit's view held in tab.
        tab.findViewById(R.id.inquiryButton).performClick();
        runFor(300);
        assertEquals("استعلام کشاورز", text(open(AgriLoginActivity.class, started(this, AgriLoginActivity.class)), R.id.toolbar_title));
        tab.findViewById(R.id.placesButton).performClick();
        runFor(300);
        // PlacesActivity is only checked as started, not opened.
        started(this, PlacesActivity.class);
        for (int button : new int[]{R.id.wheatButton, R.id.oilseedsButton}) {
            tab.findViewById(button).performClick();
            runFor(300);
            // getLatestDialog gives the dialog this button just opened, so each button's four
            // options are checked in its own dialog.
            View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            for (String option : new String[]{"رسید کشاورز", "آمار خرید استان ها", "آمار مراکز خرید استان ها", "مراکز خرید تضمینی"})
                assertNotNull(option, withText(dialog, option));
        }
    }

    @Test
    public void farmerInquiryFillsTheProfile() throws Exception {
        AgriLoginActivity activity = fromTab(this, R.id.inquiryButton, null, AgriLoginActivity.class);
        // The screen has no support action bar; its title is read from toolbar_title instead.
        assertNull(activity.getSupportActionBar());
        inquire(activity, "0072053860");
        // sv becoming visible marks the server's answer; the extra 400 ms lets delayed UI work,
        // such as the title change, run before checking.
        waitUntil(() -> activity.findViewById(R.id.sv).getVisibility() == View.VISIBLE);
        runFor(400);
        assertEquals("مشخصات کاربری", text(activity, R.id.toolbar_title));
        assertEquals(View.GONE, activity.findViewById(R.id.login).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        assertEquals("کشاورزان (حقیقی)", text(activity, R.id.edt1));
        assertEquals("رضا", field(activity, "FirstName"));
        assertEquals("محمدی", field(activity, "LastName"));
        assertEquals("حسین", field(activity, "FatherName"));
        // The code typed in Latin digits comes back shown in Persian digits, as does the mobile
        // number.
        assertEquals("۰۰۷۲۰۵۳۸۶۰", field(activity, "NationalCode"));
        assertEquals("۰۹۱۲۷۷۷۷۷۷۷", field(activity, "Mobile"));
        assertEquals("ورامین", field(activity, "CityName"));
        assertEquals("ورامین، روستای قلعه نو", field(activity, "Address"));
    }

    @Test
    public void inquiryRefusesBadCodesAndTellsUnknownFarmers() throws Exception {
        AgriLoginActivity activity = fromTab(this, R.id.inquiryButton, null, AgriLoginActivity.class);
        // These codes are refused without a request: the toast is read right after the click, with
        // no waiting, and the button stays enabled. The first differs from the valid code only in
        // its last digit; the second has nine digits.
        for (String code : new String[]{"0072053861", "007205386", "1234567890"}) {
            // Clears the last toast so toast() reads only this round's message.
            ShadowToast.reset();
            inquire(activity, code);
            assertEquals(code, "کد ملی معتبر نمی باشد.", toast());
            assertTrue(activity.findViewById(R.id.btn_login).isEnabled());
        }
        // passes the check digit, but the server knows no such farmer
        inquire(activity, "1234567891");
        // The button being enabled again marks the end of the request.
        waitUntil(() -> activity.findViewById(R.id.btn_login).isEnabled());
        assertEquals("کشاورزی با این کد ملی یافت نشد", toast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        // a legal entity
        inquire(activity, "2301458768");
        waitUntil(() -> activity.findViewById(R.id.sv).getVisibility() == View.VISIBLE);
        assertEquals("کشاورزان (حقوقی)", text(activity, R.id.edt1));
        assertEquals("شرکت کشت و صنعت مرودشت", field(activity, "FirstName"));
    }

    @Test
    public void inquiryTellsAFailedRequest() throws Exception {
        AgriLoginActivity activity = fromTab(this, R.id.inquiryButton, null, AgriLoginActivity.class);
        // With the server stopped, the proxy port no longer answers, so the request fails.
        server.stop();
        inquire(activity, "0072053860");
        waitUntil(() -> activity.findViewById(R.id.btn_login).isEnabled());
        assertEquals("خطا در ارتباط با سرور", toast());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        // the network drops while the inquiry is under way
        ShadowToast.reset();
        inquire(activity, "0072053860");
        // The network is cleared after the click, while the request is under way; it is not given
        // back for the rest of the test.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        waitUntil(() -> activity.findViewById(R.id.btn_login).isEnabled());
        assertEquals("خطا در ارتباط با سرور", toast());
    }

    @Test
    public void wheatAndOilseedReceiptsWithTheirTotals() throws Exception {
        // The receipt option of the wheat dialog opens the same screen with a different title.
        AgriLoginActivity activity = fromTab(this, R.id.wheatButton, "رسید کشاورز", AgriLoginActivity.class);
        assertEquals("استعلام محموله های تحویلی", text(activity, R.id.toolbar_title));
        inquire(activity, "0072053860");
        RecyclerView list = activity.findViewById(R.id.rv_receipt);
        // ll_sum becoming visible marks that the receipts have arrived.
        waitUntil(() -> activity.findViewById(R.id.ll_sum).getVisibility() == View.VISIBLE);
        runFor(400);
        assertEquals("رسیدهای شما", text(activity, R.id.toolbar_title));
        assertEquals(View.GONE, activity.findViewById(R.id.login).getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());
        // Totals are shown with thousands separators and Persian digits, on a second line after
        // the label.
        assertEquals("جمع مبلغ(ریال) :\n۲۸۹,۹۰۰,۰۰۰", text(activity, R.id.txt_sumPrice));
        assertEquals("جمع وزن(کیلوگرم) : \n۲۲,۳۰۰", text(activity, R.id.txt_sumWeight));
        View row = list.getChildAt(0);
        assertEquals("۱۲,۵۰۰", text(row, R.id.valueText));
        assertEquals("سیلوی ورامین", text(row, R.id.nameText));
        // Tapping a row expands it; 400 ms of clock lets the expansion run before the details and
        // the layout's height are checked.
        row.performClick();
        runFor(400);
        assertTrue(text(row, R.id.detailsText).contains("شماره قبض باسکول : ۴۵۱۲۳"));
        assertTrue(row.findViewById(R.id.expandableLayout).getHeight() > 0);
        activity.finish();

        // The oilseed receipts hold one row, with their own weight total.
        AgriLoginActivity colza = fromTab(this, R.id.oilseedsButton, "رسید کشاورز", AgriLoginActivity.class);
        inquire(colza, "0072053860");
        waitUntil(() -> colza.findViewById(R.id.ll_sum).getVisibility() == View.VISIBLE);
        assertEquals(1, ((RecyclerView) colza.findViewById(R.id.rv_receipt)).getAdapter().getItemCount());
        assertEquals("جمع وزن(کیلوگرم) : \n۳,۲۰۰", text(colza, R.id.txt_sumWeight));
    }

    @Test
    public void receiptTotalsAddUpFractionsOfAKilogram() throws Exception {
        // Two more purchases of 100.5 kg each. 22,300 + 100.5 + 100.5 = 22,501, while rounding
        // each one down first would give 22,500.
        for (int i = 0; i < 2; i++)
            server.addRow("purchases", StatisticsTest.purchase("5001", "1101", "080201", "100.5"));
        AgriLoginActivity activity = fromTab(this, R.id.wheatButton, "رسید کشاورز", AgriLoginActivity.class);
        inquire(activity, "0072053860");
        waitUntil(() -> activity.findViewById(R.id.ll_sum).getVisibility() == View.VISIBLE);
        assertEquals("جمع وزن(کیلوگرم) : \n۲۲,۵۰۱", text(activity, R.id.txt_sumWeight));
    }

    @Test
    public void receiptsTellAFailedRequest() throws Exception {
        AgriLoginActivity activity = fromTab(this, R.id.wheatButton, "رسید کشاورز", AgriLoginActivity.class);
        // a page that is no list of receipts answers, as a network's login page does
        server.fail("AgriAssignment", 200);
        inquire(activity, "0072053860");
        // The toast itself is waited for, as no view change marks this failure; the title has
        // already changed, while the list stays empty.
        waitUntil(() -> "خطا در ارتباط با سرور".equals(toast()));
        assertEquals("رسیدهای شما", text(activity, R.id.toolbar_title));
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rv_receipt)).getAdapter().getItemCount());
    }
}
