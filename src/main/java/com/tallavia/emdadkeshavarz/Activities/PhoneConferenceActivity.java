/*
 * Shows a paged list of experts for the category in the CategoryId extra, and uploads a cropped
 * image as a question to a chosen expert. onCreate binds a skeleton placeholder, sets the Group,
 * Id and Skip params and calls loadExperts. Scrolling near the end adds a null row, advances
 * offset and loads again, and a swipe refresh clears the list and restarts at offset 0. Images
 * come back through onActivityResult under request 0 or 1 and go to the cropper. The crop result
 * goes to uploadImage, which posts it with the expert, user and category ids. While the activity
 * is alive it is held in Application.phoneConferenceActivity.
 */
package com.tallavia.emdadkeshavarz.Activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.tallavia.emdadkeshavarz.Application;
import com.tallavia.emdadkeshavarz.Classes.ProgressRequestBody;
import com.tallavia.emdadkeshavarz.Interfaces.ApiInterface;
import com.tallavia.emdadkeshavarz.Interfaces.OnLoadMoreListener;
import com.tallavia.emdadkeshavarz.Interfaces.UploadCallbacks;
import com.tallavia.emdadkeshavarz.Models.ExpertFeedItem;
import com.tallavia.emdadkeshavarz.R;
import com.tallavia.emdadkeshavarz.adapter.ExpertFeedAdapter;
import com.tallavia.emdadkeshavarz.di.AppUtils;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Retrofit;

