/*
 * Shows top-level case presenters as expandable rows: each row has a title, an arrow that appears
 * only when the case has sub-presenters, and a nested list of those sub-presenters. Each holder
 * owns its own nested RecyclerView and CaseChildPresentorAdapter, created once in the holder's
 * constructor and handed a sub-list on each bind. The nested list's visibility follows the item's
 * featured flag; tapping a row with sub-presenters reports its position to the click listener, and
 * the owning fragment flips that flag and notifies the adapter so the rebind shows or hides the
 * nested list.
 */
package com.rallelin.boafocus2018.casePresenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.LinearLayoutManager;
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
import com.rallelin.boafocus2018.Util.OnRecyclerClick;
import com.rallelin.boafocus2018.model.PresenterModel;

import java.util.ArrayList;

public class CasePresenterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    ArrayList<PresenterModel> presenters;
    private OnRecyclerClick clickListener;
    private DisplayImageOptions displayOptions;
    private ImageLoader imageLoader;

    public CasePresenterAdapter(Context context, ArrayList<PresenterModel> presenters, OnRecyclerClick clickListener) {
        this.context = context;
        this.presenters = presenters;
        this.clickListener = clickListener;
        displayOptions = new DisplayImageOptions.Builder()
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflates the parent row, which contains both the title line and the container for the
        // nested list.
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.parent_case_presenter_row, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The name view shows the title. The nested list follows getFeatured and the arrow follows
        // a non-empty sub-list; for example, a case with 3 children and featured false shows the
        // arrow with its list collapsed. getSubPresenters must be non-null, since its size is read
        // here.
        if (holder instanceof MyViewHolder) {
            ((MyViewHolder) holder).nameView.setText(presenters.get(position).getTitle());
            ((MyViewHolder) holder).childAdapter.setPresenters(presenters.get(position).getSubPresenters());
            ((MyViewHolder) holder).recyclerLayout.setVisibility(presenters.get(position).getFeatured()?View.VISIBLE:View.GONE);
            ((MyViewHolder) holder).arrowView.setVisibility(presenters.get(position).getSubPresenters().size()>0?View.VISIBLE:View.GONE);

        }
    }

    @Override
    public int getItemCount() {
        // Reads the constructor's list directly, so that list must be non-null.
        return presenters.size();
    }

    /**
     * Each holder carries a nested RecyclerView that is set up once here and only receives new
     * data on bind.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayout mainLayout;
        private LinearLayout recyclerLayout;
        private CustomTextView nameView;
        private ImageView arrowView;
        private RecyclerView childRecycler;
        private CaseChildPresentorAdapter childAdapter;

        public MyViewHolder(View view) {
            super(view);
            mainLayout = (LinearLayout) view.findViewById(R.id.linMain);
            recyclerLayout = (LinearLayout) view.findViewById(R.id.linRecycler);
            nameView = (CustomTextView) view.findViewById(R.id.txtName);
            arrowView = (ImageView) view.findViewById(R.id.imgArrow);
            childRecycler = (RecyclerView) view.findViewById(R.id.recyclerView);
            mainLayout.setOnClickListener(this);
            childRecycler.setHasFixedSize(true);
            // The nested list uses the adapter's context for its layout manager.
            childRecycler.setLayoutManager(new LinearLayoutManager(context));
            // One child adapter per holder, so a rebind only calls setPresenters instead of
            // building a new adapter.
            childAdapter = new CaseChildPresentorAdapter(context, new OnRecyclerClick() {
                @Override
                public void onRecyclerClick(int clicked, int pos) {

                }
            });
            childRecycler.setAdapter(childAdapter);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.linMain:
                    // A holder whose item was removed or is not yet laid out has NO_POSITION,
                    // which is -1 and would fail as a list index, so the click is ignored.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION)
                        break;
                    // Only cases with sub-presenters react. The position goes in the first
                    // argument and 1 in the second; the fragment's callback uses the first
                    // argument as the list index.
                    if (presenters.get(getAdapterPosition()).getSubPresenters().size() > 0)
                        clickListener.onRecyclerClick(getLayoutPosition(), 1);
                    break;
            }
        }
    }
}
