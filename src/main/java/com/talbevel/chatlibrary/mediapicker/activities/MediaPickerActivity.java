/*
 * Lists media from the device's media store in a grid and returns the one the user taps. A caller
 * starts it with open, which passes the MediaOptions as an Intent extra, and reads the answer on
 * result through getSelectedMediaItems. onCreate fills items once: first from the image store,
 * then from the video and audio stores as the options allow, each query sorted newest first. The
 * grid adapter and the click listener both index into that same list.
 */
package com.talbevel.chatlibrary.mediapicker.activities;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.talbevel.chatlibrary.R;
import com.talbevel.chatlibrary.mediapicker.MediaItem;
import com.talbevel.chatlibrary.mediapicker.MediaOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Shows the device's photos (and videos, and audio, as the MediaOptions allow) from the media
 * store in a grid, photos first and each kind newest first; a tap returns that item with RESULT_OK.
 */
public class MediaPickerActivity extends AppCompatActivity {

    private static final String EXTRA_OPTIONS = "mediaOptions";
    private static final String EXTRA_SELECTED = "selectedMediaItems";

    /**
     * Filled once in onCreate and only read afterwards, so a grid position is directly an index
     * into this list.
     */
    private ArrayList<MediaItem> items = new ArrayList<>();

    public static void open(Activity activity, int requestCode, MediaOptions options) {
        Intent intent = new Intent(activity, MediaPickerActivity.class);
        intent.putExtra(EXTRA_OPTIONS, options);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * On a result from this activity the list holds exactly one item. Call it only for RESULT_OK:
     * a result canceled by the back key carries no data Intent, and calling this on null throws.
     */
    public static ArrayList<MediaItem> getSelectedMediaItems(Intent data) {
        return data.getParcelableArrayListExtra(EXTRA_SELECTED);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_picker);

        MediaOptions options = (MediaOptions) getIntent().getSerializableExtra(EXTRA_OPTIONS);
        // Falls back to the Builder defaults, which show all three kinds, when the activity was
        // started without open.
        if (options == null) {
            options = new MediaOptions.Builder().build();
        }
        // Images are always queried first, so they come first in the grid.
        addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        if (options.showsVideos()) {
            addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
        }
        if (options.showsAudio()) {
            addMedia(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "audio/*");
        }

        GridView grid = (GridView) findViewById(R.id.mediaGrid);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the recycled view when the grid offers one. The row layout's root must be
                // an ImageView, or the cast fails.
                ImageView imageView = convertView == null ? (ImageView) getLayoutInflater().inflate(R.layout.media_picker_row, parent, false) : (ImageView) convertView;
                // The content URI string is the image source. The shared ImageLoader has to be set
                // up with its configuration before the grid is shown.
                ImageLoader.getInstance().displayImage(items.get(position).getUri().toString(), imageView);
                return imageView;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The result is a list even though only one item is picked, matching what
                // getSelectedMediaItems reads back.
                ArrayList<MediaItem> selected = new ArrayList<>();
                selected.add(items.get(position));
                Intent data = new Intent();
                data.putParcelableArrayListExtra(EXTRA_SELECTED, selected);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    private void addMedia(Uri store, String defaultType) {
        // Only the row id and MIME type are read. The id is appended to the store URI to make each
        // item's content URI; for example, id 42 gives the store URI followed by /42.
        Cursor cursor = getContentResolver().query(store, new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.MIME_TYPE},
                null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC");
        // query can return null, for instance when the provider is unavailable; then this kind of
        // media is left out.
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            String type = cursor.getString(1);
            items.add(new MediaItem(ContentUris.withAppendedId(store, cursor.getLong(0)), type == null ? defaultType : type));
        }
        cursor.close();
    }
}
