/*
 * Robolectric tests for the statistics screen in its three modes: purchase statistics per
 * province, purchase statistics per centre, and guaranteed purchase centres. They also cover the
 * goods filter dialog that screen opens for a result, and the payments screen opened from the
 * drawer. Every test runs against the base class's fake server, which a test may first give extra
 * rows, make fail with a status, or stop. A test then opens the screen and polls with waitUntil
 * and runFor until the asynchronous requests have landed. Shared preferences and the
 * AgriSelectionManager singleton carry state between screens, so tests seed the first and reset
 * the second.
 */
package com.tallavia.emdadkeshavarz;

import static com.tallavia.emdadkeshavarz.AgriServicesTest.clickText;
import static com.tallavia.emdadkeshavarz.AgriServicesTest.fromTab;
import static com.tallavia.emdadkeshavarz.AgriServicesTest.servicesTab;
import static com.tallavia.emdadkeshavarz.AgriServicesTest.started;
import static com.tallavia.emdadkeshavarz.AgriServicesTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Spinner;

import com.alirezaafkar.sundatepicker.DatePicker;
import com.google.gson.JsonObject;
import com.tallavia.emdadkeshavarz.Activities.AgriServices.DialogDetailedFilterDialog;
import com.tallavia.emdadkeshavarz.Activities.AgriServices.StatisticsActivity;
import com.tallavia.emdadkeshavarz.Activities.PaymentsActivity;
import com.tallavia.emdadkeshavarz.CustomViews.navigation.NavItem;
import com.tallavia.emdadkeshavarz.Interfaces.AgriSelectionManager;
import com.tallavia.emdadkeshavarz.di.AppUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Purchase statistics behind their own login, the guaranteed purchase centres and the payments.
 */
public class StatisticsTest extends AppTestBase {

    /**
     * AgriSelectionManager is one instance for the whole process, so a service type chosen through
     * a tab button in one test would otherwise still be set when the next test starts.
     */
    @After
    public void clearService() {
        AgriSelectionManager.getInstance().setServiceType("");
    }

    /**
     * commit writes synchronously, so the pair is stored before the screen is built; with it, the
     * statistics screen logs in on its own instead of waiting for the form, and an invalid pair is
     * cleared, as staleStatisticsLoginIsCleared shows.
     */
    private void storeStatisticsLogin() {
        Application.preferences.edit().putString("gtcUname", "gtc_user").putString("gtcPass", "Gtc@1397").commit();
    }

