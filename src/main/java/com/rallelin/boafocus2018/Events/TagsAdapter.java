package com.rallelin.boafocus2018.Events;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.rallelin.boafocus2018.R;
import com.rallelin.boafocus2018.model.TagsModel;

import java.util.ArrayList;

/**
 * The tags of the agenda filter, one check box each. A tap toggles the tag's selected flag in
 * memory; the filter dialog's Save button stores the flags.
 */
public class TagsAdapter extends RecyclerView.Adapter<TagsAdapter.TagHolder> {

    private ArrayList<TagsModel> tags;

    public TagsAdapter(ArrayList<TagsModel> tags) {
        this.tags = tags;
    }

    @Override
    public TagHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_tag_row, parent, false);
        return new TagHolder(view);
    }

    @Override
    public void onBindViewHolder(TagHolder holder, int position) {
        holder.tagCheck.setText(tags.get(position).getLabel());
        holder.tagCheck.setChecked(tags.get(position).getSelected());
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    class TagHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CheckBox tagCheck;

        TagHolder(View itemView) {
            super(itemView);
            tagCheck = (CheckBox) itemView.findViewById(R.id.chkTag);
            tagCheck.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                tags.get(position).setSelected(tagCheck.isChecked());
            }
        }
    }
}
