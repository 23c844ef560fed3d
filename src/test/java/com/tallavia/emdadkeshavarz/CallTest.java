/*
 * Places calls to an expert from three entry points: an expert's row, the online expert's name in
 * a question thread, and a call-history row. The clock is controlled by moving the default time
 * zone. The `@Before` method logs in applicant 1, opens the overlay gate and sets the clock to
 * 12:30; `@After` restores the saved zone. After `assertCallPlaced` checks the timed steps of a
 * call, `endCall` sends the phone-state broadcasts. The tests then read the newest `call_log` row,
 * the server's `callLogs` rows and the rating dialog. `refusals` sends the same tap through each
 * gate (hours, network, overlay, phone permission) and then checks that calls go through at 08:30
 * and 20:30.
 */
package com.tallavia.emdadkeshavarz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tallavia.emdadkeshavarz.Activities.MainActivity;
import com.tallavia.emdadkeshavarz.Activities.NoConnectioonActivity;
import com.tallavia.emdadkeshavarz.Activities.ReplyQuestionActivity;
import com.tallavia.emdadkeshavarz.CustomViews.navigation.NavItem;
import com.tallavia.emdadkeshavarz.Reciver.CallActivityService;
import com.tallavia.emdadkeshavarz.Reciver.CallReceiver;
import com.tallavia.emdadkeshavarz.adapter.CallLogAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;

/**
 * Calls to an expert from each place that offers one, their gates, what happens when the call
 * ends (the local row, the server's log, the rating), and the call history.
 */
public class CallTest extends AppTestBase {
    /**
     * Toast texts for the hours gate, the offline gate and a refused phone permission.
     */
    private static final String HOURS = "ساعات تماس از ساعت 8 تا 21 می باشد";
    private static final String OFFLINE = "لطفا اتصال اینترنت خود را برقرار نمایید";
    private static final String PERMISSIONS = "برای ورود به اپلیکیشن دسترسی ها را صادر نمایید.";

    /**
     * `setHour` changes the JVM-wide default zone, so the original is saved and restored after
     * each test to keep it from leaking into later ones.
     */
    private TimeZone zone;

