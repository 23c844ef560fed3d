/*
 * Drives MainActivity's drawer under Robolectric and checks where each item leads: the contact
 * form and what reaches the test server, the help pages, the presentation video, and the intents
 * handed to other apps. Every test starts from openMain, which this class overrides so that
 * intents started while the main screen opens are cleared first. After that, nextStarted yields
 * only the intents caused by the test's own clicks.
 */
package com.tallavia.emdadkeshavarz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.gson.JsonObject;
import com.tallavia.emdadkeshavarz.Activities.EmdadPresentActivity;
import com.tallavia.emdadkeshavarz.Activities.HelpActivity;
import com.tallavia.emdadkeshavarz.Activities.MainActivity;
import com.tallavia.emdadkeshavarz.CustomViews.navigation.NavItem;
import com.tallavia.emdadkeshavarz.Fragments.AboutUsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/**
 * The drawer's contact, help, presentation, share, rate, Sabzenet and market items, from the main screen.
 */
public class AboutTest extends AppTestBase {

    @Test
    public void contactUsSendsTheMessageAndGoesBackToTheMainScreen() throws Exception {
        MainActivity main = openMain();
        drawerItem(main, NavItem.CONTACT_US).performClick();
        View support = shownFragment(main).getView();
        ((ViewGroup) support.findViewById(R.id.tagTeam)).getChildAt(1).performClick();
        ((EditText) support.findViewById(R.id.edtTitle)).setText(" اپلیکیشن بسته می شود ");
        ((EditText) support.findViewById(R.id.edtContent)).setText("پس از باز کردن اخبار");
        support.findViewById(R.id.btnSend).performClick();
        // The send is asynchronous, and the toast marks its end; reading the server rows before it
        // could find nothing.
        waitUntil(() -> ShadowToast.getLatestToast() != null);

        JsonObject message = serverRows("messages").get(0).getAsJsonObject();
        // The tag sent is the one belonging to tagTeam's second child, index 1, clicked above, so
        // reordering those children changes this expected text.
        assertEquals("خطا در اپلیکیشن", message.get("tagStr").getAsString());
        // The title was typed with a space at each end but arrives without them, so the form trims
        // the title before sending.
        assertEquals("اپلیکیشن بسته می شود", message.get("Title").getAsString());
        assertEquals("پس از باز کردن اخبار", message.get("Content").getAsString());
        assertEquals("1", message.get("UserId").getAsString());
        assertEquals("09121111111", message.get("mobile").getAsString());
        assertEquals("Applicant", message.get("UserType").getAsString());
        assertEquals("پیغام شما با موفقیت ارسال گردید", ShadowToast.getTextOfLatestToast());
        // the support screen closes and the main screen stays
        runFor(1000);
        assertFalse(main.isFinishing());
        assertNull(shownFragment(main));
    }

    @Test
    public void contactUsTellsAFailedSend() throws Exception {
        MainActivity main = openMain();
        drawerItem(main, NavItem.CONTACT_US).performClick();
        View support = shownFragment(main).getView();
        ((ViewGroup) support.findViewById(R.id.tagTeam)).getChildAt(1).performClick();
        ((EditText) support.findViewById(R.id.edtTitle)).setText("اپلیکیشن بسته می شود");
        ((EditText) support.findViewById(R.id.edtContent)).setText("پس از باز کردن اخبار");
        // Stopping the server before the click makes the send fail, which must take the error path
        // and not the success one.
        server.stop();
        support.findViewById(R.id.btnSend).performClick();
        // showedToast checks every toast shown, not only the latest, so it still matches if
        // another toast follows the failure message.
        waitUntil(() -> ShadowToast.showedToast("خطا در ارسال"));
        // the support screen stays, to send again
        runFor(1000);
        assertNotNull(shownFragment(main));
    }

