/*
 * Shows the exhibitors for one tag, read from the local database, with a search box that narrows
 * the list by name. It keeps two lists: allExhibitors holds everything loaded for the tag, and
 * displayedExhibitors, the same list object the adapter draws, holds the current result. Both
 * lists are created in initViews, which must run before reloadExhibitors fills them. Each change
 * to the displayed list is followed by refreshList, which switches between the list and the empty
 * message and notifies the adapter. Pull to refresh starts a network sync through the parent
 * fragment instead of reading the database again.
 */
package com.rallelin.boafocus2018.Exhibitors;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.rallelin.boafocus2018.ConferenceApplication;
import com.rallelin.boafocus2018.R;
import com.rallelin.boafocus2018.Util.AppConstant;
import com.rallelin.boafocus2018.db.CommonTables;
import com.rallelin.boafocus2018.model.ExhibitorsData;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Locale;

public class ExhibitorsFragment extends Fragment {

    public TextView emptyText;
    public ProgressBar progressBar;
    /**
     * Shared with the adapter, so it is cleared and refilled in place and only assigned in
     * initViews, where the adapter is built on it.
     */
    public ArrayList<ExhibitorsData> displayedExhibitors;
    SearchView searchView;
    /**
     * Unfiltered rows for this tab's tag, the source every search filters from.
     */
    ArrayList<ExhibitorsData> allExhibitors;
    private Tracker tracker;
    public ExhibitorsAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView.LayoutManager layoutManager;
    public RecyclerView recyclerView;
    CommonTables dbTables;


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Only this per-tag list turns the search item on; the parent fragment's menu callback
        // hides it.
        menu.findItem(R.id.itemSearch).setVisible(true);

        MenuItem searchItem = menu.findItem(R.id.itemSearch);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String text) {
                // Submitting runs the same case-insensitive name match as typing. Empty text
                // restores every row; otherwise a row stays when its lowercased name contains the
                // lowercased query, so "ban" keeps "Urban Labs".
                displayedExhibitors.clear();
                if (text.length() == 0) {
                    displayedExhibitors.addAll(allExhibitors);
                } else {
                    String searchText = text.toLowerCase(Locale.getDefault());
                    for (int i = 0; i < allExhibitors.size(); i++) {
                        if (allExhibitors.get(i).getName().toLowerCase(Locale.getDefault()).contains(searchText)) {
                            displayedExhibitors.add(allExhibitors.get(i));
                        }
                    }
                }
                refreshList();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                // Runs on every keystroke, so the list narrows as the user types, rebuilding the
                // result from the full list each time rather than from the previous result.
                displayedExhibitors.clear();
                if (text.length() == 0) {
                    displayedExhibitors.addAll(allExhibitors);
                } else {
                    String searchText = text.toLowerCase(Locale.getDefault());
                    for (int i = 0; i < allExhibitors.size(); i++) {
                        if (allExhibitors.get(i).getName().toLowerCase(Locale.getDefault()).contains(searchText)) {
                            displayedExhibitors.add(allExhibitors.get(i));
                        }
                    }
                }
                updateEmptyState();
                refreshList();
                return true;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // Inflating through a clone of the inflater wrapped in PollsTheme gives this list that
        // theme whatever the activity's theme is.
        Context context = new ContextThemeWrapper(getActivity(), R.style.PollsTheme);
        LayoutInflater localInflater = inflator.cloneInContext(context);
        view = localInflater.inflate(R.layout.exhibitors_list, container, false);
        setHasOptionsMenu(true);
        tracker = ((ConferenceApplication) getActivity().getApplication()).getTracker();
        tracker.setScreenName("Exhibitors");
        initViews(view);
        // The database helper must exist before reloadExhibitors, which opens and closes it on
        // each load.
        dbTables = new CommonTables(getActivity());
        reloadExhibitors();
        return view;
    }

    /**
     * Replaces both lists with this tab's rows, looked up by the tag id the parent stored under
     * "fragmentTagId". The parent also calls this when its tab is selected. A failed open is only
     * printed, and the query still runs.
     */
    public void reloadExhibitors() {
        try {
            dbTables.open();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        displayedExhibitors.clear();
        allExhibitors.clear();
        displayedExhibitors.addAll(dbTables.findExhibitorsByTag(getArguments().getString("fragmentTagId")));
        dbTables.close();
        // The full list is copied from the freshly filled displayed list, so both start equal and
        // a later search narrows only the displayed one.
        allExhibitors.addAll(displayedExhibitors);
        updateEmptyState();
        refreshList();

    }

    private void initViews(View view) {
        displayedExhibitors = new ArrayList<>();
        allExhibitors = new ArrayList<>();

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerQuetionAnswer);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        emptyText = (TextView) view.findViewById(R.id.txtNoResult);
        emptyText.setText("No Exhibitors Found.");
        progressBar.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);

        // The adapter built next shares displayedExhibitors, so filtering never needs a new
        // adapter.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ExhibitorsAdapter(displayedExhibitors, getActivity(), this);
        recyclerView.setAdapter(adapter);

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.item_swipe_container_list);
        swipeRefresh.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped right after the sync is started, not when the sync
                // finishes.
                swipeRefresh.setRefreshing(true);
                boolean isConnected = AppConstant.isNetworkAvailable(getActivity());
                if (isConnected) {
                    // Clearing the parent's static flag lets its next reloadFragment call rebuild
                    // the tabs again.
                    ExhibitorsMainFragment.reloading = false;
                    ExhibitorsMainFragment.syncExhibitors(getActivity());
                    swipeRefresh.setRefreshing(false);
                } else {
                    // Offline, the spinner stops and an alert is shown; nothing is reloaded.
                    swipeRefresh.setRefreshing(false);
                    AppConstant.showNoInternetAlert(getActivity());
                }
            }
        });
    }


    /**
     * Refresh the list with the new items.
     */
    public void refreshList() {
        // Visibility is set from the current size first, then the adapter is told its whole shared
        // list changed.
        updateEmptyState();
            recyclerView.getAdapter().notifyDataSetChanged();
            adapter.setExhibitors(displayedExhibitors);

    }

    /**
     * An empty result hides the list and shows "No Exhibitors Found." Any row at all shows the
     * list instead.
     */
    public void updateEmptyState() {
        if (displayedExhibitors.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        }
    }
}
