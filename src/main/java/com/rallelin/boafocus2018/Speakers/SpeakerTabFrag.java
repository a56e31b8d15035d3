/*
 * Hosts the speakers screen as tabs, one SpeakerFragment per tag row read from the local database;
 * each page gets the tag's code as its "tagName" argument and shows the tag's label as its title.
 * onCreateView binds the pager and tabs, then reads the tags. If there are tags it builds the tabs
 * at once; otherwise, with a network connection, it starts SpeakerListTask and passes it this
 * fragment, and without one it shows a no-internet alert. The adapter records each page fragment
 * by position, so that selecting a tab can call loadData on the matching page. A "syncBroadcast"
 * receiver is registered in onResume and unregistered in onPause.
 */
package com.rallelin.boafocus2018.Speakers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.Tracker;
import com.rallelin.boafocus2018.AsyncTask.SpeakerListTask;
import com.rallelin.boafocus2018.ConferenceApplication;
import com.rallelin.boafocus2018.R;
import com.rallelin.boafocus2018.Util.AppConstant;
import com.rallelin.boafocus2018.db.CommonTables;
import com.rallelin.boafocus2018.model.TagsModel;

import java.sql.SQLException;
import java.util.ArrayList;

public class SpeakerTabFrag extends Fragment {

    private ArrayList<TagsModel> tags;
    /**
     * Indexed by tab position; a slot stays null until the adapter creates or restores that page.
     */
    private ArrayList<SpeakerFragment> fragments;
    private BroadcastReceiver syncReceiver;
    Tracker analyticsTracker;
    public ViewPager viewPager;
    public ViewPagerAdapter pagerAdapter;
    TabLayout tabLayout;


    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onResume, which creates a new receiver on each resume, so this unregisters
        // the one from the latest onResume.
        getActivity().unregisterReceiver(syncReceiver);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu must already contain these three ids; findItem returns null for a missing id
        // and setVisible would then throw.
        menu.findItem(R.id.itemProfile).setVisible(false);
        menu.findItem(R.id.itemAttachment).setVisible(false);
        menu.findItem(R.id.itemNote).setVisible(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter("syncBroadcast");
        // Priority only orders delivery of ordered broadcasts; the receiver's onReceive does
        // nothing.
        intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        syncReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            }
        };
        getActivity().registerReceiver(syncReceiver, intentFilter);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.event_tab, container, false);
        bindViews(view);
        // Required for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
// Get tracker.
        analyticsTracker = ((ConferenceApplication) getActivity().getApplication()).getTracker();
        analyticsTracker.setScreenName("Speakers");
        tags = new ArrayList<>();
        CommonTables tb = new CommonTables(getActivity());
        try {
            // A failed open is only logged, and no stored tags are read.
            tb.open();
            tags.addAll(tb.loadTagsByCode(null));
            tb.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // With stored tags the tabs are built at once; with none but a connection, the task runs;
        // with neither, only the alert shows and the pager is never given its adapter.
        if(tags.size() >0){
            setupTabs();
        }   else if (AppConstant.isNetworkAvailable(getActivity())) {
            SpeakerListTask spData = new SpeakerListTask(getActivity(), this);
            spData.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            AppConstant.showNoInternetAlert(getActivity());
        }
        return view;
    }

    private void bindViews(View v) {
        fragments = new ArrayList<>();
        viewPager = (ViewPager) v.findViewById(R.id.tabevent_viewpager);
        tabLayout = (TabLayout) v.findViewById(R.id.tabevent_tabs);
        // The child fragment manager nests the page fragments in this fragment's lifecycle.
        pagerAdapter = new ViewPagerAdapter(getChildFragmentManager());
        RelativeLayout relativelayoutBottom =(RelativeLayout) v.findViewById(R.id.relativelayoutBottom);
        relativelayoutBottom.setVisibility(View.GONE);
    }

    public void setupTabs() {
        if (tags.size() == 0) {
            // after SpeakerListTask: the tags stored since onCreateView read them
            CommonTables tb = new CommonTables(getActivity());
            try {
                tb.open();
                tags.addAll(tb.loadTagsByCode(null));
                tb.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        viewPager.setVisibility(View.VISIBLE);
        // Keeps up to two pages on each side of the current one alive, e.g. on tab 0, pages 1 and
        // 2 stay created.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(0);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                try {
                    // loadData runs only for a recorded page: a position past the end of the list
                    // is caught and logged, and a null slot is skipped.
                    if (fragments.size() > 0) {
                        SpeakerFragment fragment = fragments.get(tab.getPosition());
                        if (fragment != null) {
                            fragment.loadData();
                        }
                    }
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                AppConstant.hideKeyboard(getActivity(), viewPager);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    /**
     * The page count and titles both come from tags, so tags must be filled before the adapter is
     * set on the pager.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {
        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            Bundle b = new Bundle();
            b.putString("tagName", tags.get(position).getCode());
            SpeakerFragment speakerFragment = new SpeakerFragment();
            speakerFragment.setArguments(b);
            // Stores the new fragment at its position, so the list index matches the tab.
            putFragment(position, speakerFragment);
            return speakerFragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a restore, FragmentPagerAdapter reuses the existing fragment without calling
            // getItem, so recording it here also fills the list for restored pages.
            SpeakerFragment fragment = (SpeakerFragment) super.instantiateItem(container, position);
            putFragment(position, fragment);
            return fragment;
        }

        private void putFragment(int position, SpeakerFragment fragment) {
            // Pads the list with nulls up to the position before setting it, e.g. with size 1 and
            // position 3, slots 1 to 3 are added and slot 3 is then set.
            while (fragments.size() <= position) {
                fragments.add(null);
            }
            fragments.set(position, fragment);
        }

        @Override
        public int getCount() {
            return tags.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tags.get(position).getLabel();
        }
    }
}
