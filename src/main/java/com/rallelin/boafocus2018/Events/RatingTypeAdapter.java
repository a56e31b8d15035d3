/*
 * Lists rating categories for one reference id. Each row shows the category name, its average, a
 * summary line, the user's own star rating and a nested list built from getRatingRows. When the
 * user moves a star bar, the holder checks authentication and network. A failed check shows an
 * alert and rebinds the row to its stored rating; otherwise submitRating posts the value with
 * AddEventRating. A successful response stores the returned averages and user ratings through
 * RatingDbAdapter and notifies the RatingUpdateListener, which also hears of a refused update.
 */
package com.rallelin.boafocus2018.Events;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.rallelin.boafocus2018.AsyncTask.AddEventRating;
import com.rallelin.boafocus2018.MyAgenda.RattingListRowAdapter;
import com.rallelin.boafocus2018.R;
import com.rallelin.boafocus2018.Util.AppConstant;
import com.rallelin.boafocus2018.Util.JSONData;
import com.rallelin.boafocus2018.Util.RatingUpdateListener;
import com.rallelin.boafocus2018.Util.UserDataPreferences;
import com.rallelin.boafocus2018.db.RatingDbAdapter;
import com.rallelin.boafocus2018.model.EventRating;

import java.sql.SQLException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RatingTypeAdapter extends RecyclerView.Adapter {
    private ArrayList<EventRating> ratings = new ArrayList<>();
    private Context context;
    /**
     * Sent as reference_id and used as the key when the returned ratings are saved.
     */
    private String referenceId;
    private RatingUpdateListener updateListener;
    private RatingDbAdapter dbAdapter;

    public RatingTypeAdapter(Context context, ArrayList<EventRating> ratings, String referenceId,
                             RatingUpdateListener updateListener) {
        this.ratings = ratings;
        this.context = context;
        this.referenceId = referenceId;
        this.updateListener = updateListener;
        // One RatingDbAdapter serves every submit and is opened and closed around each save.
        this.dbAdapter = new RatingDbAdapter(context);
    }

    public RecyclerViewHolder createRowHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_event_rating,
                parent, false);
        return new RecyclerViewHolder(view);
    }

    public void bindRow(final RecyclerViewHolder holder, final int position) {
        EventRating rating = getRating(position);
        holder.ratingNameText.setText(rating.getName());
        holder.averageText.setText(rating.getAvgRating() + "");

        // Only the exact string "0" counts as unrated: it hides the average label and blanks the
        // summary. For example, an average of "4.5" from 3 users gives "Avg. rating by 3 User(s)
        // is 4.5."
        if (rating.getAvgRating().equals("0")) {
            holder.avgLabelText.setVisibility(View.INVISIBLE);
            holder.commentText.setText("");
        } else {
            holder.commentText.setText("Avg. rating by " + rating.getTotalUserCount() + " User(s) is " + rating.getAvgRating() + ".");
            holder.avgLabelText.setVisibility(View.VISIBLE);
        }

        // This fires onRatingChanged with fromUser false, which the holder ignores, so binding
        // never submits a rating.
        holder.ratingBar.setRating(rating.getUserRating());
        // Replaces the nested rows on every bind, so a recycled holder does not keep the rows of
        // the category it showed before.
        holder.sessionAdapter.setRatings(rating.getRatingRows());
    }

    private EventRating getRating(int position) {
        return ratings.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRowHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRow((RecyclerViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return ratings.size();
    }

    // Rebinds the row shortly after so the bar shows the stored rating again
    private void resetRating(final int position) {
        ratings.get(position).setUserRating(ratings.get(position).getUserRating());
        // The 100 ms delay moves notifyItemChanged out of the current rating callback; the rebind
        // then sets the bar back to the stored value.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                notifyItemChanged(position);
            }
        }, 100);
    }

    private void submitRating(final int position, float rating) {
        JSONObject ratingObject = new JSONObject();

        try {
            ratingObject.put("reference_id", referenceId);
            // type is the category id of the row at position.
            ratingObject.put("type", getRating(position).getId());
            ratingObject.put("rating", rating);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray array = new JSONArray();
        array.put(ratingObject);

        new AddEventRating(context) {
            @Override
            protected void onPostExecute(String response) {
                // The response is passed to handleResponse, which runs the base onPostExecute
                // before parsing.
                handleResponse(response);
            }

            protected void handleResponse(String response) {
                super.onPostExecute(response);

                try {
                    // A null response or unparsable JSON ends here without calling the listener.
                    if (response != null) {
                        JSONObject object = new JSONObject(response);
                        if (JSONData.getBoolean(object, "flag")) {
                            // Saving sits inside this check, so with no listener the returned
                            // ratings are not stored either.
                            if (updateListener != null) {

                                try {
                                    JSONObject data = JSONData.getJSONObject(object, "data");

                                    dbAdapter.open();

                                    try {
                                        // Averages are saved with false and the user's own ratings
                                        // with true; the finally block closes the database even if
                                        // a save throws.
                                        dbAdapter.saveRatingUsers(referenceId, JSONData.getJsonArray(data, "averageRating"), false);
                                        dbAdapter.saveRatingUsers(referenceId, JSONData.getJsonArray(data, "userRating"), true);
                                    } finally {
                                        dbAdapter.close();
                                    }
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                }

                                updateListener.onRatingUpdated(true, 0);
                            }
                        } else {
                            if (updateListener != null) {
                                // A false flag reports failure, with 0 as the second argument just
                                // as on success.
                                updateListener.onRatingUpdated(false, 0);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.execute(array);
    }

    class RecyclerViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener, RatingBar.OnRatingBarChangeListener {
        private TextView ratingNameText;
        private TextView avgLabelText;
        private TextView commentText;
        private TextView averageText;
        private RatingBar ratingBar;
        private RattingListRowAdapter sessionAdapter;
        private RecyclerView sessionRecycler;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            ratingNameText = (TextView) itemView.findViewById(R.id.txtRatingName);
            avgLabelText = (TextView) itemView.findViewById(R.id.txtAvgLabel);
            commentText = (TextView) itemView.findViewById(R.id.txtTotalRatingComment);
            averageText = (TextView) itemView.findViewById(R.id.txtMainAverageRatting);
            ratingBar = (RatingBar) itemView.findViewById(R.id.rattingBar);
            sessionRecycler = (RecyclerView) itemView.findViewById(R.id.recyclerSessionRatting);
            // Each holder owns a nested list that starts empty and is filled by bindRow.
            sessionRecycler.setLayoutManager(new LinearLayoutManager(context));

            sessionAdapter = new RattingListRowAdapter(new ArrayList<>());
            sessionRecycler.setAdapter(sessionAdapter);

            ratingBar.setOnRatingBarChangeListener(this);
        }

        @Override
        public void onClick(View v) {
        }

        @Override
        public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
            // Only changes made by the user are handled; a value of 0 is never submitted and
            // rebinds the row instead.
            if (fromUser) {
                if (rating == 0) {
                    resetRating(getAdapterPosition());
                } else {
                    // Checks run in order, authentication first and then network. Each failure
                    // shows its alert and restores the stored rating.
                    if (!UserDataPreferences.isAuth(context)) {
                        AppConstant.showAlertDialog(context, context.getString(R.string.app_name),
                                "Cannot rate the Agenda as you are not an Authenticated member.");
                        resetRating(getAdapterPosition());
                    } else if (!AppConstant.isNetworkAvailable(context)) {
                        AppConstant.showNoInternetAlert(context);
                        resetRating(getAdapterPosition());
                    } else {
                        submitRating(getAdapterPosition(), rating);
                    }
                }
            }
        }
    }
}
