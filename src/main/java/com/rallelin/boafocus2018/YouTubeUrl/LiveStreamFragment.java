/*
 * Screen listing live stream groups. It inflates youtube_fragment under PollsTheme, shows locally
 * stored rows at once and, if the network is up, starts a background sync that reloads from the
 * database on success. The list is created in setupList and shared with LiveStreamAdapter.
 * reloadItems clears and refills that same object in place, so the adapter sees new rows without
 * being replaced. dbAdapter must exist before setupList runs, because setupList reloads
 * immediately.
 */
package com.rallelin.boafocus2018.YouTubeUrl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallelin.boafocus2018.AsyncTask.GetYouTubeVideo;
import com.rallelin.boafocus2018.AsyncTask.OnApiCalled;
import com.rallelin.boafocus2018.R;
import com.rallelin.boafocus2018.Util.AppConstant;
import com.rallelin.boafocus2018.Util.UserDataPreferences;
import com.rallelin.boafocus2018.db.YouTubeDbAdapter;

import java.sql.SQLException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveStreamFragment extends Fragment {

    private View rootView;
    private ArrayList<YouTubeRowModel> items;

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;

    private TextView emptyView;

    public LiveStreamAdapter adapter;

    private YouTubeDbAdapter dbAdapter;

    public LiveStreamFragment() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Wrapping the activity in PollsTheme and cloning the inflater makes the inflated views
        // use that theme whatever the activity's own theme is.
        final Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.PollsTheme);
        LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);

        rootView = localInflater.inflate(R.layout.youtube_fragment, container, false);

        setHasOptionsMenu(true);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        emptyView = (TextView) rootView.findViewById(R.id.txtNodata);

        // Built before setupList, which reads from it right away through reloadItems.
        dbAdapter = new YouTubeDbAdapter(getActivity());

        setupList();

        return rootView;
    }

    private void setupList() {

        // The adapter keeps a reference to this list, so afterwards it is only cleared and
        // refilled, never reassigned.
        items = new ArrayList<>();

        //create adapter
        adapter = new LiveStreamAdapter(items,getActivity());

        //setup layout manager
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(adapter);

        // Local rows are loaded first, so the screen is filled even when the network call is
        // skipped or fails.
        reloadItems();

        if (AppConstant.isNetworkAvailable(getActivity())) {

            try {

                JSONObject params = new JSONObject();
                params.put("conference_id", UserDataPreferences.getConfId(getActivity()));
                // Both values come from stored user preferences and travel as the request
                // parameters.
                params.put("last_sync", UserDataPreferences.getYoutubeLastSync(getActivity()));

                // The first argument is true when the local reload above already found at least
                // one row.
                new GetYouTubeVideo(items.size() > 0, params, getActivity(), new OnApiCalled() {
                    @Override
                    public void onSuccess(String result, int count) {
                        reloadItems();
                    }

                    // On failure the rows already loaded from the database stay on screen
                    // unchanged.
                    @Override
                    public void onFailure(String result) {
                    }
                }).execute();

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    private void reloadItems() {

        //get items from database
        items.clear();
        // If open or the query throws SQLException, the list stays empty after the clear, and
        // updateVisibility shows the empty text.
        try {
            dbAdapter.open();
            items.addAll(dbAdapter.getVideoDates());

        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Closed outside the try, so it runs whether or not the query succeeded.
        dbAdapter.close();

        //notify adapter, will notify the view
        recyclerView.getAdapter().notifyDataSetChanged();

        //show/hide empty text
        updateVisibility();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    /**
     * Zero rows hides the list and shows the no-data text; one or more rows does the reverse.
     */
    private void updateVisibility() {

        //show/hide empty text
        if (items.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);

            adapter.notifyDataSetChanged();
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }
}
