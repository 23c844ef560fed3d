/*
 * Runs the ask-a-question flow end to end against the `server` field inherited from `AppTestBase`
 * and the app's `categories` table. Each test seeds or trims that table, then either starts the
 * app or opens an activity directly. It follows each activity started for result with `follow` and
 * hands the result back with `answer`, then checks database rows, toasts, list rows and the
 * parameters the server received. `addPhoto` chains the source dialog, the camera or gallery
 * result and the cropper, so it needs a `CreateQuestionActivity` that is already created.
 */
package com.tallavia.emdadkeshavarz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.tallavia.emdadkeshavarz.Activities.CategoriesFilterDialog;
import com.tallavia.emdadkeshavarz.Activities.CreateQuestionActivity;
import com.tallavia.emdadkeshavarz.Activities.MainActivity;
import com.tallavia.emdadkeshavarz.Activities.NoConnectioonActivity;
import com.tallavia.emdadkeshavarz.Fragments.ConsultationFragment;
import com.tallavia.emdadkeshavarz.Fragments.QuestionFragment;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Asking a question: the category sync at start and on the consultation tab's refresh, the
 * category picker, photos from camera or gallery through the cropper, and the send.
 */
public class AskQuestionTest extends AppTestBase {

    /**
     * Runs raw SQL on `Application.database` and joins the first column of every row with
     * semicolons; no rows gives an empty string, and three ids 01, 02 and 17 give "01;02;17".
     */
    private static String query(String sql) {
        Cursor cursor = Application.database.rawQuery(sql, null);
        StringBuilder rows = new StringBuilder();
        // The separator is added only before the second and later rows, so a single row comes back
        // as its bare value.
        while (cursor.moveToNext())
            rows.append(rows.length() == 0 ? "" : ";").append(cursor.getString(0));
        // The cursor is closed before returning, because each assertion opens a new one on the
        // shared database.
        cursor.close();
        return rows.toString();
    }

    /**
     * Looks only at the list's laid-out child views and clicks the first whose title matches
     * exactly; a row scrolled out of view is never found, and a missing name fails the test with
     * that name.
     */
    private static void clickRow(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (text(list.getChildAt(i), R.id.title).equals(name)) {
                list.getChildAt(i).performClick();
                return;
            }
        throw new AssertionError(name + " not listed");
    }

    /**
     * Titles of the laid-out children in display order, compared against whole expected lists so
     * that both order and count are checked.
     */
    private static List<String> rows(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(text(list.getChildAt(i), R.id.title));
        return names;
    }

