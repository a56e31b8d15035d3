/*
 * Hosts the agenda as one tab per event date, with an EventDayFragment on each tab. On creation it
 * counts events. With none and a reload still wanted, it shows the empty text and starts a sync.
 * Otherwise it loads tags into the static tagList, builds the tabs and builds the static tag
 * filter dialog. The pager records each day page in AppConstant.dayFragments, and the dialog and
 * tab listener reach the pages through that list. While resumed, a receiver for syncBroadcast
 * rebuilds the whole view by detaching and reattaching the fragment when a sync reports updates.
 */
package com.rallelin.boafocus2018.Events;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.rallelin.boafocus2018.AsyncTask.GetLastSyncTask;
import com.rallelin.boafocus2018.ConferenceApplication;
import com.rallelin.boafocus2018.MyAgenda.MyAgenda;
import com.rallelin.boafocus2018.MyAgenda.SessionActivity;
import com.rallelin.boafocus2018.R;
import com.rallelin.boafocus2018.Util.AppConstant;
import com.rallelin.boafocus2018.db.EventsDbAdapter;
import com.rallelin.boafocus2018.db.TagsDbAdapter;
import com.rallelin.boafocus2018.model.TagsModel;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class EventsFragment extends Fragment implements View.OnClickListener {

    /**
     * Static so each day page can open it from its own filter menu item; every showFilterDialog
     * call replaces it.
     */
    public static Dialog filterDialog;
    /**
     * Day pages set this on pull-to-refresh; here it decides whether an empty database triggers a
     * sync.
     */
    public static boolean needsReload = true;
    /**
     * Shared with the day pages, which show their filter item only when it is non-empty; the
     * dialog's buttons read and reset the selected flags held here.
     */
    public static ArrayList<TagsModel> tagList;
    public ViewPagerAdapter pagerAdapter;
    public ViewPager viewPager;
    int viewType;
    String tagType;
    private BroadcastReceiver syncReceiver;
    private TabLayout tabLayout;
    private TextView noResultText;
    private RelativeLayout bottomLayout;
    private Tracker tracker;
    private TagsDbAdapter tagsDbAdapter;
    /**
     * Tab opened after setup; points at the date matching today when there is one.
     */
    private int selectedTab = 0;
    boolean specialAvailable = false;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.findItem(R.id.itemProfile).setVisible(false);
        menu.findItem(R.id.itemAttachment).setVisible(false);
        menu.findItem(R.id.itemNote).setVisible(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.event_tab, container, false);
        bindViews(view);
        tracker = ((ConferenceApplication) getActivity().getApplication())
                .getTracker();
        setHasOptionsMenu(true);
        tracker.setScreenName("Agenda");
        Bundle args = getArguments();
        specialAvailable = args.getBoolean("isSpecialAvailable", false);
        viewType = args.getInt("viewType", 0);
        tagType = args.getString("tagType", "Agenda");
        EventsDbAdapter adapter = new EventsDbAdapter(getActivity());

        try {
            adapter.open();

        } catch (Exception e) {
            e.printStackTrace();
        }

        int events = adapter.getEventCount();
        adapter.close();

        // On this path only the empty text is shown and a sync starts; tags, tabs and the filter
        // dialog are not built. A later syncBroadcast with updates rebuilds the view.
        if (events == 0 && needsReload) {
            noResultText.setVisibility(View.VISIBLE);
            new GetLastSyncTask(getActivity(), true).execute();

        } else {

            tagsDbAdapter = new TagsDbAdapter(getActivity());
            // A new list replaces the static one on each build, so day pages read the tags of the
            // latest build.
            tagList = new ArrayList<TagsModel>();

            try {
                tagsDbAdapter.open();
                tagList.addAll(tagsDbAdapter.getTags(1, specialAvailable));
                tagsDbAdapter.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            setupTabs();
            // Built after tagList is filled, because the dialog's TagsAdapter is handed that list.
            showFilterDialog();
        }

        try {
            if (getArguments() != null)
                if (getArguments().containsKey("eventId")) {
                    // The eventId argument opens that session once. Removing it keeps a later
                    // rebuild through reloadFragment, which reruns onCreateView with the same
                    // arguments, from opening it again.
                    SessionActivity.start(getActivity(), getArguments().getString("eventId"), -1, -1, false,
                            false);
                    getArguments().remove("eventId");
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    private void bindViews(View rootView) {
        viewPager = (ViewPager) rootView.findViewById(R.id.tabevent_viewpager);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabevent_tabs);
        // A new pager adapter for each view creation starts with no titles, so rebuilding the view
        // does not duplicate tabs.
        pagerAdapter = new ViewPagerAdapter(getChildFragmentManager());
        noResultText = (TextView) rootView.findViewById(R.id.txtNoResult);
        noResultText.setText("No Agenda found.");
        bottomLayout = (RelativeLayout) rootView
                .findViewById(R.id.relativelayoutBottom);
        bottomLayout.setOnClickListener(this);
        noResultText.setOnClickListener(this);

    }

    public void reloadFragment() {
        try {
            FragmentTransaction ft = getFragmentManager()
                    .beginTransaction();
            // Detach then attach destroys and recreates this fragment's view, so onCreateView runs
            // again and recounts events and rebuilds tags and tabs. A RuntimeException, such as
            // committing after state is saved, is only logged.
            ft.detach(this).attach(this).commit();
        } catch (RuntimeException exp) {
            Log.d("Agenda", exp.toString());
        }
    }

    @SuppressLint("NewApi")
    public void showFilterDialog() {
        filterDialog = new Dialog(getActivity());
        filterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        filterDialog.setContentView(R.layout.filter_popup);
        RecyclerView listShapes = (RecyclerView) filterDialog
                .findViewById(R.id.listShapePopUp);
        listShapes.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false));
        final TagsAdapter tagsAdapter = new TagsAdapter(tagList);
        listShapes.setAdapter(tagsAdapter);
        Button cancelButton = (Button) filterDialog
                .findViewById(R.id.btnCancel);
        Button saveButton = (Button) filterDialog.findViewById(R.id.btnSave);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    tagsDbAdapter.open();
                } catch (SQLException exp) {
                    exp.printStackTrace();
                }
                // Clears the stored selections and the in-memory flags together so the dialog list
                // and database agree, then reloads each recorded day page.
                tagsDbAdapter.resetSelectedTags();
                tagsDbAdapter.close();
                for (int k = 0; k < tagList.size(); k++) {
                    tagList.get(k).setSelected(false);
                }
                tagsAdapter.notifyDataSetChanged();

                for (int i = 0; i < AppConstant.dayFragments.size(); i++) {
                    AppConstant.dayFragments.get(i).loadData(
                            AppConstant.dayFragments.get(i).dayIndex);
                }
                filterDialog.dismiss();

            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    tagsDbAdapter.open();
                    // Writes every tag's current flag, selected or not, so deselections are stored
                    // too.
                    for (int j = 0; j < tagList.size(); j++) {

                        tagsDbAdapter.setTagSelected(
                                tagList.get(j).getSelected(),
                                tagList.get(j).getTagId());

                    }
                    tagsDbAdapter.close();

                } catch (SQLException exp) {
                    exp.printStackTrace();
                }

                // Each page recorded by the pager is reloaded after the write, and the dialog
                // closes once the reloads have started.
                for (int i = 0; i < AppConstant.dayFragments.size(); i++) {
                    AppConstant.dayFragments.get(i).loadData(
                            AppConstant.dayFragments.get(i).dayIndex);
                }
                filterDialog.dismiss();
            }
        });

    }

    public void setupTabs() {
        EventsDbAdapter dbAdapter = new EventsDbAdapter(getActivity());

        try {
            dbAdapter.open();
        } catch (Exception e) {
            e.printStackTrace();
        }

        ArrayList<Long> eventDatesList = dbAdapter
                .getSpecialEventDates(specialAvailable);
        dbAdapter.close();

        if (eventDatesList.size() > 0) {
            noResultText.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
            // The offscreen limit equals the number of dates, so once created every day page stays
            // alive and in dayFragments; with 3 dates the limit is 3.
            viewPager.setOffscreenPageLimit(eventDatesList.size());

            String currentDate = AppConstant.formatDate(System
                    .currentTimeMillis());

            for (int i = 0; i < eventDatesList.size(); i++) {

                // toString keeps only the text of the markup, for example "Day 2" with the short
                // date on the next line; the font sizes do not reach the tab.
                String title = Html
                        .fromHtml(
                                "<font size='1'> Day "
                                        + (i + 1)
                                        + " </font> <br> <font size='5'> "
                                        + AppConstant
                                        .formatShortDate(eventDatesList
                                                .get(i))
                                        + " </font>")
                        .toString();
                pagerAdapter.addTitle(title);

                String eventDate = AppConstant
                        .formatDate(eventDatesList.get(i));
                // Both sides go through formatDate, so a date matches when its formatted text
                // equals today's; with no match selectedTab keeps its value, which is 0 on the
                // first build.
                if (currentDate.equals(eventDate)) {
                    selectedTab = i;
                }
            }
            // Cleared before setAdapter so the pages the pager creates refill the list at their
            // own positions.
            AppConstant.dayFragments.clear();
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(viewPager);
            viewPager.setCurrentItem(selectedTab);

            tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    viewPager.setCurrentItem(tab.getPosition());
                    // The newly selected page drops its search text, which restores its full list,
                    // and then the keyboard is hidden.
                    if (AppConstant.dayFragments.size() > 0) {
                        AppConstant.dayFragments.get(tab.getPosition()).clearSearch();
                    }
                    AppConstant.hideKeyboard(getActivity(),viewPager);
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.relativelayoutBottom:

                Intent intent = new Intent(getActivity(), MyAgenda.class);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_up,
                        android.R.anim.fade_out);
                break;

            default:
                break;
        }
    }

    /**
     * Update bottom layout visibility
     */
    public void updateBottomVisibility() {
        EventsDbAdapter dbAdapter = new EventsDbAdapter(getActivity());
        try {
            dbAdapter.open();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The bottom bar, which opens MyAgenda, shows only when getAttendingCount is above zero
        // and viewType is not 1.
        if (dbAdapter.getAttendingCount() > 0 && viewType != 1) {
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.GONE);
        }
        dbAdapter.close();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; each resume creates a new receiver, so exactly
        // one is registered while the fragment is resumed.
        getActivity().unregisterReceiver(syncReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        // bottomLayout is bound in onCreateView; the check skips the update when no view has been
        // created.
        if (bottomLayout != null) {
            updateBottomVisibility();
        }

        IntentFilter intentFilter = new IntentFilter("syncBroadcast");
        // Priority only orders delivery of ordered broadcasts; a plain broadcast reaches every
        // registered receiver regardless.
        intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        syncReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                try {
                    boolean isUpdated = intent.getBooleanExtra("isUpdated",
                            false);

                    if (isUpdated) {
                        // Only a sync that reports changes rebuilds the view; an unchanged sync
                        // leaves the tabs as they are.
                        reloadFragment();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        getActivity().registerReceiver(syncReceiver, intentFilter);

    }

    /**
     * ViewPagerAdapter
     *
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<String> titles = new ArrayList<String>();

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            EventDayFragment dayFragment = new EventDayFragment();
            Bundle data = new Bundle();
            // The day page reads these keys in its own onCreateView, where fragmentNo becomes its
            // dayIndex.
            data.putInt("fragmentNo", position);
            data.putBoolean("isSpecialAvailable", specialAvailable);
            data.putInt("viewType", viewType);
            data.putString("tagType", tagType);
            dayFragment.setArguments(data);
            // Recorded in the shared list through which the filter dialog and tab listener reach
            // the pages, at the page's position (the pager creates the selected page first).
            while (AppConstant.dayFragments.size() <= position) {
                AppConstant.dayFragments.add(null);
            }
            AppConstant.dayFragments.set(position, dayFragment);
            return dayFragment;
        }

        @Override
        public int getCount() {
            // One page per title, so the page count follows the number of dates added in
            // setupTabs.
            return titles.size();
        }

        public void addTitle(String title) {
            titles.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

}
