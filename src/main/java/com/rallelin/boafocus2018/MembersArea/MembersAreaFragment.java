/*
 * Shows a searchable list of conference members. The list is filled from a local database and kept
 * in step with a server. On screen creation the fragment counts the stored members. If some are
 * stored, it shows them and syncs in the background when online; if none are stored, it shows the
 * empty state and starts a sync. GetCommittees posts the conference id, user id and last sync
 * time, turns the reply into MemberListItem objects, saves them through MembersDbAdapter and then
 * calls loadMembers. GetDataTask copies the stored members into allMembers and items on the main
 * thread, and the search box filters allMembers into items, which the RecyclerView adapter shows.
 */
package com.rallelin.boafocus2018.MembersArea;

import android.content.Context;
import android.content.SharedPreferences;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.rallelin.boafocus2018.ConferenceApplication;
import com.rallelin.boafocus2018.R;
import com.rallelin.boafocus2018.Util.AppConstant;
import com.rallelin.boafocus2018.Util.JSONParser;
import com.rallelin.boafocus2018.Util.UpdateMemberListCallback;
import com.rallelin.boafocus2018.Util.UserDataPreferences;
import com.rallelin.boafocus2018.db.MembersDbAdapter;
import com.rallelin.boafocus2018.model.MemberListItem;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Implements UpdateMemberListCallback because initViews passes this fragment to
 * MemberslistAdapter, so a change made from a row can trigger a reload here.
 */
public class MembersAreaFragment extends Fragment implements UpdateMemberListCallback {

    RecyclerView recyclerView;
    public MemberslistAdapter adapter;

    /**
     * items is the very list the adapter was built with and holds what is on screen; allMembers
     * holds the full set last read from the database and is what every search filters. After
     * initViews both are only cleared and refilled, never reassigned, so the adapter keeps seeing
     * items.
     */
    ArrayList<MemberListItem> items;
    ArrayList<MemberListItem> allMembers;

    TextView noResultText;
    View rootView;

    SearchView searchView;
    SwipeRefreshLayout swipeRefresh;
    private ProgressBar progressBar;
    /**
     * Shared by initViews and GetCommittees; GetDataTask opens its own adapter instead of using
     * this one.
     */
    private MembersDbAdapter dbAdapter;
    private Tracker tracker;
    /**
     * Kept so loadMembers can cancel the previous read before starting a new one.
     */
    private GetDataTask dataTask;

