/*
 * Renders the sub-presenters of one case as rows with name, 1-based serial number, title and
 * formatted time. The list arrives after construction through setPresenters, which swaps the
 * reference and redraws; until then the adapter reports zero items. CasePresenterAdapter creates
 * one instance per parent row holder and calls setPresenters on each bind, so a recycled holder
 * shows the sub-list of whichever case it was bound to last.
 */
package com.rallelin.boafocus2018.casePresenter;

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
import com.rallelin.boafocus2018.model.PresenterModel;

import java.util.ArrayList;

class CaseChildPresentorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    /**
     * Stays null until setPresenters is called; getItemCount treats null as empty.
     */
    ArrayList<PresenterModel> presenters;
    private OnRecyclerClick clickListener;
    private DisplayImageOptions displayOptions;
    private ImageLoader imageLoader;

    public CaseChildPresentorAdapter(Context context, OnRecyclerClick clickListener) {
        this.context = context;
        this.clickListener = clickListener;
        displayOptions = new DisplayImageOptions.Builder()
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * Stores the reference rather than copying, so in-place changes to the passed list show on the
     * next bind; the notify redraws all rows. Passing null empties the adapter.
     */
    public void setPresenters(ArrayList<PresenterModel> presenters) {
        this.presenters = presenters;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Child rows use their own layout, separate from the parent case row.
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.child_case_presenter_row, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only MyViewHolder is ever created, so the check always passes. Serial numbers restart at
        // 1 for each case's sub-list because position is relative to this adapter.
        if (holder instanceof MyViewHolder) {
            ((MyViewHolder) holder).nameView.setText(presenters.get(position).getName());
            ((MyViewHolder) holder).srNoView.setText((position+1)+"");
            ((MyViewHolder) holder).titleView.setText(presenters.get(position).getTitle());

            // The time is formatted only for a non-null, non-empty value; otherwise timeView is
            // cleared in this bind.
            if (presenters.get(position).getTime() != null &&
                    presenters.get(position).getTime().length()>0)
                ((MyViewHolder) holder).timeView.setText(AppConstant.formatTime(presenters.get(position).getTime(),
                        AppConstant.SOURCE_TIME_FORMAT,
                        AppConstant.TIME_FORMAT));
            else
                ((MyViewHolder) holder).timeView.setText("");

        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 before setPresenters has run or after it is given null.
        return presenters != null ? presenters.size() : 0;
    }

    /**
     * Looks up the row's views once per holder and receives clicks on the row's main layout.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayout mainLayout;
        private CustomTextView nameView, titleView, timeView, srNoView;
        private ImageView arrowView;
        private RecyclerView childRecycler;

        public MyViewHolder(View view) {
            super(view);
            mainLayout = (LinearLayout) view.findViewById(R.id.linMain);
            nameView = (CustomTextView) view.findViewById(R.id.txtName);
            titleView = (CustomTextView) view.findViewById(R.id.txtTitle);
            timeView = (CustomTextView) view.findViewById(R.id.txtTime);
            srNoView = (CustomTextView) view.findViewById(R.id.txtSrNo);
            arrowView = (ImageView) view.findViewById(R.id.imgArrow);
            childRecycler = (RecyclerView) view.findViewById(R.id.recyclerView);
            mainLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.linMain:
                    break;
            }
        }
    }
}
