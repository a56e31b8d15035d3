/*
 * Shows a list of image entries as thumbnails, each loaded through the shared image loader. The
 * source is chosen once for the whole list by useLocalFiles: a local file or the server. Tapping a
 * thumbnail tells a DisplaySelectedImages or ShowSelectedImages host to switch to that page; any
 * other host ignores the tap.
 */
package com.talbevel.chatlibrary.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talbevel.chatlibrary.R;
import com.talbevel.chatlibrary.model.ImgPagerDataItems;
import com.talbevel.chatlibrary.util.ChatPrefences;
import com.talbevel.chatlibrary.view.DisplaySelectedImages;
import com.talbevel.chatlibrary.view.ShowSelectedImages;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class ShowSelectedAdapter extends RecyclerView.Adapter<ShowSelectedAdapter.RecyclerViewHolder> {
    ImageLoader imageLoader;
    private ArrayList<ImgPagerDataItems> items;
    private Activity activity;
    private DisplayImageOptions displayOptions;
    /**
     * Fixed at construction: true reads imgPath from disk, false appends imgUrl to the chat API
     * base.
     */
    private boolean useLocalFiles;

    public ShowSelectedAdapter(Activity activity, ArrayList<ImgPagerDataItems> items, boolean useLocalFiles) {
        this.activity = activity;
        this.items = items;
        imageLoader = ImageLoader.getInstance();
        // Same caching and placeholder setup as the media list, so a failed or empty URI shows the
        // error drawable.
        displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.image_load).showImageOnFail(R.drawable.image_error).showImageForEmptyUri(R.drawable.image_error).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        this.useLocalFiles = useLocalFiles;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.show_img_row, parent, false);
        return new RecyclerViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        // If the local file no longer exists, the view shows the empty-uri image instead.
        if (useLocalFiles) {
            File imgFile = new File(items.get(position).getImgPath());
            if (imgFile.exists())
                imageLoader.displayImage("file://" + items.get(position).getImgPath(), holder.imageView, displayOptions);
            else
                imageLoader.displayImage(null, holder.imageView, displayOptions);
        } else
            imageLoader.displayImage(ChatPrefences.getChatApi(activity) + items.get(position).getImgUrl(), holder.imageView, displayOptions);
    }


    @Override
    public int getItemCount() {
        return this.items.size();
    }

    class RecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imageView;

        /**
         * The click listener is attached once per holder, and the position is looked up at tap
         * time, so recycled rows report their current index.
         */
        public RecyclerViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imgMedia);
            imageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The row's position as currently laid out is passed to the host as the page to show.
            if (activity instanceof DisplaySelectedImages)
                ((DisplaySelectedImages) activity).setCurrentPage(getLayoutPosition());
            else if (activity instanceof ShowSelectedImages)
                ((ShowSelectedImages) activity).setCurrentPage(getLayoutPosition());
        }
    }
}
