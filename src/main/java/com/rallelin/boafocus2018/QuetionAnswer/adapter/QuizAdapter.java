/*
 * Shows a question's answer options as radio-style rows. The radio image follows each option's
 * selected flag. When showCorrectAnswer was passed to the constructor, a marker appears on options
 * flagged as checked. Taps are forwarded to the RecyclerItemClick listener only while answers are
 * hidden. The adapter never changes the selection itself, so the listener must update the
 * OptionsModel flags and refresh the adapter.
 */
package com.rallelin.boafocus2018.QuetionAnswer.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallelin.boafocus2018.R;
import com.rallelin.boafocus2018.Util.RecyclerItemClick;
import com.rallelin.boafocus2018.model.OptionsModel;

import java.util.ArrayList;

public class QuizAdapter extends RecyclerView.Adapter<QuizAdapter.RecyclerViewHolder> {

    private ArrayList<OptionsModel> options;
    /**
     * Fixed at construction; it controls both the answer markers and whether taps are passed on.
     */
    private boolean showCorrectAnswer;
    private RecyclerItemClick itemClickListener;

    public QuizAdapter(ArrayList<OptionsModel> options,boolean showCorrectAnswer, RecyclerItemClick itemClickListener) {
        this.options = options;
        this.showCorrectAnswer=showCorrectAnswer;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createRowHolder(viewGroup, i);
    }

    public RecyclerViewHolder createRowHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.quiz_ans_raw, viewGroup, false);
        return new RecyclerViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        bindRow(holder,position);
    }

    public void bindRow(RecyclerViewHolder holder, int position) {
        holder.optionText.setText(options.get(position).getOptionText());
        // The image reflects only the model's selected flag; nothing here clears other options, so
        // single-choice behaviour depends on the listener.
        holder.radioImage.setImageResource(options.get(position).isSelected()?R.drawable.ic_radio_select:R.drawable.ic_radio_unselect);
        // Every branch sets visibility, so a recycled row never keeps a marker from another
        // option.
        if (showCorrectAnswer){
            if (options.get(position).isChecked()){
                holder.answerImage.setVisibility(View.VISIBLE);
            }else{
                holder.answerImage.setVisibility(View.GONE);
            }
        }else{
            holder.answerImage.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    class RecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView radioImage;
        private ImageView answerImage;
        private TextView optionText;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            radioImage = (ImageView) itemView.findViewById(R.id.radioImg);
            answerImage = (ImageView) itemView.findViewById(R.id.imgAns);
            optionText = (TextView) itemView.findViewById(R.id.txtOption);
            // The whole row view is the tap target, not just the radio image.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Options can only be picked while answers are hidden
            if (!showCorrectAnswer){
                if (itemClickListener!=null){
                    // getAdapterPosition can be NO_POSITION (-1) while a row is being removed, and
                    // such a tap is ignored.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        // The second argument is always 0 from this adapter.
                        itemClickListener.onRecyclerItemClick(position,0);
                    }
                }
            }
        }
    }
}
