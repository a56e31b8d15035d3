/*
 * Lists question categories in a RecyclerView, building each row from the JSON string stored in
 * its QuetionAnswerData. The answer count comes from a database helper opened in the constructor
 * and released by close. Each row's checkmark follows the item's attended flag. Attended rows are
 * made non-clickable, and tapping any other row opens QuestionAnswerActivity for that category.
 * Binding and clicking both overwrite the shared selectedItem field.
 */
package com.rallelin.boafocus2018.QuetionAnswer.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallelin.boafocus2018.QuetionAnswer.QuestionAnswerActivity;
import com.rallelin.boafocus2018.R;
import com.rallelin.boafocus2018.Util.AppConstant;
import com.rallelin.boafocus2018.db.CommonTables;
import com.rallelin.boafocus2018.model.QuetionAnswerData;

import java.sql.SQLException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionAnswerAdapter extends RecyclerView.Adapter {

    /**
     * Opened in the constructor, queried on every bind and closed only through close(); a failed
     * open is only logged.
     */
    CommonTables commonTables;
    Context context;
    /**
     * The caller's list object itself, so the count and rows follow whatever that list holds.
     */
    ArrayList<QuetionAnswerData> items;
    ArrayList<QuetionAnswerData> allItems = new ArrayList<>();
    private JSONObject selectedItem;

    public QuestionAnswerAdapter(ArrayList<QuetionAnswerData> items, Context context) {
        this.items = items;
        this.context = context;
        commonTables = new CommonTables(context);
        try {
            commonTables.open();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the helper opened in the constructor. Call it once no more rows will be bound,
     * since bindRow queries commonTables.
     */
    public void close() {
        commonTables.close();
    }

    public void setAllItems(ArrayList<QuetionAnswerData> allItems) {
        this.allItems.clear();
        this.allItems.addAll(allItems);
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createRowHolder(viewGroup, i);
    }

    public RecyclerViewHolder createRowHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.quetion_and_answer_list_row, viewGroup, false);
        return new RecyclerViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast is needed because the class extends the raw Adapter type; only
        // RecyclerViewHolder instances come from createRowHolder.
        bindRow((RecyclerViewHolder) holder, position);
    }

    public void bindRow(RecyclerViewHolder holder, int position) {
        if (items.size() > 0) {


            // A null result (malformed JSON) skips all view updates for this row.
            selectedItem = getItemJson(position);

            if (selectedItem != null) {
                // Logs the full category JSON on every bind.
                Log.d("Data", selectedItem.toString());
                try {
                    long startTime = 0;
                    long endTime = 0;
                    // Custom activation times replace the scheduled ones unless date/time is explicitly allowed
                    if (selectedItem.getBoolean("allow_date_time")) {
                        try {
                            // A missing key or a non-numeric value leaves the time at 0; parse
                            // failures are logged.
                            startTime = selectedItem.has("start_time") ? Long.valueOf(selectedItem.getString("start_time")) : 0;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            endTime = selectedItem.has("end_time") ? Long.valueOf(selectedItem.getString("end_time")) : 0;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (selectedItem.getBoolean("is_custom_active") || selectedItem.getBoolean("is_custom_deactive")) {
                            try {
                                startTime = selectedItem.has("activation_time") ? Long.valueOf(selectedItem.getString("activation_time")) : 0;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                endTime = selectedItem.has("deactivation_time") ? Long.valueOf(selectedItem.getString("deactivation_time")) : 0;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                startTime = selectedItem.has("start_time") ? Long.valueOf(selectedItem.getString("start_time")) : 0;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                endTime = selectedItem.has("end_time") ? Long.valueOf(selectedItem.getString("end_time")) : 0;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // A missing key and a JSON null both show as empty text.
                    holder.nameView.setText(selectedItem.has("name") ? (selectedItem.isNull("name") ? "" : selectedItem.getString("name")) : "");
                    // The count is a database query by category id, run each time a row binds.
                    holder.questionsView.setText("Questions :  " + commonTables.countAnswersInCategory(items.get(position).getCategoryId()));

                    try {
                        holder.dateView.setVisibility(View.VISIBLE);
                        // A missing or null "date" becomes "", which Long.parseLong rejects. The
                        // catch then hides the date row instead of showing a bad date.
                        holder.dateView.setText("Date : " + AppConstant.formatDate(Long.parseLong(selectedItem.has("date") ? (selectedItem.isNull("date") ? "" : selectedItem.getString("date")) : "")));
                    } catch (Exception e) {
                        e.printStackTrace();
                        holder.dateView.setVisibility(View.GONE);
                    }

                    holder.timeView.setVisibility(View.GONE);
                    // The time row needs both times non-zero and allow_date_time true. For
                    // example, an end_time of "0" hides it.
                    if (startTime != 0 && endTime != 0 && selectedItem.getBoolean("allow_date_time")) {
                        holder.timeView.setVisibility(View.VISIBLE);
                        holder.timeView.setText("Starts From : " + AppConstant.formatTime(startTime) + "-" + AppConstant.formatTime(endTime));
                    } else {
                        holder.timeView.setVisibility(View.GONE);
                    }
                    Log.d("QuestionAnswerAdapter", "IsAttended():" + items.get(position).getIsAttended());
                    // Both branches set visibility and clickability, because recycled holders keep
                    // the state of the row they showed before. With clickable false, an attended
                    // row ignores taps.
                    if (items.get(position).getIsAttended() == 1) {
                        holder.attendedImage.setVisibility(View.VISIBLE);
                        holder.rootLayout.setClickable(false);
                    } else {
                        holder.attendedImage.setVisibility(View.GONE);
                        holder.rootLayout.setClickable(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class RecyclerViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rootLayout;
        TextView nameView, questionsView, timeView, dateView;
        ImageView attendedImage;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            dateView = (TextView) itemView.findViewById(R.id.txtCategoryDate);
            nameView = (TextView) itemView.findViewById(R.id.txtCategory);
            questionsView = (TextView) itemView.findViewById(R.id.txtTotalQuetion);
            timeView = (TextView) itemView.findViewById(R.id.txtTotalTime);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.rview);
            attendedImage = (ImageView) itemView.findViewById(R.id.imageViewAttended);
            // The listener uses getLayoutPosition at tap time, not the position from binding, so
            // it follows the row as currently laid out.
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // An out-of-range position throws inside this try and is only logged.
                        selectedItem = getItemJson(getLayoutPosition());

                        if (selectedItem != null) {
                            Intent intent = new Intent(context, QuestionAnswerActivity.class);
                            // The id comes from the model object, not from the parsed JSON.
                            intent.putExtra("categoryId", items.get(getLayoutPosition()).getCategoryId());
                            intent.putExtra("showCategory", true);
                            context.startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    }

    /**
     * Returns null when the stored string is not valid JSON; both callers check for null.
     */
    public JSONObject getItemJson(int position) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(items.get(position).getCategoryJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
