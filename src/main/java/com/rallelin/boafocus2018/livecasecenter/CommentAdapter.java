/*
 * Renders CommentModel rows in a RecyclerView, showing the user name, the comment, a date and a
 * time both parsed from createdAt, an avatar, and an info icon that appears only for unapproved
 * comments. It holds the caller's list by reference, so the caller changes that list and then
 * notifies. A tap on the info icon goes back through OnRecyclerClick with the row's adapter
 * position and the source code 2. Avatars load through Universal Image Loader with a disk cache
 * and a rounded displayer; the value "false" shows the placeholder instead.
 */
package com.rallelin.boafocus2018.livecasecenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.user.customwidgets.CustomTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.rallelin.boafocus2018.R;
import com.rallelin.boafocus2018.Util.AppConstant;
import com.rallelin.boafocus2018.Util.OnRecyclerClick;
import com.rallelin.boafocus2018.model.CommentModel;

import java.util.ArrayList;

public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;

    private OnRecyclerClick clickListener;
    /**
     * This is the caller's list itself, not a copy, so getItemCount follows the caller's changes.
     */
    ArrayList<CommentModel> comments;
    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;


    public CommentAdapter(Context context, ArrayList<CommentModel> comments, OnRecyclerClick clickListener) {
        this.context = context;

        this.comments = comments;
        this.clickListener = clickListener;

        // EXIF orientation is applied and images are cached on disk. RGB_565 uses 2 bytes per
        // pixel instead of 4 for ARGB_8888. A corner radius far larger than a row image gives a
        // round avatar, and the placeholder shows both while loading and on failure.
        imageOptions = new DisplayImageOptions.Builder()
                .considerExifParams(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(1000))
                .showImageOnLoading(R.drawable.profile_drawer)
                .showImageOnFail(R.drawable.profile_drawer)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // This is the library's shared singleton, which must be configured with init before
        // displayImage is called.
        imageLoader = ImageLoader.getInstance();
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_row, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // onCreateViewHolder only ever returns MyViewHolder, so this check always passes here.
        if (holder instanceof MyViewHolder) {

            ((MyViewHolder) holder).nameView.setText(comments.get(position).getUserName());
            ((MyViewHolder) holder).commentView.setText(comments.get(position).getComment());
            ((MyViewHolder) holder).dateView.setText(AppConstant.formatDate(AppConstant.parseDate(comments.get(position).getCreatedAt())));
            ((MyViewHolder) holder).timeView.setText(AppConstant.formatTime(AppConstant.parseDate(comments.get(position).getCreatedAt())));

            ((MyViewHolder) holder).infoButton.setVisibility(comments.get(position).isApproved()?View.GONE:View.VISIBLE);

            // Runs on every bind, so a recycled row's image is always replaced or reset.
            loadAvatar(comments.get(position).getUserImage(), ((MyViewHolder) holder).userImage);

        }

    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    /**
     * Caches the row's views once per holder. Only the info icon gets a click listener.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        private CustomTextView nameView, commentView, dateView, timeView;

        private LinearLayout mainLayout;
        private ImageView infoButton, userImage;

        public MyViewHolder(View v) {
            super(v);

            nameView = (CustomTextView) v.findViewById(R.id.txtName);
            commentView = (CustomTextView) v.findViewById(R.id.txtComment);
            dateView = (CustomTextView) v.findViewById(R.id.txtDate);
            mainLayout = (LinearLayout) v.findViewById(R.id.linMain);
            infoButton = (ImageView) v.findViewById(R.id.imgInfo);
            userImage = (ImageView) v.findViewById(R.id.imgUser);
            timeView = (CustomTextView) v.findViewById(R.id.txtTime);

            infoButton.setOnClickListener(this);


        }


        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.imgInfo:

                    // 2 marks a tap on the info icon
                    if (clickListener != null)
                        clickListener.onRecyclerClick(getAdapterPosition(), 2);

                    break;

            }

        }
    }

    /**
     * A value other than "false" is treated as a path appended to a fixed base before it is
     * loaded.
     */
    private void loadAvatar(String avatarUrl, ImageView imageView) {

        // "false" means the user has no avatar
        if (!avatarUrl.equals("false")) {
            ImageLoader.getInstance().displayImage("http://api.eventapp.example:1344" + avatarUrl, imageView, imageOptions);
        } else {
            // Cancelling the pending load stops a recycled view from later getting the previous
            // row's avatar, then the placeholder is set.
            imageLoader.cancelDisplayTask(imageView);
            imageView.setImageResource(R.drawable.profile_drawer);
        }
    }
}