    @Before
    public void deviceState() {
        zone = TimeZone.getDefault();
        logIn("1", "09121111111");
        ShadowSettings.setCanDrawOverlays(true);
        // 12:30 is inside the calling hours, so only the gate under test refuses a tap.
        setHour(12);
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void callFromAnExpertsRowIsLoggedAndRated() throws Exception {
        RecyclerView list = experts("0201");
        row(list, 0).findViewById(R.id.callButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        assertCallPlaced("09127777770");

        // The floating card over the in-call screen shows the expert.
        ServiceController<CallActivityService> service = Robolectric.buildService(CallActivityService.class,
                shadowOf(app).getNextStartedService()).create();
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // The card is taken as the most recently added window view.
        View card = windows.getViews().get(windows.getViews().size() - 1);
        assertEquals("مهندس سارا جعفری", text(card, R.id.txt_expert_name));
        assertEquals("کارشناسی ارشد باغبانی", text(card, R.id.txt_expert_education));

        // The server's row count is read before the call, so the new call log is the row at that
        // index.
        int logs = serverRows("callLogs").size();
        endCall(60);
        // The row is stored unsent, then marked once the server has it.
        waitUntil(() -> callRow().endsWith(",1"));
        // Read as group, applicant mobile, expert mobile, applicant id, expert id, seconds and
        // state.
        assertEquals("0201,09121111111,09127777770,1,4,60,1", callRow());
        JsonObject logged = serverRows("callLogs").get(logs).getAsJsonObject();
        assertEquals("4", logged.get("ExpertId").getAsString());
        assertEquals("60", logged.get("CallTime").getAsString());
        assertEquals("0201", logged.get("GroupId").getAsString());
        // The card goes and the receiver is off until the next call.
        assertEquals(CallActivityService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Destroying the service removes its card from the window manager.
        service.destroy();
        assertFalse(windows.getViews().contains(card));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, receiverState());

        // A minute or more: the call is rated, and a rating is required.
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating.isShowing());
        assertEquals("مهندس سارا جعفری\nکارشناسی ارشد باغبانی\nمدت تماس : 60 ثانیه", text(rating, R.id.txt_info));
        rating.findViewById(R.id.txt_register).performClick();
        // Registering with no stars set is refused with a toast.
        assertEquals("لطفا امتیاز دهید", ShadowToast.getTextOfLatestToast());
        ((RatingBar) rating.findViewById(R.id.ratingBar)).setRating(4);
        rating.findViewById(R.id.txt_register).performClick();
        waitUntil(() -> !rating.isShowing());
        // The rating is written onto the same server row the call created.
        assertEquals("4", serverRows("callLogs").get(logs).getAsJsonObject().get("Rate").getAsString());
        assertEquals("امتیاز شما با موفقیت ثبت گردید.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void callFromAThreadsOnlineExpert() throws Exception {
        ReplyQuestionActivity thread = open(ReplyQuestionActivity.class,
                new Intent(app, ReplyQuestionActivity.class).putExtra("id", "201"));
        waitUntil(() -> expertAnswer(thread) != null);
        expertAnswer(thread).performClick();
        // The name shakes before the call goes on.
        runFor(600);
        // 600 ms of shaking comes before the usual call steps, so the timing in `assertCallPlaced`
        // still applies after it.
        assertCallPlaced("09124444444");

        endCall(40);
        waitUntil(() -> callRow().endsWith(",1"));
        assertEquals("0201,09121111111,09124444444,1,1,40,1", callRow());
        // Under a minute: no rating, only a button to go on.
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating.isShowing());
        assertTrue(text(rating, R.id.txt_info).startsWith("دکتر محمد حسینی\n"));
        assertEquals(View.GONE, rating.findViewById(R.id.ratingBar).getVisibility());
        assertEquals("تایید و ادامه", text(rating, R.id.txt_register));
        rating.findViewById(R.id.txt_register).performClick();
        assertFalse(rating.isShowing());
    }

    @Test
    public void callHistoryPagesAndARowCallsThatExpertAgain() throws Exception {
        // 45 added calls plus the server's 2 existing ones make 47 rows.
        addCalls(45);
        MainActivity main = open(MainActivity.class);
        RecyclerView list = callHistory(main);
        waitUntil(() -> list.getAdapter().getItemCount() == 20);
        for (int page = 2; page <= 3; page++) {
            // Lets the last page settle before scrolling to the end triggers the next one.
            runFor(100);
            list.scrollBy(0, 100000);
            // Pages hold 20 rows: page 2 gives 40, and page 3 gives min(47, 60) = 47.
            int rows = Math.min(47, page * 20);
            waitUntil(() -> list.getAdapter().getItemCount() == rows);
        }
        // Oldest last: the seeded calls to experts 2 and 1.
        View last = row(list, 46);
        assertEquals("دکتر محمد حسینی", text(last, R.id.expertNameText));
        assertEquals("موضوع : زراعت و غلات", text(last, R.id.groupNameText));

        last.performClick();
        assertCallPlaced("09124444444");
        endCall(90);
        waitUntil(() -> callRow().endsWith(",1"));
        assertTrue(callRow().startsWith("0201,09121111111,09124444444,1,1,90"));
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating.isShowing());
        // 90 seconds is over a minute, so this call shows the rating bar.
        assertEquals(View.VISIBLE, rating.findViewById(R.id.ratingBar).getVisibility());
    }

    @Test
    public void tapOnTheHistorysLoadingRowDoesNothing() throws Exception {
        // 20 added calls plus 2 existing ones make 22, so the second page holds 2 rows.
        addCalls(20);
        RecyclerView list = callHistory(open(MainActivity.class));
        waitUntil(() -> list.getAdapter().getItemCount() == 20);
        runFor(100);
        list.scrollBy(0, 100000);
        while (nextStarted() != null) ;
        // the next page is on its way, its loading row last
        row(list, 20).performClick();
        // 2500 ms covers the 1.6 s a real call takes to start.
        runFor(2500);
        assertNull(nextStarted());
        waitUntil(() -> list.getAdapter().getItemCount() == 22);
    }

    @Test
    public void callHistoryThatFailsLeavesNoSkeletonOrLoadingRowAndPagesOnLater() throws Exception {
        addCalls(25);
        server.fail("getCallLog", 500);
        RecyclerView failed = callHistory(open(MainActivity.class));
        // no rows, and the skeleton gone from their place
        waitUntil(() -> failed.getAdapter() instanceof CallLogAdapter);
        assertEquals(0, failed.getAdapter().getItemCount());

        // Failing with status 0 lets the calls succeed again, as the following page load shows.
        server.fail("getCallLog", 0);
        RecyclerView list = callHistory(open(MainActivity.class));
        waitUntil(() -> list.getAdapter().getItemCount() == 20);
        runFor(100);
        server.fail("getCallLog", 500);
        list.scrollBy(0, 100000);
        // Right after the scroll, the 20 rows are followed by a loading row.
        assertEquals(21, list.getAdapter().getItemCount());
        // The failed page removes the loading row and leaves the first 20.
        waitUntil(() -> list.getAdapter().getItemCount() == 20);
        // the next scroll to the end asks for that page again
        server.fail("getCallLog", 0);
        scrollToEnd(list);
        // 25 added calls plus 2 existing ones make 27 rows.
        waitUntil(() -> list.getAdapter().getItemCount() == 27);
    }

