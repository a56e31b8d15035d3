/*
 * Builds a tabbed pager with one page for each distinct event date in the local events database,
 * where each page is an IirsiEventDayHallFragment told only its index through the "fragmentNo"
 * argument. On view creation it counts the stored events; if there are none it starts a sync task
 * instead of building pages. While the fragment is resumed, a "syncBroadcast" receiver can reload
 * the whole view once, guarded by a preference flag, and can refill the hall lists. loadHalls
 * fills three public static lists with the distinct, sorted hall names from every event row, plus
 * the saved names and positions from preferences. A bottom bar that opens MyAgenda is shown only
 * while the attending count is above zero, and tapping the no-result text reloads the view.
 */
package com.rallelin.boafocus2018.eventiirsi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.rallelin.boafocus2018.AsyncTask.GetLastSyncTask;
import com.rallelin.boafocus2018.ConferenceApplication;
import com.rallelin.boafocus2018.MyAgenda.MyAgenda;
import com.rallelin.boafocus2018.R;
import com.rallelin.boafocus2018.Util.AppConstant;
import com.rallelin.boafocus2018.Util.UserDataPreferences;
import com.rallelin.boafocus2018.db.EventsDbAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;

public class IirsiEventsHallsFragment extends Fragment implements View.OnClickListener {

    public ViewPager viewPager;
    private TabLayout tabLayout;
    public ViewPagerAdapter pagerAdapter;
    private BroadcastReceiver syncReceiver;
    /**
     * Index of the page to show first. It comes from the "selectedDay" argument and stays 0 when
     * there are no arguments or the key is absent.
     */
    private int selectedDay = 0;

    private RelativeLayout bottomLayout;

    private TextView noResultText;
    private Tracker tracker;

