/*
 * Shows one news item. The item comes from a serialized "feed" extra, from a link whose path holds
 * title and id, or from an "id" extra. If the network is up and the item has no description, the
 * details are fetched from the server; otherwise the description already held is rendered. Either
 * way the HTML body is wrapped in a right-to-left styled header and footer, loaded into the
 * WebView, and images from a comma-separated URL string fill the slider. initViews must run before
 * any loading, because the load paths and the server callback use slider, webView and
 * progressWheel.
 */
package com.tallavia.emdadkeshavarz.Activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.firebase.iid.FirebaseInstanceId;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.tallavia.emdadkeshavarz.Application;
import com.tallavia.emdadkeshavarz.CustomViews.SliderTypes.BaseSliderView;
import com.tallavia.emdadkeshavarz.CustomViews.SliderTypes.ImageSlider;
import com.tallavia.emdadkeshavarz.CustomViews.SliderTypes.SliderLayout;
import com.tallavia.emdadkeshavarz.Interfaces.ApiInterface;
import com.tallavia.emdadkeshavarz.Models.CommonFeedItem;
import com.tallavia.emdadkeshavarz.R;
import com.tallavia.emdadkeshavarz.api.AdvertisementLoader;
import com.tallavia.emdadkeshavarz.api.FcmTokenUploader;
import com.tallavia.emdadkeshavarz.di.AppUtils;

import javax.inject.Inject;

import okhttp3.ResponseBody;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Displays News Details
 */
