/*
 * Shows the question and comment thread for one event, chosen by the "id" intent extra and backed
 * by a local comment table. loadEventInfo reads the event's fields from the events database, and
 * postComment sends either a new message or a null one (a plain refresh) through CommentTask. It
 * also passes the value that getLatestCreatedAt returns for the event key. On a response whose
 * "flag" is true, each returned item is saved locally and the list is reloaded from the database.
 * The CommentAdapter shares the comments list, so loadComments refills it in place and then
 * notifies. While the screen is resumed, one receiver re-reads the event on "syncBroadcast", and
 * another shows a closing dialog when live Q&A for this event is reported inactive.
 */
package com.rallelin.boafocus2018.livecasecenter;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.user.customwidgets.CustomEditText;
import com.rallelin.boafocus2018.AsyncTask.CommentTask;
import com.rallelin.boafocus2018.AsyncTask.OnApiCalled;
import com.rallelin.boafocus2018.R;
import com.rallelin.boafocus2018.Util.AppConstant;
import com.rallelin.boafocus2018.Util.JSONData;
import com.rallelin.boafocus2018.Util.OnRecyclerClick;
import com.rallelin.boafocus2018.Util.UserDataPreferences;
import com.rallelin.boafocus2018.db.CommentDbAdapter;
import com.rallelin.boafocus2018.db.EventsDbAdapter;
import com.rallelin.boafocus2018.model.CommentModel;

