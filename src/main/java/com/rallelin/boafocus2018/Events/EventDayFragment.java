/*
 * Shows the events of one conference day in a searchable list, as one page of the tabbed agenda.
 * Each onResume starts a GetDataTask, which reads the day's time slots and their events from the
 * database in the background. On the main thread its results replace both allEvents, the full
 * snapshot, and visibleEvents, the list the adapter draws. Typing in the search view rebuilds
 * visibleEvents from allEvents, and the current query is applied again after every load.
 * Pull-to-refresh and the filter menu item hand off to the parent agenda through its static
 * fields.
 */
package com.rallelin.boafocus2018.Events;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rallelin.boafocus2018.AsyncTask.GetLastSyncTask;
import com.rallelin.boafocus2018.R;
import com.rallelin.boafocus2018.Util.AppConstant;
import com.rallelin.boafocus2018.db.CommonTables;
import com.rallelin.boafocus2018.db.EventsDbAdapter;
import com.rallelin.boafocus2018.model.EventDataItems;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class EventDayFragment extends Fragment {

    /**
     * Backs the adapter directly: within one view this list object is only cleared and refilled,
     * never replaced, so the adapter built in onCreateView keeps seeing the current rows.
     */
    public ArrayList<EventDataItems> visibleEvents;
    /**
     * Full result of the last completed load; searches filter from here without touching the
     * database.
     */
    public ArrayList<EventDataItems> allEvents;
    public EventDayAdapter adapter;
    /**
     * Zero-based position of this page among the event dates, taken from the fragmentNo argument
     * and used to index the date list returned by getSpecialEventDates.
     */
    public int dayIndex;
    public MenuItem filterItem;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private LinearLayoutManager layoutManager;
    private TextView noResultText;
    private SearchView searchView;
    private ProgressBar progressBar;
    /**
     * Most recent load, kept so the next loadData call can cancel it.
     */
    private GetDataTask dataTask;
    private boolean showAll = true;
    private boolean specialAvailable = false;
    /**
     * 1 selects the per-slot query in GetDataTask and any other value selects loadEventItems; it
     * is also passed to the adapter.
     */
    private int viewType = 0;
    private String tagType = "Agenda";
    private CommonTables commonTables;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.event_day, container, false);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        noResultText = (TextView) rootView.findViewById(R.id.txtNoResult);
        noResultText.setText("No Events For Today.");
        progressBar.setVisibility(View.GONE);
        noResultText.setVisibility(View.GONE);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recylerEvents);
        Bundle bundle = getArguments();
        // getArguments is read without a null check, so the page must be created with an arguments
        // bundle, as the parent pager's getItem does.
        dayIndex = bundle.getInt("fragmentNo");
        specialAvailable = bundle.getBoolean("isSpecialAvailable", false);
        viewType = bundle.getInt("viewType", 0);
        tagType = bundle.getString("tagType", "Agenda");
        visibleEvents = new ArrayList<EventDataItems>();
        allEvents = new ArrayList<EventDataItems>();
        commonTables = new CommonTables(getActivity());
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is handed visibleEvents itself, which is why later code changes that list in
        // place and then calls refreshList.
        adapter = new EventDayAdapter(visibleEvents, getActivity(), dayIndex, viewType);
        recyclerView.setAdapter(adapter);
        setHasOptionsMenu(true);

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.item_swipe_container_list);
        swipeRefresh.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);
        // Starts disabled; the scroll listener below turns it on from onScrolled.
        swipeRefresh.setEnabled(false);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                swipeRefresh.setRefreshing(true);
                // Offline, the refresh is refused with an alert and nothing is reloaded.
                if (AppConstant.isNetworkAvailable(getActivity())) {
                    showAll = true;
                    // The static flag lets the parent agenda start another sync if it finds no
                    // events when rebuilt; the spinner is cleared right after the sync task
                    // starts, not when it finishes.
                    EventsFragment.needsReload = true;
                    new GetLastSyncTask(getActivity(), true).execute();
                    swipeRefresh.setRefreshing(false);
                } else {
                    swipeRefresh.setRefreshing(false);
                    AppConstant.showNoInternetAlert(getActivity());
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Despite its name this holds the pixel top of the first attached child, not a
                // position. It stays 0 with no children, so an empty list still allows refresh,
                // while a top of -40 after scrolling down turns refresh off.
                int firstCompletelyVisibleItemPosition = 0;
                if (EventDayFragment.this.recyclerView != null && EventDayFragment.this.recyclerView.getChildCount() != 0) {
                    firstCompletelyVisibleItemPosition = EventDayFragment.this.recyclerView.getChildAt(0).getTop();
                }
                // Pull-to-refresh only while the list is scrolled to the top
                swipeRefresh.setEnabled(firstCompletelyVisibleItemPosition >= 0);
            }
        });

        return rootView;
    }

    /**
     * Load Data
     */
    public void loadData(int dayPos) {


        // A cancelled AsyncTask does not run onPostExecute, so an older load cannot overwrite the
        // rows of a newer one even if both overlap in the background.
        if (dataTask != null) {
            dataTask.cancel(true);
        }
        dataTask = new GetDataTask();
        // The thread pool lets the loads of several day pages run side by side instead of queueing
        // on the serial default executor.
        dataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to the page reloads the day from the database.
        loadData(dayIndex);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        final MenuItem searchItem = menu.findItem(R.id.itemSearch);
        searchItem.setVisible(true);
        filterItem = menu.findItem(R.id.itemFilter);
        try {
            // An exception from the visibility check is only logged, so the search view below is
            // still set up.
            updateFilterVisibility();
        } catch (Exception e) {
            Log.d("EventDayFragment", e.toString());
        }
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setVisibility(View.VISIBLE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submit is consumed without action because filtering already happens on every
                // keystroke.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                filterEvents(newText);
                return true;
            }
        });
        filterItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem arg0) {
                try {
                    // filterDialog is a static built by the parent agenda; if it is missing the
                    // exception is printed and nothing opens. Returning false also leaves the
                    // click to the normal menu handling.
                    EventsFragment.filterDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
    }

    /**
     * Rebuilds visibleEvents from allEvents. An empty keyword restores every row. Otherwise a row
     * matches on a case-insensitive substring of its title, its speakers or its description. Header
     * rows (type 0) never match a keyword, and a row whose fields throw is skipped.
     */
    private void filterEvents(String keyword) {
        visibleEvents.clear();
        if (keyword.length() == 0) {
            visibleEvents.addAll(allEvents);
            showAll = true;
        } else {
            showAll = false;
            // Example: typing "Tax" becomes "tax" and keeps a session titled "Tax Planning", while
            // a type-0 header row is dropped even if its title would match.
            keyword = keyword.toLowerCase(Locale.getDefault());
            for (int i = 0; i < allEvents.size(); i++) {
                try {
                    if (allEvents.get(i).getType() != 0 && (allEvents.get(i)
                            .getEventTitle()
                            .toLowerCase(Locale.getDefault())
                            .contains(keyword) || tagMatches(i, keyword) || allEvents.get(i)
                            .getDesc()
                            .toLowerCase(Locale.getDefault())
                            .contains(keyword))) {
                        visibleEvents.add(allEvents.get(i));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        refreshList();
        if (visibleEvents.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            noResultText.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            noResultText.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the filter item only when the parent has loaded at least one tag and this page is not
     * in special mode. It throws when the static tagList is still null or the menu has not been
     * created yet, so callers wrap it.
     */
    public void updateFilterVisibility() throws Exception {
        if (EventsFragment.tagList.size() > 0 && !specialAvailable) {
            filterItem.setVisible(true);
        } else {
            filterItem.setVisible(false);
        }
    }

    /**
     * True when any element of the JSON array held in the item's speakers field contains the
     * keyword. For example, ["Finance","Tax"] matches "fin". Text that does not parse as JSON
     * gives false.
     */
    private boolean tagMatches(int i, String keyword) {
        {
            JSONArray jsonArray;
            try {
                jsonArray = new JSONArray(allEvents.get(i).getSpeakers());
                if (jsonArray.length() > 0) {
                    for (int j = 0; j < jsonArray.length(); j++) {
                        if (jsonArray.getString(j)
                                .toLowerCase()
                                .contains(keyword)) {
                            return true;
                        }
                    }
                } else {

                    return false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;

        }
    }

    public void refreshList() {
        // Dropping pooled views makes each row bind to a fresh view rather than a recycled one;
        // notifyDataSetChanged then redraws from the current contents of visibleEvents.
        recyclerView.getRecycledViewPool().clear();
        adapter.notifyDataSetChanged();
    }

    public void clearSearch() {
        if (searchView != null) {
            // Setting an empty query fires onQueryTextChange with "", so filterEvents restores
            // every row; before the menu exists searchView is null and nothing happens.
            searchView.setQuery("", true);
        }
    }

    /**
     * AsyncTask to load data
     */
    private class GetDataTask extends AsyncTask<Void, Void, Void> {
        /**
         * Each task fills its own list, so a cancelled task's partial rows never reach the shared
         * lists; onPostExecute copies them over.
         */
        ArrayList<EventDataItems> loaded = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {

            // A fresh adapter for each load; it and commonTables are both opened and closed inside
            // the lock below.
            EventsDbAdapter dbAdapter = new EventsDbAdapter(getActivity());

            // One load at a time per page, so a cancelled load cannot close the shared
            // connections while a newer load is still querying them.
            synchronized (commonTables) {
            try {
                // A failed open is only printed. The queries then run anyway, and whatever they
                // throw lands in the outer catch, which still closes both connections.
                try {
                    commonTables.open();
                    dbAdapter.open();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Example: with dates [d0, d1, d2] and dayIndex 1, every query below is scoped to
                // d1; a dayIndex past the end throws before any row is added, so the page ends up
                // showing its no-result text.
                ArrayList<Long> eventDates = dbAdapter.getSpecialEventDates(specialAvailable);

                ArrayList<Long> timeSlots = dbAdapter.getStartTimesForDate(eventDates.get(dayIndex), specialAvailable);

                for (int j = 0; j < timeSlots.size(); j++) {
                    // Rows are appended slot by slot in the order getStartTimesForDate returns;
                    // only the non-1 branch passes specialAvailable.
                    if (viewType == 1) {
                        loaded.addAll(dbAdapter.getEventItemsForSlot(getActivity(),
                                timeSlots.get(j),
                                eventDates.get(dayIndex),
                                commonTables));
                    } else {
                        loaded.addAll(dbAdapter.loadEventItems(getActivity(),
                                timeSlots.get(j),
                                eventDates.get(dayIndex),
                                commonTables,specialAvailable));
                    }

                }

                dbAdapter.close();
                commonTables.close();

            } catch (Exception e) {
                e.printStackTrace();
                dbAdapter.close();
                commonTables.close();
            }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The adapter's list is changed on the main thread only (changed in the background, it broke a
            // layout running at the same time). The snapshot is taken after the load, including a failed one,
            // so allEvents always matches the last load.
            visibleEvents.clear();
            visibleEvents.addAll(loaded);
            allEvents.clear();
            allEvents.addAll(visibleEvents);
            try {
                refreshList();
                if (visibleEvents.size() == 0) {
                    recyclerView.setVisibility(View.GONE);
                    noResultText.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    noResultText.setVisibility(View.GONE);
                }
                try {
                    updateFilterVisibility();
                } catch (Exception e) {
                    Log.d("EventDayFragment", e.toString());
                }
                if (searchView != null) {
                    // The current query is applied again to the fresh rows, so text typed before
                    // or during the load still narrows the list; an empty query restores all rows.
                    filterEvents(searchView.getQuery()
                            .toString());
                }
                progressBar.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


}
