/*
 * Lists the committee members that carry one tag, filters them by name from the toolbar search
 * box, and opens a detail screen on tap. onCreateView builds the views and adapter in initViews
 * and then fills them in loadMembers, which needs that order. allMembers holds the full tag
 * result, and filteredMembers is the list the adapter shows, so both are changed in place and
 * never replaced. Pull to refresh starts a server sync task instead of reloading from the
 * database.
 */
package com.rallelin.boafocus2018.Community;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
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
import com.rallelin.boafocus2018.Util.OnRecyclerClick;
import com.rallelin.boafocus2018.customcontroll.DividerItemDecorationGrid;
import com.rallelin.boafocus2018.db.CommitteeDbAdapter;
import com.rallelin.boafocus2018.model.MemberListItem;

import java.util.ArrayList;
import java.util.Locale;

public class CommiteeListFrag extends Fragment {
    private RecyclerView recyclerView;
    private TextView noResultView;
    private ProgressBar progressBar;
    private CommiitteelistAdapter adapter;
    private Tracker tracker;
    private ArrayList<MemberListItem> allMembers,filteredMembers;
    private RecyclerView.LayoutManager layoutManager;
    private SwipeRefreshLayout swipeRefresh;
    private SearchView searchView;

    /**
     * Makes the shared search item visible for this screen and filters on every keystroke;
     * submitting does nothing extra because filtering has already happened.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.findItem(R.id.itemSearch).setVisible(true);
        searchView =(SearchView)MenuItemCompat.getActionView(menu.findItem(R.id.itemSearch));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                filterMembers(newText);
                return true;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater is cloned with the PollsTheme style so the reused exhibitors layout takes
        // this screen's theme.
        LayoutInflater myInflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.PollsTheme));
        View root=myInflater.inflate(R.layout.exhibitors_list, container, false);
        setHasOptionsMenu(true);
        // Obtain the shared Tracker instance.
        ConferenceApplication application = (ConferenceApplication) getActivity().getApplication();
        tracker = application.getTracker();
        tracker.setScreenName("Committee");
        initViews(root);
        loadMembers();
        return root;
    }

    /**
     * Requires a "fragmentTagId" argument; without arguments getArguments returns null and this
     * throws. The database result goes into filteredMembers and is then copied into allMembers, so
     * both start identical and any previous search text is dropped.
     */
    public void loadMembers(){
        CommitteeDbAdapter membersDb=new CommitteeDbAdapter(getActivity());
        try {
            membersDb.open();
        }catch (Exception e){
            e.printStackTrace();
        }
        allMembers.clear();
        filteredMembers.clear();
        filteredMembers.addAll(membersDb.getMembersByTag(getArguments().getString("fragmentTagId")));
        membersDb.close();
        allMembers.addAll(filteredMembers);
        adapter.notifyDataSetChanged();
        updateVisibility();
    }

    private void initViews(View v) {
        allMembers=new ArrayList<>();
        filteredMembers=new ArrayList<>();
        recyclerView = v.findViewById(R.id.recyclerQuetionAnswer);
        progressBar = v.findViewById(R.id.progressBar);
        noResultView = v.findViewById(R.id.txtNoResult);
        noResultView.setText("No Committee Found.");
        progressBar.setVisibility(View.GONE);
        noResultView.setVisibility(View.GONE);
        recyclerView.setHasFixedSize(true);
        // The three-column manager is set and then replaced by this two-column one, so the grid
        // ends up with two columns.
        layoutManager = new GridLayoutManager(getActivity(),2);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(),3));
        recyclerView.addItemDecoration(new DividerItemDecorationGrid(getActivity()));
        recyclerView.setLayoutManager(layoutManager);
        // The adapter gets filteredMembers itself, which is why loadMembers and filterMembers
        // clear and refill that list instead of assigning a new one.
        adapter = new CommiitteelistAdapter(getActivity(), filteredMembers, new OnRecyclerClick() {
            @Override
            public void onRecyclerClick(int pos, int viewType) {
                try {
                    // The position indexes filteredMembers, matching what is on screen while a
                    // search is active; the member's data goes to the detail activity under the
                    // key read from the string resource.
                    startActivity(new Intent(getActivity(),CommityMemberDetailActivity.class)
                    .putExtra(getString(R.string.object),filteredMembers.get(pos).getData()));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        recyclerView.setAdapter(adapter);

        swipeRefresh = v.findViewById(R.id.item_swipe_container_list);
        swipeRefresh.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped right after the sync task is started, without waiting for
                // it to finish. Without network, only the no-internet alert is shown.
                swipeRefresh.setRefreshing(true);
                if (AppConstant.isNetworkAvailable(getActivity())) {
                    CommitteMainFragment.reloading=false;
                    new GetLastSyncTask(getActivity(),true).execute();
                    swipeRefresh.setRefreshing(false);
                }else {
                    swipeRefresh.setRefreshing(false);
                    AppConstant.showNoInternetAlert(getActivity());
                }
            }
        });
    }

    public void updateVisibility() {
        // An empty list hides the swipe container too, so pull to refresh cannot be used until
        // members appear again.
        if(filteredMembers.size()==0){
            recyclerView.setVisibility(View.GONE);
            swipeRefresh.setVisibility(View.GONE);
            noResultView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }else{
            swipeRefresh.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            noResultView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Matching is a case-insensitive substring test on the raw name under the default locale. For
     * example, "ra" matches "Rahul" and "Kiran", and null or "" restores the full list.
     */
    public void filterMembers(String charText) {
        filteredMembers.clear();
        if (charText == null || charText.length() == 0) {
            filteredMembers.addAll(allMembers);
        } else {
            charText = charText.toLowerCase(Locale.getDefault());
            for (MemberListItem item : allMembers) {
                if (item.getName().toLowerCase(Locale.getDefault()).contains(charText))
                    filteredMembers.add(item);
            }
        }
        adapter.notifyDataSetChanged();
        updateVisibility();
    }
}
