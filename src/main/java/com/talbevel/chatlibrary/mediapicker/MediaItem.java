package com.talbevel.chatlibrary.mediapicker;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

/**
 * One picked media file: its content URI in the device's media store (or a file URI) and its
 * MIME type, e.g. "image/jpeg".
 */
public class MediaItem implements Parcelable {

    private Uri uri;
    private String type;

    public MediaItem(Uri uri, String type) {
        this.uri = uri;
        this.type = type;
    }

    protected MediaItem(Parcel in) {
        uri = in.readParcelable(Uri.class.getClassLoader());
        type = in.readString();
    }

    public Uri getUri() {
        return uri;
    }

    public String getType() {
        return type;
    }

    /**
     * The file behind the item: the path of a file URI, or the media store's DATA column of a
     * content URI; null when the store does not know the item.
     */
    public String getPath(Context context) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(uri, flags);
        dest.writeString(type);
    }

    public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
        @Override
        public MediaItem createFromParcel(Parcel in) {
            return new MediaItem(in);
        }

        @Override
        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };
}
