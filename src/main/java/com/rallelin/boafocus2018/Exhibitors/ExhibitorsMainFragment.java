/*
 * Hosts one tab per tag, each tab an ExhibitorsFragment for that tag's id, and keeps the local
 * exhibitor table filled. On creation it reads tags of type 2 from the database, and it starts a
 * full sync when there are no tags, or tags but no stored exhibitors. While resumed it listens for
 * the "syncBroadcast" intent and answers with GetExhibitorsTask. That task fetches the
 * conference's exhibitor list, swaps it into the table, and then detaches and reattaches this
 * fragment so the tabs and lists are rebuilt from the database. The static reloading flag allows
 * one such reload until a pull to refresh clears it.
 */
package com.rallelin.boafocus2018.Exhibitors;

import android.app.ProgressDialog;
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
import android.support.v4.app.FragmentTransaction;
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
import com.rallelin.boafocus2018.Util.JSONData;
import com.rallelin.boafocus2018.Util.JSONParser;
import com.rallelin.boafocus2018.Util.UserDataPreferences;
import com.rallelin.boafocus2018.db.CommonTables;
import com.rallelin.boafocus2018.db.TagsDbAdapter;
import com.rallelin.boafocus2018.model.ExhibitorsData;
import com.rallelin.boafocus2018.model.TagsModel;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class ExhibitorsMainFragment extends Fragment {

    /**
     * Static, so it is shared by every instance and survives the detach and reattach.
     * reloadFragment sets it, and in this code only the per-tag fragment's pull to refresh clears
     * it.
     */
    public static boolean reloading = false;
    public ViewPagerAdapter pagerAdapter;
    public ViewPager viewPager;
    private TabLayout tabLayout;
    private TextView emptyText;
    private BroadcastReceiver syncReceiver;
    private Tracker tracker;
    /**
     * Filled by ViewPagerAdapter.getItem in the order pages are created and reset by setupTabs.
     * The tab listener indexes it by tab position, so it relies on creation order matching tab
     * order.
     */
    private ArrayList<ExhibitorsFragment> tabFragments;
    /**
     * Stays 0 here, so setup opens the first tag's tab.
     */
    private int selectedTab = 0;


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // All toolbar items are hidden at this level; the per-tag fragment turns search back on.
        menu.findItem(R.id.itemProfile).setVisible(false);
        menu.findItem(R.id.itemAttachment).setVisible(false);
        menu.findItem(R.id.itemNote).setVisible(false);
        menu.findItem(R.id.itemSearch).setVisible(false);
        menu.findItem(R.id.itemFilter).setVisible(false);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.exhibitors_main_frag, container, false);
        initViews(rootView);
        ArrayList<TagsModel> exhibitorTags;
        setHasOptionsMenu(true);
        tracker = ((ConferenceApplication) getActivity().getApplication()).getTracker();
        tracker.setScreenName("Exhibitors");
        TagsDbAdapter tagsDbAdapter = new TagsDbAdapter(getActivity());
        try {
            tagsDbAdapter.open();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Tags of type 2 become the tabs. With none stored, a sync is started and no tabs are set
        // up in this pass.
        exhibitorTags = tagsDbAdapter.getTagsByType(2);
        tagsDbAdapter.close();
        if (exhibitorTags.size() == 0) {
            GetLastSyncTask getLastSyncTask = new GetLastSyncTask(getActivity(), true);
            getLastSyncTask.execute();
        } else {
            CommonTables dbUtil = new CommonTables(getActivity());
            try {
                dbUtil.open();
                // Tags exist, but the exhibitor table may still be empty, so a sync is started
                // when it is. Tabs are set up from the stored tags either way, and an exception
                // here skips only the sync check.
                boolean hasData = dbUtil.hasExhibitors();
                dbUtil.close();
                if (!hasData) {
                    GetLastSyncTask getLastSyncTask = new GetLastSyncTask(getActivity(), true);
                    getLastSyncTask.execute();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            setupTabs(exhibitorTags);
        }
        return rootView;
    }

    /**
     * Static so the per-tag fragment can start a sync without this instance. It runs on the thread
     * pool executor, so it does not queue behind other AsyncTasks on the default serial executor.
     */
    public static void syncExhibitors(Context context) {
        GetLastSyncTask getLastSyncTask = new GetLastSyncTask(context, true);
        getLastSyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void initViews(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.tabevent_viewpager);
        tabLayout = (TabLayout) view.findViewById(R.id.tabevent_tabs);
        pagerAdapter = new ViewPagerAdapter(getChildFragmentManager());
        emptyText = (TextView) view.findViewById(R.id.txtNoResult);
        emptyText.setText("No events Found.\nTap here to retry");
    }

    /**
     * Detaching and reattaching destroys and recreates this fragment's view, which runs
     * onCreateView again and rebuilds the tabs from the database. The static flag turns repeat
     * calls into no-ops until it is reset.
     */
    public void reloadFragment() {
        if (!reloading) {
            reloading = true;
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.detach(this).attach(this).commit();
        }
    }

    /**
     * Adds every tag to the pager adapter before attaching it and starts a fresh tabFragments list
     * for getItem to fill. The offscreen limit equals the tag count, so every tab's fragment stays
     * alive. An empty tag list shows the empty message instead of the pager.
     */
    public void setupTabs(ArrayList<TagsModel> tags) {
        if (tags.size() > 0) {
            emptyText.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
            viewPager.setOffscreenPageLimit(tags.size());
            tabFragments = new ArrayList<>();
            for (int i = 0; i < tags.size(); i++) {
                pagerAdapter.addTag(tags.get(i));
            }
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(viewPager);
            viewPager.setCurrentItem(selectedTab);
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
                    // Selecting a tab reloads that tab's rows from the database, so rows saved by
                    // a sync appear when switching tabs. A position with no recorded fragment is
                    // caught and printed, and the keyboard is hidden either way.
                    viewPager.setCurrentItem(tab.getPosition());
                    try {
                        if (tabFragments.size() > 0)
                            tabFragments.get(tab.getPosition()).reloadExhibitors();
                    } catch (IndexOutOfBoundsException ex) {
                        ex.printStackTrace();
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
            emptyText.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
        }
    }


    /**
     * FragmentPagerAdapter asks getItem only for positions with no existing fragment in the child
     * manager, so tabFragments gains an entry only when a page is first created.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<TagsModel> tagList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            ExhibitorsFragment exhibitorsFragment = new ExhibitorsFragment();
            Bundle bundle = new Bundle();
            // The tag id travels in the arguments, which ExhibitorsFragment reads back under the
            // same key and which survive recreation of the page.
            bundle.putString("fragmentTagId", tagList.get(position).getTagId());
            exhibitorsFragment.setArguments(bundle);
            tabFragments.add(exhibitorsFragment);
            return exhibitorsFragment;
        }

        @Override
        public int getCount() {
            return tagList.size();
        }

        public void addTag(TagsModel eventsTag) {
            tagList.add(eventsTag);
        }

        @Override
        public CharSequence getPageTitle(int position) {

            return tagList.get(position).getLabel();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, where a new receiver object is built each time.
        getActivity().unregisterReceiver(syncReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter("syncBroadcast");
        intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        // Each "syncBroadcast" received while this fragment is resumed starts a fetch that shows
        // its progress dialog and reloads the tabs afterwards.
        syncReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                GetExhibitorsTask getExhibitors = new ExhibitorsMainFragment.GetExhibitorsTask(true);
                getExhibitors.execute();
            }
        };
        getActivity().registerReceiver(syncReceiver, intentFilter);

    }

    /**
     * Fetches the conference's exhibitor list in the background, then replaces the local table
     * with it on the main thread. The fields success and exhibitors carry the results from
     * doInBackground to saveExhibitors.
     */
    private class GetExhibitorsTask extends AsyncTask<Void, Void, Void> {

        private boolean success;
        private int responseCode;
        private ArrayList<ExhibitorsData> exhibitors = new ArrayList<>();
        private boolean showProgress;
        /**
         * Created on the main thread when the task is built, with the activity as its window
         * context.
         */
        private ProgressDialog progressDialog = new ProgressDialog(getActivity());
        // Kept for the save, which must still run after a rotation has taken this fragment off
        // its activity.
        private Context context = getActivity();

        private GetExhibitorsTask(boolean showProgress) {
            this.showProgress = showProgress;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Please wait...");
            if (showProgress) {
                progressDialog.show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            JSONParser jsonParser = new JSONParser(getActivity());
            String[] response;
            try {
                response = jsonParser.postJson("http://api.eventserver.example:1344/admin/product/list", new JSONStringer()
                        .object()
                        .key("conference_id").value(UserDataPreferences.getConfId(getActivity()))
                        .endObject().toString());

                // response[0] holds the status as text and response[1] the body. A status other
                // than 200 leaves success false and the list empty.
                responseCode = Integer.valueOf(response[0]);

                if (responseCode == 200) {
                    JSONObject jsonObject = new JSONObject(response[1]);
                    // A missing "flag" counts as failure, the same as a false one.
                    success = jsonObject.has("flag") && jsonObject.getBoolean("flag");
                    if (success) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        JSONObject curObj;
                        JSONArray tagsJsonData;
                        JSONArray floorPlanJsonData;
                        JSONArray imagesJsonData;
                        // Each array element becomes one record. Nested tags, floor plan and image
                        // arrays are kept as JSON text, and is_active is stored as 1 or 0.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            curObj = jsonArray.getJSONObject(i);
                            tagsJsonData = JSONData.getJsonArray(curObj, "tags_with_color");
                            floorPlanJsonData = JSONData.getJsonArray(curObj, "floor_plan");
                            imagesJsonData = JSONData.getJsonArray(curObj, "images");

                            exhibitors.add(new ExhibitorsData(
                                    JSONData.getString(curObj, "id"),
                                    JSONData.getString(curObj, "name"),
                                    JSONData.getString(curObj, "desc"),
                                    imagesJsonData.toString(),
                                    JSONData.getString(curObj, "contact"),
                                    JSONData.getString(curObj, "url"),
                                    floorPlanJsonData.toString(),
                                    JSONData.getInt(curObj, "sequence"),
                                    tagsJsonData.toString(),
                                    JSONData.getString(curObj, "email"),
                                    JSONData.getBoolean(curObj, "is_active") ? 1 : 0,
                                    JSONData.getString(curObj, "booth_number")));

                        }
                    } // end data
                }
            } catch (Exception e) {
                // Any exception ends parsing. Records added before it stay in the list and are
                // saved as usual if success was already set.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            saveExhibitors(aVoid);
        }

        /**
         * Runs on the main thread after the fetch and uses the context captured at creation, not
         * getActivity.
         */
        protected void saveExhibitors(Void aVoid) {
            super.onPostExecute(aVoid);
            CommonTables dbUtil = new CommonTables(context);
            try {
                dbUtil.open();
            } catch (SQLException e) {
                e.printStackTrace();
            }

            // The table is replaced only by a fetch the server answered with its list.
            if (success)
                dbUtil.clearTable("exhibitors");
            // On failure the list is empty, so this loop adds nothing and the old rows remain.
            for (int i = 0; i < exhibitors.size(); i++) {
                dbUtil.addExhibitor(
                        exhibitors.get(i).getId(),
                        exhibitors.get(i).getName(),
                        exhibitors.get(i).getDescription(),
                        exhibitors.get(i).getImages(),
                        exhibitors.get(i).getContact(),
                        exhibitors.get(i).getWebsite(),
                        exhibitors.get(i).getFloorPlan(),
                        exhibitors.get(i).getSequence(),
                        exhibitors.get(i).getTags(),
                        exhibitors.get(i).getEmail(),
                        exhibitors.get(i).getIsActive(),
                        exhibitors.get(i).getBoothNumber());
            }
            dbUtil.close();
            // A fragment taken off its activity has no window for the dialog and no manager to
            // reload in; the saved rows show at the next load.
            if (!isAdded()) {
                return;
            }
            // The dialog is dismissed only while attached. The reload runs only for tasks created
            // with showProgress, which the receiver always passes as true.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (showProgress) {
                reloadFragment();
            }
        }

    }



}
