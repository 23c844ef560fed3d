// Stand-in for FilePicker's Configurations (com.jaiselrahman.filepicker.config): what
// FilePickerActivity lists and lets the user choose, built with Configurations.Builder and passed
// to the activity as a Parcelable.
package com.jaiselrahman.filepicker.config;

import android.os.Parcel;
import android.os.Parcelable;

import com.jaiselrahman.filepicker.model.MediaFile;

import java.util.ArrayList;

/**
 * Offers only options for images and videos. The library's Configurations.Builder also has
 * settings such as setShowFiles, setShowAudios and setSuffixes, which this stub does not have, so
 * audio or other files cannot be asked for through it.
 */
public class Configurations implements Parcelable {
    private final boolean checkPermission;
    private final boolean showImages;
    private final boolean showVideos;
    private final boolean imageCapture;
    private final boolean videoCapture;
    private final boolean skipZeroSizeFiles;
    private final int maxSelection;
    private final String rootPath;
    private final ArrayList<MediaFile> selectedMediaFiles;

    private Configurations(Builder builder) {
        checkPermission = builder.checkPermission;
        showImages = builder.showImages;
        showVideos = builder.showVideos;
        imageCapture = builder.imageCapture;
        videoCapture = builder.videoCapture;
        skipZeroSizeFiles = builder.skipZeroSizeFiles;
        maxSelection = builder.maxSelection;
        rootPath = builder.rootPath;
        selectedMediaFiles = builder.selectedMediaFiles;
    }

    private Configurations(Parcel in) {
        checkPermission = in.readByte() != 0;
        showImages = in.readByte() != 0;
        showVideos = in.readByte() != 0;
        imageCapture = in.readByte() != 0;
        videoCapture = in.readByte() != 0;
        skipZeroSizeFiles = in.readByte() != 0;
        maxSelection = in.readInt();
        rootPath = in.readString();
        selectedMediaFiles = in.createTypedArrayList(MediaFile.CREATOR);
    }

    public boolean isCheckPermission() {
        return checkPermission;
    }

    public boolean isShowImages() {
        return showImages;
    }

    public boolean isShowVideos() {
        return showVideos;
    }

    public boolean isImageCaptureEnabled() {
        return imageCapture;
    }

    public boolean isVideoCaptureEnabled() {
        return videoCapture;
    }

    public boolean isSkipZeroSizeFiles() {
        return skipZeroSizeFiles;
    }

    /** Most files that can be chosen. */
    public int getMaxSelection() {
        return maxSelection;
    }

    /** Only files under this folder are listed; null lists every folder. */
    public String getRootPath() {
        return rootPath;
    }

    /** Files shown as already chosen. */
    public ArrayList<MediaFile> getSelectedMediaFiles() {
        return selectedMediaFiles;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (checkPermission ? 1 : 0));
        dest.writeByte((byte) (showImages ? 1 : 0));
        dest.writeByte((byte) (showVideos ? 1 : 0));
        dest.writeByte((byte) (imageCapture ? 1 : 0));
        dest.writeByte((byte) (videoCapture ? 1 : 0));
        dest.writeByte((byte) (skipZeroSizeFiles ? 1 : 0));
        dest.writeInt(maxSelection);
        dest.writeString(rootPath);
        dest.writeTypedList(selectedMediaFiles);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Configurations> CREATOR = new Creator<Configurations>() {
        @Override
        public Configurations createFromParcel(Parcel in) {
            return new Configurations(in);
        }

        @Override
        public Configurations[] newArray(int size) {
            return new Configurations[size];
        }
    };

    public static class Builder {
        private boolean checkPermission;
        private boolean showImages = true;
        private boolean showVideos = true;
        private boolean imageCapture;
        private boolean videoCapture;
        private boolean skipZeroSizeFiles;
        private int maxSelection = -1;
        private String rootPath;
        private ArrayList<MediaFile> selectedMediaFiles = new ArrayList<>();

        /** Whether the picker asks for the storage permission when it lacks it. */
        public Builder setCheckPermission(boolean checkPermission) {
            this.checkPermission = checkPermission;
            return this;
        }

        public Builder setShowImages(boolean showImages) {
            this.showImages = showImages;
            return this;
        }

        public Builder setShowVideos(boolean showVideos) {
            this.showVideos = showVideos;
            return this;
        }

        /** Offers taking a new photo with the camera. */
        public Builder enableImageCapture(boolean imageCapture) {
            this.imageCapture = imageCapture;
            return this;
        }

        /** Offers recording a new video with the camera. */
        public Builder enableVideoCapture(boolean videoCapture) {
            this.videoCapture = videoCapture;
            return this;
        }

        public Builder setSkipZeroSizeFiles(boolean skipZeroSizeFiles) {
            this.skipZeroSizeFiles = skipZeroSizeFiles;
            return this;
        }

        public Builder setMaxSelection(int maxSelection) {
            this.maxSelection = maxSelection;
            return this;
        }

        public Builder setRootPath(String rootPath) {
            this.rootPath = rootPath;
            return this;
        }

        public Builder setSelectedMediaFiles(ArrayList<MediaFile> selectedMediaFiles) {
            this.selectedMediaFiles = selectedMediaFiles;
            return this;
        }

        public Configurations build() {
            return new Configurations(this);
        }
    }
}