    /**
     * Shows the search item alone from the shared menu and wires the filter; searchView is only
     * assigned here, and onMemberListUpdated uses it.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.findItem(R.id.itemSearch).setVisible(true);
        menu.findItem(R.id.itemProfile).setVisible(false);
        menu.findItem(R.id.itemAttachment).setVisible(false);
        menu.findItem(R.id.itemNote).setVisible(false);
        MenuItem m = menu.findItem(R.id.itemSearch);
        searchView = (SearchView) MenuItemCompat.getActionView(m);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String arg0) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                // Each keystroke rebuilds items from allMembers: a member matches when the
                // lowercased query is a substring of its name, contact, email or city, so "lon"
                // matches a member whose city is "London". An empty query matches every member
                // because every string contains "".
                items.clear();
                if (text == null) {
                    items.addAll(allMembers);
                } else {
                    text = text.toLowerCase(Locale.getDefault());
                    for (MemberListItem item : allMembers) {
                        // Because || stops at the first true test, a member whose name matches is
                        // added even if a later field is null; a null in a field that is reached
                        // throws NullPointerException, which is logged, and that member is left
                        // out.
                        try {
                            Log.d("Delegate Directory", item.getName());
                            if (item.getName().toLowerCase(Locale.getDefault()).contains(text) || item.getContact().toLowerCase(Locale.getDefault()).contains(text) || item.getEmail().toLowerCase(Locale.getDefault()).contains(text) || item.getCity().toLowerCase(Locale.getDefault()).contains(text))
                                items.add(item);
                        } catch (NullPointerException e) {
                            Log.e("Adapter Filter", e.toString());
                        }
                    }
                }
                // The adapter only sees the new contents of items after this notify, and the
                // empty-state view then reflects whether anything matched.
                refreshList();
                if (items.size() == 0) { showEmptyState(true);
                } else { showEmptyState(false);
                }
                return true;
            }

        });

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,	final Bundle savedInstanceState) {
        // Cloning the inflater into a PollsTheme context gives this fragment's views that theme
        // without changing the activity's.
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper( getActivity(), R.style.PollsTheme );
        LayoutInflater localInflater = inflater.cloneInContext( contextThemeWrapper );
        rootView = localInflater.inflate(R.layout.frag_member_area, container, false);
        // Without this call onCreateOptionsMenu is never invoked, so searchView would stay unset.
        setHasOptionsMenu(true);
        // initViews has to run first because everything below uses its views and lists; it may
        // itself already start a load or a sync.
        initViews();
        tracker = ((ConferenceApplication) getActivity().getApplication()).getTracker();
        tracker.setScreenName("Delegate Directory");


        // A separate adapter is opened only to count members; a sync starts here only when members
        // are already stored and the network is up, while the empty-store case is handled in
        // initViews.
        MembersDbAdapter adapter = new MembersDbAdapter(getActivity());
        try {
            adapter.open();
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        if (adapter.countMembers() > 0 && AppConstant.isNetworkAvailable(getActivity())) {
            GetCommittees getCommittees = new GetCommittees(false);
            getCommittees.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        adapter.close();

        // If initViews already started a read, loadMembers cancels it and starts a fresh one, so
        // only the latest read fills the list.
        loadMembers();



        return rootView;
    }

    /**
     * Called by MemberslistAdapter after a row changes: the list is reloaded from the database and
     * scrolled back to that row. Clearing the query without submitting fires onQueryTextChange,
     * which refills items from the current allMembers before the reload finishes.
     */
    @Override
    public void onMemberListUpdated(int position) {
        loadMembers();
        recyclerView.scrollToPosition(position);
        searchView.setQuery("", false);
        AppConstant.hideKeyboard(getActivity(), rootView);
    }

    private void initViews() {
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recylerEvents);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        items = new ArrayList<MemberListItem>();
        allMembers = new ArrayList<MemberListItem>();
        // The adapter is given items itself rather than a copy, which is why refreshList only
        // needs to notify it.
        adapter = new MemberslistAdapter(getActivity(), items, this);

        ((ProgressBar)rootView.findViewById(R.id.progressBar)).setVisibility(View.GONE);

