/*
 * Lets the user pick up to five images and one video, shows them as tiles in a grid, and uploads
 * them with a title and description as one multipart request. Picker results arrive in
 * onActivityResult: picked images replace the image list directly, while a picked video is first
 * compressed to a new file that then becomes the only entry of videos. galleries mirrors both
 * lists for the grid, and tapping a tile removes that item from the grid and from its list. click
 * validates the text and the image count, fills formFields and calls submitApplication, which
 * posts everything and resends on transport failure.
 */
package com.tallavia.emdadkeshavarz.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import com.jaiselrahman.filepicker.activity.FilePickerActivity;
import com.jaiselrahman.filepicker.config.Configurations;
import com.jaiselrahman.filepicker.model.MediaFile;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tallavia.emdadkeshavarz.Application;
import com.tallavia.emdadkeshavarz.Classes.PermissionRequester;
import com.tallavia.emdadkeshavarz.Classes.ProgressRequestBody;
import com.tallavia.emdadkeshavarz.CustomViews.ExpandableHeightGridView;
import com.tallavia.emdadkeshavarz.CustomViews.videocompressor.VideoCompressor;
import com.tallavia.emdadkeshavarz.Interfaces.ApiInterface;
import com.tallavia.emdadkeshavarz.Interfaces.ResponseCallbacks;
import com.tallavia.emdadkeshavarz.Models.CustomGallery;
import com.tallavia.emdadkeshavarz.R;
import com.tallavia.emdadkeshavarz.adapter.GalleryAdapter;
import com.tallavia.emdadkeshavarz.di.AppUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class VideoSharingActivity extends BaseActivity {
    @Inject
    Retrofit retrofit;

    @Inject
    ImageLoader imageLoader;
    /**
     * Tiles backing the grid for both images and videos; video tiles carry the "video" tag, which
     * the removal loops use to tell the two kinds apart.
     */
    public ArrayList<CustomGallery> galleries = new ArrayList<>();
    private GalleryAdapter adapter;
    private ExpandableHeightGridView gridView;
    private String selectedVideoPath;
    private ProgressDialog progressDialog;
    private ResponseCallbacks.UploadProgressListener progressListener;
    /**
     * Bytes reported so far by the progress callbacks of every part, summed across all files of
     * the request.
     */
    private long uploadedBytes = 0;
    /**
     * Last computed percent value, so the dialog is touched only when that value changes.
     */
    private int lastPercent = 0;

    /**
     * Both pickers use this same code, so onActivityResult tells their results apart by the media
     * type of the first returned file instead.
     */
    private int requestCode = 100;
    /**
     * Consecutive transport failures of the current upload; set back to zero once any response
     * arrives or the resends run out.
     */
    private int attempts;

    /**
     * Text values sent alongside the files, keyed by form part name.
     */
    private Map<String, String> formFields = new HashMap<>();
    /**
     * videos holds the compressed video to send, images the picked images, and pickedFiles the
     * latest picker result of either kind.
     */
    private ArrayList<MediaFile> videos = new ArrayList<>();
    private ArrayList<MediaFile> pickedFiles = new ArrayList<>();
    private ArrayList<MediaFile> images = new ArrayList<>();

    /**
     * Appends one tile per file to galleries without clearing it first. Video files are tagged
     * "video", and all others keep the default mediaType.
     */
    private void populateGallery(ArrayList<MediaFile> mediaFiles) {
        try {
            for (MediaFile mediaFile : mediaFiles) {
                CustomGallery item = new CustomGallery();
                item.sdcardPath = mediaFile.getPath();
                if (mediaFile.getMediaType() == MediaFile.TYPE_VIDEO) {
                    item.mediaType = "video";
                }
                galleries.add(item);
            }
            adapter.setItems(galleries);
            gridView.setAdapter(adapter);
        } catch (Exception e) {
        }
    }


    /**
     * Builds one multipart request from images, videos and formFields and posts it behind a
     * horizontal progress dialog that can't be cancelled. Image parts fill the array from index
     * zero in list order, and videos.get(0), if present, takes the last slot. Each part is named
     * after the last segment of its file path.
     */
    private void submitApplication() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("در حال ارسال ...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.show();
        String pathImage;
        MultipartBody.Part[] fileParts = new MultipartBody.Part[images.size() + videos.size()];
        // Progress is summed over all parts; uploadedBytes is a long, so the multiplication stays
        // in long range. Worked through: after 2,500,000 bytes, percent is 2,500,000 × 100 /
        // 500,000 = 500, which is not above 100,000, so the dialog gets 500 / 1000 = 0 by integer
        // division; at 10,000,000 bytes percent is 2,000 and the dialog shows 2.
        progressListener = (bytesWritten, contentLength, done) -> {
            uploadedBytes += bytesWritten;
            int percent = (int) (uploadedBytes * 100 / 500000);
            if (percent != lastPercent) {
                if (percent > 100000)
                    progressDialog.setProgress(percent / 10000);
                else
                    progressDialog.setProgress(percent / 1000);
                lastPercent = percent;
            }
        };
        for (int index = 0; index < images.size(); index++) {
            pathImage = images.get(index).getPath();
            File f = new File(pathImage);
            ProgressRequestBody requestFile = new ProgressRequestBody(RequestBody.create(MediaType.parse("image/*"), f), progressListener);
            // Both the form-data name and the file name are the last path segment; for
            // /sdcard/DCIM/a.jpg both are a.jpg.
            fileParts[index] = MultipartBody.Part.createFormData(pathImage.substring(pathImage.lastIndexOf('/') + 1), f.getName(), requestFile);
        }
        if (videos.size() > 0) {
            pathImage = videos.get(0).getPath();
            File f = new File(pathImage);
            ProgressRequestBody requestFile = new ProgressRequestBody(RequestBody.create(MediaType.parse("video/*"), f), progressListener);
            // With three images and one video the array has four slots, and the video goes into
            // index 3, right after the images.
            fileParts[images.size() + videos.size() - 1] = MultipartBody.Part.createFormData(pathImage.substring(pathImage.lastIndexOf('/') + 1), f.getName(), requestFile);
        }
        Map<String, RequestBody> formParts = new HashMap<>();
        // Every text value goes through AppUtils' encodeValue before it becomes a plain form part;
        // the keys are sent unchanged.
        for (String key : formFields.keySet())
            formParts.put(key, RequestBody.create(MultipartBody.FORM, AppUtils.getInstance().encodeValue(formFields.get(key))));
        ApiInterface apiInterface = retrofit.create(ApiInterface.class);
        // Only the HTTP status is checked here; the response body is never read.
        apiInterface.EmdadApplicantCamera(fileParts, formParts).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Any response, even an error status, ends the resend sequence, so the next submit
                // starts counting from zero.
                attempts = 0;
                if (response.isSuccessful()) {
                    {
                        AppUtils.showMessage(VideoSharingActivity.this, "با موفقیت ثبت شد");
                        // finish() only schedules the close, so the dismiss and button lines below
                        // still run.
                        finish();
                    }
                } else {
                    AppUtils.showMessage(VideoSharingActivity.this, "خطا در ارسال");
                }
                progressDialog.dismiss();
                findViewById(R.id.btnSend).setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A transport failure dismisses the progress dialog and rebuilds and resends the
                // whole request, including a new progress dialog, up to MAX_ATTEMPTS times; then
                // the failure is shown as for an error response.
                progressDialog.dismiss();
                if (++attempts < AppUtils.MAX_ATTEMPTS)
                    submitApplication();
                else {
                    attempts = 0;
                    AppUtils.showMessage(VideoSharingActivity.this, "خطا در ارسال");
                    findViewById(R.id.btnSend).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Handles the four buttons. Sending is refused with a message, checked in this order, if the
     * title is blank, the description is blank, or no image is attached; a video is optional. Text
     * is trimmed first, so a title made only of spaces counts as blank.
     */
    public void click(View view) {
        String message = "";
        if (view.getId() == R.id.btnSend) {
            String title = ((EditText) findViewById(R.id.edtTitle)).getText().toString().trim();
            String content = ((EditText) findViewById(R.id.edtContent)).getText().toString().trim();
            if (title.equals(""))
                message = "موضوع پیام خود را وارد نمایید";
            else if (content.equals(""))
                message = "موضوع متن پیام خود را وارد نمایید";
            else if (images.size() <= 0)
                message = "حداقل یک تصویر ضمیمه نمایید";
            else {
                hideKeyboard();
                formFields.put("Title", ((EditText) findViewById(R.id.edtTitle)).getText().toString().trim());
                formFields.put("Description", ((EditText) findViewById(R.id.edtContent)).getText().toString().trim());
                // The applicant id comes from the stored user id, with an empty string when none
                // is stored.
                formFields.put(getString(R.string.ApplicantId), Application.sharedPreferences.getString(getString(R.string.UserId), ""));
                submitApplication();
                // Returns without a message; the outcome is reported by the request callbacks.
                return;
            }
            AppUtils.showMessage(this, message);
            return;
        }
        if (view.getId() == R.id.img_back) {
            finish();
        } else if (view.getId() == R.id.pick_video) {
            // Each picker opens only after the storage permission is granted; a denial does
            // nothing.
            new PermissionRequester().request(this, storagePermissions, new PermissionRequester.PermissionCallback() {
                @Override
                public void onGranted() {
                    Intent intent = new Intent(VideoSharingActivity.this, FilePickerActivity.class);
                    // The video picker allows one file, skips empty files, hides images, can
                    // record a new video, and starts with the current videos marked as selected.
                    intent.putExtra("CONFIGS", new Configurations.Builder()
                            .setCheckPermission(true)
                            .setMaxSelection(1)
                            .setSkipZeroSizeFiles(true)
                            .setShowVideos(true)
                            .setSelectedMediaFiles(videos)
                            .enableVideoCapture(true)
                            .setShowImages(false)
                            .build());
                    startActivityForResult(intent, requestCode);
                }

                @Override
                public void onDenied() {
                }
            });
        } else if (view.getId() == R.id.pick_images) {
            new PermissionRequester().request(this, storagePermissions, new PermissionRequester.PermissionCallback() {
                @Override
                public void onGranted() {
                    Intent intent = new Intent(VideoSharingActivity.this, FilePickerActivity.class);
                    // The image picker opens in the public DCIM folder, allows five files, and
                    // starts with the current images marked, so its result is the full new
                    // selection.
                    intent.putExtra("CONFIGS", new Configurations.Builder()
                            .setCheckPermission(true)
                            .setRootPath(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath())
                            .setMaxSelection(5)
                            .setSkipZeroSizeFiles(true)
                            .setShowImages(true)
                            .setCheckPermission(true)
                            .setSelectedMediaFiles(images)
                            .enableImageCapture(true)
                            .setShowVideos(false)
                            .setSkipZeroSizeFiles(true)
                            .build());
                    startActivityForResult(intent, requestCode);
                }

                @Override
                public void onDenied() {
                }
            });
        }
    }

    /**
     * Receives the picker result. A missing intent or an empty list throws inside the try, and the
     * result is then dropped without notice, as with any other exception here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            pickedFiles = data.getParcelableArrayListExtra("MEDIA_FILES");
            // Anything but images is compressed as a video.
            if (pickedFiles.get(0).getMediaType() == MediaFile.TYPE_IMAGE) {
                // The image list is replaced by the new selection (the picker, given the earlier
                // images as selected, returns the whole selection), so the earlier image tiles go
                // before the new ones are appended.
                for (int i = galleries.size() - 1; i >= 0; i--)
                    if (!galleries.get(i).mediaType.equals("video"))
                        galleries.remove(i);
                // The picker's list itself becomes images, so later tile taps remove entries from
                // it.
                images = pickedFiles;
                populateGallery(pickedFiles);
            } else {
                selectedVideoPath = pickedFiles.get(0).getPath();
                // The compressed copy goes to the root of external storage, named VIDEO_ plus a
                // yyyyMMdd_HHmmss timestamp formatted with Locale.US, so two compressions in the
                // same second get the same name.
                String outputFilePath = Environment.getExternalStorageDirectory() + "/VIDEO_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".mp4";
                VideoCompressor.compress(selectedVideoPath, outputFilePath, new VideoCompressor.CompressListener() {
                    @Override
                    public void onStart() {
                        progressDialog = new ProgressDialog(VideoSharingActivity.this);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        progressDialog.setMessage("در حال فشرده سازی ویدئو...");
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                    }

                    @Override
                    public void onProgress(float percent) {
                        // Compressor progress is truncated for the dialog, so 42.9 shows as 42.
                        progressDialog.setProgress((int) percent);
                    }

                    @Override
                    public void onSuccess() {
                        progressDialog.dismiss();
                        MediaFile compressedVideo = new MediaFile();
                        compressedVideo.setPath(outputFilePath);
                        // The compressed output, not the picked file, is what gets uploaded. It
                        // replaces a video picked before, and so does its tile, as only one is sent.
                        videos.clear();
                        for (int i = galleries.size() - 1; i >= 0; i--)
                            if (galleries.get(i).mediaType.equals("video"))
                                galleries.remove(i);
                        videos.add(compressedVideo);
                        // The new tile is built from pickedFiles, so it shows the picked file's
                        // path rather than the compressed one, and as a video it gets the video
                        // tag.
                        populateGallery(pickedFiles);
                    }

                    @Override
                    public void onFailure() {
                        // On failure the dialog closes and neither videos nor galleries is
                        // changed, so an earlier video and its tile stay as they were.
                        progressDialog.setMessage("خطا!!!");
                        progressDialog.dismiss();
                    }
                });
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_sharing);

        //Views binding
        Application.getComponent().inject(this);
        gridView = findViewById(R.id.gridview);
        gridView.setExpanded(true);
        // The injection call above has already filled imageLoader, which the adapter needs when it
        // is built.
        adapter = new GalleryAdapter(this, imageLoader);
        adapter.setSelectionMode(false);
        adapter.notifyDataSetChanged();
        adapter.setItems(galleries);
        gridView.setAdapter(adapter);
        // Tapping a tile removes it from the grid. For a video tile, the first entry of videos is
        // also dropped; for an image tile, the image of the same path.
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            // A video tile exists only alongside an entry in videos, since onSuccess adds both
            // together, so remove(0) has an entry to drop.
            if (galleries.get(position).mediaType.equals("video"))
                videos.remove(0);
            else
                for (int i = images.size() - 1; i >= 0; i--)
                    if (images.get(i).getPath().equals(galleries.get(position).sdcardPath))
                        images.remove(i);
            // The tile is removed last because the checks above read it by position.
            galleries.remove(position);
            adapter.notifyDataSetChanged();
            adapter.setItems(galleries);
            gridView.setAdapter(adapter);
        });
        // All four buttons share click, which branches on the view id.
        findViewById(R.id.btnSend).setOnClickListener(this::click);
        findViewById(R.id.img_back).setOnClickListener(this::click);
        findViewById(R.id.pick_video).setOnClickListener(this::click);
        findViewById(R.id.pick_images).setOnClickListener(this::click);
    }
}
