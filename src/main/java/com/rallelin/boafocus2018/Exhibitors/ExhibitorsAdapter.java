/*
 * Binds a shared list of exhibitor records into list rows. Each row shows the name, either a short
 * or a full description chosen by the record's visible flag, and the first image from the record's
 * JSON image array, loaded through Universal Image Loader over a placeholder. The list given to
 * the constructor is the same object the owning fragment clears and refills, and the adapter keeps
 * no copy of it. The fragment therefore changes the data itself and then calls
 * notifyDataSetChanged. Tapping a row starts the exhibitor detail activity for that row.
 */
package com.rallelin.boafocus2018.Exhibitors;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rallelin.boafocus2018.R;
import com.rallelin.boafocus2018.model.ExhibitorsData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ExhibitorsAdapter extends RecyclerView.Adapter<ExhibitorsAdapter.RecyclerViewHolder> {
    Context context;
    DisplayImageOptions imageOptions;
    ArrayList<ExhibitorsData> pendingExhibitors = new ArrayList<>();
    /**
     * The caller's list itself, not a copy. Every read in bindHolder, getItemCount and onClick
     * goes through it, so changes the owner makes show after the next notify.
     */
    ArrayList<ExhibitorsData> exhibitors;

    ExhibitorsFragment fragment;


    public ExhibitorsAdapter(ArrayList<ExhibitorsData> exhibitorsData, Context context, ExhibitorsFragment fragment) {
        this.exhibitors = exhibitorsData;
        this.context = context;
        // One set of options is shared by every row. The header placeholder shows while an image
        // loads, and images are cached in memory and on disk. RGB_565 uses 2 bytes per pixel
        // instead of the 4 used by ARGB_8888.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.nav_header_bg)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        this.fragment = fragment;
    }

    public void setExhibitors(ArrayList<ExhibitorsData> exhibitorsData) {
        // The adapter already shares the list it was created with.
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup vg, int viewType) {
        return createHolder(vg, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public RecyclerViewHolder createHolder(ViewGroup vg, int viewType) {
        // Passing the parent with attachToRoot false gives the row layout params from the
        // RecyclerView, while the RecyclerView itself attaches the row.
        View view = LayoutInflater.from(vg.getContext()).inflate(R.layout.exhibitors_list_row, vg, false);
        return new RecyclerViewHolder(view);
    }

    public void bindHolder(final RecyclerViewHolder holder, int position) {
        try {
            // Rows are recycled, so every view's visibility is set again on each bind. In this
            // list the header is always hidden and the content layout always shown.
            holder.headerText.setVisibility(View.GONE);
            holder.layout.setVisibility(View.VISIBLE);
            holder.nameText.setText(exhibitors.get(position).getName());
            //give conatct name
            holder.descText.setText(exhibitors.get(position).getDescription());
            holder.fullDescText.setText(exhibitors.get(position).getDescription());
            // The visible flag picks the text: false shows the short description, true shows the
            // full one. The arrow's rotation follows the same flag, 180 degrees when expanded.
            holder.descText.setVisibility(exhibitors.get(position).getVisible() ? View.GONE : View.VISIBLE);
            holder.fullDescText.setVisibility(exhibitors.get(position).getVisible() ? View.VISIBLE : View.GONE);
            holder.arrowImage.setVisibility((exhibitors.get(position).getDescription().length() > 0) ? View.GONE : View.GONE);
            holder.arrowImage.setRotation((exhibitors.get(position).getVisible()) ? 180 : 0);
            // Images are stored as a JSON array string, and the literal "[]" means none. In that
            // case the placeholder is set directly, so a recycled row does not keep the previous
            // record's picture.
            String eventImage = exhibitors.get(position).getImages();
            if (!eventImage.equals("[]")) {
                // Only the first array element is used, appended to the server base. A stored
                // value like ["/a.png","/b.png"] loads the base followed by /a.png, and an
                // unparsable value loads the base alone.
                String url = "http://api.eventserver.example:1344" + parseFirstImageUrl(eventImage);
                ImageLoader.getInstance().displayImage(url, holder.imageView, imageOptions);
            } else {
                holder.imageView.setImageResource(R.drawable.nav_header_bg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns element 0 as a string. The result is the empty string when the text is not a JSON
     * array or the array is empty, because getString(0) then throws JSONException.
     */
    private String parseFirstImageUrl(String imagesJsonArray){
        String firstImageUrl = "";
        try {
            JSONArray jsonArray = new JSONArray(imagesJsonArray);
            firstImageUrl = jsonArray.getString(0);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return firstImageUrl;
    }

    public int getItemCount() {
        // Counts the shared list, so the row count follows whatever the fragment last put in it.
        return exhibitors.size();
    }

    /**
     * Holds one row's views, looked up once, and acts as that row's click listener.
     */
    class RecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView headerText, nameText, descText, fullDescText;
        ImageView imageView, arrowImage;
        RelativeLayout layout;

        public RecyclerViewHolder(View view) {
            super(view);
            layout = (RelativeLayout) view.findViewById(R.id.exhiLayout);
            headerText = (TextView) view.findViewById(R.id.txtHeader);
            nameText = (TextView) view.findViewById(R.id.txtExhibitorItemName);
            fullDescText = (TextView) view.findViewById(R.id.txtExhibitorItemDescFull);
            descText = (TextView) view.findViewById(R.id.txtExhibitorItemDesc);
            imageView = (ImageView) view.findViewById(R.id.imageExhibitor);
            arrowImage = (ImageView) view.findViewById(R.id.imgArrow);
            view.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            // Opens the detail screen with the row's id under "position" and its tag under
            // "tags".
            Intent intent = new Intent(context, ExhibitorsActivity.class);
            // getLayoutPosition is read at tap time, so after a search changes the list the tap
            // opens the record shown now, not the one first bound to this holder.
            intent.putExtra("position", exhibitors.get(getLayoutPosition()).getId());
            intent.putExtra("tags", exhibitors.get(getLayoutPosition()).getTags());
            context.startActivity(intent);

        }
    }
}
