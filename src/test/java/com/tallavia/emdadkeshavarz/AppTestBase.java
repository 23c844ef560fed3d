package com.tallavia.emdadkeshavarz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.tallavia.emdadkeshavarz.Activities.MainActivity;
import com.tallavia.emdadkeshavarz.Activities.NoConnectioonActivity;
import com.tallavia.emdadkeshavarz.Activities.PhoneConferenceActivity;
import com.tallavia.emdadkeshavarz.CustomViews.navigation.NavItem;
import com.tallavia.emdadkeshavarz.CustomViews.navigation.NavigationItemView;
import com.tallavia.emdadkeshavarz.Fragments.NewsFragment;
import com.tallavia.emdadkeshavarz.Fragments.QuestionFragment;
import com.tallavia.emdadkeshavarz.adapter.FeedAdapter;
import com.tallavia.emdadkeshavarz.adapter.QuestionFeedAdapter;
import com.tallavia.emdadkeshavarz.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * Runs the app under Robolectric against a fresh local server per test, reached through the JVM
 * proxy, with the manifest's permissions granted, and holds the helpers the test classes share.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestBase {
    protected ApiServer server;
    protected Application app;
    /** The screens the test opened, destroyed after it, so that no timer of theirs runs on into the next test. */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        app = (Application) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS)
                .requestedPermissions);
    }

    /** The app's statics and folders as a fresh start on a device has them. */
    @Before
    public void freshApp() throws Exception {
        // static fields of the tabs, kept from one test to the next in one JVM
        MainActivity.newsFragment = new NewsFragment();
        FeedAdapter.currentFilter = "";
        QuestionFragment.wayId = R.id.rd_one_way;
        QuestionFeedAdapter.isMyQuestion = "";
        // as on a device, the public folders lie under the external storage that FileProvider serves
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // FileProvider keeps the roots it first saw, while each test has its own storage folder
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void destroyOpened() {
        for (ActivityController<?> controller : opened) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException alreadyClosed) {
                // the test finished or stopped it itself
            }
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper, letting network threads answer, until the condition holds. */
    protected void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    protected interface Step {
        void run() throws Exception;
    }

    /** Runs the step while the device has no network, then gives the network back. */
    protected void offline(Step step) throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        step.run();
        shadowOf(connectivity).setActiveNetworkInfo(network);
    }

    /**
     * With the server stopped, lets a second pass, then brings a new server for a second and
     * checks that it gets nothing of the method: the app has given up sending it.
     */
    protected void assertGivenUp(String method) throws Exception {
        long offline = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > offline);
        server = ApiServer.start();
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        long online = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > online);
        assertEquals(0, server.calls(method));
    }

    /** Moves the main looper's clock on, running what falls due. */
    protected void runFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Plays the screen's video to 30 s, then recreates the screen, as a turn does, and gives its video. */
    protected VideoView turnedAt30s(ActivityController<?> controller) {
        runFor(100);
        ((VideoView) controller.get().findViewById(R.id.videoView)).seekTo(30000);
        controller.recreate();
        runFor(100);
        return controller.get().findViewById(R.id.videoView);
    }

    /** The next activity the app asked to start, or null. */
    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** Waits until the app asks to start an activity, and gives that request. */
    protected Intent waitForStarted() throws InterruptedException {
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = nextStarted()) != null);
        return started[0];
    }

    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        opened.add(controller);
        return controller.setup().get();
    }

    protected <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(app, type));
    }

    /** The activity asked for with startActivityForResult, opened, and its request. */
    protected <T extends Activity> T follow(Activity from, Class<T> type, int requestCode) {
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(type.getName(), request.intent.getComponent().getClassName());
        assertEquals(requestCode, request.requestCode);
        return open(type, request.intent);
    }

    /** Gives the activity's result back to the one that asked for it. */
    protected static void answer(Activity from, Activity to) {
        ShadowActivity shadow = shadowOf(to);
        assertTrue(to.isFinishing());
        shadowOf(from).receiveResult(to.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
    }

    /** Stores the session of a seeded applicant, as the app's verification does. */
    protected void logIn(String userId, String mobile) {
        Application.preferences.edit()
                .putString(app.getString(R.string.UserId), userId)
                .putString(app.getString(R.string.mobile), mobile)
                .putString(app.getString(R.string.Materialintro), "True")
                .commit();
    }

    /** The main screen of the seeded applicant 1, logged in. */
    protected MainActivity openMain() {
        logIn("1", "09121111111");
        return open(MainActivity.class);
    }

    /** The app's start after the splash: the categories are stored, then the main screen opens, logged in. */
    protected MainActivity startApp() throws Exception {
        logIn("1", "09121111111");
        open(NoConnectioonActivity.class);
        Intent main = nextStarted();
        waitUntil(() -> count("SELECT * FROM categories") == 11);
        return open(MainActivity.class, main);
    }

    /** The fragment shown in the main screen's container, after pending transactions. */
    protected static Fragment shownFragment(MainActivity main) {
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Selects a tab of the main screen and lets it load for a second. */
    protected void showTab(int index) {
        MainActivity.tabLayout.getTabAt(index).select();
        runFor(1000);
    }

    /** The drawer's item of the main screen, among the views a user can touch. */
    protected static NavigationItemView drawerItem(MainActivity main, NavItem item) {
        for (View view : main.findViewById(R.id.nav_view).getTouchables())
            if (view instanceof NavigationItemView && ((NavigationItemView) view).getNavItem() == item)
                return (NavigationItemView) view;
        throw new AssertionError(item + " not in the drawer");
    }

    /** Opens the experts of a category, as a tile does, and gives their list once it has rows. */
    protected RecyclerView experts(String categoryId) throws InterruptedException {
        Intent intent = new Intent(app, PhoneConferenceActivity.class).putExtra("CategoryId", categoryId);
        RecyclerView list = open(PhoneConferenceActivity.class, intent).findViewById(R.id.rv_expert_list);
        waitUntil(() -> list.getAdapter().getItemCount() > 0);
        return list;
    }

    /**
     * Pulls the list down to refresh: what the spinner does once a pull ends, as its view
     * animation does not run without drawing.
     */
    protected static void pull(SwipeRefreshLayout swipe) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** Scrolls the list from its top to its end, as a user's swipe does. */
    protected void scrollToEnd(RecyclerView list) {
        list.scrollToPosition(0);
        runFor(100);
        list.scrollBy(0, 100000);
    }

    /** The row the list shows at the position, bound as the list binds it. */
    @SuppressWarnings("unchecked")
    protected static View row(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The first view of the type under the root, itself included, that meets the condition, or null. */
    protected static <T extends View> T find(View root, Class<T> type, Predicate<T> condition) {
        if (type.isInstance(root) && condition.test(type.cast(root)))
            return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, condition);
                if (found != null)
                    return found;
            }
        return null;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** How many rows the query gives in the app's database. */
    protected static int count(String query) {
        try (Cursor cursor = Application.database.rawQuery(query, null)) {
            return cursor.getCount();
        }
    }

    /** A table of the server's state as it stands now (a copy). */
    protected JsonArray serverRows(String table) {
        return JsonParser.parseString(server.rows(table)).getAsJsonArray();
    }

    /** What the server answers to a GET of the path, as another client would ask, or nothing while it cannot answer. */
    protected byte[] serverBytes(String path) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/api/" + path)
                    .openConnection(Proxy.NO_PROXY);
            try (InputStream in = connection.getInputStream()) {
                return in.readAllBytes();
            }
        } catch (IOException e) {
            return new byte[0];
        }
    }

    protected String serverGet(String path) {
        return new String(serverBytes(path), StandardCharsets.UTF_8);
    }

    /** Sends a body to a method of the server, as another user's device would, and checks it is taken. */
    protected void serverPost(String method, String contentType, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/api/" + method)
                .openConnection(Proxy.NO_PROXY);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", contentType);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
    }

    /** A small JPEG of 40 x 30, as a camera would write. */
    protected static byte[] jpeg() throws IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** Writes a photo where the camera was asked to put it, as the camera app does. */
    protected void takePhoto(Uri output) throws IOException {
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            out.write(jpeg());
        }
    }

    /** Writes a small JPEG to the file, making its folders, and gives the file. */
    protected static File writePhoto(File file) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), jpeg());
        return file;
    }
}
