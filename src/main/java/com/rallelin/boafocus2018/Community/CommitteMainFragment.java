/*
 * Reads the committee tags from the local tags table with getTags(4, false) and shows one tab per
 * tag, each page a CommiteeListFrag that gets the tag id under the "fragmentTagId" argument. When
 * no tags are stored, onCreateView starts a GetLastSyncTask instead of building tabs. A
 * "syncBroadcast" received while the fragment is resumed calls reload(), which detaches and
 * reattaches the fragment so onCreateView runs again and rereads the table. The static reloading
 * flag lets only one such rebuild start until a view creation finds tags.
 */
package com.rallelin.boafocus2018.Community;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.rallelin.boafocus2018.AsyncTask.GetLastSyncTask;
import com.rallelin.boafocus2018.ConferenceApplication;
import com.rallelin.boafocus2018.R;
import com.rallelin.boafocus2018.Util.AppConstant;
import com.rallelin.boafocus2018.db.TagsDbAdapter;
import com.rallelin.boafocus2018.model.TagsModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment shows the committee tags from DB as tabs
 */

public class CommitteMainFragment extends Fragment {

    public ViewPager viewPager;
    public ViewPagerAdapter pagerAdapter;
    /**
     * Shared by every instance of this class. reload() does nothing while it is true, and
     * onCreateView sets it back to false once tags are found.
     */
    public static boolean reloading = false;
    private TabLayout tabLayout;
    private TextView noResultText;
    /**
     * Filled by ViewPagerAdapter.getItem as the pager creates each page, in creation order; the
     * tab listener indexes it by tab position to call loadMembers.
     */
    private ArrayList<CommiteeListFrag> fragments;
    private BroadcastReceiver syncReceiver;
    /**
     * Never changed inside this class, so the pager always opens on the first tab.
     */
    private int currentPosition = 0;
    private Tracker tracker;

    /**
     * @inheritdoc
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.exhibitors_main_frag, container,
                false);
        // initViews must run before showTabs, which uses the pager, tab strip, text view and
        // adapter it creates.
        initViews(rootView);
        // Needed for onCreateOptionsMenu to be called, which hides the toolbar items this screen
        // does not use.
        setHasOptionsMenu(true);
        tracker = ((ConferenceApplication) getActivity().getApplication()).getTracker();
        tracker.setScreenName("Organizing Committee");

        TagsDbAdapter mDbAdapter = new TagsDbAdapter(getActivity());
        try {
            // If open throws, the stack trace is printed and getTags is still called on the
            // adapter.
            mDbAdapter.open();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        ArrayList<TagsModel> tags = mDbAdapter.getTags(4, false);
        mDbAdapter.close();
        // With an empty table, reloading keeps its value; after a reload() has set it to true,
        // later broadcasts do nothing until a rebuild finds tags. Example: first broadcast sets it
        // true, table still empty, so the next broadcast is ignored.
        if (tags.size() == 0) {
            new GetLastSyncTask(getActivity(), true).execute();
        } else {
            reloading = false;
            showTabs(tags);
        }
        return rootView;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Requires the menu built by the host activity to hold all six ids, since findItem returns
        // null for an id it does not contain.
        menu.findItem(R.id.itemSearch).setVisible(false);
        menu.findItem(R.id.itemFilter).setVisible(false);
        menu.findItem(R.id.itemAbout).setVisible(false);
        menu.findItem(R.id.itemProfile).setVisible(false);
        menu.findItem(R.id.itemAttachment).setVisible(false);
        menu.findItem(R.id.itemNote).setVisible(false);
    }


    private void initViews(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.tabevent_viewpager);
        tabLayout = (TabLayout) view.findViewById(R.id.tabevent_tabs);
        pagerAdapter = new ViewPagerAdapter(getChildFragmentManager());
        noResultText = (TextView) view.findViewById(R.id.txtNoResult);
        noResultText.setText("No Committee Found.");
        fragments = new ArrayList<>();
    }

    /**
     * Skipped while reloading is true, so a burst of broadcasts commits only one detach/attach.
     */
    public void reload() {
        if (!reloading) {
            reloading = true;
            // Detach then attach in one transaction destroys and recreates the view, so initViews
            // builds a fresh, empty adapter before the tags are read again.
            getFragmentManager().beginTransaction().detach(this).attach(this).commit();
        }
    }

    public void showTabs(ArrayList<TagsModel> tags) {
        if (tags.size() > 0) {
            noResultText.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
            // The limit equals the tag count, so every page stays alive once created instead of
            // being destroyed when the user swipes away.
            viewPager.setOffscreenPageLimit(tags.size());
            // Each call appends to the adapter, so its count grows by tags.size() per call.
            for (int i = 0; i < tags.size(); i++)
                pagerAdapter.addTag(tags.get(i));
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(viewPager);
            viewPager.setCurrentItem(currentPosition);
            tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    try {
                        // A tab whose page has not been created yet has no entry at its position;
                        // the IndexOutOfBoundsException is printed and the keyboard is still
                        // hidden. Example: two pages created, tab at position 2 selected.
                        if (fragments.size() > 0)
                            fragments.get(tab.getPosition()).loadMembers();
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
        } else {
            noResultText.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
        }
    }


    /**
     * Adapter class for ViewPager
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {

        private final List<TagsModel> tags = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        /**
         * Called by FragmentPagerAdapter only when its FragmentManager holds no fragment for the
         * position; the new page is appended and the entry at position returned, which is the new
         * page when pages are created in position order.
         */
        @Override
        public Fragment getItem(int position) {
            CommiteeListFrag tabDetailCommonFrag = new CommiteeListFrag();
            Bundle args = new Bundle();
            args.putString("fragmentTagId", tags.get(position).getTagId());
            tabDetailCommonFrag.setArguments(args);
            fragments.add(tabDetailCommonFrag);
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return tags.size();
        }

        public void addTag(TagsModel obj) {
            tags.add(obj);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The tag label becomes the tab text through setupWithViewPager.
            return tags.get(position).getLabel();
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so at most one receiver is registered while
        // resumed.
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
                reload();
            }
        };
        getActivity().registerReceiver(syncReceiver, intentFilter);
    }
}
