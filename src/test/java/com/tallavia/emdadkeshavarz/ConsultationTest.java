/*
 * Drives the consultation screens under Robolectric against the test server kept by the base
 * class: the category grid on page index 3 of the main pager, the category filter, the experts
 * list of a category, and the question and request flows to one expert. Each test opens screens
 * through the base class helpers and gives queued work time with runFor or waitUntil. It reads the
 * intents the app started, one at a time, with nextStarted. Results of started screens (filter,
 * camera, gallery, crop) are handed back by hand through shadowOf(...).receiveResult, in the order
 * the app asks for them. Server data is set with addRow and fail before the screen that reads it
 * opens, and is read back with serverRows, calls and lastParams.
 */
package com.tallavia.emdadkeshavarz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.tallavia.emdadkeshavarz.Activities.CategoriesFilterDialog;
import com.tallavia.emdadkeshavarz.Activities.CreateRequestActivity;
import com.tallavia.emdadkeshavarz.Activities.MainActivity;
import com.tallavia.emdadkeshavarz.Activities.NoConnectioonActivity;
import com.tallavia.emdadkeshavarz.Activities.PhoneConferenceActivity;
import com.tallavia.emdadkeshavarz.adapter.ExpertFeedAdapter;
import com.tallavia.emdadkeshavarz.di.AppUtils;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The consultation tab (categories under "02" and the category filter) and the experts of a
 * category: their pages, a row's details, a photo sent to an expert and a request to one.
 */
public class ConsultationTest extends AppTestBase {

    @Test
    public void consultationTabShowsCategoriesAndFiltersThem() throws Exception {
        // Page index 3 of the main pager is the consultation tab. The runFor(600) lets the page
        // change finish before the grid is looked up.
        MainActivity main = startApp();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3);
        runFor(600);
        RecyclerView grid = main.findViewById(R.id.rv_consultation);
        // The grid fills asynchronously, so its count is polled until the four top-level
        // categories arrive. The extra runFor lets the tiles bind before their titles are read.
        waitUntil(() -> grid.getAdapter().getItemCount() == 4);
        runFor(100);
        assertEquals("زراعت و غلات", tileTitle(grid, 0));
        assertEquals("باغبانی", tileTitle(grid, 3));

        // The tab's button opens the filter; a category with children fills the grid with them.
        main.findViewById(R.id.fab).performClick();
        // Picking a category that has children closes the filter and replaces the grid with those
        // children. Here there are two, so the title shows the pick and tile 1 holds the second
        // child.
        pick(main, "زراعت");
        TextView title = main.findViewById(R.id.title);
        assertEquals("زراعت", title.getText().toString());
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals("حبوبات", tileTitle(grid, 1));
        // A tile opens the experts of its category.
        row(grid, 0).performClick();
        // Tile 0 is the first child, so its click starts the experts screen with that child's id,
        // 0101, as CategoryId.
        assertEquals("0101", nextStarted().getStringExtra("CategoryId"));