import java.sql.SQLException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends AppCompatActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    /**
     * This same list instance is handed to CommentAdapter. It must be changed in place, never
     * reassigned after setupRecyclerView, or the adapter would keep showing the old list.
     */
    private ArrayList<CommentModel> comments;
    private Toolbar toolbar;

    private CustomEditText commentInput;
    private ImageView sendButton;
    /**
     * Created lazily and reused by loadComments and the task callback. It is opened and closed
     * around each use.
     */
    private CommentDbAdapter commentDb;
    /**
     * These fields stay null until loadEventInfo succeeds. postComment passes eventUid and
     * eventKey to CommentTask.
     */
    private String eventDetail, eventDateText, eventUid, eventKey;
    private long eventStart;

    private BroadcastReceiver syncReceiver, liveQaReceiver;
    private SwipeRefreshLayout swipeRefresh;

    /**
     * A separate adapter, used only to read the latest value for the event key before each
     * request.
     */
    private CommentDbAdapter m_dbAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        bindViews();

        setupToolbar();

        // This must run before initComments, because that method's postComment call needs eventKey
        // and eventUid.
        loadEventInfo();

        initComments();

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.item_swipe_container_list);
        swipeRefresh.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);
        swipeRefresh.setEnabled(true);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefresh.setRefreshing(true);

                // A pull-to-refresh sends no message and only fetches new items. The spinner is
                // turned off as soon as the task starts, not when it finishes.
                if (AppConstant.isNetworkAvailable(CommentActivity.this)) {
                    postComment(null);
                    swipeRefresh.setRefreshing(false);
                } else {
                    swipeRefresh.setRefreshing(false);
                    AppConstant.showNoInternetAlert(CommentActivity.this);
                }

            }
        });


    }


    @Override
    public void onPause() {
        super.onPause();
        // Both receivers are registered in every onResume, so unregistering them here keeps each
        // registration paired with a pause.
        unregisterReceiver(liveQaReceiver);
        unregisterReceiver(syncReceiver);


    }

    @Override
    public void onResume() {
        super.onResume();


        IntentFilter filter = new IntentFilter("liveQABroadCast");
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        liveQaReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // close the screen when live Q&A for this event gets deactivated
                if (!intent.getBooleanExtra(getString(R.string.is_active), false) && intent.getStringExtra(getString(R.string.id)).equals(getIntent().getStringExtra(getString(R.string.id))))
                    showErrorDialog(CommentActivity.this, getString(R.string.app_name), intent.getStringExtra(getString(R.string.live_q_a_deactivation)));


            }
        };
        registerReceiver(liveQaReceiver, filter);


        IntentFilter syncFilter = new IntentFilter("syncBroadcast");
        syncFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        syncReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                try {
                    // Re-reading after a sync updates uid, key and start. An exception leaves the
                    // earlier values in place.
                    loadEventInfo();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        registerReceiver(syncReceiver, syncFilter);
    }

    /**
     * Looks up the event by the id extra and reads its first row by fixed column index into the
     * fields used for posting and display.
     */
    private void loadEventInfo() {

        EventsDbAdapter db = new EventsDbAdapter(CommentActivity.this);
        try {
            db.open();
            Cursor cursor = db.getEventCursor(getIntent().getStringExtra(getString(R.string.id)));

            cursor.moveToFirst();

            eventStart = cursor.getLong(3);
            eventDetail = cursor.getString(24);
            eventDateText = cursor.getString(2);
            eventUid = cursor.getString(0);
            eventKey = cursor.getString(1);

            cursor.close();
            db.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds an empty list to the adapter, shows stored comments at once, then asks the server for
     * newer ones. The order matters because the adapter needs the list before loadComments fills
     * it.
     */
    private void initComments() {

        comments = new ArrayList<>();
        setupRecyclerView();
        loadComments(null);
        postComment(null);
    }


    /**
     * Every call here passes null as newKey. Rows are filtered by this event's id and the current
     * user id, then the list is redrawn and scrolled to the end.
     */
    private void loadComments(String newKey) {
        try {
            if (commentDb == null) {
                commentDb = new CommentDbAdapter(CommentActivity.this);
            }
            commentDb.open();

            comments.clear();
            comments.addAll(commentDb.getComments(getIntent().getStringExtra(getString(R.string.id)), UserDataPreferences.getUserId(this), newKey));
            commentDb.close();

            refreshList();

        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    private void setupRecyclerView() {
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);
        // The adapter reports taps with a source code. Only code 2 is handled, and the adapter
        // shows that icon only on comments that are not approved; any other code is ignored.
        recyclerView.setAdapter(new CommentAdapter(CommentActivity.this, comments, new OnRecyclerClick() {
            @Override
            public void onRecyclerClick(int position, int from) {
                switch (from) {
                    // info icon tapped
                    case 2:

                        AppConstant.showAlertDialog(CommentActivity.this, getString(R.string.app_name), getString(R.string.commentError));

                        break;

                }


            }
        }));
    }

    private void refreshList() {
        // Notifies a change to the whole list because it was replaced wholesale.
        recyclerView.getAdapter().notifyDataSetChanged();
        scrollToBottom();
    }

    private void scrollToBottom() {
        // The size check avoids scrolling to position -1 on an empty list. For example, with 5
        // comments it scrolls to index 4.
        if (comments.size() > 0)
            recyclerView.smoothScrollToPosition(recyclerView.getAdapter().getItemCount() - 1);
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            // The title comes from the "name" extra and falls back to the app name when that extra
            // is absent.
            if (getIntent().getStringExtra(getString(R.string.name)) != null) {
                getSupportActionBar().setTitle(getIntent().getStringExtra(getString(R.string.name)));
            } else {
                getSupportActionBar().setTitle(getString(R.string.app_name));
            }
        }
    }

    private void bindViews() {
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.item_swipe_container_list);
        recyclerView = findViewById(R.id.recyclerView);
        sendButton = findViewById(R.id.imgSend);
        commentInput = findViewById(R.id.etComment);
        sendButton.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Finishes with any shared-element return transition instead of a plain finish.
                supportFinishAfterTransition();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgSend:
                // The trimmed length check rejects whitespace-only input, and the trimmed text is
                // what gets posted.
                if (commentInput.getText().toString() != null && commentInput.getText().toString().trim().length() > 0)
                    postComment(commentInput.getText().toString().trim());
                else
                    AppConstant.showToast(this, "Please add comment");
                break;

        }
    }

    // Sends the comment (or only refreshes when message is null) and stores the returned list
    private void postComment(final String message) {
        // Without a network only the alert appears and no task is started.
        if (!AppConstant.isNetworkAvailable(this))
            AppConstant.showNoInternetAlert(this);
        else {
            // 1 is kept when the database read throws.
            long questionId = 1;
            if (m_dbAdapter == null)
                m_dbAdapter = new CommentDbAdapter(this);
            try {
                m_dbAdapter.open();
                // The latest value stored for this event key goes to the task as questionId.
                questionId = m_dbAdapter.getLatestCreatedAt(eventKey);
                m_dbAdapter.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }

            CommentTask task = new CommentTask(this, message, questionId, eventUid, eventKey, true, new OnApiCalled() {

                @Override
                public void onSuccess(String response, int requestCode) {
                    try {
                        JSONObject resp = new JSONObject(response);
                        // Items are stored only when "flag" is true. Each element of data.list is
                        // saved one by one, then the list is reloaded from the database, so it
                        // shows the merged local table and not just the response.
                        if (JSONData.getBoolean(resp, "flag")) {
                            JSONObject data = JSONData.getJSONObject(resp, "data");
                            JSONArray questionList = data.getJSONArray("list");

                            if (commentDb == null) {
                                commentDb = new CommentDbAdapter(CommentActivity.this);
                            }
                            try {
                                commentDb.open();

                                for (int i = 0, j = questionList.length(); i < j; i++) {
                                    JSONObject cmnt = questionList.getJSONObject(i);
                                    commentDb.saveComment(cmnt);
                                }
                                commentDb.close();
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                            comments.clear();
                            loadComments(null);
                        }

                        // When a message was sent, this confirms it, clears the input and scrolls
                        // down. For a null-message refresh nothing more happens here.
                        if (message != null) {
                            Toast.makeText(CommentActivity.this, "Question successfully submitted.", Toast.LENGTH_LONG).show();
                            commentInput.getText().clear();
                            scrollToBottom();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(String message) {

                    try {

                        // Any failure gives the same generic toast, whatever the message.
                        Toast.makeText(CommentActivity.this, "An error occurred.", Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

            // The thread-pool executor lets this request run alongside other AsyncTasks instead of
            // queuing behind them on the default serial executor.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * The dialog cannot be cancelled. Pressing OK finishes the activity, and the dismiss listener
     * also finishes it, so any way the dialog closes also closes the screen.
     */
    private void showErrorDialog(Context context, String title, String message) {
        try {

            AlertDialog deleteAlertDialog = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                            dialog.dismiss();
                        }
                    })
                    .setCancelable(false).setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    })
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}