    /** Taps "add photo", picks camera or gallery in the dialog, takes or picks one, and crops it. */
    private void addPhoto(CreateQuestionActivity create, boolean camera) throws Exception {
        create.findViewById(R.id.pick_images).performClick();
        // Gives the source dialog time to show before it is read as the latest dialog.
        runFor(100);
        // The dialog's confirm button chooses the camera and its cancel button chooses the
        // gallery.
        ShadowDialog.getLatestDialog().findViewById(camera ? cn.pedant.SweetAlert.R.id.confirm_button
                : cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        // The picker was started for result; its intent is kept so that the result can be routed
        // back to it below.
        ShadowActivity.IntentForResult request = shadowOf(create).getNextStartedActivityForResult();
        Intent data = null;
        if (camera) {
            // the camera app writes the photo where it is told
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
            Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // Removing the generated file name leaves only the provider's images directory, so the
            // check holds for any name the activity picks.
            assertEquals("content://com.tallavia.emdadkeshavarz.provider/images/", output.toString().replace(output.getLastPathSegment(), ""));
            takePhoto(output);
        } else {
            // `nanoTime` gives each picked file a distinct name, so repeated picks in one test do
            // not overwrite each other.
            File picked = writePhoto(new File(app.getCacheDir(), "picked" + System.nanoTime() + ".jpg"));
            data = new Intent().setData(Uri.fromFile(picked));
        }
        // A camera result carries no data because the photo already sits at `EXTRA_OUTPUT`; a
        // gallery result carries the picked file's URI.
        shadowOf(create).receiveResult(request.intent, Activity.RESULT_OK, data);
        // The cropper must have been started for result with request code 203, or `follow` fails.
        CropImageActivity crop = follow(create, CropImageActivity.class, 203);
        crop.findViewById(com.theartofdev.edmodo.cropper.R.id.crop_image_crop).performClick();
        // Hands the crop result back to the question screen, which adds the photo to its grid.
        answer(create, crop);
    }

    /**
     * The stale row shares id 01 with a server category; afterwards its name and `has_child` are
     * replaced and the root ids are still exactly 01, 02 and 17, so the sync updated it rather
     * than inserting it again.
     */
    @Test
    public void startAndConsultationRefreshSyncCategories() throws Exception {
        // a stale copy of one category is updated in place, not doubled
        Application.database.execSQL("INSERT INTO categories (id,parent_id,name,has_child,image_url) VALUES('01','null','old','false','')");
        startApp();
        assertEquals("زراعت", query("SELECT name FROM categories WHERE id = '01'"));
        assertEquals("true", query("SELECT has_child FROM categories WHERE id = '01'"));
        // Top-level categories carry the text 'null' as their `parent_id`, not SQL NULL.
        assertEquals("01;02;17", query("SELECT id FROM categories WHERE parent_id = 'null' ORDER BY id"));
        assertEquals("0101;0102", query("SELECT id FROM categories WHERE parent_id = '01' ORDER BY id"));

        // Removing the children of 17 means only the consultation tab's refresh can bring them
        // back.
        Application.database.execSQL("DELETE FROM categories WHERE parent_id = '17'");
        showTab(3);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) ConsultationFragment.consultationList.getParent();
        pull(swipe);
        waitUntil(() -> query("SELECT id FROM categories WHERE parent_id = '17' ORDER BY id").equals("1701;1702"));
        assertFalse(swipe.isRefreshing());
        // The total stays at 11 after the refresh, so rows already present were not doubled.
        assertEquals("11", query("SELECT count(*) FROM categories"));
    }

