/*
 * Lists answered question categories in a RecyclerView and lets the user narrow them by name. Each
 * row comes from parsing the JSON string stored in its QuetionAnswerData. A database helper opened
 * in the constructor supplies the per-category answer count. filterByName rebuilds the shown list
 * from the copy given to setAllItems, so setAllItems must be called first or filtering leaves the
 * list empty. It then toggles the static list and empty-text views of QAAnsweredFrag. Tapping a
 * row opens QuestionAnswerActivity for that category. Binding and clicking both overwrite the
 * shared selectedItem field.
 */
package com.rallelin.boafocus2018.QuetionAnswer.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallelin.boafocus2018.QuetionAnswer.QuestionAnswerActivity;
import com.rallelin.boafocus2018.QuetionAnswer.QAAnsweredFrag;
import com.rallelin.boafocus2018.R;
import com.rallelin.boafocus2018.Util.AppConstant;
import com.rallelin.boafocus2018.db.CommonTables;
import com.rallelin.boafocus2018.model.QuetionAnswerData;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AnsweredAdapter extends RecyclerView.Adapter<AnsweredAdapter.RecyclerViewHolder> {

    /**
     * Opened once in the constructor and queried on every bind; a SQLException from open is only
     * logged, and construction still finishes.
     */
    CommonTables commonTables;
    Context context;
    /**
     * The caller's list object itself, not a copy, so the clear and add calls in filterByName
     * change the caller's list as well.
     */
    ArrayList<QuetionAnswerData> items;
    /**
     * Master copy that filterByName selects from; it is a separate list, so clearing items never
     * empties it.
     */
    ArrayList<QuetionAnswerData> allItems = new ArrayList<>();
    /**
     * Scratch value reassigned on each bind and each click; it only holds the most recently parsed
     * row.
     */
    private JSONObject selectedItem;

    public AnsweredAdapter(ArrayList<QuetionAnswerData> items, Context context) {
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
     * Copies the elements rather than keeping the reference. Passing the same list that backs
     * items is therefore fine, since a later items.clear() leaves this copy intact.
     */
    public void setAllItems(ArrayList<QuetionAnswerData> allItems) {
        this.allItems.clear();
        this.allItems.addAll(allItems);
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createRowHolder(viewGroup, i);
    }

    public RecyclerViewHolder createRowHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.quetion_and_answer_list_row, viewGroup, false);
        return new RecyclerViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        bindRow(holder, position);
    }

    public void bindRow(RecyclerViewHolder holder, int position) {
        if (items.size() > 0) {


            // Parsing happens again on every bind; a null result (malformed JSON) skips every view
            // update for this row.
            selectedItem = getItemJson(position);


            try {

                if (selectedItem != null) {
                    long startTime = 0;
                    long endTime = 0;

                    // Custom activation times replace the scheduled ones unless date/time is explicitly allowed
                    if (selectedItem.getBoolean("allow_date_time")) {
                        try {
                            // A missing key gives 0, and a non-numeric string makes Long.valueOf
                            // throw, which is logged and also leaves 0.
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

                    // Both a missing "name" key and a JSON null show as empty text rather than the
                    // literal "null".
                    holder.nameView.setText(selectedItem.has("name") ? (selectedItem.isNull("name") ? "" : selectedItem.getString("name")) : "");
                    // The count comes from a database query by category id on every bind, not from
                    // the JSON.
                    holder.questionsView.setText("Questions :  " + commonTables.countAnswersInCategory(items.get(position).getCategoryId()));
                    try {
                        holder.dateView.setVisibility(View.VISIBLE);
                        // A missing or null "date" yields "", and Long.parseLong("") throws. The
                        // catch then hides the date row, so only a numeric date string is shown.
                        holder.dateView.setText("Date : " + AppConstant.formatDate(Long.parseLong(selectedItem.has("date") ? (selectedItem.isNull("date") ? "" : selectedItem.getString("date")) : "")));
                    } catch (Exception e) {
                        holder.dateView.setVisibility(View.GONE);
                    }

                    // The time row shows only when both times are non-zero and allow_date_time is
                    // true. For example, a start_time of "0" keeps it hidden.
                    holder.timeView.setVisibility(View.GONE);
                    if (startTime != 0 && endTime != 0 && selectedItem.getBoolean("allow_date_time")) {
                        holder.timeView.setVisibility(View.VISIBLE);
                        holder.timeView.setText("Starts From : " + AppConstant.formatTime(startTime) + "-" + AppConstant.formatTime(endTime));
                    } else {
                        holder.timeView.setVisibility(View.GONE);
                    }

                    // Every row gets the accept icon; no per-item flag is consulted here, unlike
                    // the attended check in QuestionAnswerAdapter.
                    holder.attendedImage.setVisibility(View.VISIBLE);
                    holder.attendedImage.setImageResource(R.drawable.ic_action_accept);


                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class RecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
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
            rootLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Only the rview root layout registers this listener in the constructor.
            if (v.getId() == R.id.rview) {

                try {
                    // getLayoutPosition gives the row as currently laid out; an out-of-range index
                    // throws inside this try and is only logged.
                    selectedItem = getItemJson(getLayoutPosition());

                    if (selectedItem != null) {
                        Intent intent = new Intent(context, QuestionAnswerActivity.class);
                        // The id passed on comes from the model object, not from the parsed JSON.
                        intent.putExtra("categoryId", items.get(getLayoutPosition()).getCategoryId());
                        intent.putExtra("showCategory", true);
                        context.startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Returns null when the stored string is not valid JSON; both callers check for null before
     * use.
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
    // Filters the shown items by name; null restores the full list
    public void filterByName(String charText) {
        // Items are rebuilt from allItems on each call, so successive filters do not narrow an
        // already-filtered list.
        items.clear();
        if (charText==null){
            items.addAll(allItems);
        }else{
            // Matching is a case-insensitive substring test in the default locale. For example,
            // "ma" matches "Marketing", and "" matches every entry.
            charText = charText.toLowerCase(Locale.getDefault());
            for (int i=0;i<allItems.size();i++){
                try {
                    // An entry whose JSON fails to parse is logged and left out of the results.
                    JSONObject jsonObject = new JSONObject(allItems.get(i).getCategoryJson());
                    String name = jsonObject.has("name")?(jsonObject.isNull("name")?"":jsonObject.getString("name")):"";
                    if (name.toLowerCase(Locale.getDefault()).contains(charText)) {
                        items.add(allItems.get(i));
                    }
                } catch (Exception e) {

                    e.printStackTrace();

                }
            }
        }
        // The fragment's static recyclerView and emptyText must already be set, since they are
        // used directly here.
        if (items.size() == 0) {
            QAAnsweredFrag.recyclerView.setVisibility(View.GONE);
            QAAnsweredFrag.emptyText.setVisibility(View.VISIBLE);
        } else {
            QAAnsweredFrag.recyclerView.setVisibility(View.VISIBLE);
            QAAnsweredFrag.emptyText.setVisibility(View.GONE);
        }
        // A full refresh, because any number of rows may have changed.
        notifyDataSetChanged();
    }
}
