/*
 * Lets the user compose an assistance request and send it with up to four photos as one multipart
 * upload. On start it fetches request types into a spinner, behind a placeholder entry. Photos
 * come from the camera or the gallery and pass through the image cropper in onActivityResult. The
 * cropped results land in selectedImages, which backs the grid. Pressing send checks the type,
 * fills requestParams, asks for the messaging token and then calls uploadRequest, which turns both
 * collections into parts and calls itself again on network failure.
 */
package com.tallavia.emdadkeshavarz.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.tallavia.emdadkeshavarz.Application;
import com.tallavia.emdadkeshavarz.Classes.PermissionRequester;
import com.tallavia.emdadkeshavarz.Classes.ProgressRequestBody;
import com.tallavia.emdadkeshavarz.CustomViews.ExpandableHeightGridView;
import com.tallavia.emdadkeshavarz.Interfaces.ApiInterface;
import com.tallavia.emdadkeshavarz.Interfaces.ResponseCallbacks;
import com.tallavia.emdadkeshavarz.Models.CustomGallery;
import com.tallavia.emdadkeshavarz.Models.FilterFeedItem;
import com.tallavia.emdadkeshavarz.R;
import com.tallavia.emdadkeshavarz.adapter.GalleryAdapter;
import com.tallavia.emdadkeshavarz.di.AppUtils;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class CreateRequestActivity extends BaseActivity implements View.OnClickListener {

    @Inject
    Retrofit retrofit;
    @Inject
    ImageLoader imageLoader;

    private Spinner requestTypeSpinner;
    private EditText bodyEditText;
    private ProgressBar progressBar;
    private Button sendButton;
    private ExpandableHeightGridView gridView;
    private GalleryAdapter imagesAdapter;
    /**
     * Running total of bytes reported through the shared progress listener; it is only ever added
     * to, so it keeps growing across uploads and retries.
     */
    private long uploadedBytes = 0;
    /**
     * Last value computed in the progress listener; the dialog is updated only when a new value
     * differs from it.
     */
    private int lastProgress = 0;
    /**
     * Holds the camera output target set before capture, or the Uri picked from the gallery;
     * onActivityResult crops whichever was stored last.
     */
    private Uri cameraImageUri;
    /**
     * Chosen photos; the grid adapter, the four-image limit in onClick and uploadRequest all read
     * this list.
     */
    private ArrayList<CustomGallery> selectedImages = new ArrayList<>();
    /**
     * Text fields for the multipart request, filled on the send click; keys stay between clicks,
     * so a later click overwrites rather than clears them.
     */
    private Map<String, String> requestParams = new HashMap<>();
    private ResponseCallbacks.UploadProgressListener uploadListener;
    /**
     * Failure counter for uploadRequest's retry loop; set back to zero on any server answer or
     * when retrying stops.
     */
    private int attempts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_request);
        // Injection must come before loadRequestTypes, which uses the injected Retrofit; the
        // spinner assigned below is only touched in that call's asynchronous callback, after
        // onCreate returns.
        Application.getComponent().inject(this);
        loadRequestTypes();
        findViewById(R.id.img_back).setOnClickListener(view -> finish());

        requestTypeSpinner = findViewById(R.id.sp_request);
        bodyEditText = findViewById(R.id.et_body_request);
        progressBar = findViewById(R.id.progressBar);
        sendButton = findViewById(R.id.btn_send_request);

        findViewById(R.id.pick_images).setOnClickListener(this);
        findViewById(R.id.btn_send_request).setOnClickListener(this);

        gridView = (ExpandableHeightGridView) findViewById(R.id.gridview);
        gridView.setExpanded(true);
        imagesAdapter = new GalleryAdapter(this, imageLoader);
        // Selection mode is off, so the grid only displays the chosen images.
        imagesAdapter.setSelectionMode(false);
        imagesAdapter.notifyDataSetChanged();
        imagesAdapter.setItems(selectedImages);
        gridView.setAdapter(imagesAdapter);

        // Remove the clicked image
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            selectedImages.remove(position);
            // The adapter is handed the shortened list and set again so the grid redraws without
            // the removed image.
            imagesAdapter.notifyDataSetChanged();
            imagesAdapter.setItems(selectedImages);
            gridView.setAdapter(imagesAdapter);
        });
    }

    /**
     * Records a cropped photo by its absolute path, which uploadRequest later opens as a File, and
     * rebinds the adapter so the grid shows it.
     */
    private void addImage(File file) {
        CustomGallery gallery = new CustomGallery();
        gallery.sdcardPath = file.getAbsolutePath();
        selectedImages.add(gallery);
        imagesAdapter.setItems(selectedImages);
        gridView.setAdapter(imagesAdapter);
    }

    /**
     * Builds and enqueues the multipart request from selectedImages and requestParams; because
     * onFailure calls it again, every attempt rebuilds the parts and a new progress dialog from
     * the current state.
     */
    private void uploadRequest() {
        // One part per image; with no images the array is empty, no dialog is shown and the
        // request carries only the text fields.
        MultipartBody.Part[] requestImages = new MultipartBody.Part[selectedImages.size()];
        final ProgressDialog progressDialog = new ProgressDialog(CreateRequestActivity.this);
        if (selectedImages.size() > 0) {
            progressDialog.setMessage("در حال ارسال ...");
            // The horizontal bar style is set only below Android O; on O and later the dialog
            // keeps its default style.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            }
            progressDialog.setCancelable(false);
            progressDialog.show();

            // init progressListener
            uploadListener = new ResponseCallbacks.UploadProgressListener() {
                @Override
                public void onProgress(long bytesWritten, long contentLength, boolean done) {
                    // Each reported count is added to the total, scaled against a fixed 500000 and
                    // then divided by 1000 or 10000 for display; for example 2,000,000 bytes gives
                    // 400, shown as 0, while 600,000,000 bytes gives 120000, which is above 100000
                    // and is shown as 12.
                    uploadedBytes += bytesWritten;
                    int progress = (int) (uploadedBytes * 100 / 500000);
                    if (progress != lastProgress) {
                        if (progress > 100000) {
                            progressDialog.setProgress(progress / 10000);
                        } else {
                            progressDialog.setProgress(progress / 1000);
                        }
                        lastProgress = progress;
                    }
                }
            };
            for (int i = 0; i < selectedImages.size(); i++) {
                String path = selectedImages.get(i).sdcardPath;
                File file = new File(path);
                // create RequestBody instance from file
                RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);
                // wrap RequestBody instance with our custom ProgressRequestBody
                ProgressRequestBody progressRequestBody = new ProgressRequestBody(requestFile, uploadListener);
                // The form field name is the text after the last slash of the path, the same as
                // the file name passed next; all parts share one listener, so the byte total
                // counts every image together.
                requestImages[i] = MultipartBody.Part.createFormData(
                        path.substring(path.lastIndexOf("/") + 1), file.getName(), progressRequestBody);
            }
        }

        // Every parameter becomes a form part after passing through AppUtils normalize, so
        // requestParams must already be filled by the send click.
        Map<String, RequestBody> requestBodies = new HashMap<String, RequestBody>();
        for (String key : requestParams.keySet()) {
            requestBodies.put(key, RequestBody.create(MultipartBody.FORM, AppUtils.getInstance().normalize(requestParams.get(key))));
        }
        ApiInterface retrofitInterface = retrofit.create(ApiInterface.class);
        retrofitInterface.EmdadapplicantRequest(requestImages, requestBodies).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Any answer from the server, success or error status, ends the retry loop.
                attempts = 0;
                try {
                    if (response.isSuccessful()) {
                        progressBar.setVisibility(View.GONE);
                        AppUtils.getInstance().showMessage(CreateRequestActivity.this,
                                "درخواست شما با موفقیت ثبت شد");
                        // On success the activity closes, so the button is not re-enabled here.
                        finish();
                    } else {
                        progressBar.setVisibility(View.GONE);
                        // On an error status the button is re-enabled and relabelled, and the text
                        // of the server's error body is shown.
                        AppUtils.getInstance().enableButton(CreateRequestActivity.this, sendButton);
                        sendButton.setText("ثبت درخواست");
                        AppUtils.getInstance().showMessage(CreateRequestActivity.this,
                                response.errorBody().string());
                    }
                    progressDialog.dismiss();
                } catch (Exception ex) {
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // On failure the whole request is built and sent again, with a new progress
                // dialog, up to MAX_ATTEMPTS times; then the send button is restored.
                progressDialog.dismiss();
                // Example: if MAX_ATTEMPTS were 3, the first and second failures each resend, and
                // the third resets attempts and restores the button.
                if (++attempts < AppUtils.MAX_ATTEMPTS)
                    uploadRequest();
                else {
                    attempts = 0;
                    progressBar.setVisibility(View.GONE);
                    AppUtils.getInstance().enableButton(CreateRequestActivity.this, sendButton);
                    sendButton.setText("ثبت درخواست");
                    AppUtils.getInstance().showMessage(CreateRequestActivity.this,
                            "خطا در برقراری ارتباط با سرور");
                }
            }
        });
    }

    /**
     * Fetches the request types and fills the spinner with a placeholder (id "0") first, then one
     * entry per JSON object; the send click relies on that placeholder to detect that nothing was
     * chosen.
     */
    public void loadRequestTypes() {
        ApiInterface retrofitInterface = retrofit.create(ApiInterface.class);
        retrofitInterface.GetTypeRequest().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        // An exception while reading or parsing the body skips setting the
                        // adapter, leaving the spinner empty, and an empty spinner also blocks
                        // sending.
                        JSONArray jArray = new JSONArray(response.body().string());
                        List<FilterFeedItem> items = new ArrayList<>();
                        FilterFeedItem defaultItem = new FilterFeedItem();
                        defaultItem.setId("0");
                        defaultItem.setName("نوع درخواست خود را انتخاب کنید");
                        items.add(defaultItem);
                        for (int i = 0; i < jArray.length(); i++) {
                            FilterFeedItem item = new FilterFeedItem();
                            try {
                                // The id and title keys come from string resources; a missing key
                                // leaves that field unset, but the item is still added, so spinner
                                // positions stay aligned with the server array.
                                item.setId(jArray.getJSONObject(i).getString(getString(R.string.Id)));
                            } catch (Exception e) {
                            }
                            try {
                                item.setName(jArray.getJSONObject(i).getString(getString(R.string.Title)));
                            } catch (Exception e) {
                            }
                            items.add(item);
                        }
                        // ArrayAdapter shows each item's toString() in the item_spinner2 layout.
                        ArrayAdapter<FilterFeedItem> typesItems = new ArrayAdapter<>(CreateRequestActivity.this,
                                R.layout.item_spinner2, items);
                        requestTypeSpinner.setAdapter(typesItems);
                    } catch (Exception e) {
                    }
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 0 (camera) and 1 (gallery) only start the cropper, whose result comes back under
        // its own code and is the one path that adds an image.
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK)
                    CropImage.activity(cameraImageUri).setGuidelines(CropImageView.Guidelines.ON).start(CreateRequestActivity.this);
                break;
            case 1:
                if (resultCode == RESULT_OK && data.getData() != null) {
                    cameraImageUri = data.getData();
                    CropImage.activity(cameraImageUri).setGuidelines(CropImageView.Guidelines.ON).start(CreateRequestActivity.this);
                }
                break;
        }
        // Code 4 is excluded along with 0 and 1; any other successful result with data is read as
        // a crop result, and the file at its Uri path is added to the grid, with parse errors
        // dropped.
        if (resultCode == RESULT_OK && requestCode != 0
                && requestCode != 1 && requestCode != 4) {
            if (data != null) {
                try {
                    com.theartofdev.edmodo.cropper.CropImage.ActivityResult result = com.theartofdev.edmodo.cropper.CropImage.getActivityResult(data);
                    File file = new File(result.getUri().getPath());
                    addImage(file);
                } catch (Exception ex) {
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pick_images:
                new PermissionRequester().request(this, storagePermissions, new PermissionRequester.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        // The chooser opens only while fewer than four images are selected, so at
                        // most four can be collected this way.
                        if (selectedImages.size() < 4) {
                            // The public images directory is created before the dialog opens, so
                            // the camera has a place to write the new file.
                            File sdImageMainDirectory = new File(Environment.getExternalStoragePublicDirectory("EmdadKeshavarz/Images").getPath());
                            if (!sdImageMainDirectory.exists()) {
                                sdImageMainDirectory.mkdirs();
                            }
                            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(CreateRequestActivity.this, SweetAlertDialog.NORMAL_TYPE);
                            sweetAlertDialog.setTitleText("انتخاب عکس");
                            sweetAlertDialog.setContentText("");
                            sweetAlertDialog.setConfirmText("دوربین");
                            sweetAlertDialog.setCancelText("انتخاب از گالری");
                            sweetAlertDialog.setConfirmClickListener(sDialog -> {
                                try {

                                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    // The current time in milliseconds in the name gives each
                                    // capture a new file.
                                    File photo = new File(Environment.getExternalStoragePublicDirectory("EmdadKeshavarz/Images"),
                                            "file" + String.valueOf(System.currentTimeMillis() + ".jpg"));
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                        cameraImageUri = Uri.fromFile(photo);
                                    } else {
                                        cameraImageUri = FileProvider.getUriForFile(CreateRequestActivity.this,
                                                getPackageName() + ".provider", photo);
                                    }
                                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                                    cameraIntent.putExtra("return-data", true);
                                    // Request code 0 routes the result to the camera branch of
                                    // onActivityResult.
                                    startActivityForResult(cameraIntent, 0);
                                    sDialog.dismiss();
                                } catch (Exception e) {
                                }
                            });
                            sweetAlertDialog.setCancelClickListener(sDialog -> {
                                Intent intent = new Intent(Intent.ACTION_PICK,
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                // Request code 1 routes the pick to the gallery branch; AppUtils
                                // styles the chooser title.
                                startActivityForResult(Intent.createChooser(intent,
                                        AppUtils.getInstance().getStyledText(CreateRequestActivity.this, "انتخاب عکس")), 1);
                                sDialog.dismiss();
                            });
                            sweetAlertDialog.setCancelable(true);
                            AppUtils.getInstance().showDialog(sweetAlertDialog);
                        } else {
                            AppUtils.getInstance().showMessage(CreateRequestActivity.this,
                                    "حداکثر 3 عکس قابل آپلود می باشد");
                        }
                    }

                    @Override
                    public void onDenied() {
                    }
                });
                break;
            case R.id.btn_send_request:
                // The placeholder entry (id "0") means no type was chosen, so nothing is sent; so
                // does an empty list, when the types failed to load.
                if (requestTypeSpinner.getSelectedItem() != null && !((FilterFeedItem)
                        requestTypeSpinner.getSelectedItem()).getId().equals("0")) {
                    progressBar.setVisibility(View.VISIBLE);
                    // The button stays disabled while sending; only the error and failure branches
                    // of uploadRequest enable it again.
                    sendButton.setText("");
                    sendButton.setEnabled(false);
                    // The request is sent once the token has come (without it if the lookup fails).
                    FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<com.google.firebase.iid.InstanceIdResult>() {
                        @Override
                        public void onSuccess(com.google.firebase.iid.InstanceIdResult instanceIdResult) {
                            requestParams.put(getString(R.string.Token),
                                    instanceIdResult.getToken());
                            uploadRequest();
                        }
                    }).addOnFailureListener(e -> uploadRequest());
                    // ApplicantId falls back to "0" when no user id is stored.
                    requestParams.put(getString(R.string.ApplicantId), Application.preferences.getString(getString(R.string.UserId), "0"));
                    // The launching intent must carry extras, or getExtras() returns null and this
                    // line throws; a missing ExpertId extra becomes the text "null" through
                    // String.valueOf.
                    requestParams.put(getString(R.string.ExpertId), String.valueOf(getIntent().getExtras().getString(getString(R.string.ExpertId))));
                    // RequestType is the spinner position, not the item id; with the placeholder
                    // at position 0, the first server type is sent as 1.
                    requestParams.put("RequestType", String.valueOf(requestTypeSpinner.getSelectedItemPosition()));
                    requestParams.put("Description", bodyEditText.getText().toString().trim());
                } else
                    AppUtils.getInstance().showMessage(CreateRequestActivity.this,
                            "نوع درخواست خود را انتخاب کنید");
                break;
        }
    }
}