public class PhoneConferenceActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private ExpertFeedAdapter adapter;
    private OnLoadMoreListener loadMoreListener;
    private Uri imageUri;
    private LinearLayoutManager layoutManager;
    private int visibleThreshold = 1;
    private SwipeRefreshLayout swipeRefresh;
    @Inject
    Retrofit retrofit;
    /**
     * Running sum of every bytesWritten the progress listener receives. lastPercent keeps the last
     * value computed, so the dialog is only touched when that value changes.
     */
    private long uploadedBytes = 0;
    private int lastPercent = 0;
    private UploadCallbacks.UploadProgressListener uploadListener;
    private List<ExpertFeedItem> experts = new ArrayList<>();
    /**
     * Blocks further load-more calls from when one starts until a page with experts arrives.
     */
    private boolean loading = false;
    private Map<String, String> params = new HashMap<>();
    /**
     * Page index sent as Skip: raised by one for each load-more and reset to 0 by a swipe refresh.
     */
    private int offset = 0;
    private int totalItemCount = 0, lastVisibleItem = 0;
    /**
     * Shows placeholder rows from onCreate until a response arrives or the last retry fails.
     */
    private com.ethanhua.skeleton.SkeletonScreen expertsSkeleton;
    /**
     * Sent as ExpertId with an upload; it stays "0" until setExpertId is called.
     */
    private String expertId = "0";
    /**
     * Counts consecutive failed loadExperts calls; a success or giving up resets it.
     */
    private int attempts;

    private void uploadImage(Uri uri) {

        MultipartBody.Part[] parts;

        // Setting Progress Dialog
        final ProgressDialog progressDialog = new ProgressDialog(PhoneConferenceActivity.this);
        progressDialog.setMessage("در حال ارسال ...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Because the dialog cannot be cancelled, it stays up until onNext or onError dismisses
        // it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        uploadListener = new UploadCallbacks.UploadProgressListener() {
            @Override
            public void onProgress(long bytesWritten, long contentLength, boolean done) {

                uploadedBytes += bytesWritten;

                // The product is computed in long before the cast. Above 100000 the value is
                // scaled down by 10000, otherwise by 1000. Example: 1,500,000,000 bytes gives
                // 300000, then 30; 250,000,000 bytes gives 50000, then 50.
                int percent = (int) (uploadedBytes * 100 / 500000);
                if (percent != lastPercent) {
                    if (percent > 100000) {
                        progressDialog.setProgress(percent / 10000);
                    } else {
                        progressDialog.setProgress(percent / 1000);
                    }
                    lastPercent = percent;
                }
            }
        };

        // Reads the file at the Uri's path, so the Uri has to point to a local file, such as a
        // crop result.
        File file = new File(uri.getPath());
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), file);

        ProgressRequestBody fileBody = new ProgressRequestBody(requestBody, uploadListener);
        // The part name is the last segment of the Uri path, and the filename is the File's own
        // name.
        parts = new MultipartBody.Part[]{MultipartBody.Part.createFormData(uri.getPath().substring(uri.getPath().lastIndexOf("/") + 1), file.getName(), fileBody)};

        Map<String, String> fields = new HashMap<>();
        fields.put(getString(R.string.ExpertId), expertId);
        fields.put(getString(R.string.ApplicantId), Application.preferences.getString(getString(R.string.UserId), "0"));
        // The CategoryId extra must be present, since getExtras() and the value are used as they
        // come.
        fields.put(getString(R.string.Activity), getIntent().getExtras().getString("CategoryId"));

        Map<String, RequestBody> params = new HashMap<>();
        for (String key : fields.keySet()) {
            // Each value is passed through AppUtils encode and sent as its own form part.
            params.put(key, RequestBody.create(MultipartBody.FORM, AppUtils.getInstance().encode(fields.get(key))));
        }

        // Sending the question with the image.
        ApiInterface apiInterface = retrofit.create(ApiInterface.class);
        // The request runs on the io scheduler and the callbacks on the main thread, so the dialog
        // and messages are updated on the UI thread.
        apiInterface.Question(parts, params).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(ResponseBody value) {
                        AppUtils.getInstance().showMessage(PhoneConferenceActivity.this, "با موفقیت ارسال گردید");
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppUtils.getInstance().showMessage(PhoneConferenceActivity.this, "خطا در ارسال");
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    private void initViews(){

        adapter = new ExpertFeedAdapter(this, experts);
        layoutManager = new LinearLayoutManager(PhoneConferenceActivity.this);

        recyclerView = findViewById(R.id.rv_expert_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        findViewById(R.id.img_back).setOnClickListener(view -> finish());
    }

    /**
     * Requests the page given by offset. On a response, the trailing placeholder is removed and
     * the new experts are appended. On an error, the same request is sent again right away, a few
     * times at most.
     */
    private void loadExperts() {
        // The param is refreshed on every call, so load-more and retries send the current offset.
        params.put(getString(R.string.Skip), String.valueOf(offset));

        ApiInterface apiInterface = retrofit.create(ApiInterface.class);
        apiInterface.OnlineExperts(params).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .cache()
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(ResponseBody value) {
                        // A success clears the failure count, so a later error starts with the
                        // full number of retries.
                        attempts = 0;
                        // On the first page or after a refresh the list is empty, so removing
                        // index -1 throws and the catch absorbs it. Otherwise the trailing null
                        // row added by load-more is removed.
                        try {
                            // Removing the last (placeholder) item
                            experts.remove(experts.size() - 1);
                            adapter.notifyItemRemoved(experts.size());
                        } catch (Exception ex) {
                        }

                        try {
                            // The body must be a JSON object whose "List" value parses as an
                            // array. A missing key or bad JSON is swallowed, and the skeleton is
                            // still hidden below.
                            JSONObject response = new JSONObject(value.string());
                            JSONArray array = new JSONArray(response.getString("List"));
                            if (array.length() > 0) {
                                // This local array shadows the experts field, and rows are added
                                // only through adapter.addItem.
                                ExpertFeedItem[] experts = new Gson().fromJson(array.toString(),
                                        ExpertFeedItem[].class);
                                if (experts != null && experts.length > 0) {
                                    for (int index = 0; index < experts.length; index++) {
                                        AppUtils.loadImage(experts[index].getImageUrl());
                                        adapter.addItem(experts[index]);
                                    }
                                }
                                loading = false;
                                findViewById(R.id.txt_empty).setVisibility(View.GONE);
                            } else if (offset == 0) {
                                AppUtils.getInstance().showEmptyView(PhoneConferenceActivity.this,
                                        findViewById(R.id.txt_empty));
                            }

                            layoutManager.scrollToPosition(layoutManager.findFirstVisibleItemPosition());

                            swipeRefresh.setRefreshing(false);

                        } catch (Exception e) {
                        }
                        // Runs after every response, outside both try blocks, whether parsing
                        // worked or not.
                        expertsSkeleton.hide();
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeRefresh.setRefreshing(false);
                        // The request is sent again at once, MAX_ATTEMPTS times in all.
                        if (++attempts < AppUtils.MAX_ATTEMPTS)
                            loadExperts();
                        else {
                            attempts = 0;
                            expertsSkeleton.hide();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Changes the expert id that the next uploadImage sends.
     */
    public void setExpertId(String id) {
        this.expertId = id;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requests 0 and 1 start cropping; any other request is a crop result.
        switch (requestCode) {
            case 0:
                if (resultCode == Activity.RESULT_OK) {
                    CropImage.activity(adapter.getImageUri())
                            .setGuidelines(CropImageView.Guidelines.ON)
                            .start(this);
                }
                break;
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    // Request 1 takes its image from the returned data, while request 0 crops the
                    // camera file that the adapter named.
                    imageUri = data.getData();
                    CropImage.activity(imageUri)
                            .setGuidelines(CropImageView.Guidelines.ON)
                            .start(this);
                }
                break;
            default:
                break;
        }

        // Any result other than requests 0 and 1 is read as a crop result. A failure while reading
        // it or uploading is swallowed here.
        if (requestCode != 0 && requestCode != 1) {
            try {
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                uploadImage(result.getUri());
            } catch (Exception ex) {

            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_conference);
        // This static reference is cleared again in onDestroy.
        Application.phoneConferenceActivity = this;
        // Initializing Views.
        initViews();

        // Injection happens before the first use of retrofit, in loadExperts at the end of this
        // method.
        Application.getComponent().inject(this);

        swipeRefresh = findViewById(R.id.swipeContainer);
        // Clearing the list before resetting offset lets the next response start from an empty
        // list, where the removal of the null row is skipped.
        swipeRefresh.setOnRefreshListener(() -> {
            experts.clear();
            adapter.notifyDataSetChanged();
            offset = 0;
            loadExperts();
        });
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        setLoadMoreListener(() -> {

            experts.add(null);
            adapter.notifyItemInserted(experts.size() - 1);

            // When offline, the null row is still added, but offset stays and nothing is
            // requested.
            if (AppUtils.getInstance().isNetworkAvailable(PhoneConferenceActivity.this)) {
                ++offset;
                loadExperts();
            }
        });


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) {
                    totalItemCount = layoutManager.getItemCount();
                    lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    // Needs more than 19 rows. With 20 rows and the last visible position at 19,
                    // 20 <= 19 + 1 starts a load-more; with 19 rows it never starts.
                    if (!loading && experts.size() > 19 && totalItemCount <= lastVisibleItem + visibleThreshold) {
                        if (loadMoreListener != null) {
                            loadMoreListener.onLoadMore();
                        }
                        loading = true;
                    }
                }
            }
        });

        // Five shimmering rows from item_expert_skelton cover the list until hide() is called.
        expertsSkeleton = com.ethanhua.skeleton.Skeleton.bind(recyclerView)
                .adapter(adapter)
                .shimmer(true)
                .color(R.color.skelton)
                .angle(20)
                .frozen(false)
                .duration(1200)
                .count(5)
                .load(R.layout.item_expert_skelton)
                .show();

        experts.clear();

        params.put(getString(R.string.Skip), String.valueOf(offset));
        params.put("Group", getIntent().getExtras().getString("CategoryId"));
        // Sends the stored user id as Id, or an empty string if none is stored.
        params.put(getString(R.string.Id),
                Application.preferences.getString(getString(R.string.UserId), ""));
        loadExperts();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Application.phoneConferenceActivity = null;
    }

}