    /**
     * The call count is read after the failure is set up, so the assertion counts only what this
     * pull causes: exactly three tries, after which the spinner stops.
     */
    @Test
    public void consultationRefreshTheServerFailsIsSentThreeTimesAndStops() throws Exception {
        startApp();
        showTab(3);
        server.fail("Emdadactivity", 500);
        int calls = server.calls("Emdadactivity");
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) ConsultationFragment.consultationList.getParent();
        pull(swipe);
        waitUntil(() -> !swipe.isRefreshing());
        assertEquals(calls + 3, server.calls("Emdadactivity"));
    }

    @Test
    public void askWithCategoryAndPhotoThenTheListShowsIt() throws Exception {
        MainActivity main = startApp();
        showTab(2);
        main.findViewById(R.id.fab).performClick();
        // The question screen is started for result with request code 123.
        CreateQuestionActivity create = follow(main, CreateQuestionActivity.class, 123);
        ((EditText) create.findViewById(R.id.et_title_question)).setText("شته روی گندم");
        ((EditText) create.findViewById(R.id.et_body_question)).setText("برگ ها چسبناک شده اند");

        // the category: a row with children opens them, a leaf is chosen
        create.findViewById(R.id.btn_subject_question).performClick();
        // The picker is started for result with request code 4.
        CategoriesFilterDialog picker = follow(create, CategoriesFilterDialog.class, 4);
        runFor(100);
        ListView list = picker.findViewById(R.id.listView);
        assertEquals(List.of("زراعت", "مشاوره تلفنی", "دام و طیور"), rows(list));
        clickRow(list, "زراعت");
        // Opening a row with children swaps the list's contents, which takes longer than the first
        // load.
        runFor(1000);
        ListView children = picker.findViewById(R.id.listView);
        assertEquals(List.of("غلات", "حبوبات"), rows(children));
        clickRow(children, "غلات");
        // Returning the picker's result puts the chosen leaf's name on the subject button.
        answer(create, picker);
        Button category = create.findViewById(R.id.btn_subject_question);
        assertEquals("غلات", category.getText().toString());

        addPhoto(create, false);
        assertEquals(1, ((GridView) create.findViewById(R.id.gridview)).getAdapter().getCount());
        create.findViewById(R.id.btn_send_question).performClick();
        // The screen finishes only after the server accepts the question.
        waitUntil(create::isFinishing);
        assertEquals("پرسش شما با موفقیت ثبت شد", ShadowToast.getTextOfLatestToast());
        // it went with the push token
        assertEquals(FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken(),
                server.lastParams("Question").get("Token"));

        // back on the tab, a pull to refresh shows it first, with its category and photo
        shadowOf(main).receiveResult(create.getIntent(), Activity.RESULT_CANCELED, null);
        pull((SwipeRefreshLayout) QuestionFragment.recyclerView.getParent());
        // The list grows to four rows, with the new question first.
        waitUntil(() -> QuestionsTest.titles().size() == 4);
        assertEquals("شته روی گندم", QuestionsTest.titles().get(0));
        assertEquals("غلات", QuestionsTest.rowTexts(R.id.activity).get(0));
        assertEquals("برگ ها چسبناک شده اند", QuestionsTest.rowTexts(R.id.body).get(0));
        // The stored question (id 204 on the server) carries the uploaded photo's address in
        // `ImageIds`.
        assertTrue(serverGet("MyAnswer?id=204").contains("\"ImageIds\":\"http://api.example/api/Uploads/1.jpg\""));
    }

    @Test
    public void emptyTitleRefusedFourPhotosAtMostAndAFailedSendCanBeRetried() throws Exception {
        CreateQuestionActivity create = open(CreateQuestionActivity.class);
        // Sending with an empty title is refused with a toast and the button stays enabled.
        create.findViewById(R.id.btn_send_question).performClick();
        assertEquals("عنوان سوال خود را وارد نمایید", ShadowToast.getTextOfLatestToast());
        assertTrue(create.findViewById(R.id.btn_send_question).isEnabled());

        for (int i = 0; i < 4; i++)
            addPhoto(create, true);
        GridView grid = create.findViewById(R.id.gridview);
        assertEquals(4, grid.getAdapter().getCount());
        // A fifth pick is refused with a toast, and the last dialog seen is the dismissed one from
        // the fourth photo, so no new source dialog opened.
        create.findViewById(R.id.pick_images).performClick();
        assertEquals("حداکثر 3 عکس قابل آپلود می باشد", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // a tap on a thumbnail takes it out
        grid.performItemClick(null, 0, 0);
        // Removing a thumbnail drops the grid to three.
        assertEquals(3, grid.getAdapter().getCount());

        // nobody is logged in, so the server refuses the question
        ((EditText) create.findViewById(R.id.et_title_question)).setText("پرسش");
        create.findViewById(R.id.btn_send_question).performClick();
        Button send = create.findViewById(R.id.btn_send_question);
        // After the failed send, the button is re-enabled, its label is restored, the progress bar
        // is hidden and the screen stays open, so the user can send again.
        waitUntil(send::isEnabled);
        assertEquals("ثبت پرسش", send.getText().toString());
        assertEquals(View.GONE, create.findViewById(R.id.progressBar).getVisibility());
        assertFalse(create.isFinishing());
    }

    @Test
    public void pickerSearchesEveryLevelAndBackGoesUp() throws Exception {
        // Starting this activity runs the category sync; the picker is opened only once all 11
        // rows are stored.
        open(NoConnectioonActivity.class);
        waitUntil(() -> count("SELECT * FROM categories") == 11);
        CategoriesFilterDialog picker = open(CategoriesFilterDialog.class);
        runFor(100);
        clickRow(picker.findViewById(R.id.listView), "دام و طیور");
        runFor(1000);
        assertEquals(List.of("گاو شیری", "مرغداری"), rows(picker.findViewById(R.id.listView)));
        // Both halves of the key press are sent, and back from a child level shows the top level
        // again instead of closing the picker.
        picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        runFor(1000);
        assertEquals(List.of("زراعت", "مشاوره تلفنی", "دام و طیور"), rows(picker.findViewById(R.id.listView)));
        assertFalse(picker.isFinishing());

        ((EditText) picker.findViewById(R.id.editTextSearch)).setText("مرغ");
        runFor(100);
        assertEquals(List.of("مرغداری"), rows(picker.findViewById(R.id.listView)));
        clickRow(picker.findViewById(R.id.listView), "مرغداری");
        // Choosing a leaf sets `RESULT_OK` with the category's id and title as extras.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("1702", shadowOf(picker).getResultIntent().getStringExtra("CategoryId"));
        assertEquals("مرغداری", shadowOf(picker).getResultIntent().getStringExtra("Title"));
    }
}