    /**
     * Fields are filled before the click; clicking with both fields left empty gives the prompt
     * toast checked at the start of the first test.
     */
    private void login(Activity activity, String user, String password) {
        ((EditText) activity.findViewById(R.id.etUsername)).setText(user);
        ((EditText) activity.findViewById(R.id.etPassword)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
    }

    /**
     * Can return null while the screen still shows its login form, which is why the first test
     * checks for null before reading the adapter.
     */
    private static RecyclerView rows(Activity activity) {
        return activity.findViewById(R.id.rv_statictics);
    }

    /**
     * getChildAt indexes the rows currently laid out, not adapter positions, so this only reads
     * rows that are on screen.
     */
    private static String cell(RecyclerView list, int row, int id) {
        return text(list.getChildAt(row), id);
    }

    /**
     * The click shows the date picker as a support fragment, and runFor lets that transaction run
     * before the fragments are searched; the values are set on the picker's own year, month and
     * day NumberPickers before done is pressed.
     */
    private void pickDate(StatisticsActivity activity, int field, int year, int month, int day) {
        activity.findViewById(field).performClick();
        runFor(100);
        DatePicker picker = null;
        // If several DatePicker fragments are attached, the last one in the manager's list wins.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment instanceof DatePicker)
                picker = (DatePicker) fragment;
        // With no DatePicker found, picker is still null here and the test fails with a
        // NullPointerException rather than an assertion.
        View view = picker.getView();
        ((NumberPicker) view.findViewById(com.alirezaafkar.sundatepicker.R.id.sundatepicker_year)).setValue(year);
        ((NumberPicker) view.findViewById(com.alirezaafkar.sundatepicker.R.id.sundatepicker_month)).setValue(month);
        ((NumberPicker) view.findViewById(com.alirezaafkar.sundatepicker.R.id.sundatepicker_day)).setValue(day);
        view.findViewById(com.alirezaafkar.sundatepicker.R.id.sundatepicker_done).performClick();
        // The field shows the chosen values zero-padded, so month 4 and day 1 appear as 04 and 01.
        runFor(100);
    }

    /** A purchase of the goods at the unit, of the value in kilograms, at 13,000 rials each. */
    static JsonObject purchase(String customer, String goods, String unit, String value) {
        JsonObject purchase = new JsonObject();
        purchase.addProperty("CustomerId", customer);
        purchase.addProperty("GoodsCode", goods);
        purchase.addProperty("UnitCode", unit);
        // Every row built here has the same date, car number and cartable user, and zero for the
        // three weight and bill fields, so only customer, goods, unit and value differ between
        // rows.
        purchase.addProperty("Date", "1397/03/21");
        // Value is a string so callers can pass fractions such as 100.5, as the province total
        // test does.
        purchase.addProperty("Value", value);
        for (String key : new String[]{"BoxerNetWeightLoss", "BaggingWeight", "WeightsBillNumber"})
            purchase.addProperty(key, "0");
        purchase.addProperty("UnitPrice", "13000");
        purchase.addProperty("CarNumber", "12ع345-11");
        purchase.addProperty("SystemCartableUserName", "تایید نهایی");
        return purchase;
    }

    /** The statistics screen that an option of the wheat dialog of the services tab asks to start. */
    private Intent wheatOption(View tab, String option) {
        // runFor(300) lets the dialog appear before the latest dialog is read; the option is then
        // found by its visible text.
        tab.findViewById(R.id.wheatButton).performClick();
        runFor(300);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), option);
        // The intent is only captured, not opened, so a caller can change the server (stop it,
        // make it fail) before building the screen from it, or open it more than once.
        return started(this, StatisticsActivity.class);
    }

    /** The payments screen that the drawer's item of the logged-in main screen asks to start. */
    private Intent paymentsFromDrawer() {
        // Returned unopened for the same reason as wheatOption: the failure tests stop the server
        // or make it fail between this and opening the payments screen.
        drawerItem(openMain(), NavItem.PAYMENTS).performClick();
        return started(this, PaymentsActivity.class);
    }

    @Test
    public void statisticsLoginThenProvinceStatisticsAndExit() throws Exception {
        StatisticsActivity activity = fromTab(this, R.id.wheatButton, "آمار خرید استان ها", StatisticsActivity.class);
        // The screen shows its title in its own toolbar_title view, checked further down, rather
        // than through a support action bar.
        assertNull(activity.getSupportActionBar());
        runFor(100);
        activity.findViewById(R.id.btn_login).performClick();
        assertEquals("لطفا نام کاربری و رمز عبور را وارد نمایید.", toast());
        login(activity, "gtc_user", "wrong");
        // A rejected login shows its toast and leaves the user name unstored, as the next
        // assertion checks.
        waitUntil(() -> "نام کاربری یا رمز عبور اشتباه است".equals(toast()));
        assertEquals("", Application.preferences.getString("gtcUname", ""));
        login(activity, "gtc_user", "Gtc@1397");
        // The list exists only after a successful login, so the wait checks for null first and
        // then for the four default province rows.
        waitUntil(() -> rows(activity) != null && rows(activity).getAdapter().getItemCount() == 4);
        assertEquals("gtc_user", Application.preferences.getString("gtcUname", ""));
        // the password is kept for the next requests, but never stored as typed
        assertFalse(Application.preferences.getString("gtcPass", "").contains("Gtc@1397"));
        assertEquals("آمار خرید استان ها", text(activity, R.id.toolbar_title));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_exit).getVisibility());
        RecyclerView list = rows(activity);
        assertEquals("تهران", cell(list, 0, R.id.unitView));
        // Row values are Persian digits with comma grouping; the price follows from 13,000 rials a
        // kilogram: 22,300 × 13,000 = 289,900,000.
        assertEquals("۲۲,۳۰۰", cell(list, 0, R.id.valueView));
        assertEquals("۲۸۹,۹۰۰,۰۰۰", cell(list, 0, R.id.priceView));
        assertEquals("جمع مبلغ(ریال) : \n۱,۶۶۸,۹۰۰,۰۰۰", text(activity, R.id.txt_sumPrice));
        assertEquals("جمع وزن(کیلوگرم) : \n۱۲۷,۸۰۰", text(activity, R.id.txt_sumWeight));
        // Clicking a row switches its title cell to the count of registered purchases for that
        // unit, two for the first row.
        list.getChildAt(0).performClick();
        assertEquals("تعداد ثبت شده : ۲", cell(list, 0, R.id.titleView));

        // the dates narrow the search
        pickDate(activity, R.id.date_from, 1397, 4, 1);
        assertEquals("1397/04/01", text(activity, R.id.date_from));
        activity.findViewById(R.id.bt_search).performClick();
        // The search is asynchronous, so the test waits for the weight total to change to the
        // narrowed sum before counting the three remaining rows.
        waitUntil(() -> text(activity, R.id.txt_sumWeight).endsWith("۵۲,۳۰۰"));
        assertEquals(3, rows(activity).getAdapter().getItemCount());

        activity.findViewById(R.id.btn_exit).performClick();
        assertEquals("از حساب خود خارج شدید", toast());
        // The default "x" would be returned for a removed key, so these assertions prove exit sets
        // both keys to empty strings rather than deleting them.
        assertEquals("", Application.preferences.getString("gtcUname", "x"));
        assertEquals("", Application.preferences.getString("gtcPass", "x"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void provinceTotalsAddUpFractionsOfAKilogram() throws Exception {
        // Two rows of 100.5 kg each add 201 kg to the default total of 127,800, giving 128,001;
        // summing whole kilograms per row would give 128,000 instead.
        for (String unit : new String[]{"080201", "130101"})
            server.addRow("purchases", purchase("5001", "1101", unit, "100.5"));
        storeStatisticsLogin();
        StatisticsActivity activity = fromTab(this, R.id.wheatButton, "آمار خرید استان ها", StatisticsActivity.class);
        // The sum panel may not exist yet right after start, hence the null check before reading
        // its visibility.
        waitUntil(() -> activity.findViewById(R.id.ll_sum) != null && activity.findViewById(R.id.ll_sum).getVisibility() == View.VISIBLE);
        assertEquals("جمع وزن(کیلوگرم) : \n۱۲۸,۰۰۱", text(activity, R.id.txt_sumWeight));
    }

    @Test
    public void statisticsLoginTellsAFailedRequest() throws Exception {
        StatisticsActivity activity = fromTab(this, R.id.wheatButton, "آمار خرید استان ها", StatisticsActivity.class);
        runFor(100);
        // Each Login call now answers 500; the screen retries until AppUtils.MAX_ATTEMPTS calls
        // have reached the server, then re-enables the button and hides the progress bar.
        server.fail("Login", 500);
        login(activity, "gtc_user", "Gtc@1397");
        waitUntil(() -> activity.findViewById(R.id.btn_login).isEnabled());
        assertEquals(AppUtils.MAX_ATTEMPTS, server.calls("Login"));
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        // offline
        server.stop();
        login(activity, "gtc_user", "Gtc@1397");
        // The button is disabled as soon as the request starts and only comes back once the
        // failure is handled, checked by the wait below.
        assertFalse(activity.findViewById(R.id.btn_login).isEnabled());
        waitUntil(() -> activity.findViewById(R.id.btn_login).isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void statisticsSearchTellsAFailedRequest() throws Exception {
        // Whatever is thrown to the current thread's uncaught handler is captured in the array, so
        // a crash while handling the failed search fails the test through the null check.
        Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler handler = Thread.currentThread().getUncaughtExceptionHandler();
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            storeStatisticsLogin();
            StatisticsActivity activity = fromTab(this, R.id.wheatButton, "آمار خرید استان ها", StatisticsActivity.class);
            waitUntil(() -> rows(activity).getAdapter().getItemCount() == 4);
            server.fail("RAssignmentReport", 500);
            activity.findViewById(R.id.bt_search).performClick();
            // Once the progress bar hides, runFor lets any queued work run before checking for a
            // crash, the toast carrying the status 500, and the four rows kept from the earlier
            // load.
            waitUntil(() -> activity.findViewById(R.id.pb).getVisibility() == View.GONE);
            runFor(100);
            assertNull(crash[0]);
            assertTrue(toast(), toast().contains("500"));
            assertEquals(4, rows(activity).getAdapter().getItemCount());
        } finally {
            // Restores the previous handler so later tests do not have their crashes swallowed.
            Thread.currentThread().setUncaughtExceptionHandler(handler);
        }
    }

    @Test
    public void statisticsTellAFailedLoadOffline() throws Exception {
        storeStatisticsLogin();
        View tab = servicesTab(this);
        // The intent is taken while the server is still running, since the dialog that yields it
        // is opened from the live tab.
        Intent provinces = wheatOption(tab, "آمار خرید استان ها");
        // Resetting toasts makes the wait below see only a toast raised by the new screen, not one
        // left from earlier.
        ShadowToast.reset();
        server.stop();
        StatisticsActivity activity = open(StatisticsActivity.class, provinces);
        waitUntil(() -> toast() != null);
        assertEquals(View.GONE, activity.findViewById(R.id.pb).getVisibility());
        // the units of the centres' statistics
        ShadowToast.reset();
        // In the centres mode the screen loads its list of units on start, and that load also ends
        // with a toast when the server is stopped.
        open(StatisticsActivity.class, wheatOption(tab, "آمار مراکز خرید استان ها"));
        waitUntil(() -> toast() != null);
    }

    @Test
    public void staleStatisticsLoginIsCleared() throws Exception {
        // A password the server rejects: the province mode logs in with it, shows the rejection
        // toast, empties the stored password and finishes.
        Application.preferences.edit().putString("gtcUname", "gtc_user").putString("gtcPass", "Gtc@1396").commit();
        StatisticsActivity provinces = fromTab(this, R.id.wheatButton, "آمار خرید استان ها", StatisticsActivity.class);
        waitUntil(provinces::isFinishing);
        assertEquals("نام کاربری یا رمز عبور اشتباه است", toast());
        assertEquals("", Application.preferences.getString("gtcPass", "x"));

        Application.preferences.edit().putString("gtcUname", "gtc_user").putString("gtcPass", "Gtc@1396").commit();
        // The centres mode, opened here from the oilseeds button, also empties the rejected
        // password but stays open, so its search still validates the province choice.
        StatisticsActivity centres = fromTab(this, R.id.oilseedsButton, "آمار مراکز خرید استان ها", StatisticsActivity.class);
        waitUntil(() -> Application.preferences.getString("gtcPass", "x").isEmpty());
        centres.findViewById(R.id.bt_search).performClick();
        assertEquals("لطفا استان خود را انتخاب کنید", toast());
    }

    @Test
    public void purchaseCentreStatisticsWithGoodsAndDates() throws Exception {
        storeStatisticsLogin();
        StatisticsActivity activity = fromTab(this, R.id.wheatButton, "آمار مراکز خرید استان ها", StatisticsActivity.class);
        Spinner units = activity.findViewById(R.id.sp_province);
        // Six entries are expected in the province spinner, position 0 being the prompt entry,
        // which is why the search just before selecting a province shows the choose-province
        // toast.
        waitUntil(() -> units.getCount() == 6);
        assertEquals("آمار مراکز خرید استان ها", text(activity, R.id.toolbar_title));
        activity.findViewById(R.id.bt_search).performClick();
        assertEquals("لطفا استان خود را انتخاب کنید", toast());
        units.setSelection(2);

        // Picking the same first goods in two rounds leaves one entry in the field and "1101," in
        // the selection manager, so a repeated choice is not appended twice.
        for (int round = 0; round < 2; round++) {
            activity.findViewById(R.id.et_goods).performClick();
            // The filter is started for a result; the test opens it from that intent and hands its
            // result back with receiveResult, since separately built activities are not connected
            // to each other.
            ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
            DialogDetailedFilterDialog dialog = open(DialogDetailedFilterDialog.class, request.intent);
            assertNull(dialog.getSupportActionBar());
            RecyclerView goods = dialog.findViewById(R.id.rv1);
            waitUntil(() -> goods.getAdapter().getItemCount() == 2);
            goods.getChildAt(0).performClick();
            dialog.findViewById(R.id.btn_submit).performClick();
            // The result intent from the dialog's submit is delivered to the statistics screen as
            // RESULT_OK, which fills et_goods.
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
            runFor(100);
            assertEquals("گندم نان,", text(activity, R.id.et_goods));
        }
        assertEquals("1101,", AgriSelectionManager.getInstance().getGoodsCode());
        pickDate(activity, R.id.date_from, 1397, 3, 1);
        pickDate(activity, R.id.date_to, 1397, 3, 25);
        activity.findViewById(R.id.bt_search).performClick();
        waitUntil(() -> activity.findViewById(R.id.ll_sum).getVisibility() == View.VISIBLE);
        runFor(400);
        RecyclerView list = rows(activity);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("سیلوی ورامین", cell(list, 0, R.id.unitView));
        assertEquals("۱۲,۵۰۰", cell(list, 0, R.id.valueView));
        // One unit remains after the goods and date filters: 12,500 kg × 13,000 rials =
        // 162,500,000 rials in the sum.
        assertEquals("جمع مبلغ(ریال) : \n۱۶۲,۵۰۰,۰۰۰", text(activity, R.id.txt_sumPrice));
    }

    @Test
    public void goodsFilterKeepsEachRowsCheckThroughAScroll() throws Exception {
        // Codes run from "1110" to "1129" and names end in 10 to 29; with the two default goods
        // the dialog lists 22 rows.
        for (int i = 10; i < 30; i++) {
            JsonObject variety = new JsonObject();
            variety.addProperty("Code", "11" + i);
            variety.addProperty("Name", "رقم " + i);
            server.addRow("goods", variety);
        }
        storeStatisticsLogin();
        StatisticsActivity activity = fromTab(this, R.id.wheatButton, "آمار مراکز خرید استان ها", StatisticsActivity.class);
        activity.findViewById(R.id.et_goods).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        DialogDetailedFilterDialog dialog = open(DialogDetailedFilterDialog.class, request.intent);
        RecyclerView goods = dialog.findViewById(R.id.rv1);
        waitUntil(() -> goods.getAdapter().getItemCount() == 22);
        runFor(50);
        goods.getChildAt(0).performClick();
        // Scrolling far past the end rebinds recycled row views to other goods, so an unchecked
        // box on every visible row shows the check follows the goods, not the view.
        goods.scrollBy(0, 100000);
        runFor(50);
        // the rows shown now are other varieties, none of them checked
        for (int i = 0; i < goods.getChildCount(); i++)
            assertFalse(((CheckBox) goods.getChildAt(i).findViewById(R.id.checkBox)).isChecked());
        goods.getChildAt(goods.getChildCount() - 1).performClick();
        dialog.findViewById(R.id.btn_submit).performClick();
        // Titles come back in list order, each followed by a comma: the first default goods
        // checked before the scroll, then the last variety, "رقم 29".
        assertEquals("گندم نان,رقم 29,", shadowOf(dialog).getResultIntent().getStringExtra("StringTitles"));
    }

    @Test
    public void goodsFilterUncheckKeepsTheOtherGoodsAndTellsAFailedLoad() throws Exception {
        // The added seed goods comes after the two default goods, so it is row 2 of three.
        JsonObject seed = new JsonObject();
        seed.addProperty("Code", "11101");
        seed.addProperty("Name", "بذر گندم نان");
        server.addRow("goods", seed);
        storeStatisticsLogin();
        StatisticsActivity activity = fromTab(this, R.id.wheatButton, "آمار خرید استان ها", StatisticsActivity.class);
        waitUntil(() -> rows(activity).getAdapter().getItemCount() == 4);
        activity.findViewById(R.id.et_goods).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        DialogDetailedFilterDialog dialog = open(DialogDetailedFilterDialog.class, request.intent);
        RecyclerView goods = dialog.findViewById(R.id.rv1);
        waitUntil(() -> goods.getAdapter().getItemCount() == 3);
        // seed wheat (11101) and bread wheat (1101) checked, then bread wheat unchecked
        goods.getChildAt(2).performClick();
        // Two clicks on row 0 check and then uncheck it, leaving only the seed goods in the
        // result.
        goods.getChildAt(0).performClick();
        goods.getChildAt(0).performClick();
        dialog.findViewById(R.id.btn_submit).performClick();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
        runFor(100);
        assertEquals("بذر گندم نان,", text(activity, R.id.et_goods));
        assertEquals("11101,", AgriSelectionManager.getInstance().getGoodsCode());

        // A 500 answer and a stopped server give two different toasts from the filter dialog, and
        // in both cases its progress bar hides.
        server.fail("GetGoods", 500);
        activity.findViewById(R.id.et_goods).performClick();
        DialogDetailedFilterDialog failed = open(DialogDetailedFilterDialog.class, shadowOf(activity).getNextStartedActivityForResult().intent);
        waitUntil(() -> failed.findViewById(R.id.pb_dialog_detailed).getVisibility() == View.GONE);
        assertEquals("خطای سرور", toast());
        // offline
        server.stop();
        activity.findViewById(R.id.et_goods).performClick();
        DialogDetailedFilterDialog offline = open(DialogDetailedFilterDialog.class, shadowOf(activity).getNextStartedActivityForResult().intent);
        waitUntil(() -> offline.findViewById(R.id.pb_dialog_detailed).getVisibility() == View.GONE);
        assertEquals("خطا در ارتباط با سرور", toast());
    }

    @Test
    public void shoppingCentresByProvinceCityAndType() throws Exception {
        StatisticsActivity activity = fromTab(this, R.id.wheatButton, "مراکز خرید تضمینی", StatisticsActivity.class);
        Spinner provinces = activity.findViewById(R.id.sp_province), types = activity.findViewById(R.id.sp_organ_type);
        Spinner cities = activity.findViewById(R.id.sp_city), state = activity.findViewById(R.id.sp_state);
        // Both spinners start with a prompt entry at position 0, as the next two assertions show:
        // six provinces and four organ types in total.
        waitUntil(() -> provinces.getCount() == 6 && types.getCount() == 4);
        assertEquals("مراکز خرید تضمینی", text(activity, R.id.toolbar_title));
        assertEquals("لطفا استان خود را انتخاب کنید", provinces.getItemAtPosition(0).toString());
        assertEquals("لطفا نوع واحد سازمانی را انتخاب کنید", types.getItemAtPosition(0).toString());
        // without a statistics login only active centres are offered
        assertEquals(1, state.getSelectedItemPosition());
        assertFalse(state.isEnabled());
        runFor(100);
        provinces.setSelection(2);
        // Choosing a province loads its cities; the spinner appears once it has two entries.
        waitUntil(() -> cities.getCount() == 2 && cities.getVisibility() == View.VISIBLE);
        cities.setSelection(1);
        types.setSelection(1);
        runFor(100);
        activity.findViewById(R.id.bt_search).performClick();
        RecyclerView list = activity.findViewById(R.id.rv_shopping_center);
        // runFor after the wait lets the row finish binding before its texts are read.
        waitUntil(() -> list.getChildCount() == 1);
        runFor(400);
        View row = list.getChildAt(0);
        assertEquals("سیلوی ورامین", text(row, R.id.nameText));
        // Clicking the row fills its details text with the organ type and the phone number.
        row.performClick();
        String details = text(row, R.id.detailsText);
        assertTrue(details, details.contains("نوع واحد سازمانی : سیلو") && details.contains("تلفن : ۰۲۱۳۶۲۱۲۳۴۵"));

        // back to no province: the city chosen before goes with it
        provinces.setSelection(0);
        runFor(100);
        activity.findViewById(R.id.bt_search).performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == 4);
        // With no province chosen the search returns all four centres, and its request sends an
        // empty UnitPriorCodes, so the earlier city is not sent.
        assertEquals("", server.lastParams("UnitReport").get("UnitPriorCodes"));
    }

    @Test
    public void shoppingCentresTellFailedRequests() throws Exception {
        Intent centres = wheatOption(servicesTab(this), "مراکز خرید تضمینی");
        server.fail("GetOstan", 500);
        server.fail("GetUnitType", 500);
        server.fail("UnitReport", 500);
        ShadowToast.reset();
        StatisticsActivity failing = open(StatisticsActivity.class, centres);
        // Opening makes two load requests that both fail, one toast each; the search then adds a
        // third once its progress bar hides.
        waitUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("خطای سرور", toast());
        failing.findViewById(R.id.bt_search).performClick();
        waitUntil(() -> failing.findViewById(R.id.pb).getVisibility() == View.GONE);
        assertEquals(3, ShadowToast.shownToastCount());
        // Finished before the offline round, so only the next screen is still open.
        failing.finish();
        // offline
        ShadowToast.reset();
        server.stop();
        StatisticsActivity offline = open(StatisticsActivity.class, centres);
        waitUntil(() -> ShadowToast.shownToastCount() == 2);
        // When the server is stopped, the same three points show a connection toast instead of the
        // server-error toast, and the centres list stays empty.
        assertEquals("خطا در ارتباط با سرور", toast());
        offline.findViewById(R.id.bt_search).performClick();
        waitUntil(() -> offline.findViewById(R.id.pb).getVisibility() == View.GONE);
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals(0, ((RecyclerView) offline.findViewById(R.id.rv_shopping_center)).getAdapter().getItemCount());
    }

    @Test
    public void paymentsLoadPageByPage() throws Exception {
        PaymentsActivity activity = open(PaymentsActivity.class, paymentsFromDrawer());
        assertNull(activity.getSupportActionBar());
        RecyclerView list = activity.findViewById(R.id.rv_call_log);
        // The first page fills 20 rows; the progress bar is hidden once it has arrived.
        waitUntil(() -> list.getAdapter().getItemCount() == 20);
        runFor(100);
        assertEquals(View.GONE, activity.findViewById(R.id.pb).getVisibility());
        View first = list.getChildAt(0);
        assertEquals("مبلغ : 11000 تومان", text(first, R.id.price));
        assertEquals("شماره تراکنش : 104581103", text(first, R.id.refId));
        assertEquals("تاریخ : 1398/03/06", text(first, R.id.date));
        list.scrollBy(0, 100000);
        // Scrolling to the end asks for the next page; the list then has 22 items, with position
        // 21 holding a row of view type 1, unlike the payment rows.
        waitUntil(() -> list.getAdapter().getItemCount() == 22 && list.getAdapter().getItemViewType(21) == 1);
        list.scrollBy(0, 100000);
        // runFor, sleep and runFor again give the background request time to answer and the main
        // looper time to handle it.
        runFor(500);
        Thread.sleep(500);
        runFor(500);
        // the page after the second was asked for, and had none
        assertEquals("2", server.lastParams("Payments").get("Skip"));
        assertEquals(22, list.getAdapter().getItemCount());
        assertEquals(1, list.getAdapter().getItemViewType(21));
    }

    @Test
    public void paymentsTellAFailedRequest() throws Exception {
        Intent payments = paymentsFromDrawer();
        server.stop();
        PaymentsActivity activity = open(PaymentsActivity.class, payments);
        // When the server is stopped, the payments screen hides its progress bar and leaves the
        // list empty after the internet-connection toast.
        waitUntil(() -> "خطا در اتصال به اینترنت.".equals(toast()));
        assertEquals(View.GONE, activity.findViewById(R.id.pb).getVisibility());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rv_call_log)).getAdapter().getItemCount());
    }

    @Test
    public void paymentsTellAServerError() throws Exception {
        Intent payments = paymentsFromDrawer();
        server.fail("Payments", 500);
        open(PaymentsActivity.class, payments);
        // A 500 from the server gives this same internet-connection toast, where the filter and
        // centres screens show a distinct server-error message.
        waitUntil(() -> "خطا در اتصال به اینترنت.".equals(toast()));
    }
}
