/*
 * Shows a list of hall names as tappable rows, and tapping a row opens the video player activity
 * with that row's URL. The list arrives through setItems, which replaces it and redraws, so the
 * count is 0 until then. Each view holder inflates row_hall and registers itself as the click
 * listener of the whole row. At click time it reads the adapter's current list by adapter
 * position.
 */
package com.rallelin.boafocus2018.YouTubeUrl;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.user.customwidgets.YoutubeVideoPlayer;
import com.rallelin.boafocus2018.ConferenceApplication;
import com.rallelin.boafocus2018.R;

import java.util.ArrayList;

public class HallAdapter extends RecyclerView.Adapter {
    /**
     * Null until setItems is called; getItemCount treats null as an empty list.
     */
    private ArrayList<YouTubeRowModel> items;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((HallAdapter.ViewHolder) holder, position);
    }

    /**
     * Keeps the caller's list by reference, so later edits to it show after the next notify.
     */
    public void setItems(ArrayList<YouTubeRowModel> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public HallAdapter.ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_hall, parent, false);
        HallAdapter.ViewHolder vh = new HallAdapter.ViewHolder(view);

        return vh;
    }

    public void bindViewHolder(final HallAdapter.ViewHolder holder, int position) {

        try {

            // Any exception here, such as an index outside the list, is caught and printed so
            // binding never throws out of the adapter.
            holder.nameView.setText(items.get(position).getHallName());

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nameView;

        public ViewHolder(View v) {

            super(v);

            nameView = (TextView) v.findViewById(R.id.txtHallName);

            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            try {

                // The application context is not an activity, so FLAG_ACTIVITY_NEW_TASK is set
                // below; Android requires it when starting an activity from a non-activity
                // context.
                Intent intent = new Intent(ConferenceApplication.getInstance(), YoutubeVideoPlayer.class);
                // getAdapterPosition can be NO_POSITION (-1) while the list is being laid out
                // again; get(-1) then throws, the catch prints it and the tap does nothing.
                intent.putExtra("url", items.get(getAdapterPosition()).getUrl());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ConferenceApplication.getInstance().startActivity(intent);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
