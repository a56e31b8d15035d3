/*
 * Lists recorded videos as expandable cards. Each card shows a title, counter and operator names
 * with their images, and a thumbnail built from the video id in the row's URL. A title tap flips
 * the row's expanded flag and rebinds only that row, and the play button opens the player activity
 * with the row's URL. Images go through the ImageLoader singleton, which the constructor sets up
 * again with memory and disk caching and the app icon as placeholder. The items list belongs to
 * YouTubeFragment, which refills it in place.
 */
package com.rallelin.boafocus2018.YouTubeUrl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.user.customwidgets.YoutubeVideoPlayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.rallelin.boafocus2018.MainActivityOld;
import com.rallelin.boafocus2018.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

public class YouTubeAdapter extends RecyclerView.Adapter {
    private ArrayList<YouTubeRowModel> items;
    private Context context;
    private YouTubeFragment fragment;
    ImageLoader imageLoader;
    DisplayImageOptions displayOptions;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((YouTubeAdapter.ViewHolder) holder, position);
    }

    public YouTubeAdapter(ArrayList<YouTubeRowModel> items, Context context, YouTubeFragment fragment) {
        this.context = context;
        this.items = items;
        this.fragment = fragment;

        // RGB_565 stores two bytes per pixel instead of four for ARGB_8888, which halves bitmap
        // memory. considerExifParams applies the rotation stored in image metadata.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .showImageOnLoading(R.drawable.app_icon)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        imageLoader = ImageLoader.getInstance();
        // Universal Image Loader ignores init on a loader that is already configured, so destroy
        // first clears the old setup and lets the init below take effect.
        imageLoader.destroy();
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
    }

    public YouTubeAdapter.ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.youtube_row, parent, false);
        YouTubeAdapter.ViewHolder vh = new YouTubeAdapter.ViewHolder(view);

        return vh;
    }

    JSONObject currentObject;

    public void bindViewHolder(final YouTubeAdapter.ViewHolder holder, int position) {

        currentObject = getJson(position);

        try {

            holder.titleView.setText(items.get(position).getTitle());
            holder.counterView.setText(items.get(position).getCounter());
            holder.operatorView.setText(items.get(position).getOperator());
            // A collapsed row hides the whole details block.
            holder.dataContainer.setVisibility(items.get(position).isExpanded() ? View.VISIBLE : View.GONE);
            holder.arrowView.setImageDrawable(items.get(position).isExpanded() ? context.getResources().getDrawable(R.drawable.ic_keyboard_arrow_up_black) : context.getResources().getDrawable(R.drawable.ic_arrow_down));

            // getVideoId throws MalformedURLException for a null or malformed URL. The catch below
            // then skips all three image loads for this row, while the title, names and arrow set
            // above still show.
            String videoId = getVideoId(items.get(position).getUrl());
            // For a query of v=abc123&t=5 the id is abc123 and the thumbnail path ends in
            // /vi/abc123/0.jpg; with no v parameter the id and url are both null.
            String url = videoId == null ? null : "http://img.youtube.com/vi/" + videoId + "/0.jpg";

            // The model's image paths are relative and are appended to a fixed server base.
            imageLoader.displayImage("http://api.conference-host.example:1344" + items.get(position).getCounterImageUrl(), holder.counterImage, displayOptions);
            imageLoader.displayImage("http://api.conference-host.example:1344" + items.get(position).getOperatorImageUrl(), holder.operatorImage, displayOptions);
            imageLoader.displayImage(url, holder.videoImage, displayOptions);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CardView cardView;
        TextView titleView, counterView, operatorView, descriptionView, moreView;

        ImageView counterImage, operatorImage, videoImage, videoPlayImage, arrowView;
        Button playButton;
        RelativeLayout titleContainer;
        LinearLayout dataContainer;

        public ViewHolder(View v) {

            super(v);

            playButton = (Button) v.findViewById(R.id.btnYoutube);

            cardView = (CardView) v.findViewById(R.id.cardViewRow);

            titleView = (TextView) v.findViewById(R.id.txtTitle);
            counterView = (TextView) v.findViewById(R.id.txtCounter);
            operatorView = (TextView) v.findViewById(R.id.txtOperator);
            descriptionView = (TextView) v.findViewById(R.id.txtDescription);
            titleContainer = (RelativeLayout) v.findViewById(R.id.containerTitle);
            dataContainer = (LinearLayout) v.findViewById(R.id.dataContainer);

            moreView = (TextView) v.findViewById(R.id.txtMore);

            cardView.setOnClickListener(this);

            arrowView = (ImageView)v.findViewById(R.id.imgArrow);

            counterImage = (ImageView) v.findViewById(R.id.imgCounter);
            operatorImage = (ImageView) v.findViewById(R.id.imgOperator);
            videoImage = (ImageView) v.findViewById(R.id.imgVideo);
            videoPlayImage = (ImageView) v.findViewById(R.id.imgVideoPlay);

            titleContainer.setOnClickListener(this);
            playButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnYoutube:
                    try {

                        // The context is cast to MainActivityOld to start the player; any other
                        // context type throws ClassCastException, which is caught and printed.
                        Intent intent = new Intent(context, YoutubeVideoPlayer.class);
                        intent.putExtra("url", items.get(getAdapterPosition()).getUrl());
                        ((MainActivityOld) context).startActivity(intent);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.containerTitle:
                    int position = getAdapterPosition();
                    // NO_POSITION appears while the row is being removed or relaid out; returning
                    // early avoids get(-1).
                    if (position == RecyclerView.NO_POSITION) {
                        break;
                    }
                    items.get(position).setExpanded(!items.get(position).isExpanded());
                    // Rebinding only this position redraws its details and arrow.
                    notifyItemChanged(position);
                    break;
            }
        }
    }

    public JSONObject getJson(int position) {
        return null;
    }

    // Returns the value of the "v" query parameter of a YouTube watch URL
    public String getVideoId(String inputUrl) throws MalformedURLException {

        // new URL throws MalformedURLException for null or input with no known protocol, and that
        // propagates to bindViewHolder.
        URL url = new URL(inputUrl);
        // A URL without a query has no "v" parameter, so it gives null.
        String query = url.getQuery();
        if (query == null) {
            return null;
        }
        // For the query v=abc&t=5 the pairs are v=abc and t=5; if v appears twice, the last one
        // wins.
        String[] pairs = query.split("&");
        // Stays null when no pair has the key v.
        String id = null;
        for (String row : pairs) {
            // A bare "v" with no "=" yields one element, so pair[1] throws.
            String[] pair = row.split("=");
            if (pair[0].equals("v")) {
                id = pair[1];
            }
        }
        return id;
    }
}
