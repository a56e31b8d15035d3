/*
 * Fills speaker rows from a shared list of SpeakerModel. Each bind re-parses the model's
 * speakerData JSON for the speaker fields. When the model carries an event, the bind also fills
 * the session title, place, date, time, status and the optional role rows. The model's featured
 * flag shows or hides the details panel, and a click on the more area flips that flag and rebinds
 * the row. A click on the details panel opens the session screen, and any other click on the row
 * opens the speaker profile with the parsed JSON. The owning fragment mutates the list in place
 * and then calls a notify method.
 */
package com.rallelin.boafocus2018.Speakers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rallelin.boafocus2018.MyAgenda.SessionActivity;
import com.rallelin.boafocus2018.R;
import com.rallelin.boafocus2018.Util.AppConstant;
import com.rallelin.boafocus2018.Util.JSONData;
import com.rallelin.boafocus2018.model.SpeakerModel;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds speaker rows. Each SpeakerModel's speakerData holds a whole JSON record (name, location,
 * designation, image), which is parsed again on every bind and click. The list is held by
 * reference, so changes the owner makes show after a notify call.
 */
public class SpeakerAdapter
        extends RecyclerView.Adapter {
    /**
     * The size of this list drives both getItemCount and the test for the last row's margins in
     * bindHolder.
     */
    private ArrayList<SpeakerModel> speakers;
    int itemLayoutId;
    Context context;
    /**
     * This is a template only: bindHolder copies it for every row, so each card gets its own
     * margins instead of all cards sharing one mutated object.
     */
    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    DisplayImageOptions imageOptions;
    /**
     * Bind and click both overwrite this shared field, so it holds the record of whichever row was
     * parsed last and is meaningful only right after getSpeakerJson.
     */
    private JSONObject currentJson;
    /**
     * These pixel values are converted from dp once in the constructor, so they are not recomputed
     * on each bind.
     */
    int largeSpacing, smallSpacing;


    public SpeakerAdapter(ArrayList<SpeakerModel> data, Context context, int itemLayoutId) {
        this.speakers = data;
        this.context = context;
        this.itemLayoutId = itemLayoutId;
        // In dp, the side margins used later are three small steps, that is 12dp, and the vertical
        // margins are 8dp or 4dp.
        largeSpacing = AppConstant.dpToPx(8, context);
        smallSpacing = AppConstant.dpToPx(4, context);
        // The placeholder icon shows while a photo loads, and results are cached in memory and on
        // disk. RGB_565 stores 2 bytes per pixel instead of 4, at the cost of alpha.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_user)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public int getItemCount() {
        return speakers.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecyclerViewHolder vh = (RecyclerViewHolder) holder;
        bindHolder(vh, position);
    }

    /**
     * The row layout is inflated with attachToRoot false because RecyclerView adds the view
     * itself. onCreateViewHolder delegates here.
     */
    public RecyclerViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false);
        RecyclerViewHolder recyclerViewHolder = new RecyclerViewHolder(view);
        return recyclerViewHolder;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerViewHolder recyclerViewHolder = createHolder(parent, viewType);
        return recyclerViewHolder;
    }

    /**
     * Sets this row's margins, speaker fields, session block and details visibility. Every view is
     * explicitly shown or hidden, so a recycled holder does not keep the previous row's state.
     */
    public void bindHolder(RecyclerViewHolder holder, int position) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(this.layoutParams);
        // Example with small = 4dp and large = 8dp: the first card gets 8dp on top and 4dp below,
        // middle cards 4dp and 4dp, and the last 4dp and 8dp. Two adjacent cards are therefore 8dp
        // apart, the same as the outer edges. A one-item list takes the first branch.
        if (position == 0) {
            layoutParams.setMargins(smallSpacing * 3, largeSpacing, smallSpacing * 3, smallSpacing);
        } else if (position == speakers.size() - 1) {
            layoutParams.setMargins(smallSpacing * 3, smallSpacing, smallSpacing * 3, largeSpacing);
        } else {
            layoutParams.setMargins(smallSpacing * 3, smallSpacing, smallSpacing * 3, smallSpacing);
        }
        holder.cardView.setLayoutParams(layoutParams);

        // If the JSON does not parse, the four speaker fields are not set on this bind. If a
        // getString call throws, the fields after it are skipped and the error is only logged.
        currentJson = getSpeakerJson(position);
        if (currentJson != null) {
            try {
                holder.nameText.setText(JSONData.getString(currentJson, "name"));
                holder.addressText.setText(JSONData.getString(currentJson, "location"));
                holder.specializationText.setText(JSONData.getString(currentJson, "designation"));
                loadImage(JSONData.getString(currentJson, "image"), holder.speakerIcon);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The session block is filled only for speakers linked to an event, and the arrow icon is
        // hidden in both branches.
        if (speakers.get(position).getEvent() != null) {
            holder.arrowImage.setVisibility(View.GONE);
            holder.moreImage.setVisibility(View.VISIBLE);
            holder.sessionNameText.setText(speakers.get(position).getEvent().getEventTitle());
            String strLocation;
            // Underscores in the hall name become spaces, so "Hall_A" is shown as "Hall A".
            if (speakers.get(position).getEvent().getHall().contains("_")) {
                strLocation = speakers.get(position).getEvent().getHall().replace("_", " ");
            } else {
                strLocation = speakers.get(position).getEvent().getHall();
            }
            // With a hall name the line reads "Hall A , <address>"; with an empty one it shows
            // just the address.
            if (strLocation != null && strLocation.length() > 0) {
                holder.sessionAddressText.setText(strLocation + " , " + speakers.get(position).getEvent().getAddress());

            } else {
                holder.sessionAddressText.setText(speakers.get(position).getEvent().getAddress());
            }
            holder.sessionDateText.setText(AppConstant.formatDate(speakers.get(position).getEvent().getStartTime()));
            // The result reads, for example, "Time : <start> - <end>", using the same start
            // timestamp that the date line formats.
            holder.sessionTimeText.setText("Time : " + AppConstant.formatTime(speakers.get(position).getEvent().getStartTime()) + " - " + AppConstant.formatTime(speakers.get(position).getEvent().getEndTime()));
            if (speakers.get(position).getEvent().getIsCancelled() == 0) {
                holder.aboutToStartText.setText("Canceled");
            } else if (AppConstant.currentTimeMillis() < speakers.get(position).getEvent().getStartTime()) {
                holder.aboutToStartText.setText("Not Started");
            } else if (AppConstant.currentTimeMillis() > speakers.get(position).getEvent().getStartTime() && AppConstant.currentTimeMillis() < speakers.get(position).getEvent().getEndTime()) {
                holder.aboutToStartText.setText("Started");
            } else if (AppConstant.currentTimeMillis() > speakers.get(position).getEvent().getEndTime()) {
                holder.aboutToStartText.setText("Completed");
            }

            // Each role row appears only when its name is non-null and non-empty; otherwise the
            // row is set to GONE so a recycled card shows no earlier name. The same pattern
            // repeats for all five roles.
            if (speakers.get(position).getEvent().getChairman() != null && !speakers.get(position).getEvent().getChairman().equals("")) {
                holder.chairmanLayout.setVisibility(View.VISIBLE);
                holder.chairmanText.setText(speakers.get(position).getEvent().getChairman());
            } else {
                holder.chairmanLayout.setVisibility(View.GONE);
            }
            if (speakers.get(position).getEvent().getCoChairman() != null && !speakers.get(position).getEvent().getCoChairman().equals("")) {
                holder.coChairmanLayout.setVisibility(View.VISIBLE);
                holder.coChairmanText.setText(speakers.get(position).getEvent().getCoChairman());
            } else {
                holder.coChairmanLayout.setVisibility(View.GONE);
            }

            if (speakers.get(position).getEvent().getConvenor() != null && !speakers.get(position).getEvent().getConvenor().equals("")) {
                holder.convenorLayout.setVisibility(View.VISIBLE);
                holder.convenorText.setText(speakers.get(position).getEvent().getConvenor());
            } else {
                holder.convenorLayout.setVisibility(View.GONE);
            }
            if (speakers.get(position).getEvent().getCoConvenor() != null && !speakers.get(position).getEvent().getCoConvenor().equals("")) {
                holder.coConvenorLayout.setVisibility(View.VISIBLE);
                holder.coConvenorText.setText(speakers.get(position).getEvent().getCoConvenor());
            } else {
                holder.coConvenorLayout.setVisibility(View.GONE);
            }
            if (speakers.get(position).getEvent().getModerator() != null && !speakers.get(position).getEvent().getModerator().equals("")) {
                holder.moderatorLayout.setVisibility(View.VISIBLE);
                holder.moderatorText.setText(speakers.get(position).getEvent().getModerator());
            } else {
                holder.moderatorLayout.setVisibility(View.GONE);
            }

        } else {
            // With no event, both icons are hidden, but the session text views are not cleared.
            // Only the featured check below decides whether the details panel shows.
            holder.arrowImage.setVisibility(View.GONE);
            holder.moreImage.setVisibility(View.GONE);
        }

        // onClick flips the featured flag for rows with an event, so this line controls expanding
        // and collapsing the panel.
        if (speakers.get(position).getFeatured()) {
            holder.detailsLayout.setVisibility(View.VISIBLE);
        } else {
            holder.detailsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns null when the speakerData is not a JSON object; the error is only logged.
     */
    public JSONObject getSpeakerJson(int position) {
        JSONObject jsonObject = null;
        try {
            // Parsing runs on every call. Bind, click and the fragment's filter and sort each
            // build their own JSONObject from the same string.
            jsonObject = new JSONObject(speakers.get(position).getSpeakerData());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    private void loadImage(String url, ImageView imageView) {
        if (!url.equals("")) {
            ImageLoader.getInstance().displayImage("http://api.conference-app.example:1344/" + url, imageView, imageOptions);
        } else {
            url = "drawable://" + R.drawable.icon_user;
            ImageLoader.getInstance().displayImage(url, imageView, imageOptions);
        }
    }



    /**
     * Finds every child view once per inflated row. One listener serves the row and three child
     * views, and onClick tells them apart by view id.
     */
    class RecyclerViewHolder
            extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        TextView nameText, addressText, specializationText;
        public ImageView speakerIcon;
        private CardView cardView;
        private LinearLayout moreLayout, chairmanLayout;
        private FrameLayout detailsLayout;
        private ImageView arrowImage, moreImage;
        private TextView chairmanText, coChairmanText, convenorText, coConvenorText, moderatorText;
        private LinearLayout coChairmanLayout, convenorLayout, coConvenorLayout, moderatorLayout;
        private TextView sessionNameText, sessionAddressText, sessionDateText, sessionTimeText, aboutToStartText;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.cardSpeakerListRow);
            nameText = (TextView) itemView.findViewById(R.id.txtName);
            addressText = (TextView) itemView.findViewById(R.id.txtAddress);
            specializationText = (TextView) itemView.findViewById(R.id.txtSpecialization);
            speakerIcon = (ImageView) itemView.findViewById(R.id.imageViewSpeakerIcon);
            detailsLayout = (FrameLayout) itemView.findViewById(R.id.speakerDetailsLayout);
            arrowImage = (ImageView) itemView.findViewById(R.id.imgArrow);
            chairmanText = (TextView) itemView.findViewById(R.id.txtChairman);
            coChairmanText = (TextView) itemView.findViewById(R.id.txtCoChairman);
            convenorText = (TextView) itemView.findViewById(R.id.txtConvenor);
            coConvenorText = (TextView) itemView.findViewById(R.id.txtCoConvenor);
            moderatorText = (TextView) itemView.findViewById(R.id.txtModerator);
            moreLayout = (LinearLayout) itemView.findViewById(R.id.layoutMore);
            chairmanLayout = (LinearLayout) itemView.findViewById(R.id.chairmanLayout);
            coChairmanLayout = (LinearLayout) itemView.findViewById(R.id.coChairmanLayout);
            convenorLayout = (LinearLayout) itemView.findViewById(R.id.convenorLayout);
            coConvenorLayout = (LinearLayout) itemView.findViewById(R.id.coConvenorLayout);
            moderatorLayout = (LinearLayout) itemView.findViewById(R.id.moderatorLayout);
            sessionNameText = (TextView) itemView.findViewById(R.id.txtSessionName);
            sessionAddressText = (TextView) itemView.findViewById(R.id.txtSessionAddress);
            sessionDateText = (TextView) itemView.findViewById(R.id.txtSessionDate);
            sessionTimeText = (TextView) itemView.findViewById(R.id.txtSessionToFromTime);
            aboutToStartText = (TextView) itemView.findViewById(R.id.txtSessionAboutTostart);
            moreImage = (ImageView) itemView.findViewById(R.id.imgMore);

            // The whole row, the arrow, the details panel and the more area all report to onClick
            // below.
            itemView.setOnClickListener(this);
            arrowImage.setOnClickListener(this);
            detailsLayout.setOnClickListener(this);
            moreLayout.setOnClickListener(this);
        }

        @Override

        public void onClick(View view) {
            if (view.getId() == R.id.imgArrow) {
                // clicks on the arrow are ignored
            } else if (view.getId() == R.id.layoutMore) {
                // The NO_POSITION guard skips clicks on a row that is being removed or rebound.
                // After the flag flips, notifyItemChanged reruns bindHolder, which shows or hides
                // detailsLayout.
                if (getAdapterPosition() != RecyclerView.NO_POSITION && speakers.get(getAdapterPosition()).getEvent() != null) {
                    speakers.get(getAdapterPosition()).setFeatured(!speakers.get(getAdapterPosition()).getFeatured());
                    notifyItemChanged(getAdapterPosition());
                }
            } else if (view.getId() == R.id.speakerDetailsLayout) {
                // The session screen receives this speaker's event id. The panel is visible only
                // when featured, which only an event row can become through the more area.
                SessionActivity.start((Activity) SpeakerAdapter.this.context, speakers.get(getAdapterPosition()).getEvent().getEventId(), 0, 0, true, false);
            } else {
                // This is the default branch, reached by a click on the row itself. The profile
                // JSON is added as the "profile" extra only when it parses; otherwise
                // SpeakerProfile starts without it.
                Intent intent = new Intent(SpeakerAdapter.this.context, SpeakerProfile.class);
                currentJson = getSpeakerJson(getLayoutPosition());
                if (currentJson != null) {
                    intent.putExtra("profile", currentJson.toString());
                }
                context.startActivity(intent);
            }
        }
    }
}
