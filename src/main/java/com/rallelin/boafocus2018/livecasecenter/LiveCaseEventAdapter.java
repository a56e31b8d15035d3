/*
 * Binds each EventDataItems in a shared list to a row showing its title, location, time window,
 * live status and the names for each role. Each role row is hidden when its value is null or
 * empty, and both branches set visibility because RecyclerView reuses holders across items. A tap
 * on a row's main layout goes to the OnRecyclerClick given to the constructor, as the adapter
 * position with type 1. The list is kept by reference, so its owner changes it and then notifies
 * this adapter instead of passing in a new list.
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
import com.rallelin.boafocus2018.R;
import com.rallelin.boafocus2018.Util.AppConstant;
import com.rallelin.boafocus2018.Util.OnRecyclerClick;
import com.rallelin.boafocus2018.model.EventDataItems;

import java.util.ArrayList;

public class LiveCaseEventAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used here only to read the status strings.
     */
    Context context;
    ArrayList<EventDataItems> items;
    /**
     * RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, and EXIF orientation is applied
     * when decoding.
     */
    private DisplayImageOptions imageOptions;
    /**
     * The image loader library's shared instance, taken once in the constructor.
     */
    private ImageLoader imageLoader;
    private OnRecyclerClick clickListener;

    public LiveCaseEventAdapter(Context context, ArrayList<EventDataItems> items, OnRecyclerClick clickListener) {
        this.context = context;
        // Stored by reference, not copied, so getItemCount always reflects the caller's current
        // contents.
        this.items = items;
        this.clickListener = clickListener;
        imageOptions = new DisplayImageOptions.Builder()
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false so the parent supplies layout params while RecyclerView
        // does the attaching itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.live_case_event_row, parent, false);
        // A single view type: every holder this adapter creates is a MyViewHolder.
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Always true for holders from onCreateViewHolder. In the location line, underscores in
        // the hall become spaces before the address is appended, so hall "Main_Hall" with address
        // "Level 2" reads "Main Hall Level 2".
        if (holder instanceof MyViewHolder) {
            ((MyViewHolder) holder).nameView.setText(items.get(position).getEventTitle());
            ((MyViewHolder) holder).chairmanView.setText(items.get(position).getChairman());
            ((MyViewHolder) holder).coChairmanView.setText(items.get(position).getCoChairman());
            ((MyViewHolder) holder).locationView.setText(items.get(position).getHall().replace("_", " ") + " " + items.get(position).getAddress());
            ((MyViewHolder) holder).convenorView.setText(items.get(position).getConvenor());
            ((MyViewHolder) holder).coConvenorView.setText(items.get(position).getCoConvenor());
            ((MyViewHolder) holder).moderatorView.setText(items.get(position).getModerator());
            // startTime and endTime act as the start and end of a window. Both non-zero shows
            // "start TO end"; otherwise only the end time is shown.
            if(items.get(position).getStartTime() != 0 && items.get(position).getEndTime() != 0) {
                ((MyViewHolder) holder).timeView.setText(AppConstant.formatMillis(items.get(position).getStartTime(), AppConstant.DATE_TIME_FORMAT) + " TO " + AppConstant.formatMillis(items.get(position).getEndTime(), AppConstant.TIME_FORMAT));
            }else{
                ((MyViewHolder) holder).timeView.setText("End Time " + AppConstant.formatMillis(items.get(position).getEndTime(), AppConstant.TIME_FORMAT));
            }

            // Status compares now with that window. With startTime 1000 and endTime 5000: now
            // 500 gives not started, 3000 gives started, and 6000 gives completed. A now exactly
            // equal to either bound falls to the final else, which is completed. With startTime 0
            // the first branch never applies.
            if(AppConstant.currentTimeMillis() < items.get(position).getStartTime()) {
                ((MyViewHolder) holder).statusView.setText(context.getString(R.string.notYetStarted));
            }else if(AppConstant.currentTimeMillis() > items.get(position).getStartTime() && AppConstant.currentTimeMillis() < items.get(position).getEndTime()) {
                ((MyViewHolder) holder).statusView.setText(context.getString(R.string.started));
            }else if(AppConstant.currentTimeMillis() > items.get(position).getEndTime()) {
                ((MyViewHolder) holder).statusView.setText(context.getString(R.string.completed));
            }else{
                ((MyViewHolder) holder).statusView.setText(context.getString(R.string.completed));
            }


            // A chairman of null or "" hides the whole chairman row; otherwise the row is shown
            // with the name. Setting both states matters because a recycled row may still be
            // hidden or shown from the item it last displayed.
            if (items.get(position).getChairman() != null && !items.get(position).getChairman().equals("")) {
                ((MyViewHolder) holder).chairmanLayout.setVisibility(View.VISIBLE);
                ((MyViewHolder) holder).chairmanView.setText(items.get(position).getChairman());
            } else {
                ((MyViewHolder) holder).chairmanLayout.setVisibility(View.GONE);
            }

            // Same show-or-hide rule as the chairman row, applied to the co-chairman.
            if (items.get(position).getCoChairman() != null && !items.get(position).getCoChairman().equals("")) {
                ((MyViewHolder) holder).coChairmanLayout.setVisibility(View.VISIBLE);
                ((MyViewHolder) holder).coChairmanView.setText(items.get(position).getCoChairman());
            } else {
                ((MyViewHolder) holder).coChairmanLayout.setVisibility(View.GONE);
            }

            // Same rule for the convenor row.
            if (items.get(position).getConvenor() != null && !items.get(position).getConvenor().equals("")) {
                ((MyViewHolder) holder).convenorLayout.setVisibility(View.VISIBLE);
                ((MyViewHolder) holder).convenorView.setText(items.get(position).getConvenor());
            } else {
                ((MyViewHolder) holder).convenorLayout.setVisibility(View.GONE);
            }

            // Same rule for the co-convenor row.
            if (items.get(position).getCoConvenor() != null && !items.get(position).getCoConvenor().equals("")) {
                ((MyViewHolder) holder).coConvenorLayout.setVisibility(View.VISIBLE);
                ((MyViewHolder) holder).coConvenorView.setText(items.get(position).getCoConvenor());
            } else {
                ((MyViewHolder) holder).coConvenorLayout.setVisibility(View.GONE);
            }


            // Same rule for the moderator row.
            if (items.get(position).getModerator() != null && !items.get(position).getModerator().equals("")) {
                ((MyViewHolder) holder).moderatorLayout.setVisibility(View.VISIBLE);
                ((MyViewHolder) holder).moderatorView.setText(items.get(position).getModerator());
            } else {
                ((MyViewHolder) holder).moderatorLayout.setVisibility(View.GONE);
            }

            // Speakers are written only here, so an empty speakers value leaves the hidden row
            // with whatever text a previous item gave it.
            if (items.get(position).getSpeakers() != null && !items.get(position).getSpeakers().equals("")) {
                ((MyViewHolder) holder).speakerLayout.setVisibility(View.VISIBLE);
                ((MyViewHolder) holder).speakerView.setText(items.get(position).getSpeakers());
            } else {
                ((MyViewHolder) holder).speakerLayout.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public int getItemCount() {
        // Read live from the shared list, so after the owner clears and refills it, a
        // notifyDataSetChanged call brings the row count up to date.
        return items.size();
    }


    /**
     * An inner, non-static class so onClick can reach the adapter's clickListener.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        private CustomTextView nameView, locationView, chairmanView,
                coChairmanView, convenorView, coConvenorView, moderatorView, statusView, timeView,speakerView;
        private LinearLayout mainLayout, chairmanLayout, coChairmanLayout,
                convenorLayout, coConvenorLayout, moderatorLayout,speakerLayout;

        private ImageView arrowImage;


        public MyViewHolder(View itemView) {
            super(itemView);
            speakerLayout=(LinearLayout)itemView.findViewById(R.id.linSpeaker);
            mainLayout = (LinearLayout) itemView.findViewById(R.id.linMain);
            chairmanLayout = (LinearLayout) itemView.findViewById(R.id.linChairman);
            coChairmanLayout = (LinearLayout) itemView.findViewById(R.id.linCoChairman);
            convenorLayout = (LinearLayout) itemView.findViewById(R.id.linConvenor);
            coConvenorLayout = (LinearLayout) itemView.findViewById(R.id.linCoConvenor);
            moderatorLayout = (LinearLayout) itemView.findViewById(R.id.linModerator);
            nameView = (CustomTextView) itemView.findViewById(R.id.txtName);
            locationView = (CustomTextView) itemView.findViewById(R.id.txtLocation);
            chairmanView = (CustomTextView) itemView.findViewById(R.id.txtChaiman);
            coChairmanView = (CustomTextView) itemView.findViewById(R.id.txtCoChairman);
            convenorView = (CustomTextView) itemView.findViewById(R.id.txtConvenor);
            coConvenorView = (CustomTextView) itemView.findViewById(R.id.txtCoConvenor);
            moderatorView = (CustomTextView) itemView.findViewById(R.id.txtModerator);
            arrowImage = (ImageView) itemView.findViewById(R.id.imgArrow);
            statusView = (CustomTextView) itemView.findViewById(R.id.txtStatus);
            timeView = (CustomTextView) itemView.findViewById(R.id.txtTime);
            speakerView=(CustomTextView)itemView.findViewById(R.id.txtSpeaker);
            // Only the main layout listens for clicks, so the type reported is always 1.
            mainLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Only clicks on linMain are forwarded; any other view id does nothing.
            switch (view.getId()) {
                case R.id.linMain:
                    // The position is read at click time rather than bind time, so it follows rows
                    // that have moved since they were bound.
                    clickListener.onRecyclerClick(getAdapterPosition(), 1);
                    break;
            }
        }


    }
}
