/*
 * Shows the speakers for the "tagName" argument. A background task loads them from CommonTables
 * and sorts them by name. On the main thread the result is copied into allSpeakers, the master
 * list, and into visibleSpeakers, the list the adapter holds. Typing in the search box refills
 * visibleSpeakers from allSpeakers by name substring. A receiver registered between onResume and
 * onPause reloads on "syncBroadcast", and pull-to-refresh starts GetLastSyncTask when online.
 * updateEmptyState switches between the list and the "No Speakers Found." text after each change,
 * and initViews must run before loadData because the task writes into its lists and views.
 */
package com.rallelin.boafocus2018.Speakers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.rallelin.boafocus2018.AsyncTask.GetLastSyncTask;
import com.rallelin.boafocus2018.ConferenceApplication;
import com.rallelin.boafocus2018.R;
import com.rallelin.boafocus2018.Util.AppConstant;
import com.rallelin.boafocus2018.db.CommonTables;
import com.rallelin.boafocus2018.model.SpeakerModel;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeakerFragment extends Fragment {
    private RecyclerView speakerList;
    private ProgressBar progressBar;
    private TextView noResultText;
    /**
     * The adapter holds this exact object, so it is only cleared and refilled and never
     * reassigned; a new list would leave the adapter showing the old one.
     */
    private ArrayList<SpeakerModel> visibleSpeakers;
    /**
     * This is the unfiltered result of the last load, from which every search rebuilds
     * visibleSpeakers.
     */
    private ArrayList<SpeakerModel> allSpeakers;
    private SpeakerAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private Tracker tracker;
    private CommonTables commonTables;
    private GetDataTask dataTask;
    private BroadcastReceiver syncReceiver;
    private SearchView searchView;
    private SwipeRefreshLayout swipeRefresh;
    private Menu menu;

    @Override
    public void onPause() {
        super.onPause();
        // This is paired with the registration in onResume, and each resume creates a new
        // receiver, so the one unregistered is always the latest.
        getActivity().unregisterReceiver(syncReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any "syncBroadcast" received while the fragment is resumed reloads from the database.
        IntentFilter intentFilter = new IntentFilter("syncBroadcast");
        intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);

        syncReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loadData();
            }
        };
        getActivity().registerReceiver(syncReceiver, intentFilter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        this.menu = menu;

        menu.findItem(R.id.itemSearch).setVisible(true);
        menu.findItem(R.id.itemAbout).setVisible(false);
        menu.findItem(R.id.itemProfile).setVisible(false);
        menu.findItem(R.id.itemAttachment).setVisible(false);
        menu.findItem(R.id.itemNote).setVisible(false);
        menu.findItem(R.id.itemFilter).setVisible(false);

        // Each keystroke refilters the list. Submit is consumed with no further action because
        // filtering has already happened.
        searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.itemSearch));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                filterSpeakers(s);
                return true;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater is cloned with PollsTheme so the fragment's views take that theme
        // regardless of the activity's theme.
        LayoutInflater newInflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.PollsTheme));
        View rootView = newInflater.inflate(R.layout.speaker_fragment, container, false);
        setHasOptionsMenu(true);
        initViews(rootView);
        tracker = ((ConferenceApplication) getActivity().getApplication()).getTracker();
        tracker.setScreenName("Speakers");
        // The first load runs after initViews, which created the lists and adapter that the task's
        // onPostExecute writes into.
        loadData();
        return rootView;
    }

    public void loadData() {

        // AsyncTask does not call onPostExecute for a cancelled task, so an older load cannot
        // overwrite the result of a newer one.
        if (dataTask != null) {
            dataTask.cancel(true);
        }
        dataTask = new GetDataTask();
        dataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void initViews(View rootView) {
        visibleSpeakers = new ArrayList<SpeakerModel>();
        allSpeakers = new ArrayList<>();
        speakerList = (RecyclerView) rootView.findViewById(R.id.recylerSpeaker);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        noResultText = (TextView) rootView.findViewById(R.id.txtNoResult);
        noResultText.setText("No Speakers Found.");
        progressBar.setVisibility(View.GONE);
        noResultText.setVisibility(View.GONE);
        speakerList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        speakerList.setLayoutManager(layoutManager);
        // The adapter shares visibleSpeakers by reference; see the note on that field.
        adapter = new SpeakerAdapter(visibleSpeakers, getActivity(), R.layout.speaker_list_row_new);
        speakerList.setAdapter(adapter);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.item_swipe_container_list);
        swipeRefresh.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is cleared in both branches right away, so it does not wait for the
                // sync to finish. Offline, the user gets an alert and the empty state is
                // refreshed.
                swipeRefresh.setRefreshing(true);
                boolean isNetworkReachable = AppConstant.isNetworkAvailable(getActivity());
                if (isNetworkReachable) {
                    swipeRefresh.setRefreshing(false);
                    new GetLastSyncTask(getActivity(), true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    swipeRefresh.setRefreshing(false);
                    updateEmptyState();
                    AppConstant.showNoInternetAlert(getActivity());
                }
            }
        });
    }

    private class GetDataTask extends AsyncTask<Void, Void, Void> {
        /**
         * This list is filled in the background and is read only in onPostExecute, which copies it
         * into the fragment's lists.
         */
        ArrayList<SpeakerModel> loaded = new ArrayList<SpeakerModel>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Locking on the fragment keeps two overlapping tasks from opening and closing the
            // shared CommonTables at the same time. An open failure is only logged, and loading is
            // still attempted.
            synchronized (SpeakerFragment.this) {
                if (commonTables == null) {
                    commonTables = new CommonTables(getActivity());
                }
                try {
                    commonTables.open();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                commonTables.loadSpeakers(getArguments().getString("tagName"), loaded);
                commonTables.close();
            }

            // Sorting here keeps the name comparisons, which each parse two JSON strings, off the
            // main thread.
            Collections.sort(loaded, new SortCase());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // the adapter's list is changed on the main thread only (changed in the background, it broke a layout)
            visibleSpeakers.clear();
            visibleSpeakers.addAll(loaded);
            // allSpeakers is rebuilt from the full load before filtering, so the filter below
            // works on fresh data.
            allSpeakers.clear();
            allSpeakers.addAll(visibleSpeakers);
            // This reapplies the current query so a reload keeps the search. filterSpeakers itself
            // notifies the adapter. searchView is null until the options menu has been created.
            if (searchView != null) {
                filterSpeakers(searchView.getQuery().toString());
            }
            try {
                adapter.notifyDataSetChanged();
                updateEmptyState();
                progressBar.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void updateEmptyState() {
        // When the list is empty, the swipe container is hidden along with the list, so the
        // message alone fills the screen.
        if (visibleSpeakers.size() == 0) {
            swipeRefresh.setVisibility(View.GONE);
            speakerList.setVisibility(View.GONE);
            noResultText.setVisibility(View.VISIBLE);
            noResultText.setText("No Speakers Found.");
            progressBar.setVisibility(View.GONE);
        } else {
            swipeRefresh.setVisibility(View.VISIBLE);
            speakerList.setVisibility(View.VISIBLE);
            noResultText.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Matches are a case-insensitive substring of the "name" field, for example query "SH" matches
     * any name containing "sh". A null or missing name counts as "" and never matches a non-empty
     * query. Records that fail to parse are logged and dropped. Matches keep allSpeakers' sorted
     * order.
     */
    public void filterSpeakers(String query) {
        visibleSpeakers.clear();
        if (query == null || query.length() == 0) {
            visibleSpeakers.addAll(allSpeakers);
        } else {
            String text = query.toLowerCase(Locale.getDefault());
            for (int i = 0; i < allSpeakers.size(); i++) {
                try {
                    JSONObject jsonObject = new JSONObject(allSpeakers.get(i).getSpeakerData());
                    String data = "";
                    if (jsonObject.has("name")) {
                        data = jsonObject.isNull("name") ? "" : jsonObject.getString("name");
                    }
                    if (!data.toLowerCase(Locale.getDefault()).contains(text)) {
                        continue;
                    }
                    visibleSpeakers.add(allSpeakers.get(i));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        adapter.notifyDataSetChanged();
        updateEmptyState();
    }

    /**
     * Speakers are ordered by their "name" field using String.compareTo, which compares UTF-16
     * code units, so "Z" sorts before "a".
     */
    private class SortCase implements Comparator<SpeakerModel> {
        @Override
        public int compare(SpeakerModel o1, SpeakerModel o2) {
            return compareBySpeakerName(o1, o2);
        }

        public int compareBySpeakerName(SpeakerModel o1, SpeakerModel o2) {
            String jsonStringFirst = o1.getSpeakerData();
            String jsonStringSecond = o2.getSpeakerData();
            JSONObject jsonArgFirst;
            String speakerNameFirst = "";
            JSONObject jsonArgSecond;
            String speakerNameSecond = "";
            try {
                jsonArgFirst = new JSONObject(jsonStringFirst);
                jsonArgSecond = new JSONObject(jsonStringSecond);
                // If either record fails to parse, neither name is read and the pair compares
                // equal. A missing name counts as "", which sorts before any non-empty name.
                if (jsonArgFirst.has("name")) {
                    speakerNameFirst = jsonArgFirst.getString("name");
                }
                if (jsonArgSecond.has("name")) {
                    speakerNameSecond = jsonArgSecond.getString("name");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return speakerNameFirst.compareTo(speakerNameSecond);
        }
    }
}