        // The title opens it too; a pick without children opens its experts, once.
        title.performClick();
        // Two names are tapped in turn inside one filter. The first has children and so shows
        // them; the second has none and ends the filter.
        pick(main, "دام و طیور", "مرغداری");
        Intent experts = nextStarted();
        assertEquals(PhoneConferenceActivity.class.getName(), experts.getComponent().getClassName());
        assertEquals("1702", experts.getStringExtra("CategoryId"));
        // A null from the second nextStarted shows the experts screen was started only once for
        // the pick.
        assertNull(nextStarted());
    }

    @Test
    public void consultationTabShowsCategoriesStoredAfterItsFirstLook() throws Exception {
        MainActivity main = openMain();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3);
        runFor(600);
        RecyclerView grid = main.findViewById(R.id.rv_consultation);
        // the tab looks before the start's sync has stored any category
        Thread.sleep(200);
        runFor(100);
        // The empty grid after the first look is what gives the later count of 4 its meaning.
        assertEquals(0, grid.getAdapter().getItemCount());
        // With another screen opened on top, the grid still reaches the 4 stored categories
        // without the tab being selected again.
        open(NoConnectioonActivity.class);
        waitUntil(() -> grid.getAdapter().getItemCount() == 4);
    }

    @Test
    public void expertsListPagesAndShowsDetails() throws Exception {
        logIn("1", "09121111111");
        // Twenty-five online experts, ids 100 to 124, all in group 0203, are stored before the
        // list opens, so the list needs more than one page.
        for (int i = 0; i < 25; i++) {
            JsonObject expert = new JsonObject();
            expert.addProperty("Id", String.valueOf(100 + i));
            expert.addProperty("Name", "کارشناس " + i);
            expert.addProperty("Online", true);
            JsonArray groups = new JsonArray();
            groups.add("0203");
            expert.add("Groups", groups);
            server.addRow("experts", expert);
        }
        RecyclerView list = experts("0203");
        // The first page holds 20 rows. Scrolling far past the end asks for the next page, which
        // brings the 5 left, for 25.
        waitUntil(() -> list.getAdapter().getItemCount() == 20);
        runFor(100);
        list.scrollBy(0, 20000);
        waitUntil(() -> list.getAdapter().getItemCount() == 25);
        runFor(100);
        // Newest first; the offline expert 3 of the group is not listed.
        assertEquals("کارشناس 0", text(row(list, 24), R.id.nameText));

        RecyclerView two = experts("0201");
        // Group 0201 lists two experts. Tapping row 1 shows its details in a dialog whose title
        // joins the name and the degree with a line break.
        waitUntil(() -> two.getAdapter().getItemCount() == 2);
        runFor(100);
        row(two, 1).performClick();
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("دکتر محمد حسینی\nدکترای زراعت", text(details, R.id.pdlg_title));
        assertTrue(text(details, R.id.pdlg_message).contains("بیست سال سابقه مشاوره"));

        PhoneConferenceActivity none = open(PhoneConferenceActivity.class,
                new Intent(app, PhoneConferenceActivity.class).putExtra("CategoryId", "1701"));
        // The screen for category 1701 has no support action bar. Its empty view turns visible
        // once the list comes back with no expert.
        assertNull(none.getSupportActionBar());
        waitUntil(() -> none.findViewById(R.id.txt_empty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void expertsListStopsAskingAfterAFewFailures() throws Exception {
        logIn("1", "09121111111");
        // From here on, every OnlineExperts call answers 500, so each attempt to load the list
        // fails.
        server.fail("OnlineExperts", 500);
        RecyclerView list = open(PhoneConferenceActivity.class, new Intent(app, PhoneConferenceActivity.class)
                .putExtra("CategoryId", "0201")).findViewById(R.id.rv_expert_list);
        // the skeleton gives way to the list once the attempts run out
        waitUntil(() -> list.getAdapter() instanceof ExpertFeedAdapter);
        // The extra second leaves room for any further attempt. The count below therefore checks
        // that asking stops at AppUtils.MAX_ATTEMPTS, not just that it got there.
        runFor(1000);
        assertEquals(AppUtils.MAX_ATTEMPTS, server.calls("OnlineExperts"));
    }

    @Test
    public void photoGoesToTheExpertAsAQuestion() throws Exception {
        logIn("1", "09121111111");
        RecyclerView list = experts("0201");
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        runFor(100);
        // The list's context is the experts activity, which is where the camera, gallery and crop
        // results must be delivered.
        PhoneConferenceActivity activity = (PhoneConferenceActivity) list.getContext();
        // Questions already on the server are counted first, so the new ones are found at index
        // questions and questions + 1.
        int questions = serverRows("questions").size();

        // Camera: the file the camera wrote is the one cropped and sent.
        row(list, 0).findViewById(R.id.cameraButton).performClick();
        // In the source dialog, the confirm button chooses the camera; further down, the cancel
        // button chooses the gallery.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        Intent camera = nextStarted();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The question reaches the server only after the crop result arrives, hence the wait on
        // the row count.
        fromCamera(activity, camera);
        waitUntil(() -> serverRows("questions").size() == questions + 1);
        JsonObject question = serverRows("questions").get(questions).getAsJsonObject();
        // Row 0's expert is 4 and row 1's is 1. The applicant 1 is the logged-in user, and
        // Activity is the list's category, 0201.
        assertEquals("4", question.get("ExpertId").getAsString());
        assertEquals("1", question.get("ApplicantId").getAsString());
        assertEquals("0201", question.get("Activity").getAsString());
        assertEquals(1, question.getAsJsonArray("Images").size());
        waitUntil(() -> "با موفقیت ارسال گردید".equals(ShadowToast.getTextOfLatestToast()));

        // Gallery: the picked image is cropped and sent to the row's expert.
        row(list, 1).findViewById(R.id.cameraButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();
        fromGallery(activity, nextStarted(), "picked.jpg");
        waitUntil(() -> serverRows("questions").size() == questions + 2);
        assertEquals("1", serverRows("questions").get(questions + 1).getAsJsonObject().get("ExpertId").getAsString());
    }

    @Test
    public void requestToAnExpertWithTypeTextAndPhotos() throws Exception {
        // User 99 is one the server does not know, which makes the first send below fail with the
        // server's message.
        logIn("99", "09129999999");
        RecyclerView list = experts("0201");
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        runFor(100);
        row(list, 0).findViewById(R.id.requestButton).performClick();
        Intent intent = nextStarted();
        // The expert id travels under the key held by the string resource ExpertId.
        assertEquals("4", intent.getStringExtra(app.getString(R.string.ExpertId)));
        CreateRequestActivity activity = open(CreateRequestActivity.class, intent);
        Spinner types = activity.findViewById(R.id.sp_request);
        waitUntil(() -> types.getAdapter() != null);
        // The spinner gets its five request types from the server, so its adapter is waited for
        // first.
        assertEquals(5, types.getAdapter().getCount());
        View send = activity.findViewById(R.id.btn_send_request);

        // No type chosen: refused before anything is sent.
        send.performClick();
        assertEquals("نوع درخواست خود را انتخاب کنید", ShadowToast.getTextOfLatestToast());

        // Up to four photos, from the camera or the gallery; a tap on a tile removes it.
        activity.findViewById(R.id.pick_images).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        // The first photo comes from the camera and the other three from the gallery, for four
        // tiles in all.
        fromCamera(activity, nextStarted());
        for (int i = 1; i < 4; i++) {
            activity.findViewById(R.id.pick_images).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();
            fromGallery(activity, nextStarted(), "picked" + i + ".jpg");
        }
        android.widget.GridView grid = activity.findViewById(R.id.gridview);
        assertEquals(4, grid.getAdapter().getCount());
        // A fifth pick is refused with a toast and starts no screen, which the null from
        // nextStarted confirms.
        activity.findViewById(R.id.pick_images).performClick();
        assertEquals("حداکثر 3 عکس قابل آپلود می باشد", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
        // Clicking the tile at position 3 removes it, leaving 3 photos for the request.
        grid.performItemClick(null, 3, 0);
        assertEquals(3, grid.getAdapter().getCount());

        // Spinner position 2 becomes RequestTypeId 2 in the stored request.
        types.setSelection(2);
        ((EditText) activity.findViewById(R.id.et_body_request)).setText("نمونه خاک مزرعه گندم");
        // An applicant the server does not know: its message shows and the button is back.
        send.performClick();
        waitUntil(() -> "کاربر یافت نشد".equals(ShadowToast.getTextOfLatestToast()));
        // After the failed send the button is enabled again, so the same screen can send once
        // more.
        assertTrue(send.isEnabled());
        // the first request already carries the push token
        assertEquals(FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken(),
                server.lastParams("EmdadapplicantRequest").get("Token"));

        // Switching the stored UserId to 1, a user the server knows, lets the second send succeed.
        // The commit writes the value before the click reads it.
        Application.preferences.edit().putString(app.getString(R.string.UserId), "1").commit();
        send.performClick();
        // On success the screen finishes. The stored request holds expert 4, type 2, the typed
        // text and the 3 remaining photos.
        waitUntil(activity::isFinishing);
        assertEquals("درخواست شما با موفقیت ثبت شد", ShadowToast.getTextOfLatestToast());
        JsonObject request = serverRows("requests").get(0).getAsJsonObject();
        assertEquals("4", request.get("ExpertId").getAsString());
        assertEquals("2", request.get("RequestTypeId").getAsString());
        assertEquals("نمونه خاک مزرعه گندم", request.get("Description").getAsString());
        assertEquals(3, request.getAsJsonArray("Images").size());
    }

    @Test
    public void requestWithoutTypesIsRefusedAndAnOfflineSendGivesUp() throws Exception {
        logIn("1", "09121111111");
        Intent intent = new Intent(app, CreateRequestActivity.class).putExtra(app.getString(R.string.ExpertId), "4");
        // The types fail to load: the empty list is refused as no type chosen.
        server.fail("GetTypeRequest", 500);
        CreateRequestActivity noTypes = open(CreateRequestActivity.class, intent);
        waitUntil(() -> server.calls("GetTypeRequest") == 1);
        runFor(100);
        noTypes.findViewById(R.id.btn_send_request).performClick();
        assertEquals("نوع درخواست خود را انتخاب کنید", ShadowToast.getTextOfLatestToast());

        // Offline: the upload is tried a few times, then its failure shows, with no progress left.
        server.fail("GetTypeRequest", 0);
        CreateRequestActivity activity = open(CreateRequestActivity.class, intent);
        Spinner types = activity.findViewById(R.id.sp_request);
        waitUntil(() -> types.getAdapter() != null);
        types.setSelection(1);
        activity.findViewById(R.id.pick_images).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();
        fromGallery(activity, nextStarted(), "picked.jpg");
        // The server stops after the photo is picked, so only the upload meets the lost
        // connection.
        server.stop();
        View send = activity.findViewById(R.id.btn_send_request);
        send.performClick();
        // The button comes back enabled once the send has given up, so this wait marks the end of
        // the attempts.
        waitUntil(send::isEnabled);
        assertEquals("خطا در برقراری ارتباط با سرور", ShadowToast.getTextOfLatestToast());
        // No dialog may still be showing, which means the upload's progress was closed on failure.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            assertFalse(dialog.isShowing());
    }

    /**
     * Takes the filter the main screen just opened, taps each named category in turn and hands
     * the filter's result back.
     */
    private void pick(MainActivity main, String... names) throws Exception {
        // The filter must be the next screen the main activity started. Its request intent is kept
        // so the result goes back to that same request.
        Intent request = nextStarted();
        assertEquals(CategoriesFilterDialog.class.getName(), request.getComponent().getClassName());
        CategoriesFilterDialog filter = open(CategoriesFilterDialog.class, request);
        for (String name : names) {
            // Running first lets the list show the rows that the previous tap brought.
            runFor(100);
            ListView rows = filter.findViewById(R.id.listView);
            View row = null;
            // Only laid-out children are searched, so a name must be on screen. A missing name
            // fails with the name as the message.
            for (int i = 0; i < rows.getChildCount(); i++)
                if (text(rows.getChildAt(i), R.id.title).equals(name))
                    row = rows.getChildAt(i);
            assertNotNull(name, row);
            row.performClick();
        }
        // After the last tap the filter must be finishing, since its result code and intent are
        // read from its shadow next.
        assertTrue(filter.isFinishing());
        shadowOf(main).receiveResult(request, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        runFor(100);
    }

    /** The camera writes its photo where it was asked to, and the photo is cropped. */
    private void fromCamera(Activity activity, Intent camera) throws Exception {
        // The camera intent names the Uri where the app wants the photo, and takePhoto writes a
        // picture there.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        takePhoto(output);
        // The camera result carries no data, so the app must use the Uri it chose. The crop then
        // checks that this very Uri is the one cropped.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        crop(activity, output);
    }

    /** The gallery gives a picture of that name, and the picture is cropped. */
    private void fromGallery(Activity activity, Intent gallery, String name) throws Exception {
        // writePhoto writes a picture to a cache file of the given name, and that file's Uri is
        // returned as the picked image.
        Uri picked = Uri.fromFile(writePhoto(new File(app.getCacheDir(), name)));
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        crop(activity, picked);
    }

    /**
     * Checks the crop the activity just asked for is of the given image and returns a cropped
     * file, as the crop screen does.
     */
    private void crop(Activity activity, Uri source) throws Exception {
        // The crop screen must be the next one started, and its source extra must equal the image
        // just taken or picked.
        Intent request = nextStarted();
        assertEquals(CropImageActivity.class.getName(), request.getComponent().getClassName());
        assertEquals(source, request.getParcelableExtra("CROP_IMAGE_EXTRA_SOURCE"));
        // A new temp file in the cache is written as the crop's output and returned with RESULT_OK
        // under CROP_IMAGE_EXTRA_RESULT.
        File cropped = writePhoto(File.createTempFile("cropped", ".jpg", app.getCacheDir()));
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra("CROP_IMAGE_EXTRA_RESULT", Uri.fromFile(cropped)));
    }

    /**
     * Reads the title text of the tile bound at that position.
     */
    private static String tileTitle(RecyclerView grid, int position) {
        return text(row(grid, position), R.id.title);
    }
}