    @Test
    public void contactUsRefusesAMessageWithoutTagTitleOrText() throws Exception {
        MainActivity main = openMain();
        drawerItem(main, NavItem.CONTACT_US).performClick();
        View support = shownFragment(main).getView();
        EditText title = support.findViewById(R.id.edtTitle);
        EditText text = support.findViewById(R.id.edtContent);
        title.setText("پیشنهاد");
        text.setText("متن");
        // No tag is chosen yet, so the first refusal names the tag even though the title and text
        // are filled; the tag is checked first.
        support.findViewById(R.id.btnSend).performClick();
        assertEquals("لطفا واحد مربوطه را انتخاب کنید", ShadowToast.getTextOfLatestToast());
        ((ViewGroup) support.findViewById(R.id.tagTeam)).getChildAt(0).performClick();
        // A title of only spaces counts as empty, so the check runs on the trimmed title.
        title.setText("  ");
        support.findViewById(R.id.btnSend).performClick();
        assertEquals("موضوع پیام خود را وارد نمایید", ShadowToast.getTextOfLatestToast());
        title.setText("پیشنهاد");
        // The text is checked last: only with a valid tag and title does its own refusal message
        // appear.
        text.setText("");
        support.findViewById(R.id.btnSend).performClick();
        assertEquals("موضوع متن پیام خود را وارد نمایید", ShadowToast.getTextOfLatestToast());
        runFor(1000);
        assertEquals(0, serverRows("messages").size());
    }

    @Test
    public void contactUsLinksOpenTheSiteMailChannelPageAndDialer() throws Exception {
        MainActivity main = openMain();
        drawerItem(main, NavItem.CONTACT_US).performClick();
        shownFragment(main).getView().findViewById(R.id.btnCall).performClick();
        ViewGroup buttons = ShadowDialog.getLatestDialog().findViewById(libs.mjn.prettydialog.R.id.pdlg_buttons);
        String[][] expected = {{Intent.ACTION_VIEW, "http://app.example"}, {Intent.ACTION_VIEW, "mailto:info@app.example"},
                {Intent.ACTION_VIEW, "https://t.me/example_channel"}, {Intent.ACTION_VIEW, "https://www.instagram.com/example_page"},
                {Intent.ACTION_DIAL, "tel:02155501234"}};
        assertEquals(expected.length, buttons.getChildCount());
        // Buttons are matched to the expected entries by position, so reordering the dialog's
        // buttons fails here even if every link is still present.
        for (int i = 0; i < expected.length; i++) {
            buttons.getChildAt(i).performClick();
            // nextStarted takes one intent per call, so each iteration sees only the intent
            // started by its own button.
            Intent intent = nextStarted();
            assertEquals(expected[i][0], intent.getAction());
            assertEquals(expected[i][1], intent.getDataString());
        }
    }

    @Test
    public void helpShowsItsPagesSkipsToTheLastAndDoneCloses() throws Exception {
        MainActivity main = openMain();
        drawerItem(main, NavItem.HELP).performClick();
        // Robolectric does not launch started activities, so the test checks the intent's target
        // and then builds HelpActivity from that same intent.
        Intent intent = nextStarted();
        assertEquals(HelpActivity.class.getName(), intent.getComponent().getClassName());
        HelpActivity help = open(HelpActivity.class, intent);
        TextView title = help.findViewById(R.id.intro_title);
        TextView next = help.findViewById(R.id.intro_next);
        View skip = help.findViewById(R.id.intro_skip);
        assertEquals("لیست کارشناسان", title.getText().toString());
        assertEquals("نکته بعدی", next.getText().toString());
        next.performClick();
        assertEquals("وضعیت آب و هوا", title.getText().toString());
        skip.performClick();
        assertEquals("تمـاس و ارسال پیشنهـاد", title.getText().toString());
        // On the last page the next button shows its finishing label, and skip turns INVISIBLE,
        // which keeps its space in the layout where GONE would not.
        assertEquals("عالی بود.تمام", next.getText().toString());
        assertEquals(View.INVISIBLE, skip.getVisibility());
        assertFalse(help.isFinishing());
        next.performClick();
        assertTrue(help.isFinishing());
    }