    @Test
    public void eachPathRefusesOutsideHoursOfflineWithoutOverlayOrPhonePermission() throws Exception {
        RecyclerView experts = experts("0201");
        // The confirm dialog is tapped only if one is showing now; a gate that refuses first
        // leaves only an older, dismissed dialog.
        Tap expertsRow = () -> {
            row(experts, 1).findViewById(R.id.callButton).performClick();
            Dialog confirm = ShadowDialog.getLatestDialog();
            if (confirm != null && confirm.isShowing() && confirm.findViewById(R.id.confirm_button) != null)
                confirm.findViewById(R.id.confirm_button).performClick();
        };
        // Row 1 is used, so the row placed in the first test is not needed.
        refusals((FragmentActivity) experts.getContext(), expertsRow, PERMISSIONS);

        ReplyQuestionActivity thread = open(ReplyQuestionActivity.class,
                new Intent(app, ReplyQuestionActivity.class).putExtra("id", "201"));
        waitUntil(() -> expertAnswer(thread) != null);
        // This path asks for the phone permissions without a word when they are refused.
        refusals(thread, () -> expertAnswer(thread).performClick(), null);

        MainActivity main = open(MainActivity.class);
        RecyclerView history = callHistory(main);
        // The history holds the server's 2 existing calls.
        waitUntil(() -> history.getAdapter().getItemCount() == 2);
        refusals(main, () -> row(history, 1).performClick(), PERMISSIONS);
    }

    @Test
    public void unsentCallsGoAtTheNextStart() throws Exception {
        // One unsent row (state 0) and one sent row (state 1); only the unsent one should reach
        // the server.
        Application.database.execSQL("INSERT INTO call_log (GroupId, ApplicantMobile, ExpertMobile, ApplicantId, ExpertId, CallTime, State) "
                + "VALUES ('0202', '09121111111', '09135555555', '1', '2', '130', '0'), "
                + "('0201', '09121111111', '09124444444', '1', '1', '50', '1')");
        int logs = serverRows("callLogs").size();
        open(NoConnectioonActivity.class);
        // Exactly one new server row shows the sent row was not sent again.
        waitUntil(() -> serverRows("callLogs").size() == logs + 1);
        JsonObject sent = serverRows("callLogs").get(logs).getAsJsonObject();
        assertEquals("2", sent.get("ExpertId").getAsString());
        assertEquals("130", sent.get("CallTime").getAsString());
        assertEquals("0202", sent.get("GroupId").getAsString());
        // Both rows end in state 1 once the unsent one is accepted.
        waitUntil(() -> count("SELECT ID FROM call_log WHERE State = '1'") == 2);
    }

    /**
     * Unlike `Runnable`, this lets a tap lambda throw checked exceptions.
     */
    private interface Tap {
        void run() throws Exception;
    }

    /**
     * Each gate in turn refuses the tap with its message and places no call; with all of them
     * open, 08:30 and 20:30 are within the hours.
     */
    private void refusals(FragmentActivity activity, Tap tap, String permissionMessage) throws Exception {
        // `setHour` puts the clock at half past, so 07:30 and 21:30 must both be refused.
        for (int hour : new int[]{7, 21}) {
            setHour(hour);
            tap.run();
            assertEquals(HOURS, ShadowToast.getTextOfLatestToast());
        }
        setHour(12);

        // `offline` runs the block with no connection.
        offline(() -> {
            tap.run();
            assertEquals(OFFLINE, ShadowToast.getTextOfLatestToast());
        });

        // With overlay drawing off, the tap shows a dialog whose confirm button opens the overlay
        // settings screen.
        ShadowSettings.setCanDrawOverlays(false);
        tap.run();
        Dialog overlay = ShadowDialog.getLatestDialog();
        assertEquals("دسترسی نمایش روی برنامه ها", text(overlay, R.id.title_text));
        overlay.findViewById(R.id.confirm_button).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, nextStarted().getAction());
        ShadowSettings.setCanDrawOverlays(true);

