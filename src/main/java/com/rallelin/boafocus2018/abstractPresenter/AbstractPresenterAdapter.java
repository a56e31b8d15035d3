/*
 * Binds a list of PresenterModel rows into a RecyclerView, one inflated row per entry showing
 * name, a 1-based serial number, title and a reformatted time. The constructor keeps the caller's
 * list reference, so the owner fills or clears that list in place and then calls
 * notifyDataSetChanged to refresh the rows. Each row holder looks up its text views once at
 * creation and registers itself as the click handler of the row's main layout.
 */
package com.rallelin.boafocus2018.abstractPresenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.example.user.customwidgets.CustomTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rallelin.boafocus2018.R;
import com.rallelin.boafocus2018.Util.AppConstant;
import com.rallelin.boafocus2018.Util.OnRecyclerClick;
import com.rallelin.boafocus2018.model.PresenterModel;

import java.util.ArrayList;

class AbstractPresenterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    /**
     * Shared with the owning fragment and read by index on every bind, so its contents should
     * change only together with a matching notify call.
     */
    ArrayList<PresenterModel> presenters;
    private OnRecyclerClick clickListener;
    private DisplayImageOptions displayOptions;
    private ImageLoader imageLoader;

    public AbstractPresenterAdapter(Context context, ArrayList<PresenterModel> presenters, OnRecyclerClick clickListener) {
        this.context = context;
        this.clickListener = clickListener;
        this.presenters = presenters;
        displayOptions = new DisplayImageOptions.Builder()
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout whatever the viewType. attachToRoot is false because
        // RecyclerView attaches the row view itself.
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.abstract_presenter_row, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The instanceof check guards the casts, and onCreateViewHolder only returns MyViewHolder.
        // The serial number is position+1, so the first row reads 1 and the fifth reads 5.
        if (holder instanceof MyViewHolder) {
            ((MyViewHolder) holder).nameView.setText(presenters.get(position).getName());
            ((MyViewHolder) holder).srNoView.setText((position+1)+"");
            ((MyViewHolder) holder).titleView.setText(presenters.get(position).getTitle());

            // The time is formatted only when the value is non-null and non-empty; otherwise
            // timeView is cleared in this bind.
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
        // A null list counts as empty, so the adapter reports zero rows instead of throwing.
        return presenters != null ? presenters.size() : 0;
    }

    /**
     * Finds the row's views once, so each bind only sets text, and receives clicks on the row's
     * main layout.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayout mainLayout;
        private CustomTextView nameView, titleView, timeView, srNoView;

        public MyViewHolder(View view) {
            super(view);
            mainLayout = (LinearLayout) view.findViewById(R.id.linMain);
            nameView = (CustomTextView) view.findViewById(R.id.txtName);
            titleView = (CustomTextView) view.findViewById(R.id.txtTitle);
            titleView = (CustomTextView) view.findViewById(R.id.txtTitle);
            timeView = (CustomTextView) view.findViewById(R.id.txtTime);
            srNoView = (CustomTextView) view.findViewById(R.id.txtSrNo);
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
