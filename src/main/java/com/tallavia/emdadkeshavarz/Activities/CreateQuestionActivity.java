/*
 * Screen for composing a question with a title, body, category and up to four photos, then posting
 * it as one multipart request. A photo taken with the camera or chosen from the gallery passes
 * through a cropper. The crop result in onActivityResult appends the file to selectedImages, which
 * feeds the grid, and tapping a grid item removes it. The category comes back from
 * CategoriesFilterDialog and is stored in formParams. Pressing send fills formParams with the
 * title, body, applicant id and, once Firebase supplies it, the instance token, and then
 * submitQuestion uploads the images through a shared progress listener.
 */
package com.tallavia.emdadkeshavarz.Activities;

import android.app.ActivityOptions;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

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
import com.tallavia.emdadkeshavarz.R;
import com.tallavia.emdadkeshavarz.adapter.GalleryAdapter;
import com.tallavia.emdadkeshavarz.di.AppUtils;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import io.reactivex.Observer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;

public class CreateQuestionActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes for startActivityForResult. The cropper's own result arrives under a different
     * code and is recognised in onActivityResult because it matches none of these three.
     */
    private static final int CameraCapture = 0;
    private static final int GallerySheet = 1;
    private static final int CategoryRequestCode = 4;

    private EditText titleInput, bodyInput;
    private Button sendButton;
    private ProgressBar progressBar;
    private Uri imageUri;
    private Intent categoryIntent;
    private ExpandableHeightGridView imageGrid;
    private GalleryAdapter galleryAdapter;
    public ArrayList<CustomGallery> selectedImages = new ArrayList<>();
    /**
     * Running byte total and last computed progress value for the upload listener; nothing in this
     * class resets them between submissions.
     */
    private long uploadedBytes = 0;
    private ResponseCallbacks.UploadProgressListener uploadListener;
    private int lastPercent = 0;

    @Inject
    Retrofit retrofit;

    @Inject
    ImageLoader imageLoader;

    /**
     * Text fields for the multipart request, keyed by string resources. The category result and
     * the send click fill it, and submitQuestion reads it.
     */
    private Map<String, String> formParams = new HashMap<>();

    /**
     * Records the file path as a CustomGallery entry and reattaches the adapter so the grid shows
     * the updated list.
     */
    private void addImage(File file) {

        CustomGallery s = new CustomGallery();
        s.sdcardPath = file.getAbsolutePath();
        selectedImages.add(s);
        galleryAdapter.setItems(selectedImages);
        imageGrid.setAdapter(galleryAdapter);
    }

    private void initViews() {

        findViewById(R.id.img_back).setOnClickListener(v -> finish());

        titleInput = (EditText) findViewById(R.id.et_title_question);
        bodyInput = (EditText) findViewById(R.id.et_body_question);
        progressBar = findViewById(R.id.progressBar);
        sendButton = findViewById(R.id.btn_send_question);
        imageGrid = findViewById(R.id.gridview);
        imageGrid.setExpanded(true);
        galleryAdapter = new GalleryAdapter(this, this.imageLoader);
        galleryAdapter.setSelectionMode(false);
        galleryAdapter.notifyDataSetChanged();
        galleryAdapter.setItems(selectedImages);
        imageGrid.setAdapter(galleryAdapter);

        // All three buttons route to onClick, which dispatches on the view id.
        findViewById(R.id.btn_subject_question).setOnClickListener(this);
        findViewById(R.id.pick_images).setOnClickListener(this);
        findViewById(R.id.btn_send_question).setOnClickListener(this);
    }

    /**
     * Builds one part per selected image plus one form field per formParams entry, and posts them
     * through ApiInterface.Question on the io scheduler, handling the response on the main thread.
     * With no images, fileToUpload is a zero-length array and no progress dialog is shown, but the
     * request is still sent.
     */
    private void submitQuestion() {

        hideKeyboard();
        MultipartBody.Part[] fileToUpload = new MultipartBody.Part[selectedImages.size()];
        final ProgressDialog progressDialog = new ProgressDialog(this);

        if (selectedImages.size() > 0) {

            // The horizontal bar style is set only below API 26; from API 26 on, the dialog keeps
            // its default style.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            }
            progressDialog.setMessage("در حال ارسال ...");
            progressDialog.setCancelable(false);
            progressDialog.show();

            for (int i = 0; i < selectedImages.size(); i++) {

                final String path = selectedImages.get(i).sdcardPath;

                File file = new File(path);
                // Each iteration assigns a new listener to the same field, and every listener adds
                // into the one uploadedBytes counter, so progress counts the bytes of all images
                // together.
                uploadListener = (bytesWritten, contentLength, done) -> {

                    uploadedBytes += bytesWritten;
                    // progress is the byte total times 100 over 500000, and it is scaled again
                    // below. 5,000,000 bytes give progress 1000 and a bar value of 1. 600,000,000
                    // bytes give 120000, which takes the first branch and gives a bar value of 12.
                    int progress = (int) (uploadedBytes * 100 / 500000L);

                    // The dialog is updated only when the computed value changes.
                    if (progress != lastPercent) {

                        if (progress > 100000)
                            progressDialog.setProgress(progress / 10000);
                            else
                            progressDialog.setProgress(progress / 1000);

                        lastPercent = progress;
                    }

                };

                ProgressRequestBody requestFile = new ProgressRequestBody(RequestBody.create(MediaType.parse("image/*"), file), uploadListener);

                // The form part name is the last segment of the path, and the part's file name is
                // the File's own name.
                String fileName = path.substring(path.lastIndexOf("/") + 1);

                fileToUpload[i] = MultipartBody.Part.createFormData(fileName, file.getName(), requestFile);
            }
        }

        Map<String, RequestBody> map = new HashMap<>();
        for (String k : formParams.keySet()) {
            // Every value goes through AppUtils.normalizeValue before it becomes a form-encoded
            // body.
            map.put(k, RequestBody.create(MultipartBody.FORM, AppUtils.getInstance().normalizeValue(formParams.get(k))));
        }

        retrofit.create(ApiInterface.class)
                .Question(fileToUpload, map)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .cache()
                .subscribe(new Observer<ResponseBody>() {

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable disposable) {

                    }

                    @Override
                    public void onError(Throwable e) {

                        // On failure, the dialog and spinner are hidden and the send button is
                        // passed to AppUtils.resetView. Its label is then set back and the error
                        // text is shown.
                        progressDialog.dismiss();
                        progressBar.setVisibility(View.GONE);
                        AppUtils.getInstance().resetView(CreateQuestionActivity.this, sendButton);
                        sendButton.setText("ثبت پرسش");
                        AppUtils.getInstance().showMessage(CreateQuestionActivity.this, e.getLocalizedMessage());
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {

                        // On success, the user is told and the activity finishes; the response
                        // body is not read.
                        progressDialog.dismiss();
                        progressBar.setVisibility(View.GONE);
                        AppUtils.getInstance().showMessage(CreateQuestionActivity.this, "پرسش شما با موفقیت ثبت شد");
                        finish();
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {

            case CameraCapture:

                // The camera wrote to imageUri, which is then opened in the cropper.
                if (resultCode == RESULT_OK) {

                    CropImage.activity(imageUri)
                            .setGuidelines(CropImageView.Guidelines.ON)
                            .start(this);
                }
                break;

            case GallerySheet:

                // The picked content URI replaces imageUri and goes to the same cropper as a
                // camera shot.
                if (resultCode == RESULT_OK && data.getData() != null) {

                    imageUri = data.getData();
                    CropImage.activity(imageUri)
                            .setGuidelines(CropImageView.Guidelines.ON)
                            .start(this);

                }
                break;

            case CategoryRequestCode:

                // Here only the returned data is checked, not resultCode. The category button is
                // then disabled, so a category is picked once per screen.
                if (data != null) {

                    categoryIntent = data;
                    findViewById(R.id.btn_subject_question).setEnabled(false);

                    try {
                        String categoryId = data.getStringExtra("CategoryId");
                        // Looks up the category name in the local categories table. The button
                        // label and the Activity form field are set only if a row matches, and any
                        // exception in this block is ignored.
                        Cursor c = Application.database.rawQuery("SELECT name from categories where id = ?", new String[]{String.valueOf(categoryId)});

                        if (c.moveToFirst()) {

                            ((Button) findViewById(R.id.btn_subject_question)).setText(c.getString(c.getColumnIndex("name")));
                            formParams.put(getString(R.string.Activity), data.getStringExtra("CategoryId"));
                        }

                        // The image picker, both inputs and the send button are passed to
                        // AppUtils.resetView whether or not a row was found.
                        AppUtils.getInstance().resetView(CreateQuestionActivity.this, findViewById(R.id.pick_images));
                        AppUtils.getInstance().resetView(CreateQuestionActivity.this, titleInput);
                        AppUtils.getInstance().resetView(CreateQuestionActivity.this, bodyInput);
                        AppUtils.getInstance().resetView(CreateQuestionActivity.this, sendButton);
                    } catch (Exception e) {
                    }
                }
                break;
        }

        if (resultCode == RESULT_OK) {

            // Any other request code is the cropper's result
            if (requestCode != CameraCapture && requestCode != GallerySheet && requestCode != CategoryRequestCode) {

                if (data != null) {

                    try {

                        // addImage turns the cropper's output file path into a grid entry; if the
                        // result cannot be read, the exception is ignored and nothing is added.
                        CropImage.ActivityResult result = CropImage.getActivityResult(data);

                        File file = new File(result.getUri().getPath());

                        addImage(file);
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.pick_images:

                PermissionRequester requester = new PermissionRequester();
                // The camera and gallery are offered only after storagePermissions are granted; a
                // denial does nothing.
                requester.requestPermissions(this, storagePermissions, new PermissionRequester.PermissionCallback() {

                    @Override
                    public void onGranted() {

                        // With 0 to 3 images already chosen, the picker dialog opens, so at most
                        // four can be added; at 4 a message is shown instead.
                        if (selectedImages.size() < 4) {

                            // Creates the public images folder that camera shots are written into.
                            File outFile = new File(Environment.getExternalStoragePublicDirectory("EmdadKeshavarz/Images").getPath());

                            if (!outFile.exists())
                                outFile.mkdirs();

                            SweetAlertDialog dialog = new SweetAlertDialog(CreateQuestionActivity.this, SweetAlertDialog.NORMAL_TYPE);
                            dialog.setTitleText("انتخاب عکس");
                            dialog.setContentText("");
                            dialog.setConfirmText("دوربین");
                            dialog.setCancelText("انتخاب از گالری");
                            dialog.setConfirmClickListener(sweetAlertDialog -> {

                                try {
                                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                                    // Names the shot after the current time in milliseconds so
                                    // that each capture gets a new file.
                                    File image = new File(Environment.getExternalStoragePublicDirectory("EmdadKeshavarz/Images"), "file" + String.valueOf(System.currentTimeMillis() + ".jpg"));

                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                        imageUri = Uri.fromFile(image);
                                    } else {
                                        imageUri = FileProvider.getUriForFile(CreateQuestionActivity.this, getPackageName() + ".provider", image);
                                    }

                                    // imageUri is kept so that the CameraCapture result can crop
                                    // the file the camera wrote.
                                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                                    cameraIntent.putExtra("return-data", true);
                                    startActivityForResult(cameraIntent, CameraCapture);
                                    dialog.dismiss();

                                } catch (Exception e) {
                                }
                            });

                            dialog.setCancelClickListener(sweetAlertDialog -> {
                                // The gallery opens through a chooser, with GallerySheet as the
                                // request code.
                                Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                startActivityForResult(Intent.createChooser(galleryIntent, AppUtils.getInstance().getLocalizedText(CreateQuestionActivity.this, "انتخاب عکس")), GallerySheet);
                                dialog.dismiss();
                            });


                            dialog.setCancelable(true);
                            AppUtils.getInstance().showDialog(dialog);


                        } else
                            AppUtils.getInstance().showMessage(CreateQuestionActivity.this, "حداکثر 3 عکس قابل آپلود می باشد");
                    }

                    @Override
                    public void onDenied() {

                    }
                });

                break;


            case R.id.btn_subject_question:

                // From API 21, the category dialog opens with a shared-element transition from the
                // subject button, matched by the button's transition name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    ActivityOptions options =
                            ActivityOptions.makeSceneTransitionAnimation(this,
                                    findViewById(R.id.btn_subject_question),
                                    findViewById(R.id.btn_subject_question).getTransitionName());

                    startActivityForResult(new Intent(this, CategoriesFilterDialog.class), CategoryRequestCode, options.toBundle());
                }
                else startActivityForResult(new Intent(this, CategoriesFilterDialog.class), CategoryRequestCode);

                break;

            case R.id.btn_send_question:

                // Only a non-blank title is required; the body, category and images may be empty.
                if (((EditText) findViewById(R.id.et_title_question)).getText().toString().trim().length() > 0) {

                    progressBar.setVisibility(View.VISIBLE);
                    sendButton.setText("");
                    sendButton.setEnabled(false);

                    // The token goes into formParams only when this callback runs, so the question
                    // is sent from it (or, if the lookup fails, without the token).
                    FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<com.google.firebase.iid.InstanceIdResult>() {

                        @Override
                        public void onSuccess(com.google.firebase.iid.InstanceIdResult instanceIdResult) {

                            formParams.put(getString(R.string.Token), instanceIdResult.getToken());
                            submitQuestion();
                        }
                    }).addOnFailureListener(e -> submitQuestion());

                    // These puts run before the Firebase listeners fire, because those listeners
                    // are delivered on the main thread after this click handler returns, so
                    // submitQuestion finds the title, body and applicant id in formParams.
                    formParams.put(getString(R.string.Title), titleInput.getText().toString().trim());
                    formParams.put(getString(R.string.Body), bodyInput.getText().toString().trim());
                    // ApplicantId falls back to "0" when no UserId is stored in preferences.
                    formParams.put(getString(R.string.ApplicantId), Application.preferences.getString(getString(R.string.UserId), "0"));
                } else
                    AppUtils.getInstance().showMessage(this, "عنوان سوال خود را وارد نمایید");

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_question);
        // Injection must come before initViews, which passes the injected imageLoader to
        // GalleryAdapter.
        Application.getComponent().inject(this);
        initViews();
        // Tapping a grid cell removes that image from selectedImages and refreshes the grid.
        imageGrid.setOnItemClickListener((parent, view, position, id) -> {

            selectedImages.remove(position);
            galleryAdapter.notifyDataSetChanged();
            galleryAdapter.setItems(selectedImages);
            imageGrid.setAdapter(galleryAdapter);
        });
    }
}
