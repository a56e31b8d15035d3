/*
 * Shows the user's notification list and keeps it in step with the server. On creation the
 * RecyclerView is filled from the local notification table, and then, if the network is up, a
 * background task posts the conference id, user id and last sync time to the server. Each returned
 * item becomes a NotificationData and is acted on by its module: question categories are stored,
 * and IPL activation flags are updated. The items are then saved to the database, and the newest
 * server timestamp becomes the next sync point. After a successful fetch the list is reloaded from
 * the database, and another sync task is started; pull-to-refresh repeats the fetch.
 */
package com.rallelin.boafocus2018.Notification;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallelin.boafocus2018.AsyncTask.GetLastSyncTask;
import com.rallelin.boafocus2018.R;
import com.rallelin.boafocus2018.Util.AppConstant;
import com.rallelin.boafocus2018.Util.Constants;
import com.rallelin.boafocus2018.Util.JSONData;
import com.rallelin.boafocus2018.Util.JSONParser;
import com.rallelin.boafocus2018.Util.UserDataPreferences;
import com.rallelin.boafocus2018.db.CommonTables;
import com.rallelin.boafocus2018.db.NotificationDbAdapter;
import com.rallelin.boafocus2018.model.NotificationData;

import java.sql.SQLException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class NotificationActivity extends AppCompatActivity {

    /**
     * Static, so every instance of this screen shares it; each pull-to-refresh sets it back to
     * true.
     */
    public static boolean refreshRequested = true;
    private RecyclerView recyclerView;
    private int pageNumber = 1;
    private TextView emptyText;
    private LinearLayout mainContainer;
    private Toolbar toolbar;
    private SwipeRefreshLayout swipeContainer;
    private NotificationAdapter notificationAdapter;
    private NotificationDbAdapter dbAdapter;
    private ArrayList<NotificationData> notifications;

    private static int instanceCounter = 1;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConstant.applyWindowSettings(this);
        setContentView(R.layout.activity_notification);
        // Window settings are applied again once the layout is set; any exception here is only
        // printed, so the screen still opens.
        try{AppConstant.applyWindowSettings(this);}catch (Exception e){e.printStackTrace();}
        setupToolbar();

        // Must exist before initRecyclerView, because loadNotificationsFromDb clears and refills
        // this list.
        notifications = new ArrayList<NotificationData>();

        mainContainer = (LinearLayout) findViewById(R.id.mainContainer);

        // Must be found before initRecyclerView, because updateEmptyState changes this view's
        // visibility during the first database load.
        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.item_swipe_container_list);

        initRecyclerView();

        // Configure the refreshing colors
        swipeContainer.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE,
                Color.YELLOW);

        swipeContainer.setEnabled(true);

        swipeContainer.setRefreshing(false);

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is turned off right after fetchNotifications returns, because the
                // fetch runs on a background executor; the task's progress dialog is what shows
                // that work is under way.
                swipeContainer.setRefreshing(true);

                //This method call when pull the swipe screen
                if (AppConstant.isNetworkAvailable((Context) NotificationActivity.this)) {
                    // The adapter sets this shared flag to false whenever a row is tapped; a pull
                    // sets it back to true.
                    AppConstant.shouldRefresh = true;
                    refreshRequested = true;
                    fetchNotifications();
                    swipeContainer.setRefreshing(false);
                } else {
                    swipeContainer.setRefreshing(false);
                    AppConstant.showNoInternetAlert(NotificationActivity.this);
                }
            }
        });

        // Runs after the database load, so cached rows show first and are replaced only when the
        // task reports success.
        fetchNotifications();
    }

    /**
     * find recycler view and set adapter on it
     */
    public void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerNotification);
        emptyText = (TextView) findViewById(R.id.txtNoResult);
        // Visible until updateEmptyState decides from the loaded list whether to show it.
        emptyText.setVisibility(View.VISIBLE);

        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        notificationAdapter = new NotificationAdapter(this);
        recyclerView.setAdapter(notificationAdapter);

        // Fills the adapter from the database as soon as it is attached, before any network result
        // arrives.
        loadNotificationsFromDb();
    }

    /**
     * Opens a new NotificationDbAdapter, stores it in the shared dbAdapter field, and replaces the
     * list contents with every stored notification. It then hands the list to the adapter, which
     * keeps its own copy. On SQLException the error is printed, and neither the adapter nor the
     * empty state is updated.
     */
    private void loadNotificationsFromDb() {
        dbAdapter = new NotificationDbAdapter(this);
        try {
            dbAdapter.open();
            // Clearing first keeps repeated loads from duplicating rows.
            notifications.clear();
            notifications.addAll(dbAdapter.getNotifications());
            dbAdapter.close();
            notificationAdapter.setItems(notifications);
            updateEmptyState();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-empty list shows the swipe container and hides the message. An empty or null list
     * hides the whole swipe container, so pull-to-refresh can't be used until a fetch fills the
     * database.
     */
    private void updateEmptyState() {
        if (notifications != null && notifications.size() > 0) {
            emptyText.setVisibility(View.GONE);
            swipeContainer.setVisibility(View.VISIBLE);
        } else {
            swipeContainer.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText("No notification found.");
        }
    }

    /**
     * Setup toolbar for activity
     */
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        // Layouts without a toolbar view skip the action bar setup entirely.
        if (toolbar != null) {
            setSupportActionBar(toolbar);

            getSupportActionBar().setTitle(AppConstant.translate("Notification", this));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    /**
     * Does nothing when offline and shows no alert; only the pull handler tells the user. The
     * thread pool executor lets this task run beside other AsyncTasks instead of waiting in the
     * default serial queue.
     */
    private void fetchNotifications() {
        if (AppConstant.isNetworkAvailable((Context) this)) {
            CallApiNotification callAPI = new CallApiNotification();
            callAPI.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isProcessed = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow leaves with the same transition as the back key.
                closeActivity();
                isProcessed = true;
                break;

            default:
                isProcessed = super.onOptionsItemSelected(item);
        }
        return isProcessed;
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes the activity; closeActivity then adds the
        // left-to-right exit transition.
        super.onBackPressed();
        closeActivity();
    }

    private void closeActivity() {
        finish();
        // Called right after finish so the transition applies to this exit.
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // The shared main menu is reused here, with its search, filter and about items hidden.
        menu.findItem(R.id.itemSearch).setVisible(false);
        menu.findItem(R.id.itemFilter).setVisible(false);
        menu.findItem(R.id.itemAbout).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Called on the background thread for each fetched item, before the batch is saved. Only
     * question and IPL modules cause extra work; all other modules are just listed.
     */
    private void handleNotification(NotificationData data) {
        if (data.getModule() == Constants.MODULE_QUESTION) {
            saveNotificationData(data.getPayload());
        } else if (data.getModule() == Constants.MODULE_IPL) {
            applyActivationState(data.getPayload());
        }
    }

    /**
     * Takes payload.data.category and writes a normalised copy of it. A missing or null string
     * field becomes "", start and end times become "0", and the flags become false, so later
     * readers find every key. For example, {"id":"7","start_time":null} is stored with name "",
     * start_time "0" and is_custom_active false. The category is saved, and then each question in
     * data.updatedDataId.questions is saved. Any SQL or JSON error is printed, and the database is
     * closed in finally.
     */
    private void saveNotificationData(JSONObject payload) {
        CommonTables dbCommon = new CommonTables(this);
        try {
            dbCommon.open();
            JSONObject objData = JSONData.getJsonObject(payload, "data");
            JSONObject objCat = JSONData.getJsonObject(objData, "category");
            JSONObject MainObj = new JSONObject();
            MainObj.put("id", (objCat.has("id") ? (objCat.isNull("id") ? "" : objCat.getString("id")) : ""));
            MainObj.put("name", (objCat.has("name") ? (objCat.isNull("name") ? "" : objCat.getString("name")) : ""));
            MainObj.put("date", (objCat.has("date") ? (objCat.isNull("date") ? "" : objCat.getString("date")) : ""));
            // Times default to "0" rather than "", because the adapter reads them as longs and
            // compares them with the current time.
            MainObj.put("start_time", (objCat.has("start_time") ? (objCat.isNull("start_time") ? "0" : objCat.getString("start_time")) : "0"));
            MainObj.put("end_time", (objCat.has("end_time") ? (objCat.isNull("end_time") ? "0" : objCat.getString("end_time")) : "0"));
            MainObj.put("allow_date_time", (objCat.has("allow_date_time") ? (objCat.isNull("allow_date_time") ? false : objCat.getBoolean("allow_date_time")) : false));
            MainObj.put("activation_time", (objCat.has("activation_time") ? (objCat.isNull("activation_time") ? "" : objCat.getString("activation_time")) : ""));
            MainObj.put("deactivation_time", (objCat.has("deactivation_time") ? (objCat.isNull("deactivation_time") ? "" : objCat.getString("deactivation_time")) : ""));
            MainObj.put("is_custom_active", (objCat.has("is_custom_active") ? (objCat.isNull("is_custom_active") ? false : objCat.getBoolean("is_custom_active")) : false));
            MainObj.put("is_custom_deactive", (objCat.has("is_custom_deactive") ? (objCat.isNull("is_custom_deactive") ? false : objCat.getBoolean("is_custom_deactive")) : false));
            // event_id comes from data.event when present; an empty value makes the adapter open
            // the question screen instead of a session.
            if(JSONData.getJsonObject(payload, "data").has("event"))
            {
                MainObj.put("event_id", JSONData.getJsonObject(payload, "data").getString("event"));
            }
            else
            {
                MainObj.put("event_id", "");
            }
            // Uses getString, so a category without an id throws here, and none of its questions
            // are stored.
            dbCommon.saveCategory(UserDataPreferences.getConfId(this), (objCat.getString("id")), MainObj.toString(), 0, 0, 0, 0, 0);
            JSONArray ques_data = JSONData.getJsonArray(JSONData.getJsonObject(objData, "updatedDataId"), "questions");
            for (int jj = 0; jj < ques_data.length(); jj++) {
                JSONObject objQuestion = ques_data.getJSONObject(jj);
                // Every question needs an "option" object; if one lacks it, a JSONException stops
                // the loop, and the questions before it stay saved.
                dbCommon.saveAnswerData((objQuestion.has("category") ? (objQuestion.isNull("category") ? "" : objQuestion.getString("category")) : ""),
                        (objQuestion.has("id") ? (objQuestion.isNull("id") ? "" : objQuestion.getString("id")) : ""),
                        (objQuestion.has("que") ? (objQuestion.isNull("que") ? "" : objQuestion.getString("que")) : ""),
                        (objQuestion.has("ans") ? (objQuestion.isNull("ans") ? "0" : objQuestion.getString("ans")) : "0"),
                        objQuestion.getJSONObject("option").toString(), "0", "0");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            dbCommon.close();
        }
    }

    /**
     * Reads data.updatedDataId.is_active. Activation also clears the submitted flag, so the
     * adapter then opens the groups screen. Deactivation leaves the submitted flag as it was: if
     * it is false, a tap opens the rating screen, and if it is true, a tap opens nothing.
     */
    private void applyActivationState(JSONObject payload) {
        JSONObject objData = JSONData.getJsonObject(payload, "data");
        JSONObject updatedData = JSONData.getJsonObject(objData, "updatedDataId");
        boolean isIPLActive = JSONData.getBoolean(updatedData, "is_active");
        if (isIPLActive) UserDataPreferences.setIplSubmitted(this, false);
        UserDataPreferences.setIplActive(this, isIPLActive);
    }

    /**
     * make call api in background for synchronization of data
     */
    private class CallApiNotification extends AsyncTask<Void, Void, Boolean> {

        private ProgressDialog progressDialog;
        /**
         * Collects every item parsed in this run so they can be saved in one batch; a new list is
         * made in onPreExecute.
         */
        private ArrayList<NotificationData> pendingNotifications;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(NotificationActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
            progressDialog.setMessage("Please wait...");
            progressDialog.setIndeterminate(true);
            // Not cancelable, so the user waits until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
            pendingNotifications = new ArrayList<NotificationData>();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            // Stays null if any exception is thrown; onPostExecute treats null the same as
            // failure.
            Boolean result = null;
            JSONParser parser = new JSONParser(getApplicationContext());
            try {
                // Request body: {"conference_id":…,"user_id":…,"last_sync":…}, with last_sync
                // being the timestamp stored by the previous successful run.
                JSONStringer jsStr = new JSONStringer().object()
                        .key("conference_id").value(UserDataPreferences.getConfId(NotificationActivity.this))
                        .key("user_id").value(UserDataPreferences.getUserId(NotificationActivity.this))
                        .key("last_sync").value(UserDataPreferences.getLastSyncDate(NotificationActivity.this))
                        .endObject();

                // Index 0 of the result is read as the HTTP status and index 1 as the JSON body.
                String strData[] = parser.postJson("http://api.example:1344/notification/track/list", jsStr.toString());

                // A non-numeric status throws NumberFormatException, which is caught below and
                // leaves the result null.
                if (Integer.parseInt(strData[0]) == 200) {

                    JSONObject jObjData = new JSONObject(strData[1]);

                    if (JSONData.getBoolean(jObjData, "flag")) {

                        JSONArray jArray = JSONData.getJsonArray(jObjData, "data");
                        // The next fetch starts from the newest notification's server time, not
                        // this device's clock.
                        long lastSync = UserDataPreferences.getLastSyncDate(NotificationActivity.this);
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jObj = jArray.getJSONObject(i);

                            NotificationData data = new NotificationData();
                            data.setId(JSONData.getString(jObj, "id"));

                            // Uses updated_module when present. Otherwise a non-empty
                            // data.updatedDataId marks the item as a session notification; if
                            // neither applies, setModule is not called.
                            if (jObj.has("updated_module")) {
                                data.setModule(JSONData.getInt(jObj, "updated_module"));
                            } else {
                                if (jObj.has("data")) {
                                    JSONObject dataObj = JSONData.getJsonObject(jObj, "data");
                                    if (dataObj.has("updatedDataId") && JSONData.getString(dataObj, "updatedDataId").length() > 0)
                                        data.setModule(Constants.MODULE_SESSION);
                                }
                            }


                            data.setMessage(JSONData.getString(jObj, "message"));
                            // The whole item is kept as the payload, because the adapter reads
                            // message, updatedAt and attachment from it.
                            data.setPayload(jObj != null ? jObj : new JSONObject());
                            data.setNotifyDate(JSONData.getString(jObj, "updatedAt"));
                            // Never moves backwards: with a stored value of 1000 and items parsed
                            // as 1500 and 1200, lastSync ends at 1500.
                            lastSync = Math.max(lastSync, AppConstant.parseDate(data.getNotifyDate()));

                            pendingNotifications.add(data);

                            handleNotification(data);
                        }

                        dbAdapter = new NotificationDbAdapter(NotificationActivity.this);
                        try {
                            dbAdapter.open();
                            dbAdapter.saveNotifications(pendingNotifications);
                            dbAdapter.close();
                        } catch (SQLException e) {
                            e.printStackTrace();
                            // A failed save returns before the sync time is stored, so the next
                            // run asks for the same items again.
                            return false;
                        }
                        // Stored only after the batch is saved, so a sync point never gets ahead
                        // of the stored data.
                        UserDataPreferences.saveLastSyncDate(NotificationActivity.this, lastSync);

                    }
                    // A false flag skips parsing and saving and reports failure.
                    result = JSONData.getBoolean(jObjData, "flag");
                } else {
                    result = false;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // Dismissed whatever the result, so the screen is never left blocked.
            if (progressDialog.isShowing())
                progressDialog.dismiss();

            // Only a true result reloads the list and starts the further sync; a false or null
            // result leaves the rows loaded earlier and shows no message.
            if (result!=null&&result) {
                loadNotificationsFromDb();

                try {
                    // A NullPointerException while starting the task is only printed.
                    new GetLastSyncTask(NotificationActivity.this, false).execute();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }

    }


}
