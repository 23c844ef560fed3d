// Stand-in for FilePicker's MediaFile (com.jaiselrahman.filepicker.model): a picked file's path
// and media type, passed between activities as a Parcelable.
package com.jaiselrahman.filepicker.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Only the path and the media type are kept and parcelled here. The library's MediaFile also
 * carries fields such as the name, size and Uri.
 */
public class MediaFile implements Parcelable {
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 3;

    private String path;
    private int mediaType;

    public MediaFile() {
    }

    MediaFile(Parcel in) {
        path = in.readString();
        mediaType = in.readInt();
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** TYPE_IMAGE or TYPE_VIDEO. */
    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeInt(mediaType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MediaFile> CREATOR = new Creator<MediaFile>() {
        @Override
        public MediaFile createFromParcel(Parcel in) {
            return new MediaFile(in);
        }

        @Override
        public MediaFile[] newArray(int size) {
            return new MediaFile[size];
        }
    };
}
