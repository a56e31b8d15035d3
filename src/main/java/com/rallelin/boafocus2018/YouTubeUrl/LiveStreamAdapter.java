/*
 * Displays an expandable list of stream groups. Each card shows a title and an arrow, and when
 * expanded it reveals a nested two-column grid of that group's halls, driven by HallAdapter.
 * Expansion state lives on the YouTubeRowModel, so a title tap flips the flag and rebinds only
 * that row. Binding then sets the grid's visibility, the arrow icon and the hall list. The items
 * list is shared with the owning fragment, which refills it in place and notifies this adapter.
 */
package com.rallelin.boafocus2018.YouTubeUrl;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallelin.boafocus2018.R;

import java.util.ArrayList;

public class LiveStreamAdapter extends RecyclerView.Adapter {
    /**
     * The caller's list instance, and it must not be null, because getItemCount calls size on it
     * directly.
     */
    private ArrayList<YouTubeRowModel> items;
    /**
     * Used to load the arrow drawables in bind and to build the grid's layout manager in each
     * holder.
     */
    private Context context;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((LiveStreamAdapter.ViewHolder) holder, position);
    }

    public LiveStreamAdapter(ArrayList<YouTubeRowModel> items, Context context) {
        this.context = context;
        this.items = items;
    }

    public LiveStreamAdapter.ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_live_stream, parent, false);
        LiveStreamAdapter.ViewHolder vh = new LiveStreamAdapter.ViewHolder(view);

        return vh;
    }

    public void bindViewHolder(final LiveStreamAdapter.ViewHolder holder, int position) {

        try {

            holder.titleView.setText(items.get(position).getTitle());
            // GONE rather than INVISIBLE, so a collapsed card takes no space for the grid.
            holder.hallRecyclerView.setVisibility(items.get(position).isExpanded() ? View.VISIBLE : View.GONE);
            holder.arrowView.setImageDrawable(items.get(position).isExpanded() ? context.getResources().getDrawable(R.drawable.ic_keyboard_arrow_up_black) : context.getResources().getDrawable(R.drawable.ic_arrow_down));

            // getChildren never returns null and creates an empty list on first use, so a group
            // with no halls gives an empty grid. Each bind replaces the nested adapter's list, so
            // a recycled holder shows the new group's halls.
            holder.hallAdapter.setItems(items.get(position).getChildren());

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
        TextView titleView;

        RelativeLayout titleContainer;
        ImageView arrowView;

        /**
         * One nested adapter per holder, created once in the constructor and reused across every
         * bind.
         */
        HallAdapter hallAdapter;
        RecyclerView hallRecyclerView;

        public ViewHolder(View v) {

            super(v);

            cardView = (CardView) v.findViewById(R.id.cardViewRow);

            titleView = (TextView) v.findViewById(R.id.txtTitle);
            titleContainer = (RelativeLayout) v.findViewById(R.id.containerTitle);

            arrowView = (ImageView) v.findViewById(R.id.imgArrow);

            hallRecyclerView = (RecyclerView) v.findViewById(R.id.hallRecyclerView);
            hallAdapter = new HallAdapter();
            // Two columns, so halls are laid out in pairs; for example, five halls fill three
            // rows.
            hallRecyclerView.setLayoutManager(new GridLayoutManager(context, 2));
            hallRecyclerView.setHasFixedSize(true);
            hallRecyclerView.setAdapter(hallAdapter);

            // Only the title bar toggles expansion; taps inside the grid go to the hall rows' own
            // listener.
            titleContainer.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.containerTitle:
                    int position = getAdapterPosition();
                    // NO_POSITION means the row is being removed or a relayout is pending;
                    // returning early avoids get(-1).
                    if (position == RecyclerView.NO_POSITION) {
                        break;
                    }
                    items.get(position)
                            .setExpanded(!items.get(position).isExpanded());
                    // Rebinding just this position updates the grid visibility and arrow without
                    // redrawing the other cards.
                    notifyItemChanged(position);
                    break;
            }
        }
    }
}
