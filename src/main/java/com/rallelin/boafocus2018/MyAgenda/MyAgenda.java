/*
 * Lists the events the user attends, grouped by day, and lets the user filter them by title.
 * loadEvents reads the attending dates and events from the local events database. It builds one
 * flat list in which each day header is followed by that day's event rows, then copies it into
 * allEvents. The search listener rebuilds displayedEvents from allEvents. Because the adapter
 * holds displayedEvents itself, every change is made in place and followed by updateVisibility,
 * which notifies the adapter and switches between the list and the "no result" text. A static
 * instance field exposes the live activity while it exists.
 */
package com.rallelin.boafocus2018.MyAgenda;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallelin.boafocus2018.R;
import com.rallelin.boafocus2018.Util.AppConstant;
import com.rallelin.boafocus2018.db.CommonTables;
import com.rallelin.boafocus2018.db.EventsDbAdapter;
import com.rallelin.boafocus2018.model.EventDataItems;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;

public class MyAgenda extends AppCompatActivity {

    ProgressBar progressBar;
    TextView noResultText;
    RecyclerView recyclerView;
    private CommonTables commonTables;

    /**
     * This is the same list object handed to MyAgendaDayAdapter, so it must be cleared and
     * refilled, never replaced, or the adapter would keep showing the old list.
     */
    public ArrayList<EventDataItems> displayedEvents;
    public MyAgendaDayAdapter adapter;
    /**
     * Set to the most recently created instance in onCreate, cleared in its onDestroy.
     */
    public static MyAgenda instance = null;
    /**
     * A full copy of the rows built by loadEvents, used as the source for search filtering so that
     * narrowing the query never loses rows.
     */
    public ArrayList<EventDataItems> allEvents;
    private SearchView searchView;
    /**
     * Stays -1 when the intent carries no "fragPosition"; it is passed to the adapter and decides
     * whether onBackPressed sets a result.
     */
    int fragPosition = -1;

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume rebuilds the list from the database, so attendance changes
        // made in another screen appear on return. On the first start this runs after the load
        // already done in initViews.
        try {
            loadEvents();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConstant.applyWindowSettings(this);
        setContentView(R.layout.activity_my_agenda);

        // Set before initViews so that code reaching MyAgenda.instance during setup already finds
        // this activity.
        instance = this;

        commonTables=new CommonTables(this);

        try {
            AppConstant.configureActivity(MyAgenda.this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            fragPosition = getIntent().getIntExtra("fragPosition",-1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        initViews();
        setupToolbar();
    }

    private void initViews() {
        progressBar= (ProgressBar) findViewById(R.id.progressBar);
        noResultText= (TextView) findViewById(R.id.txtNoResult);
        noResultText.setText("You are not attending any Agenda");
        progressBar.setVisibility(View.GONE);
        noResultText.setVisibility(View.GONE);

        recyclerView= (RecyclerView) findViewById(R.id.recylerEvents);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        RelativeLayout relativeLayoutBottom = (RelativeLayout) findViewById(R.id.relativelayoutBottom);
        relativeLayoutBottom.setVisibility(View.GONE);
        displayedEvents = new ArrayList<>();
        allEvents = new ArrayList<>();
        // The adapter is created before loadEvents fills the lists, so the first load only needs a
        // notify rather than a new adapter.
        adapter = new MyAgendaDayAdapter(displayedEvents,this,fragPosition);
        recyclerView.setAdapter(adapter);
        loadEvents();

    }
    public void loadEvents(){
        // Both lists are emptied so that repeated calls from onCreate and onResume do not
        // duplicate rows.
        displayedEvents.clear();
        allEvents.clear();
        EventsDbAdapter eventsDbAdapter=new EventsDbAdapter(MyAgenda.this);
        try {
            eventsDbAdapter.open();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each attending date contributes one header row and then its events, so the flat list
        // keeps days in the order the database returns the dates.
        ArrayList<Long> eventTimes=eventsDbAdapter.getAttendingDates();
        for(int i=0;i<eventTimes.size();i++) {
            Cursor cursor=eventsDbAdapter.getAttendingEventsCursor(eventTimes.get(i));
            // day header row, followed by that day's events
            EventDataItems item = new EventDataItems(0,String.valueOf(eventTimes.get(i)),cursor.getCount());
            displayedEvents.add(item);
            // On an empty cursor moveToFirst leaves it after the last row, so the loop body never
            // runs and only the header is added.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                item = new EventDataItems();
                item.setType(1);
                item.setConferenceId(cursor.getString(0));
                item.setEventId(cursor.getString(1));
                item.setEventTitle(cursor.getString(2));
                item.setAddress(cursor.getString(3));
                item.setDate(cursor.getLong(4));
                item.setStartTime(cursor.getLong(5));
                item.setEndTime(cursor.getLong(6));
                item.setNewStartTime(cursor.getLong(7));
                item.setNewEndTime(cursor.getLong(8));
                item.setIsAttending(cursor.getInt(9));
                item.setIsCancelled(cursor.getInt(10));
                item.setCanAttend(cursor.getInt(11));
                item.setTags(cursor.getString(13));
                item.setHall(cursor.getString(14));
                item.setChairman(cursor.getString(17));
                item.setCoChairman(cursor.getString(18));
                item.setConvenor(cursor.getString(15));
                item.setCoConvenor(cursor.getString(16));
                item.setModerator(cursor.getString(19));
                // The note lookup uses the same open database adapter, which is why close is
                // called only after all dates have been read.
                item.setHasNotes(eventsDbAdapter.hasSavedNote(cursor.getString(1)));
                // Every row gets the string "[]". The adapter parses it to an array of length 0,
                // finds no speaker names and hides the speaker row.
                item.setSpeakers(new JSONArray().toString());
                displayedEvents.add(item);

                cursor.moveToNext();
            }
            cursor.close();
        }

        // Copies the item references, not the items, so an attendance flag changed on a displayed
        // item is also seen through allEvents.
        allEvents.addAll(displayedEvents);
        eventsDbAdapter.close();
        updateVisibility();

    }
    protected void updateVisibility(){
        // Notifying first means the adapter rebinds from the list's current contents before the
        // empty or non-empty check picks which view to show.
        adapter.notifyDataSetChanged();
        if(displayedEvents.size()!=0){
            recyclerView.setVisibility(View.VISIBLE);
            noResultText.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            noResultText.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onBackPressed() {
        // Only an activity started without a "fragPosition" extra reports AppConstant.RESULT_CODE
        // to its caller.
        if(fragPosition==-1){
            setResult(AppConstant.RESULT_CODE);
        }
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cleared only if the field still points here, so destroying an older instance does not
        // null out a newer one that is already set.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
    private Toolbar toolbar;
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Both the filter and the search items are hidden, although the search view's listeners
        // below are still attached.
        MenuItem itemSearch=menu.findItem(R.id.itemFilter);
        itemSearch.setVisible(false);
        MenuItem item = menu.findItem(R.id.itemSearch);
        searchView = (SearchView) MenuItemCompat.getActionView(item);
        item.setVisible(false);

        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.requestFocus();
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                Log.d("Search Called", "---------------> List Size"+displayedEvents.size());
                displayedEvents.clear();
                // An empty query restores every row, headers included, and records in AppConstant
                // that the full list is showing.
                if (s.length() == 0) {
                    displayedEvents.addAll(allEvents);
                    AppConstant.showingAllEvents = true;
                } else {
                    AppConstant.showingAllEvents = false;
                    String search = s.toLowerCase(Locale.getDefault());
                    for (int i = 0; i < allEvents.size(); i++) {
                        try {
                            // Header rows (type 0) are dropped while filtering, so results are a
                            // flat list of events. For example, the query "KEY" becomes "key" and
                            // matches the title "Keynote Session". A null title throws inside the
                            // try, and that item is skipped.
                            if (allEvents.get(i).getType()!=0 && allEvents.get(i).getEventTitle().toLowerCase(Locale.getDefault()).contains(search)) {
                                displayedEvents.add(allEvents.get(i));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // This call already sets the list and "no result" visibility, so the check after
                // it gives the same result.
                updateVisibility();

                if(displayedEvents.size()==0){
                    recyclerView.setVisibility(View.GONE);
                    noResultText.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    noResultText.setVisibility(View.GONE);
                }

                return true;
            }

        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if(toolbar != null) {
            setSupportActionBar(toolbar);
            // The title goes through AppConstant.translate, so the shown text depends on the
            // current language data rather than the literal "Scheduler".
            getSupportActionBar().setTitle(AppConstant.translate("Scheduler", MyAgenda.this));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }
}
