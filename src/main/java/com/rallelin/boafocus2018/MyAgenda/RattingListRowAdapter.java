/*
 * Lists rating rows, each showing a label, a progress bar set to the row's percent and its count.
 * The constructor copies the given list, or starts empty on null. setRatings instead keeps the
 * caller's list itself and refreshes only when a different list object is passed. The framework's
 * create and bind calls are routed to inflateViewHolder and bindViewHolder.
 */
package com.rallelin.boafocus2018.MyAgenda;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rallelin.boafocus2018.R;
import com.rallelin.boafocus2018.model.RattingRowModel;

import java.util.ArrayList;

public class RattingListRowAdapter extends RecyclerView.Adapter {
    private ArrayList<RattingRowModel> ratings;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from inflateViewHolder.
        bindViewHolder((RecyclerViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public RattingListRowAdapter(ArrayList<RattingRowModel> ratings) {
        if (ratings != null) {
            this.ratings = new ArrayList<>(ratings);
        } else {
            this.ratings = new ArrayList<>();
        }
    }

    public void setRatings(ArrayList<RattingRowModel> ratings) {
        // Compared by reference, so passing the same list again after changing its contents does
        // not trigger a refresh.
        if (this.ratings != ratings) {
            this.ratings = ratings;
            notifyDataSetChanged();
        }
    }

    public RecyclerViewHolder inflateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.session_ratting_list_row, viewGroup, false);

        RecyclerViewHolder viewHolder = new RecyclerViewHolder(view);
        return viewHolder;

    }

    public void bindViewHolder(RecyclerViewHolder viewHolder, int position) {
        viewHolder.nameView.setText(ratings.get(position).getLabel());
        // The percent is used directly as progress, measured against the bar's maximum from the
        // row layout.
        viewHolder.ratingProgressBar.setProgress(ratings.get(position).getPercent());
        // Concatenating with "" passes a String. Passing the int itself would make setText treat
        // it as a resource id.
        viewHolder.countView.setText("" + ratings.get(position).getCount());


    }

    @Override
    public int getItemCount() {
        return ratings.size();
    }

    class RecyclerViewHolder extends RecyclerView.ViewHolder {
        TextView nameView, countView;
        ProgressBar ratingProgressBar;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            // A failed lookup is printed, and that view field stays null.
            try {
                nameView = (TextView) itemView.findViewById(R.id.txtRattingName);
                countView = (TextView) itemView.findViewById(R.id.txtRattingCount);
                ratingProgressBar = (ProgressBar) itemView.findViewById(R.id.rattingProgressBar);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
