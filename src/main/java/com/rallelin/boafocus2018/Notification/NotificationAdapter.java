/*
 * Binds notification rows to a RecyclerView and routes taps by module. The adapter keeps its own
 * copy of the items, which setItems replaces. Each row shows the payload's message, its formatted
 * updatedAt time and an optional attachment image loaded through Universal Image Loader. A tap
 * opens a session, the question screen (only when the stored category and its time window allow
 * it), the IPL groups or rating screen, the members-area view, or a plain message view; the
 * remaining modules are only logged.
 */
package com.rallelin.boafocus2018.Notification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.rallelin.boafocus2018.Ipl.GroupsActivity;
import com.rallelin.boafocus2018.Ipl.RateGrpActivity;
import com.rallelin.boafocus2018.MyAgenda.SessionActivity;
import com.rallelin.boafocus2018.QuetionAnswer.QuestionAnswerActivity;
import com.rallelin.boafocus2018.R;
import com.rallelin.boafocus2018.Util.AppConstant;
import com.rallelin.boafocus2018.Util.Constants;
import com.rallelin.boafocus2018.Util.JSONData;
import com.rallelin.boafocus2018.Util.UserDataPreferences;
import com.rallelin.boafocus2018.db.CommonTables;
import com.rallelin.boafocus2018.model.NotificationData;

import java.util.ArrayList;

import org.json.JSONObject;

class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.RecyclerViewHolder> {

    private Context context;
    /**
     * A private copy, so the caller clearing and refilling its own list doesn't empty the adapter
     * before setItems runs.
     */
    private ArrayList<NotificationData> items;

    /**
     * Built once and reused for every bind. The options show an error drawable on failure or an
     * empty URI and the app icon while loading, use rounded corners and memory and disk caching,
     * and decode to RGB_565, which uses two bytes per pixel.
     */
    private DisplayImageOptions imageOptions;

    public NotificationAdapter(Context ctx) {
        context = ctx;
        items = new ArrayList<NotificationData>();
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.image_error)
                .showImageForEmptyUri(R.drawable.image_error)
                .displayer(new RoundedBitmapDisplayer(AppConstant.imageCornerRadius))
                .showImageOnLoading(R.drawable.app_icon)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Replaces the whole list and redraws every row; there are no per-item change notifications.
     */
    public void setItems(ArrayList<NotificationData> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout params but not attached, because the
        // RecyclerView attaches rows itself.
        return new RecyclerViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notification_list_row, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        // Row text comes from the raw payload, not from the NotificationData fields; updatedAt is
        // parsed to milliseconds and then formatted.
        JSONObject jObj = items.get(position).getPayload();
        holder.messageText.setText(JSONData.getString(jObj, "message"));
        holder.timeText.setText(AppConstant.formatMillis(AppConstant.parseDate(JSONData.getString(jObj, "updatedAt")), AppConstant.DATE_TIME_FORMAT));

        // Module 0 rows are capped at three lines and others at ten. Both branches set a value
        // because holders are recycled between rows.
        if (items.get(position).getModule() == 0) {
            holder.messageText.setMaxLines(3);
        } else {
            holder.messageText.setMaxLines(10);
        }
        holder.messageText.setEllipsize(TextUtils.TruncateAt.END);


        // The image is shown only for a present, non-empty attachment; otherwise it is set to GONE
        // so a recycled holder doesn't keep the previous row's picture.
        if (jObj.has("attachment") && JSONData.getString(jObj, "attachment").length() > 0) {
            holder.attachmentImage.setVisibility(View.VISIBLE);
            loadAttachment(JSONData.getString(jObj, "attachment"), holder.attachmentImage);
        } else {
            holder.attachmentImage.setVisibility(View.GONE);
        }
    }

