/*
 * Runs the app's main screen. On create it sends a user with no stored mobile number to the
 * welcome screen. Otherwise it builds a five-tab pager, a right-side navigation drawer and the
 * profile header, then starts background setup, push-token upload and profile loading. As the
 * pager scrolls, refreshFab reconfigures the floating button, its guide hint, the wave view and
 * the first options-menu item for the current tab, while handleDrawerItem dispatches drawer keys
 * to fragments or activities. An avatar change runs from showPhotoChooser through the camera or
 * gallery result in onActivityResult, then a crop, then uploadProfilePic, with photoUri carrying
 * the image between those steps.
 */
package com.tallavia.emdadkeshavarz.Activities;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.firebase.iid.FirebaseInstanceId;
import com.tallavia.emdadkeshavarz.Application;
import com.tallavia.emdadkeshavarz.Classes.PanelListener;
import com.tallavia.emdadkeshavarz.Classes.PermissionRequester;
import com.tallavia.emdadkeshavarz.CustomViews.WaveAnimateView;
import com.tallavia.emdadkeshavarz.CustomViews.navigation.NavItem;
import com.tallavia.emdadkeshavarz.Fragments.AboutUsFragment;
import com.tallavia.emdadkeshavarz.Fragments.AgriServicesFragment;
import com.tallavia.emdadkeshavarz.Fragments.CallLogFragment;
import com.tallavia.emdadkeshavarz.Fragments.ConsultationFragment;
import com.tallavia.emdadkeshavarz.Fragments.CoreFragment;
import com.tallavia.emdadkeshavarz.Fragments.EmdadMarketFragment;
import com.tallavia.emdadkeshavarz.Fragments.NewsFragment;
import com.tallavia.emdadkeshavarz.Fragments.ProfileFragment;
import com.tallavia.emdadkeshavarz.Fragments.QuestionFragment;
import com.tallavia.emdadkeshavarz.Fragments.SabzenetFragment;
import com.tallavia.emdadkeshavarz.Fragments.WeatherFragment;
import com.tallavia.emdadkeshavarz.Interfaces.ApiInterface;
import com.tallavia.emdadkeshavarz.Interfaces.ResponseCallbacks;
import com.tallavia.emdadkeshavarz.R;
import com.tallavia.emdadkeshavarz.adapter.QuestionFeedAdapter;
import com.tallavia.emdadkeshavarz.api.AppInitializer;
import com.tallavia.emdadkeshavarz.api.FcmTokenUploader;
import com.tallavia.emdadkeshavarz.api.ProfileRequest;
import com.tallavia.emdadkeshavarz.di.AppUtils;
import com.tallavia.emdadkeshavarz.utils.TextFormatter;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Serves as its own pager page-change listener and as the click listener for the logout and
 * app-version entries registered in initViews.
 */
