// Stand-in for FilePicker's FilePickerActivity (com.jaiselrahman.filepicker.activity): lists the
// images and/or videos on the device's storage (MediaStore), newest first, as a grid of
// thumbnails, and returns the chosen files as MediaFiles. What it lists and how many may be chosen
// come from the Configurations in the CONFIGS extra; the chosen files go back in MEDIA_FILES.
package com.jaiselrahman.filepicker.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.jaiselrahman.filepicker.R;
import com.jaiselrahman.filepicker.config.Configurations;
import com.jaiselrahman.filepicker.model.MediaFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The permission result, or the check being skipped, starts loadFiles, which fills the grid; a
 * camera capture reloads the whole list with the chosen paths and the new file's path queued in
 * preselectedPaths, so they are selected again.
 */
public class FilePickerActivity extends Activity {
    public static final String CONFIGS = "CONFIGS";
    public static final String MEDIA_FILES = "MEDIA_FILES";

    private static final int PERMISSION_REQUEST = 1;
    private static final int CAPTURE_REQUEST = 2;
    private static final int THUMBNAIL_SIZE = 256;

    private Configurations configs;
    private final List<MediaFile> files = new ArrayList<>();
    private final List<Long> fileDates = new ArrayList<>();
    private final ArrayList<MediaFile> selectedFiles = new ArrayList<>();
    private final List<String> preselectedPaths = new ArrayList<>();
    private final ExecutorService thumbnailLoader = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private FileAdapter adapter;
    private Uri captureUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filepicker_activity);
        configs = getIntent().getParcelableExtra(CONFIGS);
        if (configs == null) {
            configs = new Configurations.Builder().build();
        }
        for (MediaFile file : configs.getSelectedMediaFiles()) {
            preselectedPaths.add(file.getPath());
        }
        adapter = new FileAdapter();
        GridView grid = findViewById(R.id.filepicker_grid);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, view, position, id) -> toggle(files.get(position)));

        View captureButton = findViewById(R.id.filepicker_capture);
        captureButton.setVisibility(configs.isImageCaptureEnabled() || configs.isVideoCaptureEnabled()
                ? View.VISIBLE : View.GONE);
        captureButton.setOnClickListener(v -> capture());
        findViewById(R.id.filepicker_done).setOnClickListener(v -> {
            Intent result = new Intent();
            result.putParcelableArrayListExtra(MEDIA_FILES, selectedFiles);
            setResult(RESULT_OK, result);
            finish();
        });

        if (configs.isCheckPermission() && ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    PERMISSION_REQUEST);
        } else {
            loadFiles();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadFiles();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        thumbnailLoader.shutdownNow();
        super.onDestroy();
    }

    /** Lists the configured media, newest first; files chosen before are selected again. */
    private void loadFiles() {
        files.clear();
        fileDates.clear();
        if (configs.isShowImages()) {
            query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaFile.TYPE_IMAGE);
        }
        if (configs.isShowVideos()) {
            query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaFile.TYPE_VIDEO);
        }
        for (MediaFile file : files) {
            if (preselectedPaths.remove(file.getPath())) {
                selectedFiles.add(file);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /** Adds the files of one media table, keeping the list sorted by date, newest first. */
    private void query(Uri table, int mediaType) {
        StringBuilder selection = new StringBuilder();
        List<String> arguments = new ArrayList<>();
        if (configs.isSkipZeroSizeFiles()) {
            selection.append(MediaStore.MediaColumns.SIZE).append(" > 0");
        }
        if (configs.getRootPath() != null) {
            if (selection.length() > 0) {
                selection.append(" AND ");
            }
            selection.append(MediaStore.MediaColumns.DATA).append(" LIKE ?");
            arguments.add(configs.getRootPath() + "/%");
        }
        String[] columns = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_ADDED};
        try (Cursor cursor = getContentResolver().query(table, columns,
                selection.length() > 0 ? selection.toString() : null, arguments.toArray(new String[0]), null)) {
            while (cursor != null && cursor.moveToNext()) {
                MediaFile file = new MediaFile();
                file.setPath(cursor.getString(0));
                file.setMediaType(mediaType);
                long date = cursor.getLong(1);
                int index = 0;
                while (index < fileDates.size() && fileDates.get(index) >= date) {
                    index++;
                }
                files.add(index, file);
                fileDates.add(index, date);
            }
        }
    }

    private void toggle(MediaFile file) {
        if (selectedFiles.remove(file)) {
            adapter.notifyDataSetChanged();
            return;
        }
        if (configs.getMaxSelection() > 0 && selectedFiles.size() >= configs.getMaxSelection()) {
            Toast.makeText(this, getString(R.string.filepicker_max_selection, configs.getMaxSelection()),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        selectedFiles.add(file);
        adapter.notifyDataSetChanged();
    }

    /** Opens the camera on a new MediaStore entry, for a photo or, when configured so, a video. */
    private void capture() {
        boolean video = configs.isVideoCaptureEnabled() && !configs.isImageCaptureEnabled();
        Intent intent = new Intent(video ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(this, R.string.filepicker_no_camera, Toast.LENGTH_SHORT).show();
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.MIME_TYPE, video ? "video/mp4" : "image/jpeg");
        captureUri = getContentResolver().insert(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, CAPTURE_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != CAPTURE_REQUEST || captureUri == null) {
            return;
        }
        if (resultCode != RESULT_OK) {
            getContentResolver().delete(captureUri, null, null);
            return;
        }
        // The new file is listed first and chosen, if there is room.
        String path = null;
        try (Cursor cursor = getContentResolver().query(captureUri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
        }
        preselectedPaths.clear();
        for (MediaFile file : selectedFiles) {
            preselectedPaths.add(file.getPath());
        }
        if (path != null && (configs.getMaxSelection() <= 0 || selectedFiles.size() < configs.getMaxSelection())) {
            preselectedPaths.add(path);
        }
        selectedFiles.clear();
        loadFiles();
    }

    private class FileAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.filepicker_item, parent, false);
            MediaFile file = files.get(position);
            ImageView thumbnail = view.findViewById(R.id.filepicker_thumbnail);
            loadThumbnail(thumbnail, file);
            view.findViewById(R.id.filepicker_video).setVisibility(
                    file.getMediaType() == MediaFile.TYPE_VIDEO ? View.VISIBLE : View.GONE);
            view.findViewById(R.id.filepicker_selected).setVisibility(
                    selectedFiles.contains(file) ? View.VISIBLE : View.GONE);
            return view;
        }
    }

    /** Decodes a small picture of the file off the main thread; a recycled view shows only its latest file. */
    private void loadThumbnail(ImageView view, MediaFile file) {
        String path = file.getPath();
        view.setTag(path);
        view.setImageDrawable(null);
        thumbnailLoader.execute(() -> {
            Bitmap bitmap;
            if (file.getMediaType() == MediaFile.TYPE_VIDEO) {
                bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
            } else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                options.inSampleSize = 1;
                while (Math.min(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= THUMBNAIL_SIZE) {
                    options.inSampleSize *= 2;
                }
                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeFile(path, options);
            }
            mainHandler.post(() -> {
                if (path.equals(view.getTag())) {
                    view.setImageBitmap(bitmap);
                }
            });
        });
    }
}