    /**
     * Relative attachment paths are appended to the server base address; an empty string falls
     * back to the bundled no-image drawable.
     */
    private void loadAttachment(String attachment, ImageView attachmentImage) {
        if (!attachment.equals("")) {
            ImageLoader.getInstance()
                    .displayImage("http://api.example:1344/" + attachment,
                            attachmentImage, imageOptions);
        } else {
            ImageLoader.getInstance().displayImage("drawable://" + R.drawable.no_image,
                    attachmentImage, imageOptions);
        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    class RecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView titleText;
        private TextView messageText;
        private TextView timeText;
        private TextView secondaryText;
        private ImageView attachmentImage;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            messageText = (TextView) itemView.findViewById(R.id.first_bold);
            titleText = (TextView) itemView.findViewById(R.id.first_normal);
            secondaryText = (TextView) itemView.findViewById(R.id.scound_txt);
            timeText = (TextView) itemView.findViewById(R.id.third_txt);
            attachmentImage = (ImageView) itemView.findViewById(R.id.imgAttach);
            // The holder handles taps on the whole row.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Any tap clears the shared refresh flag that a pull-to-refresh sets.
            AppConstant.shouldRefresh = false;
            try {
                // If the row has no adapter position, the lookup throws; the outer catch prints
                // the error and the tap does nothing.
                JSONObject dataObj = items.get(getAdapterPosition()).getPayload();
                if (items.get(getAdapterPosition()).getModule() == Constants.MODULE_INFO) {
                    Log.d("position", "" + items.get(getAdapterPosition()).getModule());
                } else if (items.get(getAdapterPosition()).getModule() == Constants.MODULE_SESSION) {
                    // A session notification carries its event id in data.updatedDataId.
                    openSession(JSONData.getString(JSONData.getJsonObject(dataObj, "data"), "updatedDataId"));
                } else if (items.get(getAdapterPosition()).getModule() == Constants.MODULE_UPDATE) {
                    Log.d("position", "" + items.get(getAdapterPosition()).getModule());
                } else if (items.get(getAdapterPosition()).getModule() == Constants.MODULE_GENERAL) {
                    Log.d("position", "" + items.get(getAdapterPosition()).getModule());
                } else if (items.get(getAdapterPosition()).getModule() == Constants.MODULE_QUESTION) {
                    // Only for authenticated users. The category saved by the activity is looked
                    // up, and the question screen opens if is_custom_active is true. Otherwise it
                    // opens only when allow_date_time is set, the current time lies between
                    // start_time and end_time, and deactivation_time is 0. For example, with start
                    // 1000, end 5000 and now 3000 it opens; with now 6000 nothing happens.
                    if (UserDataPreferences.isAuth(context)) {
                        JSONObject objData = JSONData.getJsonObject(dataObj, "data");
                        JSONObject objCat = JSONData.getJsonObject(objData, "category");
                        CommonTables dbCommon = new CommonTables(context);
                        dbCommon.open();
                        Cursor cursor = dbCommon.queryCategory((objCat.has("id") ? (objCat.isNull("id") ? "" : objCat.getString("id")) : ""));
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            try {
                                JSONObject obj = new JSONObject(cursor.getString(0));

                                // Column 0 holds the stored category JSON; a value of 1 in column
                                // 2 stops the tap.
                                if (obj != null && cursor.getInt(2) != 1) {
                                    if (obj.getBoolean("is_custom_active")) {
                                        dbCommon.close();
                                        openQuestionAnswer(objCat.getString("id"),
                                                JSONData.getString(obj, "event_id"));
                                    } else {
                                        if (JSONData.getBoolean(obj, "allow_date_time") &&
                                                (JSONData.getLong(obj, "start_time") <= System.currentTimeMillis()) &&
                                                (JSONData.getLong(obj, "end_time") >= System.currentTimeMillis()) &&
                                                (JSONData.getLong(obj, "deactivation_time") == 0)) {
                                            dbCommon.close();
                                            openQuestionAnswer(objCat.getString("id"),
                                                    JSONData.getString(obj, "event_id"));
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Reached whether or not the JSON parsing succeeded, because parsing
                        // errors are caught inside.
                        cursor.close();
                        dbCommon.close();
                    }
                } else if (items.get(getAdapterPosition()).getModule() == Constants.MODULE_IPL) {
                    // The target screen depends on the IPL flags that the activity updates from
                    // IPL notifications.
                    openGroupsOrRate();
                } else if (items.get(getAdapterPosition()).getModule() == Constants.MODULE_OTHER) {
                    Log.d("position", "" + items.get(getAdapterPosition()).getModule());
                } else if (items.get(getAdapterPosition()).getModule() == Constants.COMMENT_MODULE) {
                    // Comment notifications open the session named by data.event.id.
                    openSession(JSONData.getString(JSONData.getJsonObject(JSONData.getJsonObject(dataObj, "data"), "event"), "id"));
                } else if (items.get(getAdapterPosition()).getModule() == Constants.NOTIFICATION_MEMBERS_AREA) {
                    openNotificationView();
                } else if (items.get(getAdapterPosition()).getModule() == 0) {
                    // Plain messages pass the whole payload as a JSON string to the message view.
                    openMessageView(items.get(getAdapterPosition()).getPayload().toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A non-empty event id sends the user to that session; otherwise the question screen opens for
     * the category.
     */
    private void openQuestionAnswer(String categoryId, String eventId) {
        if (eventId != null && eventId.length() > 0) {
            openSession(eventId);
        } else {
            Intent intent = new Intent(context, QuestionAnswerActivity.class);
            intent.putExtra("categoryId", categoryId);
            context.startActivity(intent);
        }
    }

    /**
     * Casts the context to Activity, which works because the adapter is built with the
     * notification activity.
     */
    private void openSession(String eventId) {
        SessionActivity.start((Activity) context,
                eventId,
                -1,
                -1,
                false,
                false);
    }

    /**
     * If IPL is active, the groups screen opens. If it is inactive and not submitted, the rating
     * screen opens. If it is inactive and already submitted, nothing opens.
     */
    private void openGroupsOrRate() {
        boolean isIplSubmited = UserDataPreferences.isIplSubmitted(context);
        Intent intent = null;
        if (UserDataPreferences.isIplActive(context)) {
            intent = new Intent(context, GroupsActivity.class);
            intent.putExtra("isIplActive", UserDataPreferences.isIplActive(context));
        } else if (!UserDataPreferences.isIplActive(context) && !UserDataPreferences.isIplSubmitted(context)) {
            intent = new Intent(context, RateGrpActivity.class);
            intent.putExtra("isIplActive", UserDataPreferences.isIplActive(context));
        }

        if (intent != null)
            context.startActivity(intent);
    }

    private void openNotificationView() {
        Intent intent = new Intent(context, NotificationViewActivity.class);
        intent.putExtra("notificationType", Constants.NOTIFICATION_MEMBERS_AREA);
        context.startActivity(intent);
    }

    private void openMessageView(String message) {
        Intent intent = new Intent(context, NotificationMessageView.class);
        intent.putExtra("message", message);
        context.startActivity(intent);
    }
}