        //following lines are to make view act as Swipe Refresh View.
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.item_swipe_container_list);
        swipeRefresh.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE,
                Color.YELLOW);


        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is switched off as soon as the sync is queued; from then on
                // progressBar shows progress, and GetCommittees.onPreExecute disables swiping
                // until the sync ends.
                swipeRefresh.setRefreshing(true);
                if (AppConstant.isNetworkAvailable(getActivity())) {
                    GetCommittees getCommittees = new GetCommittees(true);
                    getCommittees.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    swipeRefresh.setRefreshing(false);
                } else {
                    swipeRefresh.setRefreshing(false);
                    AppConstant.showNoInternetAlert(getActivity());
                }
            }
        });

        noResultText = (TextView) rootView.findViewById(R.id.txtNoResult);
        noResultText.setText("No Members Found");

        recyclerView.setAdapter(adapter);

        // The stored member count picks the start state: with members the list is loaded; with
        // none the empty state shows and a sync starts without a network check. A negative count
        // takes neither branch.
        if (dbAdapter == null) {
            dbAdapter = new MembersDbAdapter(getActivity());
        }
        try {
            dbAdapter.open();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }

        int count = dbAdapter.countMembers();
        dbAdapter.close();

        if (count > 0) {
            loadMembers();
        } else if (count == 0) {
            showEmptyState(true);
            new GetCommittees(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }



    /**
     * cancel(true) also interrupts the running read, and a cancelled AsyncTask skips
     * onPostExecute, so an older read can never overwrite the lists after a newer one starts.
     */
    private void loadMembers() {
        if (dataTask != null) {
            dataTask.cancel(true);
        }

        dataTask = new GetDataTask();
        dataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Clearing the recycled view pool stops stale row views from being reused before the full
     * data-set change is applied.
     */
    public void refreshList(){
        recyclerView.getRecycledViewPool().clear();
        adapter.notifyDataSetChanged();
    }

    public void showEmptyState(boolean show) {
        if (show) {
            // Replaces the "No Members Found" text set in initViews.
            noResultText.setText("No Members");
            noResultText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            noResultText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /////////////////////GetCommittees///////////////////////////////////////////
    private class GetCommittees extends AsyncTask<Void,Void,Void>{

        /**
         * statusCode and success choose the branch in onPostExecute; statusCode stays 0 if the
         * request fails before parsing, and success stays false unless a 200 reply carries a true
         * flag.
         */
        int statusCode;
        String message="";
        boolean refresh=false;
        ArrayList<MemberListItem> members = new ArrayList<MemberListItem>();
        boolean success;

        public GetCommittees(boolean refresh) {
            this.refresh= refresh;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Disables the swipe gesture so another sync cannot be started while this one runs;
            // onPostExecute enables it again.
            swipeRefresh.setEnabled(false);
            swipeRefresh.setRefreshing(false);

            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            JSONParser json = new JSONParser(getActivity());
            String[] strings = null;
            try {
                // The body is one JSON object with conference_id, user and last_sync; last_sync is
                // the time onPostExecute stores after the previous successful sync.
                String data = new JSONStringer()
                        .object()
                        .key("conference_id")
                        .value(UserDataPreferences.getConfId(getActivity()))
                        .key("user")
                        .value(UserDataPreferences.getUserId(getActivity()))
                        .key("last_sync")
                        .value(UserDataPreferences.getMemberLastSync(getActivity()))
                        .endObject()
                        .toString();

                strings = json.postJson("http://api.conference-app.example:1344/api/v1/e-directory/with-shared-list",data);
                // postJson returns the HTTP status as text in element 0 and the response body in
                // element 1.
                statusCode= Integer.parseInt(strings[0]);
                Log.d("Delegate Directory", strings[1].toString());
                if (statusCode == 200) {

                    JSONObject jsonObject = new JSONObject(strings[1]);
                    if (jsonObject.has("flag"))
                        success = jsonObject.getBoolean("flag");
                    else
                        success = false;

                    if (jsonObject.has("message"))
                        message = jsonObject.getString("message");
                    else
                        message = "";

                    // success and message are set before the data array is read, so a reply with a
                    // true flag but no data array still reaches the save step with no members.
                    JSONArray jsonArray = jsonObject.getJSONArray("data");

                    for(int i=0;i<jsonArray.length();i++){
                        JSONObject obj = jsonArray.getJSONObject(i);
                        // Skip the logged-in user
                        if (!obj.getString("id").equals(UserDataPreferences.getUserId(getActivity())))
                            members.add(new MemberListItem(
                                    obj.has("name") ? (obj.isNull("name") ?  "" : obj.getString("name")) : "",

                                    obj.has("cell") ? (obj.isNull("cell") ?  "" : obj.getString("cell")) : "",

                                    obj.has("cell2") ? (obj.isNull("cell2") ?  "" : obj.getString("cell2")) : "",

                                    obj.has("email") ? (obj.isNull("email") ?  "" : obj.getString("email")) : "",

                                    obj.has("education") ? (obj.isNull("education") ?  "" : obj.getString("education")) : "",

                                    obj.has("image") ? (obj.isNull("image") ?  "" : obj.getString("image")) : "",

                                    obj.has("id") ? (obj.isNull("id") ?  "" : obj.getString("id")) : "",

                                    obj.has("shared_id") ? (obj.isNull("shared_id") ?  "" : obj.getString("shared_id")) : "",

                                    obj.has("status") ? (obj.isNull("status") ?  3 : obj.getInt("status")) : 3,

                                    obj.has("reg_id") ? (obj.isNull("reg_id") ?  "" : obj.getString("reg_id")) : "",

                                    obj.has("city") ? (obj.isNull("city") ?  "" : obj.getString("city")) : "",

                                    obj.has("updatedAt") ? (obj.isNull("updatedAt") ?  0L : AppConstant.parseDate(obj.getString("updatedAt"))) : 0L,

                                    obj.has("country_code") ? (obj.isNull("country_code") ?  "" : obj.getString("country_code")) : "",

                                    obj.has("country_iso_code") ? (obj.isNull("country_iso_code") ?  "" : obj.getString("country_iso_code")) : "",


                                    obj.has("req_sent_by") ? (obj.isNull("req_sent_by") ?  "" : obj.getString("req_sent_by")) : "",
                                    obj.has("req_sent_to") ? (obj.isNull("req_sent_to") ?  "" : obj.getString("req_sent_to")) : "",

                                    obj.has("designation") ? (obj.isNull("designation") ?  "" : obj.getString("designation")) : ""

                            ));

                    }
                }
            }catch (JSONException e) {
                // Each failure is only printed; members keeps whatever was parsed before it.
                e.printStackTrace();

            } catch (NullPointerException e1) {
                e1.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                swipeRefresh.setEnabled(true);
                swipeRefresh.setRefreshing(false);

                // On success the members are saved before loadMembers runs, so the read sees the
                // new rows; the current time then becomes the next last_sync, and the first-member
                // flag is set.
                if (success) {
                    if (dbAdapter == null)
                        dbAdapter = new MembersDbAdapter(getActivity());

                    try {
                        dbAdapter.open();
                        dbAdapter.saveMembers(members);
                        dbAdapter.close();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }

                    loadMembers();
                    UserDataPreferences.saveMemberLastSync(getActivity(), AppConstant.currentTimeMillis());
                    saveFirstMemberTime(getActivity(),true);
                }
                else if (statusCode == 200) {
                    if (items.size() > 0) {
                        recyclerView.setVisibility(View.VISIBLE);
                        noResultText.setVisibility(View.GONE);
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        noResultText.setVisibility(View.VISIBLE);
                    }
                }
                else{
                    // Reached for a non-200 status, including 0 when the request never completed.
                    AppConstant.showAlertDialog(getActivity(), "Error", "Unable to connect Server.\nPlease try after some time.");
                    if (items.size() > 0) {
                        recyclerView.setVisibility(View.VISIBLE);
                        noResultText.setVisibility(View.GONE);
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        noResultText.setVisibility(View.VISIBLE);
                    }
                }
                progressBar.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private class GetDataTask extends AsyncTask<Void, Void, Void> {
        ArrayList<MemberListItem> loaded = new ArrayList<MemberListItem>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Uses its own adapter so the read does not depend on the open or closed state of
                // the fragment's dbAdapter.
                MembersDbAdapter taskDbAdapter = new MembersDbAdapter(getActivity());
                try {
                    taskDbAdapter.open();
                } catch(Exception ex) { ex.printStackTrace(); }

                // If opening or reading fails, loaded stays the empty list from the field, and
                // onPostExecute then shows the empty state.
                loaded = taskDbAdapter.getAllMembers();

                taskDbAdapter.close();

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            try {
                // the adapter's list is changed on the main thread only (changed in the background, it broke a layout)
                allMembers.clear();
                items.clear();

                items.addAll(loaded);
                allMembers.addAll(items);

                refreshList();

                if (items.size() > 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                    noResultText.setVisibility(View.GONE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    noResultText.setVisibility(View.VISIBLE);
                }

                progressBar.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Writes the flag under "fMemTime" in the private "firstmember" preferences; commit writes
     * synchronously, and the only caller here runs it on the main thread from onPostExecute.
     */
    public static void saveFirstMemberTime(Context context, boolean b) {
        SharedPreferences settings = context.getSharedPreferences("firstmember", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("fMemTime", b);
        editor.commit();
    }
}