public class MainActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * Created once when the class loads and added as the first tab, so every MainActivity instance
     * shows this same fragment object.
     */
    public static NewsFragment newsFragment = new NewsFragment();
    /**
     * Kept in a field so the FAVORITE drawer action can call switchToTwoWay on the same instance
     * that setupViewPager places in the third tab.
     */
    private QuestionFragment questionFragment = new QuestionFragment();
    /**
     * Injected fields are filled by the inject call in onCreate and are null before it runs.
     */
    @Inject
    DisplayImageOptions displayOptions;
    private FloatingActionButton fab;
    /**
     * The hint id and text are set per tab by refreshFab and read by showGuide when the drawer
     * opens and after refreshFab's delay; both stay empty until a tab with a button sets them.
     */
    private String fabHintId = "";
    private String fabHintText = "";
    private ImageView avatarView;
    @Inject
    ImageLoader imageLoader;
    /**
     * Assigned only in onCreateOptionsMenu; refreshFab reads item 0, and any exception from an
     * unset menu ends inside refreshFab's catch.
     */
    private Menu menu;
    private NavigationView navigationView;
    @Inject
    Retrofit retrofit;
    /**
     * These static views are assigned in initViews, so they refer to the views of the activity
     * that last ran initViews.
     */
    public static ImageButton searchButton;
    public static EditText searchEditText;
    private Animation shakeAnimation;
    public static TabLayout tabLayout;
    private Toolbar toolbar;
    /**
     * Holds the camera output Uri between starting the camera and request code 0, or the picked
     * gallery Uri for request code 1; in both cases it is the crop source.
     */
    private Uri photoUri;
    private ViewPager viewPager;
    private WaveAnimateView waveView;
    /**
     * Counts consecutive failed upload calls; it returns to zero on any response or once the retry
     * limit is reached.
     */
    private int attempts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Injection must run before imageLoader, displayOptions or retrofit are used further down
        // this method.
        Application.getAppComponent().inject(this);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        // A stored mobile of "0", which is also the default when none is stored, means no
        // signed-in user; that branch finishes without building any views or listeners.
        if (Application.preferences.getString(getString(R.string.mobile), "0").equals("0"))
        {
            startActivity(new Intent(this, WelcomeActivity.class));
            finish();
        }
        else {
            // initViews assigns viewPager, so it must run before the page-change listener is added
            // at the end of this branch.
            initViews();
            new AppInitializer(this).execute();
            // Passing the activity to addOnSuccessListener scopes the listener to this activity's
            // lifecycle, and the token upload starts only after the instance id resolves
            // asynchronously.
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, instanceIdResult -> {
                String token = instanceIdResult.getToken();
                new FcmTokenUploader(MainActivity.this, token).execute();
            });
            final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            // The toggle subclass adds behaviour on top of the default hamburger handling: it
            // refreshes the options menu on open and close, and it shows the current tab's button
            // guide each time the drawer opens.
            android.support.v7.app.ActionBarDrawerToggle drawerToggle = new android.support.v7.app.ActionBarDrawerToggle(this, drawer, this.toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
                @Override
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                    MainActivity.this.invalidateOptionsMenu();
                    AppUtils.getInstance().showGuide(MainActivity.this, MainActivity.this.fab, MainActivity.this.fabHintText, MainActivity.this.fabHintId);

                }

                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {
                    super.onDrawerSlide(drawerView, slideOffset);
                    // Content slides left by the drawer width times the slide offset. For example,
                    // a 300 px drawer at offset 0.5 gives a translation of -150 px, pushing the
                    // content away from the right-side drawer.
                    MainActivity.this.findViewById(R.id.coordinatorLayout).setTranslationX((-drawerView.getWidth()) * slideOffset);
                    // Bringing the drawer to the front and re-laying out keeps it drawn above the
                    // translated content while it slides.
                    drawer.bringChildToFront(drawerView);
                    drawer.requestLayout();
                }

                @Override
                public void onDrawerClosed(View drawerView) {
                    super.onDrawerClosed(drawerView);
                    MainActivity.this.invalidateOptionsMenu();
                }
            };
            drawer.addDrawerListener(drawerToggle);
            // syncState aligns the toolbar's hamburger icon with the drawer's current open or
            // closed state.
            drawerToggle.syncState();
            this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toolbar navigation button toggles the right drawer and animates the
                    // navigation view in or out to match.
                    if (drawer.isDrawerOpen(Gravity.RIGHT)) {
                        drawer.closeDrawer(Gravity.RIGHT);
                        AppUtils.getInstance().concealView(MainActivity.this, MainActivity.this.navigationView);
                        return;
                    }
                    drawer.openDrawer(Gravity.RIGHT);
                    AppUtils.getInstance().revealView(MainActivity.this, MainActivity.this.navigationView);
                }
            });
            this.avatarView = (ImageView) findViewById(R.id.imgUserAvatar);
            // The profile lookup uses the stored user id. On success it shows the
            // incomplete-profile label when the email field is JSON null, stores the email, fills
            // the two-line name label and saves a one-line "fullName" preference; errors are
            // ignored.
            new ProfileRequest(this, Application.preferences.getString(getString(R.string.UserId), ""), new ResponseCallbacks.JsonCallback() {
                @Override
                public void onSuccess(String responseBody) throws Exception {
                    JSONObject jsonObject = new JSONObject(responseBody.trim());
                    if (jsonObject.isNull(MainActivity.this.getString(R.string.Email))) {
                        MainActivity.this.findViewById(R.id.tvProfileNotComplete).setVisibility(View.VISIBLE);
                    }
                    AppUtils.getInstance().savePreference(MainActivity.this.getString(R.string.Email),
                                            jsonObject.optString(MainActivity.this.getString(R.string.Email)));
                    ((TextView) MainActivity.this.findViewById(R.id.tvUserName)).setText(jsonObject.getString(MainActivity.this.getString(R.string.Name)) + " \n " + jsonObject.getString(MainActivity.this.getString(R.string.FamilyName)));
                    Application.editor.putString("fullName", jsonObject.getString(MainActivity.this.getString(R.string.Name)) + " " + jsonObject.getString(MainActivity.this.getString(R.string.FamilyName)));
                    Application.editor.apply();
                    Application.editor.commit();
                }

                @Override
                public void onError(String responseBody) throws Exception {
                }
            }).loadProfile();
            // The avatar URL is built from the stored user id. Its cached copy is cleared first so
            // that an image uploaded earlier is fetched again instead of shown from cache.
            String userAvatarUrl = "http://api.example/api/applicantProfilepic/" + Application.preferences.getString(getString(R.string.UserId), "");
            AppUtils.clearImageCache(userAvatarUrl);
            this.imageLoader.displayImage(userAvatarUrl, this.avatarView, this.displayOptions);
            // Tapping the avatar starts the permission check and photo source dialog that lead to
            // a crop and upload.
            this.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.this.showPhotoChooser();
                }
            });
            this.viewPager.addOnPageChangeListener(this);
        }
    }

    /**
     * Uploads the cropped image as multipart. photoPath.getPath() is read as a file path, so the
     * Uri needs a file path. The part name is the current time in milliseconds, and the
     * ApplicantId form field carries the stored user id, or "0" if none is stored.
     */
    private void uploadProfilePic(final Uri photoPath) {
        File file = new File(photoPath.getPath());
        MultipartBody.Part imagePart = MultipartBody.Part.createFormData(String.valueOf(Calendar.getInstance().getTimeInMillis()), file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file));
        Map<String, RequestBody> descriptionPart = new HashMap<>();
        descriptionPart.put(getString(R.string.ApplicantId), RequestBody.create(MultipartBody.FORM, Application.preferences.getString(getString(R.string.UserId), "0")));
        this.retrofit.create(ApiInterface.class).Profilepic(imagePart, descriptionPart).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Any response, whatever its HTTP status, ends the retry sequence.
                attempts = 0;
            }

            // With a limit of 3, the first failure sets attempts to 1 and retries, the second sets
            // 2 and retries, and the third reaches 3 and stops, so at most three calls are made in
            // total.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // retry the upload
                if (++attempts < AppUtils.MAX_ATTEMPTS)
                    MainActivity.this.uploadProfilePic(photoPath);
                else
                    attempts = 0;
            }
        });
    }

    /**
     * Tab order fixes the indexes used elsewhere: 0 news, 1 weather, 2 questions (used by
     * FAVORITE), 3 consultation, 4 specialist services (selected first in initViews). Titles are
     * literal strings.
     */
    private void setupViewPager(ViewPager pager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(newsFragment, "\u0645\u0637\u0627\u0644\u0628");
        adapter.addFragment(new WeatherFragment(), "\u0622\u0628 \u0648 \u0647\u0648\u0627");
        adapter.addFragment(questionFragment, "\u067e\u0631\u0633\u0634 \u0648 \u067e\u0627\u0633\u062e");
        adapter.addFragment(new ConsultationFragment(), "\u0645\u0634\u0627\u0648\u0631\u0647");
        adapter.addFragment(new AgriServicesFragment(), "\u062e\u062f\u0645\u0627\u062a \u062a\u062e\u0635\u0635\u06cc");
        pager.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // Logout asks for confirmation first. On confirm it blanks the intro, user id and token
        // keys, sets mobile back to "0", clears the shared editor, shows a toast, opens the login
        // screen and finishes this activity.
        if (v.getId() == R.id.tvLogout) {
            SweetAlertDialog dialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE).setTitleText("\u062e\u0631\u0648\u062c \u0627\u0632 \u062d\u0633\u0627\u0628").setContentText(getString(R.string.sure)).setConfirmText("\u0628\u0644\u0647").setCancelText("\u0641\u0639\u0644\u0627 \u0646\u0647").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    AppUtils.getInstance().savePreference(MainActivity.this.getString(R.string.Materialintro), "");
                    AppUtils.getInstance().savePreference(MainActivity.this.getString(R.string.UserId), "");
                    AppUtils.getInstance().savePreference(MainActivity.this.getString(R.string.mobile), "0");
                    AppUtils.getInstance().savePreference(MainActivity.this.getString(R.string.ApToken), "");
                    Application.editor.clear().apply();
                    AppUtils.getInstance().showToast(MainActivity.this, "\u0627\u0632 \u062d\u0633\u0627\u0628 \u062e\u0648\u062f \u062e\u0627\u0631\u062c \u0634\u062f\u06cc\u062f");
                    AppUtils.getInstance().openActivity(MainActivity.this, LoginActivity.class);
                    MainActivity.this.finish();
                }
            });
            // Cancelling only dismisses the dialog and keeps the session unchanged.
            dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sw) {
                    sw.dismissWithAnimation();
                }
            });
            dialog.setCancelable(true);
            AppUtils.getInstance().showDialog(dialog);
        } else if (v.getId() == R.id.tvAppVersion) {
            // The app-version entry shares a fixed plain-text message through the system chooser.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, "\u0627\u0645\u062f\u0627\u062f \u06a9\u0634\u0627\u0648\u0631\u0632");
            intent.putExtra(Intent.EXTRA_TEXT, "\u0628\u0627 \u0627\u067e\u0644\u06cc\u06a9\u06cc\u0634\u0646 \u0627\u0645\u062f\u0627\u062f \u06a9\u0634\u0627\u0648\u0631\u0632\u060c \u0628\u0627 \u06a9\u0627\u0631\u0634\u0646\u0627\u0633\u0627\u0646 \u062e\u0628\u0631\u0647 \u062f\u0631 \u062a\u0645\u0627\u0633 \u0628\u0627\u0634\u06cc\u062f\u060c \u0627\u0632 \u062a\u062c\u0631\u0628\u06cc\u0627\u062a \u06a9\u0627\u0631\u0634\u0646\u0627\u0633\u0627\u0646 \u0645\u0648\u0641\u0642 \u0628\u0647\u0631\u0647 \u0628\u06af\u06cc\u0631\u06cc\u062f \u0648 \u0627\u0632 \u0648\u0636\u0639\u06cc\u062a \u062c\u0648\u06cc \u0648 \u0622\u0628 \u0648 \u0647\u0648\u0627 \u0645\u0637\u0644\u0639 \u0628\u0627\u0634\u06cc\u062f\nhttps://cafebazaar.ir/app/com.sanatyar.emdadkeshavarz/?l=fa");
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_using)));
        }
    }

    /**
     * Binds drawer entries, header text and the pager. The adapter is set before
     * setupWithViewPager so the tabs are created from the adapter's titles, and fonts are applied
     * afterwards so the new tab views get the typeface.
     */
    private void initViews() {
        this.shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
        findViewById(R.id.tvLogout).setOnClickListener(this);
        findViewById(R.id.tvAppVersion).setOnClickListener(this);
        AppUtils.setTextViewIcon(this, (TextView) findViewById(R.id.tvAppVersion), R.drawable.ic_share_gray);
        AppUtils.setTextViewIcon(this, (TextView) findViewById(R.id.tvLogout), R.drawable.ic_logout2);
        ((TextView) findViewById(R.id.tvUserMobile)).setText(TextFormatter.formatNumber(Application.preferences.getString(getString(R.string.mobile), "")));
        this.waveView = (WaveAnimateView) findViewById(R.id.wave);
        this.fab = (FloatingActionButton) findViewById(R.id.fab);
        searchButton = (ImageButton) findViewById(R.id.btn_srch);
        searchEditText = (EditText) findViewById(R.id.edit_srch);
        this.navigationView = (NavigationView) findViewById(R.id.nav_view);
        tabLayout = (TabLayout) findViewById(R.id.materialTabHost);
        this.viewPager = (ViewPager) findViewById(R.id.pager);
        setupViewPager(this.viewPager);
        tabLayout.setupWithViewPager(this.viewPager);
        // The pager opens on index 4, the last tab added in setupViewPager.
        this.viewPager.setCurrentItem(4);
        AppUtils.getInstance().applyFont(tabLayout, Application.typeface);
        AppUtils.getInstance().applyFont(this.toolbar, Application.typeface);
    }

    /**
     * Reconfigures the button for the current tab. Weather hides the search item, button and wave.
     * News shows them and opens video sharing with code 123. Questions stores "123" and opens
     * question creation. Consultation stores "234" and opens the category filter. Any other tab
     * hides the button and wave.
     */
    private void refreshFab() {
        RecyclerView currentRecyclerView;
        try {
            Fragment currentFragment = ((TabPagerAdapter) this.viewPager.getAdapter()).getCurrentFragment();
            if (currentFragment instanceof WeatherFragment) {
                // Menu item 0 is the search action that onOptionsItemSelected handles. Only the
                // news and questions tabs make it visible.
                this.menu.getItem(0).setVisible(false);
                currentRecyclerView = WeatherFragment.recyclerView;
                AppUtils.getInstance().hideFab((FrameLayout) this.fab.getParent());
                this.waveView.setVisibility(View.GONE);
            } else if (currentFragment instanceof NewsFragment) {
                currentRecyclerView = NewsFragment.newsList;
                this.menu.getItem(0).setVisible(true);
                AppUtils.showFab((FrameLayout) this.fab.getParent());
                this.fabHintText = "\u0628\u0631\u0627\u06cc \u0627\u0631\u0633\u0627\u0644 \u0648\u06cc\u062f\u06cc\u0648 \u0628\u0647 \u0627\u0645\u062f\u0627\u062f \u06a9\u0634\u0627\u0648\u0631\u0632 \u0645\u06cc \u062a\u0648\u0627\u0646\u06cc\u062f \u0627\u0632 \u0627\u06cc\u0646 \u062f\u06a9\u0645\u0647 \u0627\u0633\u062a\u0641\u0627\u062f\u0647 \u0646\u0645\u0627\u06cc\u06cc\u062f";
                this.fabHintId = "id4";
                this.waveView.setVisibility(View.VISIBLE);
                this.fab.setImageResource(R.drawable.ic_camera_fab);
                this.fab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Build.VERSION.SDK_INT >= 21) {
                            // On API 21 and above the launch uses a shared-element transition
                            // keyed to the button's transition name; older versions start the same
                            // activity without it.
                            startActivityForResult(new Intent(MainActivity.this, VideoSharingActivity.class), 123, ActivityOptions.makeSceneTransitionAnimation(MainActivity.this, MainActivity.this.findViewById(R.id.fab), MainActivity.this.findViewById(R.id.fab).getTransitionName()).toBundle());
                            return;
                        }
                        startActivityForResult(new Intent(MainActivity.this, VideoSharingActivity.class), 123);
                    }
                });
            } else if (currentFragment instanceof QuestionFragment) {
                currentRecyclerView = QuestionFragment.recyclerView;
                this.menu.getItem(0).setVisible(true);
                AppUtils.showFab((FrameLayout) this.fab.getParent());
                this.fabHintText = "\u0628\u0631\u0627\u06cc \u062b\u0628\u062a \u067e\u0631\u0633\u0634 \u062e\u0648\u062f \u0627\u0632 \u06a9\u0627\u0631\u0634\u0646\u0627\u0633\u0627\u0646 \u0627\u0632 \u0627\u06cc\u0646 \u062f\u06a9\u0645\u0647 \u0627\u0633\u062a\u0641\u0627\u062f\u0647 \u06a9\u0646\u06cc\u062f";
                this.fabHintId = "id5";
                this.waveView.setVisibility(View.VISIBLE);
                try {
                    this.fab.setImageResource(R.drawable.ic_question);
                } catch (Exception e) {
                }
                this.fab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The request code is also stored as a string in Application before
                        // launch, where other code can read which action was started.
                        Application.requestCode = "123";
                        if (Build.VERSION.SDK_INT >= 21) {
                            startActivityForResult(new Intent(MainActivity.this, CreateQuestionActivity.class), 123, ActivityOptions.makeSceneTransitionAnimation(MainActivity.this, MainActivity.this.findViewById(R.id.fab), MainActivity.this.findViewById(R.id.fab).getTransitionName()).toBundle());
                            return;
                        }
                        startActivityForResult(new Intent(MainActivity.this, CreateQuestionActivity.class), 123);
                    }
                });
            } else if (currentFragment instanceof ConsultationFragment) {
                currentRecyclerView = ConsultationFragment.consultationList;
                this.menu.getItem(0).setVisible(false);
                AppUtils.showFab((FrameLayout) this.fab.getParent());
                this.fabHintText = "\u0628\u0631\u0627\u06cc \u062f\u0633\u062a\u0631\u0633\u06cc \u0628\u0647 \u06a9\u0627\u0631\u0634\u0646\u0627\u0633\u0627\u0646 \u0645\u0648\u0631\u062f \u0646\u0638\u0631 \u0645\u06cc \u062a\u0648\u0627\u0646\u06cc\u062f \u0627\u0632 \u0627\u06cc\u0646 \u062f\u06a9\u0645\u0647 \u0628\u0631\u0627\u06cc \u062c\u0633\u062a\u062c\u0648 \u062f\u0631 \u062f\u0633\u062a\u0647 \u0628\u0646\u062f\u06cc \u0647\u0627 \u0627\u0633\u062a\u0641\u0627\u062f\u0647 \u06a9\u0646\u06cc\u062f";
                this.fabHintId = "id6";
                this.waveView.setVisibility(View.VISIBLE);
                this.fab.setImageResource(R.drawable.category);
                this.fab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Application.requestCode = "234";
                        if (Build.VERSION.SDK_INT >= 21) {
                            startActivityForResult(new Intent(MainActivity.this, CategoriesFilterDialog.class), 234, ActivityOptions.makeSceneTransitionAnimation(MainActivity.this, MainActivity.this.findViewById(R.id.fab), MainActivity.this.findViewById(R.id.fab).getTransitionName()).toBundle());
                            return;
                        }
                        startActivityForResult(new Intent(MainActivity.this, CategoriesFilterDialog.class), 234);
                    }
                });
            } else {
                // No list is tracked here, and the scroll-listener step below runs only for the
                // questions and consultation tabs, so this null is never dereferenced.
                currentRecyclerView = null;
                AppUtils.getInstance().hideFab((FrameLayout) this.fab.getParent());
                this.waveView.setVisibility(View.GONE);
            }
            if ((currentFragment instanceof QuestionFragment) || (currentFragment instanceof ConsultationFragment)) {
                // hide the fab while scrolling down, show it again when scrolling up
                currentRecyclerView.addOnScrollListener(new PanelListener() {
                    @Override
                    public void onHide() {
                        AppUtils.getInstance().hideFab((FrameLayout) MainActivity.this.fab.getParent());
                    }

                    @Override
                    public void onShow() {
                        AppUtils.showFab((FrameLayout) MainActivity.this.fab.getParent());
                    }
                });
            }
            // The wave only runs on tabs that showed it above.
            if (this.waveView.getVisibility() == View.VISIBLE) {
                this.waveView.startWave();
            }
            // Two seconds later the button shakes and the guide shows whichever hint text and id
            // are currently stored. On weather and other tabs these keep the values left by the
            // last tab that set them.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MainActivity.this.fab.startAnimation(MainActivity.this.shakeAnimation);
                    AppUtils.getInstance().showGuide(MainActivity.this, MainActivity.this.fab, MainActivity.this.fabHintText, MainActivity.this.fabHintId);
                }
            }, 2000);
        } catch (Exception e2) {
        }
    }

    /**
     * Requests storage permissions through the inherited context and permission list. When
     * granted, it makes sure the profile picture directory exists and offers camera (confirm) or
     * gallery (cancel).
     */
    private void showPhotoChooser() {
        new PermissionRequester().request((Activity) this.context, this.storagePermissions, new PermissionRequester.PermissionCallback() {
            @Override
            public void onGranted() {
                File dir = new File(Environment.getExternalStoragePublicDirectory("EmdadKeshavarz/Profile").getPath());
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                final SweetAlertDialog photoSourceDialog = new SweetAlertDialog(MainActivity.this, SweetAlertDialog.NORMAL_TYPE);
                photoSourceDialog.setTitleText("\u0627\u0646\u062a\u062e\u0627\u0628 \u0639\u06a9\u0633");
                photoSourceDialog.setContentText("\u0639\u06a9\u0633 \u067e\u0631\u0648\u0641\u0627\u06cc\u0644 \u062e\u0648\u062f \u0631\u0627 \u0627\u06cc\u0646\u062c\u0627 \u062a\u063a\u06cc\u06cc\u0631 \u062f\u0647\u06cc\u062f");
                photoSourceDialog.setConfirmText("\u062f\u0648\u0631\u0628\u06cc\u0646").setCancelText("\u0627\u0646\u062a\u062e\u0627\u0628 \u0627\u0632 \u06af\u0627\u0644\u0631\u06cc");
                photoSourceDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        try {
                            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // The file name is "file" plus the current milliseconds plus ".jpg",
                            // for example file12345.jpg, so each capture gets a new file.
                            File file = new File(Environment.getExternalStoragePublicDirectory("EmdadKeshavarz/Profile"), "file" + String.valueOf(System.currentTimeMillis() + ".jpg"));
                            // Below API 24 a file Uri is passed directly. From 24 on, a content
                            // Uri comes from the FileProvider registered under the package name
                            // plus ".provider", because file Uris can't be handed to other apps
                            // there.
                            if (Build.VERSION.SDK_INT < 24) {
                                MainActivity.this.photoUri = Uri.fromFile(file);
                            } else {
                                MainActivity.this.photoUri = FileProvider.getUriForFile(MainActivity.this, MainActivity.this.getPackageName() + ".provider", file);
                            }
                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, MainActivity.this.photoUri);
                            cameraIntent.putExtra("return-data", true);
                            // Request code 0 sends the result to the camera branch of
                            // onActivityResult, which crops the file at photoUri.
                            MainActivity.this.startActivityForResult(cameraIntent, 0);
                            photoSourceDialog.dismiss();
                        } catch (Exception e) {
                        }
                    }
                });
                photoSourceDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        // Request code 1 sends the picked image to the gallery branch of
                        // onActivityResult, which reads its Uri from the result data.
                        MainActivity.this.startActivityForResult(Intent.createChooser(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), AppUtils.getInstance().toStyledText(MainActivity.this, "\u0627\u0646\u062a\u062e\u0627\u0628 \u0639\u06a9\u0633")), 1);
                        photoSourceDialog.dismiss();
                    }
                });
                photoSourceDialog.setCancelable(true);
                AppUtils.getInstance().showDialog(photoSourceDialog);
            }

            @Override
            public void onDenied() {
                // Denial only shows a toast, and no dialog or directory is created.
                AppUtils.getInstance().showToast(MainActivity.this.context, "\u0628\u0631\u0627\u06cc \u0627\u0633\u062a\u0641\u0627\u062f\u0647 \u0627\u0632 \u0627\u0645\u06a9\u0627\u0646\u0627\u062a \u0645\u0648\u0631\u062f \u0646\u0638\u0631\u060c \u0644\u0627\u0632\u0645 \u0627\u0633\u062a \u062f\u0633\u062a\u0631\u0633\u06cc \u0647\u0627\u06cc \u0644\u0627\u0632\u0645 \u0631\u0627 \u0635\u0627\u062f\u0631 \u0646\u0645\u0627\u06cc\u06cc\u062f.");
            }
        });
    }

    /**
     * Tab changes are handled through onPageScrolled instead, which also fires while a page
     * settles.
     */
    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Each scroll callback schedules refreshFab 500 ms later, so the button setup follows
        // whichever tab the pager has reached by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MainActivity.this.refreshFab();
            }
        }, 500);
    }

    /**
     * Maps a drawer key to an action. Fragment keys leave fragment set and are swapped into the
     * container with replaceFragment(..., true), while activity keys leave it null. FAVORITE and
     * EDIT_JOBS act through a delay or a dialog, and the drawer is closed for every key.
     */
    public void handleDrawerItem(NavItem navItem) {
        CoreFragment fragment = null;
        if (navItem.getKey().equals("CONTACTS")) {
            fragment = new CallLogFragment();
        }
        else if (navItem.getKey().equals("STATISTIC")) {
            // This is a separate NewsFragment, apart from the static tab instance, with
            // ContentType "all" passed in its arguments.
            fragment = new NewsFragment();
            Bundle args = new Bundle();
            args.putString("ContentType", "all");
            fragment.setArguments(args);
        }
        else if (navItem.getKey().equals("PRICE_LIST")) {
            AppUtils.getInstance().openActivity(this, PlacesActivity.class);
        }
        else if (navItem.getKey().equals("SUPPORT_CONTACT_US")) {
            fragment = new AboutUsFragment();
        }
        else if (navItem.getKey().equals("HELP")) {
            AppUtils.getInstance().openActivity(this, HelpActivity.class);
        }
        else if (navItem.getKey().equals("WAY_REPLY")) {
            fragment = new ProfileFragment();
        }
        else if (navItem.getKey().equals("ABOUT")) {
            AppUtils.getInstance().openActivity(this, EmdadPresentActivity.class);
        }
        else if (navItem.getKey().equals("CONTACT_US")) {
            fragment = new AboutUsFragment();
        }
        else if (navItem.getKey().equals("FAVORITE")) {
            // These static flags are set before the delay and wayId again inside it, so
            // the questions tab reloads using the "my questions" filter.
            QuestionFeedAdapter.isMyQuestion = "true";
            QuestionFragment.wayId = R.id.rd_tow_way;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        QuestionFragment.wayId = R.id.rd_tow_way;
                        // Index 2 is the questions tab from setupViewPager; selecting it and
                        // calling switchToTwoWay on the same questionFragment instance applies the
                        // filter to the visible tab.
                        MainActivity.tabLayout.getTabAt(2).select();
                        questionFragment.switchToTwoWay(MainActivity.this.getApplicationContext());
                    } catch (Exception e) {
                    }
                }
            }, 250);
        }
        else if (navItem.getKey().equals("POINT")) {
            // Opens this app's details page through an edit intent restricted to one external
            // package.
            Intent intent = new Intent(Intent.ACTION_EDIT);
            intent.setData(Uri.parse("bazaar://details?id=com.tallavia.emdadkeshavarz"));
            intent.setPackage("com.farsitel.bazaar");
            startActivity(intent);
        }
        else if (navItem.getKey().equals("PAYMENTS")) {
            AppUtils.getInstance().openActivity(this, PaymentsActivity.class);
        }
        else if (navItem.getKey().equals("SABZENET")) {
            fragment = new SabzenetFragment();
        }
        else if (navItem.getKey().equals("REQUEST_LEAVE")) {
            AppUtils.getInstance().openActivity(this, VideoSharingActivity.class);
        }
        else if (navItem.getKey().equals("EDIT_JOBS")) {
            // Shows a full-width custom-image dialog. Confirm replaces the container with the
            // market fragment and cancel with the about fragment, both after dismissing.
            SweetAlertDialog marketDialog = new SweetAlertDialog(this, SweetAlertDialog.CUSTOM_IMAGE_TYPE).setTitleText("\u0627\u0645\u062f\u0627\u062f \u0645\u0627\u0631\u06a9\u062a").setCustomImage(R.drawable.ic_launcher).setContentText(getString(R.string.emdad_market)).setConfirmText("\u0628\u0627\u0634\u0647").setCancelText("\u067e\u06cc\u0634\u0646\u0647\u0627\u062f \u062f\u0627\u0631\u0645").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismiss();
                    replaceFragment(new EmdadMarketFragment(), R.id.container, true);
                }

            });
            marketDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismiss();
                    replaceFragment(new AboutUsFragment(), R.id.container, true);
                }
            });
            marketDialog.setCancelable(true);
            // Window attributes are set before show so the dialog opens at full width and centred.
            Window window = marketDialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(wlp);
            window.setGravity(Gravity.CENTER);
            marketDialog.show();
        }

        // Activity-only keys and the FAVORITE and EDIT_JOBS keys leave fragment null, so nothing
        // is replaced here for them.
        if (fragment != null)
            replaceFragment(fragment, R.id.container, true);
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(Gravity.END);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Every result is forwarded to each non-null attached fragment before this activity handles
     * the avatar codes, so fragments can consume results too.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null)
                fragment.onActivityResult(requestCode, resultCode, data);
        }
        switch (requestCode) {
            case 0:
                // The crop source is the file Uri stored before the camera started.
                if (resultCode == RESULT_OK)
                    CropImage.activity(this.photoUri).setGuidelines(CropImageView.Guidelines.ON).start(this);
                break;
            case 1:
                if (resultCode == RESULT_OK) {
                    // For a gallery pick the source Uri comes from the result intent and replaces
                    // photoUri before cropping.
                    this.photoUri = data.getData();
                    CropImage.activity(this.photoUri).setGuidelines(CropImageView.Guidelines.ON).start(this);
                    break;
                }
                break;
        }
        // any other request code is handled as a crop result
        if (!(requestCode == 0 || requestCode == 1)) {
            try {
                // The crop library's result supplies the cropped image Uri, which is shown at once
                // and then uploaded; any exception here leaves the avatar as it was.
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                this.avatarView.setImageURI(result.getUri());
                uploadProfilePic(result.getUri());
            } catch (Exception e) {
            }
        }
    }

    /**
     * Back closes an open drawer first and leaves the activity only when the drawer is already
     * closed.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.END)) {
            drawer.closeDrawer(Gravity.END);
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu optionsMenu) {
        getMenuInflater().inflate(R.menu.main, optionsMenu);
        this.menu = optionsMenu;
        this.menu.getItem(0).setVisible(false);
        return true;
    }

    /**
     * Search swaps the tab strip for the search card; showTabHost reverses the swap.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.setChecked(false);
        if (item.getItemId() == R.id.action_search) {
            AppUtils.getInstance().revealView(this, findViewById(R.id.card_search));
            AppUtils.getInstance().concealView(this, tabLayout);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The email label is refreshed on every resume, so an email saved by the profile request or
     * profile screen appears. A default text is shown when none is stored, and tapping the label
     * opens the profile fragment through the WAY_REPLY key.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((TextView) findViewById(R.id.tvUserEmail)).setText(Application.preferences.getString(getString(R.string.Email), "\u0627\u06cc\u0645\u06cc\u0644\u061f\u061f"));
        findViewById(R.id.tvUserEmail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleDrawerItem(NavItem.WAY_REPLY);
            }
        });
    }

    /**
     * Ends search mode: shows the tabs again, hides the keyboard for the given view's window,
     * clears the search text and hides the search card.
     */
    public void showTabHost(View view) {
        AppUtils.getInstance().revealView(this, tabLayout);
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        searchEditText.setText("");
        AppUtils.getInstance().concealView(this, findViewById(R.id.card_search));
    }
}