        // Resetting the toasts makes a null latest toast mean the refusal showed no message.
        ShadowToast.reset();
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        tap.run();
        runFor(1000);
        // The requester fragment's result is delivered by hand as a denial with request code 1.
        Fragment request = activity.getSupportFragmentManager().findFragmentByTag("PermissionRequester");
        request.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(permissionMessage, ShadowToast.getTextOfLatestToast());
        runFor(2500);
        // Drains every intent started since, so that none of them places a call.
        for (Intent started = nextStarted(); started != null; started = nextStarted())
            assertFalse(Intent.ACTION_CALL.equals(started.getAction()));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);

        // 08:30 and 20:30 both place a call, bounding the hours from inside.
        for (int hour : new int[]{8, 20}) {
            setHour(hour);
            tap.run();
            runFor(2500);
            assertEquals(Intent.ACTION_CALL, nextStarted().getAction());
        }
        setHour(12);
    }

    /** The loading step, then the receiver on, the call at 1.6 s and the floating card at 2 s. */
    private void assertCallPlaced(String mobile) {
        // After 1 s the receiver is enabled, by 1.6 s the call is started, and by 2 s the card's
        // service is started.
        runFor(1000);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, receiverState());
        runFor(600);
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + mobile, call.getData().toString());
        runFor(400);
        // Peeking leaves the service intent queued for a test that builds the service from it.
        assertEquals(CallActivityService.class.getName(), shadowOf(app).peekNextStartedService().getComponent().getClassName());
    }

    /** The phone-state broadcasts of a call answered and hung up after the given seconds. */
    private void endCall(int seconds) {
        // The call's duration is the simulated time between going off-hook and going idle.
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        runFor(seconds * 1000L);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
    }

    private void phoneState(String state) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
        // Gives the receiver time to handle each broadcast before the clock moves on.
        runFor(10);
    }

    /**
     * The call flow enables the receiver for a call and disables it once the call ends.
     */
    private int receiverState() {
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, CallReceiver.class));
    }

    /** The newest call_log row, its columns after ID joined by commas. */
    private static String callRow() {
        // Newest row by ID; column 0 (ID) is skipped, and an empty table gives an empty string.
        try (Cursor cursor = Application.database.rawQuery("SELECT * FROM call_log ORDER BY ID DESC LIMIT 1", null)) {
            StringBuilder row = new StringBuilder();
            if (cursor.moveToNext())
                for (int i = 1; i < cursor.getColumnCount(); i++)
                    row.append(i > 1 ? "," : "").append(cursor.getString(i));
            return row.toString();
        }
    }

    /** Adds calls of applicant 1 to expert 3 of group 0203 to the server's call log. */
    private void addCalls(int count) {
        for (int i = 0; i < count; i++) {
            JsonObject call = new JsonObject();
            // Each call gets a distinct Id, counting up from 10.
            call.addProperty("Id", String.valueOf(10 + i));
            call.addProperty("ApplicantId", "1");
            call.addProperty("ExpertId", "3");
            call.addProperty("GroupId", "0203");
            call.addProperty("CallTime", "30");
            server.addRow("callLogs", call);
        }
    }

    /** Opens the drawer's call history on the main screen, as its item does. */
    private RecyclerView callHistory(MainActivity main) {
        // Clicks the drawer's contacts item, which opens the call history.
        drawerItem(main, NavItem.CONTACTS).performClick();
        runFor(100);
        return main.findViewById(R.id.rv_call_log);
    }

    /** The name of the online expert's answer in the thread, which places the call. */
    private static View expertAnswer(Activity thread) {
        // Searches the whole window for the expert-name text view that shows this expert.
        return find(thread.getWindow().getDecorView(), TextView.class,
                view -> view.getId() == R.id.txt_expert && view.getText().toString().equals("دکتر محمد حسینی"));
    }

    private void setHour(int hour) {
        // The zone whose clock reads half past the hour now, so the gate sees that hour.
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
        // Minutes from the current UTC time to half past the target hour, wrapped into 0–1439,
        // since Java's `%` can be negative. For example, a target of 12 at 09:10 UTC gives 750 −
        // 550 = 200, which becomes GMT+03:20.
        int offset = ((hour * 60 + 30 - now.getHour() * 60 - now.getMinute()) % 1440 + 1440) % 1440;
        // Offsets over 840 minutes are taken the other way round, keeping the zone between −10:00
        // and +14:00; for example, 900 becomes −540, or GMT−09:00.
        if (offset > 840)
            offset -= 1440;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d",
                offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
    }
}
