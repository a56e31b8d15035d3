/*
 * Shows saved notes as rows of event name and note text, and handles swipe and tap gestures on
 * them. A swipe reports the row's index and event id to the ItemSwipeDeleted listener, removes the
 * row from the adapter's list, then signals completion so the host can update its empty view. A
 * tap opens EventNotesActivity for that event. It asks for a result when the host is
 * NotesListActivity, so that screen can reload afterwards.
 */
package com.rallelin.boafocus2018.Events;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.user.customwidgets.recyclerSwipeDrag.ItemTouchHelperAdapter;
import com.example.user.customwidgets.recyclerSwipeDrag.SwipeDirection;
import com.rallelin.boafocus2018.R;
import com.rallelin.boafocus2018.Util.ItemSwipeDeleted;
import com.rallelin.boafocus2018.model.NotesData;

import java.util.ArrayList;

public class NotesAdapter extends RecyclerView.Adapter implements ItemTouchHelperAdapter {

    /**
     * The constructor replaces this empty list with the caller's list, so the adapter starts out
     * holding the host's ArrayList.
     */
    ArrayList<NotesData> items = new ArrayList<>();
    Context context;
    ItemSwipeDeleted swipeDeleteListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRow((RecyclerViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRowHolder(parent, viewType);
    }

    public NotesAdapter(ArrayList<NotesData> items, Context context, ItemSwipeDeleted swipeDeleteListener) {
        this.items = items;
        this.context = context;
        this.swipeDeleteListener = swipeDeleteListener;
    }

    public RecyclerViewHolder createRowHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notes_row, parent, false);
        return new RecyclerViewHolder(view);
    }

    /**
     * position must lie within items, or get throws.
     */
    public void bindRow(final RecyclerViewHolder holder, final int position) {
        holder.eventNameText.setText(items.get(position).getEventName());
        holder.notesText.setText(items.get(position).getNotes());
    }

    /**
     * Copies into the existing list instead of keeping the argument. notesList must be a different
     * object from items: passing items itself would clear it before the copy and leave it empty.
     */
    public void replaceNotes(ArrayList<NotesData> notesList){
        items.clear();
        items.addAll(notesList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Rejecting every move keeps rows in their loaded order.
        return false;
    }

    @Override
    public void onItemDismiss(int position, SwipeDirection direction) {
        // The event id is read before removal, while position still names the swiped row.
        // onDeleteFinished comes after notifyItemRemoved so the host sees the shortened list.
        swipeDeleteListener.onItemDeleted(position,items.get(position).getEventId());
        items.remove(position);
        notifyItemRemoved(position);
        swipeDeleteListener.onDeleteFinished();
    }

    class RecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView notesText;
        TextView eventNameText;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            notesText = (TextView) itemView.findViewById(R.id.txtNotes);
            eventNameText = (TextView) itemView.findViewById(R.id.txtNotesEventName);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Intent eventNotesIntent = new Intent(context,EventNotesActivity.class);

            // getLayoutPosition picks the tapped note, whose id and name go to the notes screen as
            // extras.
            eventNotesIntent.putExtra("eventId",items.get(getLayoutPosition()).getEventId());
            eventNotesIntent.putExtra("eventName",items.get(getLayoutPosition()).getEventName());
            // The list activity reloads its notes when this request returns
            if (context instanceof NotesListActivity)
                ((NotesListActivity) context).startActivityForResult(eventNotesIntent,91);
            else
                context.startActivity(eventNotesIntent);
        }
    }
}
