/*
 * Binds a list of case media items to rows that show an image, an optional description, an
 * optional date and a delete button. The hosting Activity decides the behaviour. In ViewRoomDetail
 * the image comes from the server URL when one is set, and delete is shown only when canEdit
 * holds; any other host shows the local file and always allows delete. Deleting removes the item
 * from the shared list in place and tells a NewCase or ViewRoomDetail host whether any media
 * remain. Tapping an image serialises the whole list to JSON and opens ShowSelectedImages for a
 * result.
 */
package com.talbevel.chatlibrary.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbevel.chatlibrary.R;
import com.talbevel.chatlibrary.model.CaseMediaModel;
import com.talbevel.chatlibrary.util.ChatPrefences;
import com.talbevel.chatlibrary.util.DateUtils;
import com.talbevel.chatlibrary.view.NewCase;
import com.talbevel.chatlibrary.view.ShowSelectedImages;
import com.talbevel.chatlibrary.view.ViewRoomDetail;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.RecyclerViewHolder> {
    /**
     * Held by reference, so removals made here change the caller's list too.
     */
    ArrayList<CaseMediaModel> items;
    /**
     * Read at bind time for the delete button's visibility and at holder creation for its
     * listener; setCanEdit alone triggers no re-bind.
     */
    private boolean canEdit;
    private Activity activity;
    private String roomId;
    private DisplayImageOptions displayOptions;
    private ImageLoader imageLoader;

    public MediaAdapter(Activity activity, ArrayList<CaseMediaModel> items, String roomId, boolean canEdit) {
        this.activity = activity;
        this.items = items;
        this.roomId = roomId;
        this.canEdit = canEdit;
        // One option set shared by all rows: memory and disk caching, EXIF rotation, placeholder
        // drawables for loading, failure and empty URIs, and RGB_565 bitmaps at two bytes per
        // pixel.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).showImageOnLoading(R.drawable.image_load).showImageOnFail(R.drawable.image_error).showImageForEmptyUri(R.drawable.image_error)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        imageLoader = ImageLoader.getInstance();
    }

    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.media_row, parent, false);
        return new RecyclerViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        if (activity instanceof ViewRoomDetail) {
            if (canEdit)
                holder.deleteButton.setVisibility(View.VISIBLE);
            else
                holder.deleteButton.setVisibility(View.GONE);

            // A non-empty imgUrl is a server path appended to the chat API base; otherwise the
            // file at imgPath is decoded directly on the UI thread.
            if (items.get(position).getImgUrl().length() > 0)
                imageLoader.displayImage(ChatPrefences.getChatApi(activity) + items.get(position).getImgUrl(), holder.mediaImage, displayOptions);
            else
                holder.mediaImage.setImageBitmap(BitmapFactory.decodeFile(items.get(position).getImgPath()));
        } else {
            // Outside ViewRoomDetail, rows always show the local file and the delete button.
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.mediaImage.setImageBitmap(BitmapFactory.decodeFile(items.get(position).getImgPath()));
        }

        // The trim check also hides descriptions made only of whitespace, such as "  ".
        if (items.get(position).getImgDesc().equals("") || items.get(position).getImgDesc().trim().length() == 0) {
            holder.descText.setVisibility(View.GONE);
        } else {
            holder.descText.setText(items.get(position).getImgDesc());
            holder.descText.setVisibility(View.VISIBLE);
        }

        if (items.get(position).getImgDate().equals("") || items.get(position).getImgDate().trim().length() == 0) {
            holder.dateText.setVisibility(View.GONE);
        } else {
            // The stored date is parsed as a long before formatting; a non-numeric value skips
            // setText, but the view is still made visible.
            try {
                holder.dateText.setText(DateUtils.formatDate(Long.valueOf(items.get(position).getImgDate())));
            } catch (NumberFormatException e) {
                e.toString();
            }
            holder.dateText.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Holds one row's views and handles taps on both the image and the delete button.
     */
    class RecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView mediaImage;
        private ImageView deleteButton;
        private TextView descText;
        private TextView dateText;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            mediaImage = (ImageView) itemView.findViewById(R.id.imgMedia);
            deleteButton = (ImageView) itemView.findViewById(R.id.imgMediaDelete);
            descText = (TextView) itemView.findViewById(R.id.txtImgDesc);
            dateText = (TextView) itemView.findViewById(R.id.txtImgDate);
            mediaImage.setOnClickListener(this);
            // In ViewRoomDetail the delete listener is attached only if canEdit is true when the
            // holder is created; other hosts always get it.
            if (activity instanceof ViewRoomDetail) {
                if (canEdit)
                    deleteButton.setOnClickListener(this);
            } else
                deleteButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Skips taps on a row that has no adapter position, such as one being removed or not
            // yet laid out.
            if (getAdapterPosition() == RecyclerView.NO_POSITION)
                return;
            if (v.getId() == R.id.imgMediaDelete) {
                // The whole list is refreshed rather than just the removed row, so every remaining
                // row rebinds at its new position.
                items.remove(getAdapterPosition());
                notifyDataSetChanged();
                if (activity instanceof NewCase) {
                    // The host hides its media section once the last item is gone; removing the
                    // only item leaves size 0 and passes false.
                    if (items.size() > 0) {
                        ((NewCase) activity).setMediaVisibility(true);
                    } else {
                        ((NewCase) activity).setMediaVisibility(false);
                    }
                } else if (activity instanceof ViewRoomDetail) {
                    if (items.size() > 0) {
                        ((ViewRoomDetail) activity).setMediaVisible(true);
                    } else {
                        ((ViewRoomDetail) activity).setMediaVisible(false);
                    }
                }
            } else if (v.getId() == R.id.imgMedia) {
                JSONObject obj;
                JSONArray arr;
                try {
                    arr = new JSONArray();
                    // Every item, not only the tapped one, goes into the array so the viewer can
                    // page through all of them; pos and position both carry the tapped index.
                    for (int i = 0; i < items.size(); i++) {
                        obj = new JSONObject();
                        obj.put("imgPath", items.get(i).getImgPath());
                        obj.put("imgUrl", items.get(i).getImgUrl());
                        obj.put("imgDesc", items.get(i).getImgDesc());
                        obj.put("imgDate", items.get(i).getImgDate());
                        arr.put(obj);
                    }
                    Intent intent = new Intent(activity, ShowSelectedImages.class);
                    intent.putExtra("id", roomId);
                    intent.putExtra("pos", getAdapterPosition());
                    intent.putExtra("cell", items.get(getAdapterPosition()).getCell());
                    intent.putExtra("imgData", arr.toString());
                    intent.putExtra("isFromNewCase", activity instanceof NewCase);
                    intent.putExtra("canEdit", canEdit);
                    intent.putExtra("position", getAdapterPosition());
                    // Request code 5 identifies this launch when the result returns to the host
                    // Activity.
                    activity.startActivityForResult(intent, 5);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