    @Test
    public void presentationPlaysItsVideoAndBackLeavesFullscreenFirst() throws Exception {
        MainActivity main = openMain();
        drawerItem(main, NavItem.ABOUT_US).performClick();
        Intent intent = nextStarted();
        assertEquals(EmdadPresentActivity.class.getName(), intent.getComponent().getClassName());
        EmdadPresentActivity present = open(EmdadPresentActivity.class, intent);
        runFor(100);
        View videoLayout = present.findViewById(R.id.video_layout);
        ShadowVideoView video = shadowOf((android.widget.VideoView) present.findViewById(R.id.videoView));
        assertEquals("http://media.example/present.mp4", video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        int height = videoLayout.getLayoutParams().height;
        // The video area keeps a 720 by 405 shape, that is 16:9. A width of 1080 gives 1080 * 405
        // / 720 = 607, with the .5 dropped by integer division. The product is taken before
        // dividing; dividing first would give 1080 / 720 * 405 = 405, so the activity must compute
        // in the same order to pass.
        assertEquals(videoLayout.getWidth() * 405 / 720, height);

        present.findViewById(com.universalvideoview.R.id.uvv_fullscreen).performClick();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, videoLayout.getLayoutParams().height);
        // The first back only leaves fullscreen and restores the earlier height, and the activity
        // keeps running; the second back finishes it.
        present.onBackPressed();
        assertFalse(present.isFinishing());
        assertEquals(height, videoLayout.getLayoutParams().height);
        present.onBackPressed();
        assertTrue(present.isFinishing());
    }

    @Test
    public void presentationKeepsItsPlaceWhenTheScreenIsRecreated() throws Exception {
        // After turnedAt30s the same video path and a 30000 ms (30 s) position are expected, so
        // both must be carried across the recreation.
        VideoView video = turnedAt30s(Robolectric.buildActivity(EmdadPresentActivity.class).setup());
        assertEquals("http://media.example/present.mp4", shadowOf(video).getVideoPath());
        assertEquals(30000, video.getCurrentPosition());
    }

    @Test
    public void shareRateAndSabzenetSendTheirIntentsToOtherApps() throws Exception {
        MainActivity main = openMain();
        // Tapping the app version label is the share action; the share intent arrives wrapped in a
        // chooser.
        main.findViewById(R.id.tvAppVersion).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // Only the presence of the store link is checked; the rest of the shared text may change.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://cafebazaar.ir/app/"));

        drawerItem(main, NavItem.POINT).performClick();
        Intent rate = nextStarted();
        // Rating sends ACTION_EDIT to the store's details scheme for this app's package, and
        // setting the intent's package limits delivery to that one store app.
        assertEquals(Intent.ACTION_EDIT, rate.getAction());
        assertEquals("bazaar://details?id=com.tallavia.emdadkeshavarz", rate.getDataString());
        assertEquals("com.farsitel.bazaar", rate.getPackage());

        // Sabzenet shows its picture, and its button asks the store app for that app
        drawerItem(main, NavItem.SABZENET).performClick();
        View sabzenet = shownFragment(main).getView();
        assertTrue(((SubsamplingScaleImageView) sabzenet.findViewById(R.id.imageView)).hasImage());
        sabzenet.findViewById(R.id.btn_download).performClick();
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("bazaar://details?id=com.tallavia.sabzehnet", store.getDataString());
        assertEquals("com.farsitel.bazaar", store.getPackage());
    }

    @Test
    public void marketDialogSecondButtonOpensContactUs() throws Exception {
        MainActivity main = openMain();
        drawerItem(main, NavItem.EDIT_JOBS).performClick();
        // cancel_button is the SweetAlert dialog's second button; here it opens the contact screen
        // rather than just closing the dialog.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        runFor(1000);
        assertTrue(shownFragment(main) instanceof AboutUsFragment);
        // No intent was started, because the contact screen opens in place as a fragment of
        // MainActivity.
        assertNull(nextStarted());
        assertFalse(main.isFinishing());
    }

    /** The main screen after its first second, with what it started taken. */
    @Override
    protected MainActivity openMain() {
        MainActivity main = super.openMain();
        runFor(1000);
        while (nextStarted() != null) ;
        return main;
    }
}