public class NewsDetailsActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Assigned in initViews and filled only by loadSliderImages.
     */
    private SliderLayout slider;

    /**
     * Set in onCreate before any load and read by share, onClick and loadNewsDetails; the server
     * response overwrites its title and VideoUrl.
     */
    private CommonFeedItem newsItem;
    private WebView webView;
    @Inject
    Retrofit retrofit;

    @Inject
    ImageLoader imageLoader;

    @Inject
    DisplayImageOptions imageConfig;

    private ProgressWheel progressWheel;
    private CollapsingToolbarLayout toolbarLayout;
    /**
     * Only the first object of this array is ever read.
     */
    private JSONArray detailsJson;
    /**
     * Counts consecutive failed requests; it goes back to 0 on any response or when the retries
     * give up.
     */
    private int attempts;

    /**
     * Adds one slide per comma-separated URL, in order: "a.jpg,b.jpg" gives two slides, and an
     * empty string still gives one slide for "". Any exception is swallowed, so slides added
     * before it stay.
     */
    private void loadSliderImages(String joinedUrls) {
        try {
            String[] imageUrls = joinedUrls.split(",");
            for (int i = 0; i < imageUrls.length; i++) {
                ImageSlider imageSlider = new ImageSlider(NewsDetailsActivity.this);
                imageSlider.image(imageUrls[i])
                        .setScaleType(BaseSliderView.ScaleType.Fit);
                imageSlider.bundle(new Bundle());
                slider.addSlider(imageSlider);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Check to see if providec value is empty . if so return true .
     *
     * @param value String
     * @return boolean
     */
    private boolean isEmptyValue(String value) {

        // The literal text "null" counts as empty, which matches what org.json's getString returns
        // for a JSON null, as do a null reference and "".
        if (value == null || value.equals("") || value.equals("null"))
            return true;
        else
            return false;
    }

    /**
     * Header and footer bracket every rendering: the font is embedded from assets, body text is
     * black and justified, and the body runs right to left with a 40px line height.
     */
    String htmlHeader = "<html><head><style type=\"text/css\">@font-face {font-family: MyFont;color: #000000;src: url(file:///android_asset/fonts/IRANSansMedium.ttf);}" +
            "body {color: #000000;font-family: MyFont;text-align: justify;width:" + "100%" +
            ";}</style></head><body  dir=\"rtl\" style=\"margin:0px;line-height:40px;\">";

    String htmlFooter = "<br /><hr /></body></html>";


    /**
     * initialize Views & onClick Listeners
     */
    private void initViews() {

        ImageButton img_back = (ImageButton) findViewById(R.id.img_back);
        ImageButton btn_share = (ImageButton) findViewById(R.id.btn_share);
        // A white tint with SRC_ATOP recolours the icon while keeping its shape.
        img_back.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP));
        btn_share.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP));
        img_back.setOnClickListener((view) -> finish());
        btn_share.setOnClickListener((view -> {
            // Spaces become hyphens and dots are dropped before the id is appended: title "Rain.
            // Today" with id "42" ends in "/content/Rain-Today/42/", the same layout onCreate
            // parses for links.
            String url = "http://portal.example/content/" + newsItem.getTitle().replace(" ", "-").replace(".", "") + "/" + newsItem.getId() + "/";
            Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "اخبار");
            sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, url);
            startActivity(Intent.createChooser(sendIntent, null));
        }));
        slider = (SliderLayout) findViewById(R.id.pager);
        progressWheel = (ProgressWheel) findViewById(R.id.pb);
        AppBarLayout app_bar = (AppBarLayout) findViewById(R.id.app_bar);

        android.util.DisplayMetrics metrics = getResources().getDisplayMetrics();
        float screenHeight = metrics.heightPixels;
        // The app bar takes 40% of the screen height: 1920 px gives 768 px.
        float appBarHeight = screenHeight / 2.5f;
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) app_bar.getLayoutParams();
        params.height = (int) appBarHeight;

        webView = (WebView) findViewById(R.id.webView1);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setFocusableInTouchMode(true);
        // A single-column layout plus the 100% image width added when rendering keeps content
        // inside the screen width.
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.setWebViewClient(new NewsWebViewClient());

        toolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
        // An empty title keeps the collapsing toolbar from showing text over the slider.
        toolbarLayout.setTitle("");

    }

    /**
     * Loads News Details from server
     */
    public void loadNewsDetails() {

        // Needs retrofit injected and the views initialised; the item's id is the only request
        // parameter.
        retrofit.create(ApiInterface.class)
                .NewsDetails(newsItem.getId())
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                        /**
                         * if error in fetching response
                         */
                        if (++attempts < AppUtils.MAX_ATTEMPTS)
                            loadNewsDetails();
                        else {
                            attempts = 0;
                            AppUtils.showMessage(NewsDetailsActivity.this, "خطا در برقراری ارتباط با سرور");
                            progressWheel.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // Resetting here gives a later request a full retry budget.
                        attempts = 0;

                        if (response.isSuccessful()) {

                            try {
                                // The body is read once as a string; a parse failure lands in the
                                // outer catch, and the page stays unrendered.
                                detailsJson = new JSONArray(response.body().string());
                                newsItem.setTitle(detailsJson.getJSONObject(0).getString("Title"));
                                // the play button plays this video (an item opened by id has none of its own)
                                newsItem.VideoUrl = detailsJson.getJSONObject(0).getString("VideoUrl");

                                try {

                                    // The play icon appears only when the server's VideoUrl is
                                    // neither empty nor "null".
                                    if (!isEmptyValue(detailsJson.getJSONObject(0).getString("VideoUrl")))
                                        findViewById(R.id.img_play).setVisibility(View.VISIBLE);
                                    // The server's images are used only when the item brought no
                                    // image URL of its own. A null getImageUrlApi throws here, and
                                    // the inner catch then skips the slider.
                                    if (newsItem.getImageUrlApi().equals("") || newsItem.getImageUrlApi().equals("null"))
                                        loadSliderImages(detailsJson.getJSONObject(0).getString("ImgUrl"));
                                } catch (Exception e) {

                                }

                                for (int i = 0; i < detailsJson.length(); i++) {
                                    try {
                                        // The title is HTML-escaped, but DetailsNews is inserted
                                        // as raw HTML with each img tag given full width.
                                        webView.loadDataWithBaseURL("file:///android_asset/", htmlHeader + "<div style=\"color:#8fc800;size:50px;\">" + TextUtils.htmlEncode(newsItem.getTitle())
                                                + "</div><br />" + detailsJson.getJSONObject(0).getString("DetailsNews").replace("<img", "<img width=\"100%\"") + htmlFooter, "text/html", "charset=utf-8", null);
                                    } catch (Exception e) {
                                        AppUtils.showMessage(NewsDetailsActivity.this, "خطا در برقراری ارتباط با سرور");
                                    }

                                    progressWheel.setVisibility(View.GONE);
                                }


                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {

                            try {
                                // On a non-success status the raw error body text is shown; a
                                // failure while reading it is ignored.
                                AppUtils.showMessage(NewsDetailsActivity.this, response.errorBody().string());
                            } catch (Exception e) {

                            }

                        }
                    }
                });


    }

    /**
     * Starts ShowVideoActivity with the item's VideoUrl as an extra whenever that value is not
     * null.
     */
    @Override
    public void onClick(View v) {
        try {
            if (newsItem.getVideoUrl() != null) {
                Intent intent = new Intent(NewsDetailsActivity.this, ShowVideoActivity.class);
                intent.putExtra("VideoUrl", newsItem.getVideoUrl());
                startActivity(intent);
                NewsDetailsActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        } catch (Exception e) {
        }
    }


    /**
     * Each link tapped in the page is handed to an ACTION_VIEW intent so another app can open it.
     */
    public class NewsWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_news);
        // Injection must precede loadNewsDetails, which uses the injected retrofit.
        Application.getComponent().inject(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");
        initViews();
        // Ads go into a second WebView (R.id.webView), separate from the article's webView1.
        AdvertisementLoader loader = new AdvertisementLoader(this, (WebView) findViewById(R.id.webView));
        loader.loadAdvertisement();
        newsItem = (CommonFeedItem) getIntent().getSerializableExtra("feed");
        // No serialized item, so the item is rebuilt from the intent.
        if (newsItem == null) {

            try {
                // opened from a link: path holds title and id
                Uri data = getIntent().getData();
                newsItem = new CommonFeedItem();
                // For the path "/content/Rain-Today/42/", split gives ["", "content",
                // "Rain-Today", "42"], so index 3 is the id and index 2 the title.
                newsItem.setId(data.getEncodedPath().split("/")[3]);
                newsItem.setTitle(data.getEncodedPath().split("/")[2]);
                AppBarLayout app_bar = (AppBarLayout) findViewById(R.id.app_bar);
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) app_bar.getLayoutParams();
                // For a link-opened item the app bar shrinks to wrap its content instead of the
                // 40% height set in initViews.
                params.width = CoordinatorLayout.LayoutParams.MATCH_PARENT;
                params.height = CoordinatorLayout.LayoutParams.WRAP_CONTENT;
                app_bar.setLayoutParams(params);

            } catch (Exception e) {
                // Reached when there is no data URI or its path is too short. The id then comes
                // from the "id" extra, and the device's FCM token is fetched and passed to
                // FcmTokenUploader.
                newsItem = new CommonFeedItem();

                newsItem.setId(getIntent().getStringExtra("id"));
                FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, instanceIdResult -> {
                    String token = instanceIdResult.getToken();
                    FcmTokenUploader uploader = new FcmTokenUploader(NewsDetailsActivity.this, token);
                    uploader.upload();
                });
            }

        }
        // A network request is made only when the item lacks a description; offline, or with a
        // description present, the local text is rendered.
        if (AppUtils.isNetworkAvailable(getApplicationContext()) && isEmptyValue(newsItem.getDescription())) {
            loadNewsDetails();
            // Slides from the item's own image URL load at once, while the request is still
            // running.
            if (!isEmptyValue(newsItem.getImageUrlApi())) loadSliderImages(newsItem.getImageUrlApi());
        } else {

            try {
                if (!isEmptyValue(newsItem.getVideoUrl()))
                    findViewById(R.id.img_play).setVisibility(View.VISIBLE);

                // With a null description, the replace call throws and the catch leaves the page
                // blank with the progress wheel still showing.
                webView.loadDataWithBaseURL("file:///android_asset/", htmlHeader + "<div style=\"color:#8fc800;size:50px;\">" + TextUtils.htmlEncode(newsItem.getTitle())
                        + "</div><br />" + newsItem.getDescription().replace("<img", "<img width=\"100%\"") + htmlFooter, "text/html", "charset=utf-8", null);

                progressWheel.setVisibility(View.GONE);
                if (!isEmptyValue(newsItem.getImageUrlApi()))
                    loadSliderImages(newsItem.getImageUrlApi());
            } catch (Exception e) {

            }

        }

        // This repeats the lookup and empty title already done in initViews.
        toolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
        toolbarLayout.setTitle("");

    }
}
