/*
 * Lists rating categories, with each row showing a name and the user's star rating, and sends a
 * new rating to the server when the user moves a row's bar. The request runs on an AddEventRating
 * task. When the response's flag is true, the returned average and user ratings are saved to the
 * local database and the row is updated and redrawn. Either way the listener is told the outcome
 * with the row position. All holders share one pending task and its row position, kept in adapter
 * fields.
 */
package com.rallelin.boafocus2018.Events;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.rallelin.boafocus2018.AsyncTask.AddEventRating;
import com.rallelin.boafocus2018.R;
import com.rallelin.boafocus2018.Util.JSONData;
import com.rallelin.boafocus2018.Util.RatingUpdateListener;
import com.rallelin.boafocus2018.db.RatingDbAdapter;
import com.rallelin.boafocus2018.model.EventRating;

import java.sql.SQLException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AvgRattingListRowAdapter extends RecyclerView.Adapter {

	private ArrayList<EventRating> ratings;
	private Context context;
	private String referenceId;
	private AddEventRating addRatingTask;
	/**
	 * Row position of the latest rating request, or -1 before any has been sent.
	 */
	private int addRatingPosition = -1;

	private RatingUpdateListener ratingListener;
	private int itemPosition;
	private RatingDbAdapter dbAdapter;

	public AvgRattingListRowAdapter(Context context, ArrayList<EventRating> details, RatingUpdateListener ratingListener) {

		if (details != null) {
			// The rows live in the adapter's own list, and a null input gives an empty list, so
			// getItemCount returns 0 rather than failing.
			ratings = new ArrayList<>(details);
		} else {
			ratings = new ArrayList<>();
		}
		this.ratingListener = ratingListener;
		this.context = context;
		dbAdapter = new RatingDbAdapter(this.context);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindHolder((RecyclerViewHolder)holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	public RecyclerViewHolder createHolder(ViewGroup parent, int itemViewType) {
		RecyclerViewHolder holderView;

		View view;
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		view = inflater.inflate(R.layout.row_avg_rating, parent, false);
		holderView = new RecyclerViewHolder(view);

		return holderView;
	}

	public void bindHolder(RecyclerViewHolder holder, int position) {
		holder.ratingText.setText(ratings.get(position).getName());

		// The user rating is an int, so the bar only ever shows whole stars from stored data.
		holder.ratingBar.setRating(ratings.get(position).getUserRating());

	}

	@Override
	public int getItemCount() {
		return ratings.size();
	}

	class RecyclerViewHolder extends RecyclerView.ViewHolder implements RatingBar.OnRatingBarChangeListener {

		RatingBar ratingBar;
		TextView ratingText;
		public RecyclerViewHolder(View itemView) {
			super(itemView);
			try {

				ratingText = (TextView) itemView.findViewById(R.id.txtMyRating);
				ratingBar = (RatingBar) itemView.findViewById(R.id.rattingBar);

				ratingBar.setOnRatingBarChangeListener(this);


			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}

		@Override
		public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
			// Only react to changes made by the user
			if (b) {
				// The position is captured here and passed on as final, so the response updates
				// the row that was touched.
				int position = getAdapterPosition();
				submitRating(position,  v);
			}
		}

		private void submitRating(final int position, final float rating) {

			JSONObject paramsObj = new JSONObject();
			try {
				paramsObj.put("reference_id", referenceId);
				paramsObj.put("type", ratings.get(position).getId());
				paramsObj.put("rating", rating);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			JSONArray params = new JSONArray();
			params.put(paramsObj);

			// Drop any rating request still running
			if (addRatingTask != null && addRatingPosition == position) {
				addRatingTask.cancel(true);
			}
			// Only a pending request of the same row is cancelled. A cancelled AsyncTask skips
			// onPostExecute.
			addRatingPosition = position;
			// An anonymous subclass overrides onPostExecute so the response handling can reach
			// this row's position and submitted rating.
			addRatingTask = new AddEventRating(context){
				@Override
				protected void onPostExecute(String o) {
					handleResponse(o);
				}

				protected void handleResponse(String response) {
					// The base class's post-execution step runs before the response is parsed.
					super.onPostExecute(response);
					try {
						// A null response ends handling without notifying the listener or changing
						// the row.
						if (response != null) {
							JSONObject obj = new JSONObject(response);
							if (JSONData.getBoolean(obj, "flag")) {

								try {
									JSONObject objData = JSONData.getJsonObject(obj, "data");
									// Closing in finally releases the database even when a save
									// throws.
									dbAdapter.open();
									try {
										// Averages are saved with false and the user's own ratings
										// with true, both under the same reference id.
										dbAdapter.saveRatingUsers(referenceId, JSONData.getJsonArray(objData, "averageRating"),false);
										dbAdapter.saveRatingUsers(referenceId, JSONData.getJsonArray(objData, "userRating"), true);
									} finally {
										dbAdapter.close();
									}

									// The bar's float is cut toward zero, so a rating sent as 3.5
									// is stored on the row as 3.
									ratings.get(position).setUserRating((int) rating);
									notifyItemChanged(position);
								} catch (SQLException e) {
									e.printStackTrace();
								} catch (NullPointerException e) {
									e.printStackTrace();
								}
								// The listener is told true even when opening or saving threw,
								// because those catch blocks fall through to here.
								if (ratingListener != null) {
									ratingListener.onRatingUpdated(true, position);
								}



							} else {
								if (ratingListener != null) {
									ratingListener.onRatingUpdated(false, position);
								}
								// On a false flag the row still takes the submitted rating, so the
								// bar keeps the user's choice while the listener hears false.
								ratings.get(position).setUserRating((int) rating);
								notifyItemChanged(position);

							}
						}


					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			};
			// The request body is a JSON array holding the single rating object built above.
			addRatingTask.execute(params);
		}
	}

}
