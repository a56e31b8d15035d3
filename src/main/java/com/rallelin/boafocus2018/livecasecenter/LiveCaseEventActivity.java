/*
 * Lists conference events in a pull-to-refresh RecyclerView and opens CommentActivity for a tapped
 * row. When the launching intent carries an id extra, the rows are the events for that streaming
 * location; otherwise they are the active events. loadEvents refills the one events list that the
 * adapter also holds, and updateViews then notifies the adapter and switches between the list and
 * the empty view. onResume registers two receivers that reload on the liveQABroadCast and
 * syncBroadcast actions, and onPause unregisters both, so those two callbacks must stay paired. A
 * swipe starts GetLastSyncTask when the network is up and shows a no-internet alert otherwise.
 */
package com.rallelin.boafocus2018.livecasecenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.example.user.customwidgets.CustomTextView;
import com.rallelin.boafocus2018.AsyncTask.GetLastSyncTask;
import com.rallelin.boafocus2018.R;
import com.rallelin.boafocus2018.Util.AppConstant;
import com.rallelin.boafocus2018.Util.OnRecyclerClick;
import com.rallelin.boafocus2018.db.EventsDbAdapter;
import com.rallelin.boafocus2018.model.EventDataItems;

import java.sql.SQLException;
import java.util.ArrayList;

public class LiveCaseEventActivity extends AppCompatActivity {


    private Toolbar toolbar = null;
    private RecyclerView recyclerView;
    /**
     * Created once in initialize and handed to the adapter. Later loads clear and refill it in
     * place, so assigning a new list here would leave the adapter showing the old one.
     */
    private ArrayList<EventDataItems> events;
    private SwipeRefreshLayout swipeRefresh;
    private CustomTextView emptyView;
    private EventsDbAdapter dbAdapter;
    /**
     * Recreated on every onResume; onPause unregisters whichever instance was registered last.
     */
    private BroadcastReceiver liveQaReceiver;

    @Override
    public void onPause() {
        super.onPause();
        // Both receivers must have been registered by onResume first, because unregistering one
        // that is not registered throws IllegalArgumentException.
        unregisterReceiver(liveQaReceiver);
        unregisterReceiver(syncReceiver);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Location-filtered screens skip this reload, since onCreate already loaded them; both
        // receivers below still reload them on broadcast.
        if (getIntent().getStringExtra(getString(R.string.id)) == null) {
            loadEvents();
        }
        IntentFilter liveQaFilter = new IntentFilter("liveQABroadCast");
        // Priority only orders this receiver against others for ordered broadcasts of the same
        // action.
        liveQaFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        liveQaReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loadEvents();
            }
        };
        registerReceiver(liveQaReceiver, liveQaFilter);
        IntentFilter syncFilter = new IntentFilter("syncBroadcast");
        syncFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        syncReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the sync receiver catches and prints exceptions from the reload; the liveQA
                // receiver lets them propagate.
                try {
                    loadEvents();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        registerReceiver(syncReceiver, syncFilter);

    }

    private BroadcastReceiver syncReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.livecase_event_activity);

        bindViews();

        setupToolbar();

        // Must follow bindViews, because setupRecyclerView and loadEvents use recyclerView,
        // swipeRefresh and emptyView.
        initialize();

        swipeRefresh.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);

        swipeRefresh.setEnabled(true);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefresh.setRefreshing(true);
                boolean result = AppConstant.isNetworkAvailable(LiveCaseEventActivity.this);

                if (result) {
                    // The second argument is passed as true; the spinner is cleared as soon as
                    // execute returns, not when the task finishes.
                    new GetLastSyncTask(LiveCaseEventActivity.this, true).execute();

                    swipeRefresh.setRefreshing(false);
                } else {
                    swipeRefresh.setRefreshing(false);
                    AppConstant.showNoInternetAlert(LiveCaseEventActivity.this);

                }

            }
        });

    }

    private void initialize() {
        events = new ArrayList<>();
        setupRecyclerView();
        loadEvents();
    }

    private void setupRecyclerView() {
        recyclerView.setHasFixedSize(true);
        //setting adapter to recycler view

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Type 1 comes from a tap on a row's main layout; any other type is ignored.
        recyclerView.setAdapter(new LiveCaseEventAdapter(this, events, new OnRecyclerClick() {
            @Override
            public void onRecyclerClick(int position, int type) {
                switch (type) {
                    case 1:
                        openComment(position);
                        break;

                }

            }
        }));
    }

    /**
     * The row's title is passed as the name extra and its event id as the id extra. pos
     * must index into events.
     */
    private void openComment(int pos) {
        Intent intent = new Intent(LiveCaseEventActivity.this, CommentActivity.class);
        intent.putExtra(getString(R.string.name), events.get(pos).getEventTitle());
        intent.putExtra(getString(R.string.id), events.get(pos).getEventId());
        startActivity(intent);
        overridePendingTransition(R.anim.animation, R.anim.animation2);
    }

    private void loadEvents() {


        // A fresh adapter is opened and closed around a single query on each call.
        dbAdapter = new EventsDbAdapter(this);

        // Cleared before either query so rows never pile up across reloads.
        events.clear();

        // Same id-extra test as onResume: present means filter by that streaming location, absent
        // means active events.
        if (getIntent().getStringExtra(getString(R.string.id)) != null) {
            try {
                dbAdapter.open();
                events.addAll(dbAdapter.getEventItemsByStreamingLoc(this, getIntent().getStringExtra(getString(R.string.id))));
                dbAdapter.close();
                updateViews();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else {
            try {
                dbAdapter.open();
                events.addAll(dbAdapter.getActiveEventItems(this));
                dbAdapter.close();
                updateViews();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }


    }

    private void updateViews() {
        recyclerView.getAdapter().notifyDataSetChanged();
        // With 0 events the list and swipe container go GONE and the empty view shows; with 3
        // events it is the reverse. Hiding swipeRefresh also removes pull-to-refresh while the
        // list is empty.
        recyclerView.setVisibility(events.size() > 0 ? View.VISIBLE : View.GONE);
        swipeRefresh.setVisibility(events.size() > 0 ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(events.size() > 0 ? View.GONE : View.VISIBLE);

    }

    private void setupToolbar() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        if (toolbar != null) {
            setSupportActionBar(toolbar);

            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            getSupportActionBar().setHomeButtonEnabled(true);

            // MapActivity sends the tapped marker's title as this extra, so location screens are
            // titled by location name.
            if (getIntent().getStringExtra(getString(R.string.name)) != null) {
                getSupportActionBar().setTitle(getIntent().getStringExtra(getString(R.string.name)));
            } else {
                getSupportActionBar().setTitle(getString(R.string.liveCase));
            }

        }

    }

    private void bindViews() {
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.item_swipe_container_list);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        emptyView=(CustomTextView)findViewById(R.id.txtNodata);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up arrow set in setupToolbar arrives as android.R.id.home and closes this
                // screen.
                supportFinishAfterTransition();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
