/*
 * Drives the news screens under Robolectric against the base class's test server. It covers the
 * news tab of the main screen with its paging, search and pull, and the all-content list the
 * drawer opens. It also covers NewsDetailsActivity with its body, slider, share link, video and
 * banner buttons, ShowVideoActivity, and VideoSharingActivity, which posts images and a video. The
 * tab's list is read through the static NewsFragment.newsList, and the search box through
 * MainActivity's static fields. A list counts as loaded once its adapter is a FeedAdapter with the
 * expected row count, which waitForRows checks. Pickers are answered by hand with receiveResult,
 * using MediaFile objects built by mediaFile over real temp files.
 */
package com.tallavia.emdadkeshavarz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.JsonObject;
import com.jaiselrahman.filepicker.config.Configurations;
import com.jaiselrahman.filepicker.model.MediaFile;
import com.tallavia.emdadkeshavarz.Activities.AgriServices.StatisticsActivity;
import com.tallavia.emdadkeshavarz.Activities.MainActivity;
import com.tallavia.emdadkeshavarz.Activities.NewsDetailsActivity;
import com.tallavia.emdadkeshavarz.Activities.ShowVideoActivity;
import com.tallavia.emdadkeshavarz.Activities.VideoSharingActivity;
import com.tallavia.emdadkeshavarz.CustomViews.SliderTypes.SliderLayout;
import com.tallavia.emdadkeshavarz.CustomViews.navigation.NavItem;
import com.tallavia.emdadkeshavarz.Fragments.NewsFragment;
import com.tallavia.emdadkeshavarz.Interfaces.AgriSelectionManager;
import com.tallavia.emdadkeshavarz.adapter.FeedAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The news tab, all content from the drawer, news details with its advertisement, and sharing
 * photos and a video.
 */
public class NewsTest extends AppTestBase {

    private MainActivity openNewsTab() throws Exception {
        MainActivity main = openMain();
        // Tab 0 is the news tab, and its first page holds 20 rows.
        MainActivity.tabLayout.getTabAt(0).select();
        waitForRows(NewsFragment.newsList, 20);
        return main;
    }

