/*
 * Shows every committee member stored in the local committee table in a RecyclerView and filters
 * that list live from the toolbar search box. Two lists share the data: allMembers holds the full
 * set read by refreshList, and filteredMembers is the list handed to CommiitteelistAdapter, so
 * filtering rewrites filteredMembers in place and then notifies the adapter. loadMembers runs when
 * the view is created and again on each "syncBroadcast" received while resumed, and it rereads the
 * table only when the table holds at least one member. Pull-to-refresh starts a GetLastSyncTask
 * when the network is up, and otherwise hides the list and shows a no-internet alert.
 */
package com.rallelin.boafocus2018.Community;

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
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.Tracker;
import com.rallelin.boafocus2018.AsyncTask.GetLastSyncTask;
import com.rallelin.boafocus2018.ConferenceApplication;
import com.rallelin.boafocus2018.R;
import com.rallelin.boafocus2018.Util.AppConstant;
import com.rallelin.boafocus2018.Util.OnRecyclerClick;
import com.rallelin.boafocus2018.db.CommitteeDbAdapter;
import com.rallelin.boafocus2018.db.CommonTables;
import com.rallelin.boafocus2018.model.MemberListItem;
import com.rallelin.boafocus2018.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Fragment loads List of committee members from DB
 */

public class CommitteeFragment extends Fragment {

    private BroadcastReceiver syncReceiver;
    /**
     * filteredMembers is passed to the adapter in initViews and is only ever cleared and refilled,
     * never reassigned, so the adapter and this fragment keep working on the same list object.
     */
    private ArrayList<MemberListItem> filteredMembers, allMembers;
    private SearchView searchView;
    private CommiitteelistAdapter adapter;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private CommonTables commonTables;
    private Tracker tracker;
    private SwipeRefreshLayout swipeRefresh;

    /**
     * @inheritdoc
     */
    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onResume, so the receiver is registered only while the fragment is resumed.
        getActivity().unregisterReceiver(syncReceiver);
    }

    /**
     * @inheritdoc
     */
    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter(
                "syncBroadcast"); // Set the intent you are filtering for in your IntentFilter

        // Set a custom priority for the receiver.
        intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);

        syncReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Rereads the table after a sync so newly stored members appear without recreating
                // the view.
                loadMembers();
            }
        };
        getActivity().registerReceiver(syncReceiver, intentFilter);
    }

    /**
     * @inheritdoc
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem searchItem = menu.findItem(R.id.itemSearch);
        // Shows the search item, which is hidden on other screens; the menu must already hold
        // R.id.itemSearch with a SearchView action view.
        searchItem.setVisible(true);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting does nothing extra because filtering already ran on each text change.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Clears first, so each keystroke rebuilds the visible list from allMembers rather
                // than narrowing the previous result.
                filteredMembers.clear();
                if (newText == null) {
                    filteredMembers.addAll(allMembers);
                } else {
                    // Matching is a case-insensitive substring test on name, designation, email
                    // and contact. Example: "SEC" lowers to "sec" and matches a designation
                    // "Secretary". An empty query matches every member, since any string contains
                    // "".
                    String filterPattern = newText.toLowerCase(Locale
                            .getDefault());

                    for (MemberListItem info : allMembers) {
                        // Conditions stop at the first match, so a null field throws only if it is
                        // reached before any match. Example: name matches, so a null designation
                        // is never read; on no name match, a null designation throws, and that
                        // member is logged and left out.
                        try {
                            if (info.getName()
                                    .toLowerCase(Locale.getDefault())
                                    .contains(filterPattern)
                                    || info.getDesignation()
                                    .toLowerCase(Locale.getDefault())
                                    .contains(filterPattern) || info.getEmail().
                                    toLowerCase(Locale.getDefault()).contains(filterPattern) ||
                                    info.getContact().toLowerCase(Locale.getDefault()).contains(filterPattern)) {
                                filteredMembers.add(info);
                            }
                        } catch (NullPointerException e) {
                            Log.e("Adapter Filter", e.toString());
                        }
                    }
                }
                // An empty result hides the list; a later non-empty result shows it again.
                if (filteredMembers.size() == 0) {
                    setEmptyState(true);
                } else {
                    setEmptyState(false);
                }
                adapter.notifyDataSetChanged();
                return true;
            }
        });
    }

    /**
     * @inheritdoc
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // The cloned inflater applies PollsTheme to this fragment's views only.
        LayoutInflater localInflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.PollsTheme));
        View root = localInflater.inflate(R.layout.community_fragment, container, false);
        tracker = ((ConferenceApplication) getActivity().getApplication()).getTracker();
        tracker.setScreenName("My Agenda Screen");
        initViews(root);
        return root;
    }

    private void initViews(View root) {
        filteredMembers = new ArrayList<>();
        allMembers = new ArrayList<>();
        commonTables = new CommonTables(getActivity());
        recyclerView = (RecyclerView) root.findViewById(R.id.recylerCommunity);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity()).build());
        adapter = new CommiitteelistAdapter(getActivity(), filteredMembers, new OnRecyclerClick() {
            @Override
            public void onRecyclerClick(int pos, int id) {

            }
        });
        recyclerView.setAdapter(adapter);
        swipeRefresh = (SwipeRefreshLayout) root.findViewById(R.id.item_swipe_container_list);

        swipeRefresh.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // executeOnExecutor returns at once, so the spinner is turned off right after the
                // sync starts; the list itself is reread only through loadMembers.
                swipeRefresh.setRefreshing(true);
                if (AppConstant.isNetworkAvailable(getActivity())) {
                    new GetLastSyncTask(getActivity(), true)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    swipeRefresh.setRefreshing(false);
                } else {
                    swipeRefresh.setRefreshing(false);
                    hideList();
                    AppConstant.showNoInternetAlert(getActivity());
                }
            }
        });
        // Runs once the adapter and views exist, since refreshList notifies the adapter and sets
        // the list's visibility.
        loadMembers();
    }

    /**
     * With zero stored members, the lists and the list's visibility are left as they were. A
     * failed open is printed and the count is still read.
     */
    private void loadMembers() {
        CommitteeDbAdapter mDbAdapter = new CommitteeDbAdapter(getActivity());
        try {
            mDbAdapter.open();
        } catch (Exception e) {
            e.printStackTrace();
        }
        int count = mDbAdapter.countMembers();
        mDbAdapter.close();

        if (count > 0) {
            refreshList();
        }
    }

    public void setEmptyState(boolean status) {
        if (status) {
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void refreshList() {
        CommitteeDbAdapter mCommDbAdapter = new CommitteeDbAdapter(getActivity());
        try {
            mCommDbAdapter.open();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both lists come from separate getAllMembers calls, and any text still in the search box
        // is not applied again, so after a refresh the full list shows until the query changes.
        allMembers.clear();
        filteredMembers.clear();
        filteredMembers.addAll(mCommDbAdapter.getAllMembers());
        allMembers.addAll(mCommDbAdapter.getAllMembers());
        if (filteredMembers.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        } else {
            recyclerView.setVisibility(View.GONE);
        }
        // The adapter is closed only after both reads.
        mCommDbAdapter.close();
    }

    /**
     * Used when pull-to-refresh finds no network, leaving an empty area under the alert.
     */
    private void hideList() {
        recyclerView.setVisibility(View.GONE);
    }
}