    /**
     * These lists are static, so every instance shares them and they outlive a recreated view.
     * loadHalls clears and refills all three on each call, so their contents always reflect the
     * latest database and preference read.
     */
    public static ArrayList<String> allHalls = new ArrayList<>(), savedHalls = new ArrayList<>();
    public static ArrayList<Integer> savedHallIds = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.event_tab, container, false);
        initViews(v);
        tracker = ((ConferenceApplication) getActivity().getApplication()).getTracker();
        tracker.setScreenName("My Agenda Screen");

        // getInt returns 0 for a missing key, which opens the first day.
        if (getArguments() != null)
            selectedDay = getArguments().getInt("selectedDay");

        Log.d("Agenda", "setPage:" + selectedDay);

        EventsDbAdapter db = new EventsDbAdapter(getActivity());
        try {
            db.open();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The count is used only to choose between starting a sync and building the pages now.
        int eventCount = db.getEventCount();
        db.close();

        // No events stored yet: trigger a sync instead of building the pages
        if (eventCount == 0) {
            // Stores 1L as the last-sync value before the task runs. No pages are built on this
            // path; a later "syncBroadcast" handled in onResume can reload the view.
            UserDataPreferences.saveLastSync(getActivity(), 1L);
            GetLastSyncTask task = new GetLastSyncTask(getActivity(), true);
            task.execute();
        } else {
            loadPages();
        }

        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Both items are expected to exist in the host's menu; they are hidden while this screen
        // is shown.
        MenuItem itemSearch = menu.findItem(R.id.itemSearch);
        itemSearch.setVisible(false);
        MenuItem itemFilter = menu.findItem(R.id.itemFilter);
        itemFilter.setVisible(false);
    }

    private void initViews(View v) {

        viewPager = (ViewPager) v.findViewById(R.id.tabevent_viewpager);
        tabLayout = (TabLayout) v.findViewById(R.id.tabevent_tabs);
        // Uses the child fragment manager because the day pages are nested inside this fragment. A
        // fresh adapter is created each time the view is built, so titles from an earlier build
        // are not carried over.
        pagerAdapter = new ViewPagerAdapter(getChildFragmentManager());

        noResultText = (TextView) v.findViewById(R.id.txtNoResult);
        noResultText.setText("No events Found.\nTap here to retry");

        bottomLayout = (RelativeLayout) v.findViewById(R.id.relativelayoutBottom);
        // The bottom bar and the no-result text both go to onClick, which tells them apart by view
        // id.
        bottomLayout.setOnClickListener(this);
        noResultText.setOnClickListener(this);
    }

    // Recreates this fragment's view by detaching and re-attaching it
    public void reload() {
        // Because onCreateView runs again, the event count is checked again and the pages are
        // rebuilt from the database with a new adapter.
        getFragmentManager().beginTransaction().detach(this).attach(this).commit();
    }

    /**
     * The page count equals the number of titles added. FragmentPagerAdapter keeps its fragments
     * by position, so getItem runs only when no fragment exists yet for that index.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {

        private final List<String> titles = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            IirsiEventDayHallFragment fragment = new IirsiEventDayHallFragment();
            Bundle data = new Bundle();
            data.putInt("fragmentNo", position);
            fragment.setArguments(data);
            return fragment;
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        /**
         * Titles must be added before setAdapter. Adding one later would change getCount without
         * notifying the pager.
         */
        public void addTitle(String title) {
            titles.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    /**
     * Reads the event dates, refreshes the hall lists, then adds one tab for each date. For
     * example, two dates give the tabs "Day 1" and "Day 2", each with its formatted date
     * underneath. With no dates, only the retry text is shown.
     */
    public void loadPages() {
        EventsDbAdapter db = new EventsDbAdapter(getActivity());
        try {
            db.open();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ArrayList<Long> dates = db.getEventDates();
        db.close();

        // The hall lists are refreshed on every build, even when there are no dates.
        loadHalls();

        if (dates.size() > 0) {
            noResultText.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
            // The limit equals the number of dates, so every day page stays alive instead of being
            // rebuilt on swipe. For example, three dates give a limit of 3.
            viewPager.setOffscreenPageLimit(dates.size());
            for (int i = 0; i < dates.size(); i++) {
                // toString() drops the font-size spans, leaving plain text with a line break from
                // the br tag. For i = 0 the title is "Day 1" over the formatted first date.
                String pageTitle = Html.fromHtml("<font size='1'> Day " + (i + 1) + " </font> <br> <font size='5'> " + AppConstant.formatDate(dates.get(i)) + " </font>").toString();
                pagerAdapter.addTitle(pageTitle);
            }
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(viewPager);
            Log.d("Agenda", "setPage:" + selectedDay);
            // ViewPager clamps an index past the end to the last page. For example, selectedDay 5
            // with 3 dates shows page 2.
            viewPager.setCurrentItem(selectedDay);


            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int i) {

                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });

            tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Keeps the pager on the same index as the selected tab.
                    viewPager.setCurrentItem(tab.getPosition());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });

        } else {
            // With no dates, the retry text replaces the pager.
            noResultText.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
        }
    }

    /**
     * Walks every event row, parses the stored JSON array and collects each non-empty name. It
     * then removes duplicates and sorts. For example, rows ["Hall A","Hall B"] and ["Hall A",""]
     * give [Hall A, Hall B].
     */
    private void loadHalls() {
        EventsDbAdapter db = new EventsDbAdapter(getActivity());
        try {
            db.open();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Cursor cursor = db.getEventsOrderedByAddressCursor();

        // On an empty cursor, isAfterLast is already true, so the loop body never runs.
        cursor.moveToFirst();

        // Clearing first stops repeated calls from piling up entries in the shared lists.
        allHalls.clear();
        savedHalls.clear();
        savedHallIds.clear();

        while (!cursor.isAfterLast()) {

            // The catch is inside the loop, so a malformed array skips only that row's names and
            // the walk continues.
            try {

                // column 13 holds a JSON array of hall names
                if (cursor.getString(13) != null) {

                    String userArrayString =
                            cursor.getString(13);
                    if (userArrayString != null) {
                        JSONArray addressArray = new JSONArray(userArrayString);
                        if (addressArray != null) {
                            for (int k = 0; k < addressArray.length(); k++) {
                                String address = addressArray.getString(k);
                                if (!address.equals("")) allHalls.add(address);

                            }
                        }
                    }

                }


            } catch (Exception e) {
                e.printStackTrace();
            }

            cursor.moveToNext();

        }


        cursor.close();

        // remove duplicates and sort
        HashSet<String> hs = new HashSet<String>();
        hs.addAll(allHalls);
        allHalls.clear();
        allHalls.addAll(hs);
        Collections.sort(allHalls);

        db.close();

        // Saved names and positions are appended after the earlier clear, so they mirror the
        // current preferences.
        savedHalls.addAll(UserDataPreferences.getTagNames(getActivity()));
        savedHallIds.addAll(UserDataPreferences.getTagPositions(getActivity()));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.relativelayoutBottom:
                Intent intent = new Intent(getActivity(), MyAgenda.class);
                getActivity().startActivity(intent);
                // Slides the agenda screen up over this one.
                getActivity().overridePendingTransition(R.anim.slide_in_up, android.R.anim.fade_out);
                break;
            case R.id.txtNoResult:
                // Retrying rebuilds the view and re-checks the event count.
                reload();
                break;
        }
    }

    /**
     * Shows the bottom bar only when the attending count is greater than zero; otherwise it is
     * hidden.
     */
    public void updateBottomBar() {
        EventsDbAdapter myDb = new EventsDbAdapter(getActivity());
        try {
            myDb.open();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (myDb.getAttendingCount() > 0) {
            Log.d("Agenda", "visible");
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            Log.d("Agenda", "Gone");
            bottomLayout.setVisibility(View.GONE);
        }
        myDb.close();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The receiver is created and registered in onResume, so each pause unregisters the one
        // from the matching resume.
        getActivity().unregisterReceiver(syncReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        // bottomLayout is null until initViews has run.
        if (bottomLayout != null)
            updateBottomBar();

        IntentFilter filter = new IntentFilter("syncBroadcast");
        // Priority affects only ordered broadcasts.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        syncReceiver = new BroadcastReceiver() {


            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the first sync after the flag is cleared reloads the view. Marking the flag
                // afterwards stops later syncs from rebuilding it again.
                if (!UserDataPreferences.isFirstAgendaShown(context)) {
                    reload();
                    UserDataPreferences.markFirstAgendaShown(context);
                }
                // When no saved hall names are held, loadHalls refreshes all three lists, not only
                // the saved ones.
                if (savedHalls != null && savedHalls.size() == 0)
                    loadHalls();
            }
        };
        getActivity().registerReceiver(syncReceiver, filter);
    }

}