    /** Waits until the list shows its own rows (not the skeleton) and has this many. */
    private void waitForRows(RecyclerView list, int count) throws Exception {
        // The adapter type is checked first because the skeleton shown while loading has its own
        // adapter and count. The runFor then lets the rows bind.
        waitUntil(() -> list.getAdapter() instanceof FeedAdapter && list.getAdapter().getItemCount() == count);
        runFor(100);
    }

    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only laid-out children are read, and any child without a title view is skipped.
            TextView title = list.getChildAt(i).findViewById(R.id.title);
            if (title != null)
                titles.add(title.getText().toString());
        }
        return titles;
    }

    /** The last HTML the app gave a WebView. */
    private static String webText(Activity activity, int id) {
        // Robolectric records the last loadDataWithBaseURL call, and its data is the HTML given to
        // the WebView.
        return shadowOf((WebView) activity.findViewById(id)).getLastLoadDataWithBaseURL().data;
    }

    private static MediaFile mediaFile(String name, int type) throws Exception {
        // The name is the temp file's suffix, so its extension decides the file type. The name's
        // bytes are written so the file is not empty.
        File file = File.createTempFile("media", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(name.getBytes(StandardCharsets.UTF_8));
        }
        MediaFile mediaFile = new MediaFile();
        mediaFile.setPath(file.getPath());
        mediaFile.setMediaType(type);
        return mediaFile;
    }

    @Test
    public void newsTabShowsNewsThenCameraPostsAndPagesOnScroll() throws Exception {
        openNewsTab();
        RecyclerView list = NewsFragment.newsList;
        // The first page starts with these two news items.
        assertEquals(Arrays.asList("هشدار طغیان سن گندم", "آغاز خرید تضمینی گندم"), titles(list).subList(0, 2));

        list.scrollBy(0, 100000);
        // Scrolling far past the end loads the next page, taking 20 rows to 22.
        // scrollToPosition(21) then lays out the last row so its title can be read.
        waitForRows(list, 22);
        list.scrollToPosition(21);
        runFor(100);
        assertEquals("نکته زراعی شماره ۱", titles(list).get(titles(list).size() - 1));

        ((View) list.getParent().getParent()).findViewById(R.id.rd_tow_way).performClick();
        waitForRows(list, 1);
        assertEquals(Arrays.asList("لکه روی برگ گوجه"), titles(list));
    }

    @Test
    public void aPageNotSentOfflineOrFailedIsAskedForOnTheNextScrollAndAnUnreachableServerStopsThePull() throws Exception {
        openNewsTab();
        RecyclerView list = NewsFragment.newsList;
        // The scroll made while offline sends no request for the page, so a later scroll must ask
        // again.
        offline(() -> {
            list.scrollBy(0, 100000);
            runFor(100);
        });

        server.fail("News", 500);
        scrollToEnd(list);
        // While the failing page is pending, the adapter counts one item more than the 20 rows;
        // after the 500 it falls back to 20.
        assertEquals(21, list.getAdapter().getItemCount());
        waitUntil(() -> list.getAdapter().getItemCount() == 20);
        // A code of 0 lets News through again, and the next scroll brings the page, for 22 rows.
        server.fail("News", 0);
        scrollToEnd(list);
        waitForRows(list, 22);

        // tried three times, then the spinner stops
        server.stop();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getParent();
        // With the server stopped the pull fails, and the wait ends only when the refresh spinner
        // stops.
        pull(swipe);
        waitUntil(() -> !swipe.isRefreshing());
    }

    /** Scrolls to the top and then down to the end, as a user's swipe to the end does. */
    @Test
    public void searchFromTheToolbarNarrowsTheNewsAndAPullBringsThemBack() throws Exception {
        MainActivity main = openNewsTab();
        // The search menu item shows the search box. The typed text and the search button then ask
        // for matching news.
        shadowOf(main).clickMenuItem(R.id.action_search);
        MainActivity.searchEditText.setText("طغیان");
        // the search box has the focus while the user types (Robolectric's activity keeps it apart)
        shadowOf(main).setCurrentFocus(MainActivity.searchEditText);
        MainActivity.searchButton.performClick();
        waitForRows(NewsFragment.newsList, 1);
        assertEquals(Arrays.asList("هشدار طغیان سن گندم"), titles(NewsFragment.newsList));

        // A pull after the search brings back the full first page of 20.
        pull((SwipeRefreshLayout) NewsFragment.newsList.getParent());
        waitForRows(NewsFragment.newsList, 20);
    }

    @Test
    public void closingTheSearchClearsItWhileNoViewHasTheFocus() throws Exception {
        MainActivity main = openMain();
        shadowOf(main).clickMenuItem(R.id.action_search);
        MainActivity.searchEditText.setText("طغیان");
        // The close button is the ImageButton in the search card whose content description is
        // "بستن". Clicking it clears the box even though no view was given the focus.
        find(main.findViewById(R.id.card_search), ImageButton.class, button -> "بستن".contentEquals(button.getContentDescription()))
                .performClick();
        assertEquals("", MainActivity.searchEditText.getText().toString());
    }

    @Test
    public void allContentFromTheDrawerListsEveryTypeAndBackPopsIt() throws Exception {
        MainActivity main = openNewsTab();
        // The STATISTIC drawer item shows a NewsFragment with its own visible top toolbar and a
        // list that starts with other items than the tab's.
        drawerItem(main, NavItem.STATISTIC).performClick();
        runFor(100);
        Fragment shown = shownFragment(main);
        assertTrue(shown instanceof NewsFragment);
        assertEquals(View.VISIBLE, shown.getView().findViewById(R.id.toolbar_top).getVisibility());
        RecyclerView list = shown.getView().findViewById(R.id.rv_news);
        waitForRows(list, 20);
        assertEquals(Arrays.asList("آموزش هرس درختان میوه", "موج گرما در جنوب کشور"), titles(list).subList(0, 2));

        // Its back button pops the fragment, leaving no fragment shown on the main screen.
        shown.getView().findViewById(R.id.img_back).performClick();
        runFor(100);
        assertNull(shownFragment(main));
    }

    @Test
    public void rowOpensDetailsWithShareAndAdvertisementButtons() throws Exception {
        openNewsTab();
        // Row 0 is the first news item. The runFor(200) gives the click time to start the details
        // screen.
        NewsFragment.newsList.getChildAt(0).performClick();
        runFor(200);
        Intent intent = nextStarted();
        assertEquals(NewsDetailsActivity.class.getName(), intent.getComponent().getClassName());

        NewsDetailsActivity details = open(NewsDetailsActivity.class, intent);
        String body = webText(details, R.id.webView1);
        assertTrue(body.contains("هشدار طغیان سن گندم") && body.contains("کارشناسان گیاه پزشکی"));
        assertEquals(1, ((SliderLayout) details.findViewById(R.id.pager)).getAdapter().getCount());
        details.findViewById(R.id.btn_share).performClick();
        Intent shared = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        // The share link holds the title with its spaces turned into hyphens, followed by the id
        // 102.
        assertEquals("http://portal.example/content/هشدار-طغیان-سن-گندم/102/", shared.getStringExtra(Intent.EXTRA_TEXT));

        WebView banner = details.findViewById(R.id.webView);
        // The banner gets its HTML apart from the body, so the touches wait until it has loaded.
        waitUntil(() -> shadowOf(banner).getLastLoadDataWithBaseURL() != null);
        List<String> opened = new ArrayList<>();
        for (int button = 0; button < 5; button++) {
            // Each touch-up on the banner opens the dialog again, and the button at that index is
            // tapped, so the five taps cover the five buttons.
            banner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            ViewGroup buttons = ShadowDialog.getLatestDialog().findViewById(libs.mjn.prettydialog.R.id.pdlg_buttons);
            buttons.getChildAt(button).performClick();
            Intent next = nextStarted();
            // Intents with data are recorded as their action and Uri; the others are recorded by
            // their component class.
            opened.add(next.getData() != null ? next.getAction() + " " + next.getData() : next.getComponent().getClassName());
        }
        assertEquals(Arrays.asList(Intent.ACTION_DIAL + " tel:02155501234", Intent.ACTION_DIAL + " tel:09121234567",
                Intent.ACTION_VIEW + " mailto:seed@example.com", Intent.ACTION_VIEW + " http://seed.example",
                StatisticsActivity.class.getName()), opened);
        // Besides starting StatisticsActivity, the last button leaves report type Centers and
        // goods code 11 in AgriSelectionManager.
        assertEquals("Centers", AgriSelectionManager.getInstance().getReportType());
        assertEquals("11", AgriSelectionManager.getInstance().getGoodsCode());
    }

    @Test
    public void detailsByIdLoadBodyImagesAndVideoOrShowTheServersError() throws Exception {
        NewsDetailsActivity details = open(NewsDetailsActivity.class,
                new Intent(app, NewsDetailsActivity.class).putExtra("id", "105"));
        // The play button shows once the news has a video. Its click hands the video Url to
        // ShowVideoActivity.
        waitUntil(() -> details.findViewById(R.id.img_play).getVisibility() == View.VISIBLE);
        assertTrue(webText(details, R.id.webView1).contains("شاخه های خشک و درهم"));
        assertEquals(1, ((SliderLayout) details.findViewById(R.id.pager)).getAdapter().getCount());
        details.findViewById(R.id.img_play).performClick();
        Intent video = nextStarted();
        assertEquals(ShowVideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("http://media.example/present.mp4", video.getStringExtra("VideoUrl"));

        // An id the server does not have ends in a not-found toast.
        open(NewsDetailsActivity.class, new Intent(app, NewsDetailsActivity.class).putExtra("id", "999"));
        waitUntil(() -> "خبر یافت نشد".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void sharedLinkOpensTheNews() throws Exception {
        NewsDetailsActivity details = open(NewsDetailsActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://portal.example/content/هشدار-طغیان-سن-گندم/102/"), app, NewsDetailsActivity.class));
        // Opened from the shared link, the page is given time to load its body HTML before the
        // title and text are checked.
        waitUntil(() -> shadowOf((WebView) details.findViewById(R.id.webView1)).getLastLoadDataWithBaseURL() != null);
        String body = webText(details, R.id.webView1);
        assertTrue(body.contains("هشدار طغیان سن گندم") && body.contains("پایش مزارع در این هفته ضروری است"));
    }

    @Test
    public void detailsTellAFailedConnection() throws Exception {
        server.stop();
        NewsDetailsActivity details = open(NewsDetailsActivity.class,
                new Intent(app, NewsDetailsActivity.class).putExtra("id", "105"));
        waitUntil(() -> "خطا در برقراری ارتباط با سرور".equals(ShadowToast.getTextOfLatestToast()));
        // With no server, the failure toast shows and the progress is hidden.
        assertEquals(View.GONE, details.findViewById(R.id.pb).getVisibility());
    }

    @Test
    public void videoKeepsItsPlaceWhenTheScreenIsRecreated() throws Exception {
        // turnedAt30s takes the set-up controller. Afterwards the video keeps its path and a
        // position of 30000 ms.
        VideoView video = turnedAt30s(Robolectric.buildActivity(ShowVideoActivity.class,
                new Intent(app, ShowVideoActivity.class).putExtra("VideoUrl", "http://media.example/present.mp4")).setup());
        assertEquals("http://media.example/present.mp4", shadowOf(video).getVideoPath());
        assertEquals(30000, video.getCurrentPosition());
    }

    @Test
    public void sharingOpensFromTheTabAndDrawerAndSendsImagesAndTheCompressedVideo() throws Exception {
        MainActivity main = openNewsTab();
        runFor(1000);
        main.findViewById(R.id.fab).performClick();
        // The tab's button starts the sharing screen for a result, while the REQUEST_LEAVE drawer
        // item starts it with a plain start.
        ShadowActivity.IntentForResult fromTab = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(VideoSharingActivity.class.getName(), fromTab.intent.getComponent().getClassName());
        drawerItem(main, NavItem.REQUEST_LEAVE).performClick();
        assertEquals(VideoSharingActivity.class.getName(), nextStarted().getComponent().getClassName());

        VideoSharingActivity sharing = open(VideoSharingActivity.class);
        sharing.findViewById(R.id.btnSend).performClick();
        // Send checks the title, then the content, then that at least one image is attached,
        // showing a toast for the first check that fails.
        assertEquals("موضوع پیام خود را وارد نمایید", ShadowToast.getTextOfLatestToast());
        ((EditText) sharing.findViewById(R.id.edtTitle)).setText("آفت روی برگ سیب");
        sharing.findViewById(R.id.btnSend).performClick();
        assertEquals("موضوع متن پیام خود را وارد نمایید", ShadowToast.getTextOfLatestToast());
        ((EditText) sharing.findViewById(R.id.edtContent)).setText("برگ ها زرد شده اند");
        sharing.findViewById(R.id.btnSend).performClick();
        assertEquals("حداقل یک تصویر ضمیمه نمایید", ShadowToast.getTextOfLatestToast());

        sharing.findViewById(R.id.pick_images).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(sharing).getNextStartedActivityForResult();
        // The image picker allows up to 5 files and the video picker 1, as their Configurations
        // show.
        assertEquals(5, ((Configurations) picker.intent.getParcelableExtra("CONFIGS")).getMaxSelection());
        shadowOf(sharing).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("MEDIA_FILES",
                new ArrayList<>(Arrays.asList(mediaFile("a.jpg", MediaFile.TYPE_IMAGE), mediaFile("b.jpg", MediaFile.TYPE_IMAGE)))));
        sharing.findViewById(R.id.pick_video).performClick();
        picker = shadowOf(sharing).getNextStartedActivityForResult();
        assertEquals(1, ((Configurations) picker.intent.getParcelableExtra("CONFIGS")).getMaxSelection());
        shadowOf(sharing).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("MEDIA_FILES",
                new ArrayList<>(Arrays.asList(mediaFile("c.mp4", MediaFile.TYPE_VIDEO)))));
        // Once handled, the gallery list holds both images and the video: 3 items.
        waitUntil(() -> sharing.galleries.size() == 3);

        sharing.findViewById(R.id.btnSend).performClick();
        waitUntil(sharing::isFinishing);
        assertEquals("با موفقیت ثبت شد", ShadowToast.getTextOfLatestToast());
        // The post is read back from NewsDetails?id=152. Its ImgUrl joins the two image paths with
        // commas.
        JSONObject post = new JSONArray(serverGet("NewsDetails?id=152")).getJSONObject(0);
        assertEquals("آفت روی برگ سیب", post.getString("Title"));
        assertEquals(2, post.getString("ImgUrl").split(",").length);
        assertTrue(post.getString("VideoUrl").endsWith(".mp4"));
    }

    /** Picks these files in the sharing screen's picker that the button opens. */
    private static void pick(VideoSharingActivity sharing, int button, MediaFile... files) {
        sharing.findViewById(button).performClick();
        // The picker is the screen the button just started for a result, and the files go back
        // under MEDIA_FILES.
        ShadowActivity.IntentForResult picker = shadowOf(sharing).getNextStartedActivityForResult();
        shadowOf(sharing).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("MEDIA_FILES", new ArrayList<>(Arrays.asList(files))));
    }

    @Test
    public void sharingSendsWhatTheGridShowsAndGivesUpOffline() throws Exception {
        logIn("1", "09121111111");
        VideoSharingActivity sharing = open(VideoSharingActivity.class);
        ((EditText) sharing.findViewById(R.id.edtTitle)).setText("آفت روی برگ سیب");
        ((EditText) sharing.findViewById(R.id.edtContent)).setText("برگ ها زرد شده اند");
        MediaFile a = mediaFile("a.jpg", MediaFile.TYPE_IMAGE), b = mediaFile("b.jpg", MediaFile.TYPE_IMAGE);
        pick(sharing, R.id.pick_images, a, b);
        // picked again, the picker gives the earlier images with the new one: a tile each
        pick(sharing, R.id.pick_images, a, b, mediaFile("c.jpg", MediaFile.TYPE_IMAGE));
        GridView grid = sharing.findViewById(R.id.gridview);
        // Three tiles show that a and b, picked again, are not doubled.
        assertEquals(3, grid.getAdapter().getCount());
        // a tap on a tile takes its image out of the post
        grid.performItemClick(null, 1, 0);
        assertEquals(2, grid.getAdapter().getCount());
        // a video picked again replaces the one before
        pick(sharing, R.id.pick_video, mediaFile("d.mp4", MediaFile.TYPE_VIDEO));
        // The video appears as a third tile only after it has been handled, hence the wait.
        waitUntil(() -> grid.getAdapter().getCount() == 3);
        pick(sharing, R.id.pick_video, mediaFile("e.mp4", MediaFile.TYPE_VIDEO));
        // The dialog shown while the second video is handled must close before counting. The count
        // stays at 3 because the new video replaces d.mp4.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(3, grid.getAdapter().getCount());
        // Camera rows already stored are counted, so the new post is found at that index.
        int posts = serverRows("camera").size();
        sharing.findViewById(R.id.btnSend).performClick();
        waitUntil(sharing::isFinishing);
        JsonObject post = serverRows("camera").get(posts).getAsJsonObject();
        // The stored post has the two images left in the grid and a .mp4 video.
        assertEquals(2, post.getAsJsonArray("Images").size());
        assertTrue(post.get("VideoUrl").getAsString().endsWith(".mp4"));

        // offline, the post is tried a few times, then its failure shows with no progress left
        VideoSharingActivity offline = open(VideoSharingActivity.class);
        ((EditText) offline.findViewById(R.id.edtTitle)).setText("آفت روی برگ سیب");
        ((EditText) offline.findViewById(R.id.edtContent)).setText("برگ ها زرد شده اند");
        pick(offline, R.id.pick_images, a);
        // The server stops after the image is picked, so only the send meets the failure.
        server.stop();
        offline.findViewById(R.id.btnSend).performClick();
        waitUntil(() -> "خطا در ارسال".equals(ShadowToast.getTextOfLatestToast()));
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            assertFalse(dialog.isShowing());
    }
}
