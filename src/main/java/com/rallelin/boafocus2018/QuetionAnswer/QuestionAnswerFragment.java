/*
 * Lists the quiz categories still open to the user and refreshes them from the local tables.
 * reloadQuestions queries every category row, keeps the unanswered ones that are custom-active or
 * inside their date window, and refills the static items list shown by QuestionAnswerAdapter. It
 * runs on view creation, on every resume, and on each "qaBroadcast" or "SmsBroadcast" received
 * while resumed. Pull-to-refresh is enabled only when the list is at its top; it posts pending
 * answered results and then starts a sync task.
 */
package com.rallelin.boafocus2018.QuetionAnswer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.rallelin.boafocus2018.AsyncTask.SendQuetionAnswerResultTask;
import com.rallelin.boafocus2018.ConferenceApplication;
import com.rallelin.boafocus2018.QuetionAnswer.adapter.QuestionAnswerAdapter;
import com.rallelin.boafocus2018.R;
import com.rallelin.boafocus2018.Util.AppConstant;
import com.rallelin.boafocus2018.Util.JSONData;
import com.rallelin.boafocus2018.db.CommonTables;
import com.rallelin.boafocus2018.model.QuetionAnswerData;

import java.sql.SQLException;
import java.util.ArrayList;

import org.json.JSONObject;

public class QuestionAnswerFragment extends Fragment {

    /**
     * Static, so the list, text, items and adapter are shared by every instance of this fragment
     * and are replaced each time initViews runs.
     */
    public static RecyclerView recyclerView;
    public static TextView emptyText;
    public ProgressBar progressBar;
    public static ArrayList<QuetionAnswerData> items;
    public static QuestionAnswerAdapter adapter;
    private CommonTables tables;
    private Tracker tracker;
    private RecyclerView.LayoutManager layoutManager;
    private SwipeRefreshLayout swipeRefresh;
    private BroadcastReceiver qaReceiver;
    private BroadcastReceiver smsReceiver;


    @Override
    public void onDestroyView() {
        // Pairs with the adapter created in initViews.
        adapter.close();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both receivers registered in onResume are removed here, since every resume creates new
        // ones.
        getActivity().unregisterReceiver(qaReceiver);
        getActivity().unregisterReceiver(smsReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any "qaBroadcast", including the deactivation that QuestionAnswerActivity reacts to,
        // rebuilds the list.
        IntentFilter filter = new IntentFilter("qaBroadcast");
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        qaReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    reloadQuestions();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        getActivity().registerReceiver(qaReceiver, filter);

        IntentFilter smsFilter = new IntentFilter("SmsBroadcast");
        smsFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        smsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    reloadQuestions();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        getActivity().registerReceiver(smsReceiver, smsFilter);

        // Reloading on every resume makes the list show table changes made while this fragment was
        // paused.
        try {
            reloadQuestions();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Expects the host's menu to contain itemSearch, and hides it for this screen.
        menu.findItem(R.id.itemSearch).setVisible(false);
    }

    @Override
    public View onCreateView(LayoutInflater inf, ViewGroup container, Bundle savedInstance) {
        // A cloned inflater applies PollsTheme to this view only.
        LayoutInflater localInflater = inf.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.PollsTheme));
        View view = localInflater.inflate(R.layout.quetion_and_answer, container, false);

        tracker = ((ConferenceApplication) getActivity().getApplication()).getTracker();
        tracker.setScreenName("Opinion Polls");

        setHasOptionsMenu(true);
        initViews(view);
        // Loads once here; onResume loads again right after.
        reloadQuestions();

        return view;
    }

    /**
     * Stores a new CommonTables in the field so that addQuestion can count answers. items is
     * cleared only when at least one row exists; with no rows the old items remain, but showEmpty
     * hides the list. If every row is filtered out, the empty text is shown too.
     */
    private void reloadQuestions() {
        tables = new CommonTables(getActivity());

        try {
            tables.open();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        Cursor cursor = tables.queryAllCategories();

        if (cursor.getCount() > 0) {
            items.clear();

            if (cursor.moveToFirst()) {
                do {
                    addQuestion(cursor);
                } while (cursor.moveToNext());

                cursor.close();
                tables.close();
            }

            if (items.size() == 0)
                showEmpty();
            else {
                emptyText.setVisibility(View.GONE);
                showList();
            }
        } else {
            showEmpty();
        }
    }

    /**
     * A row is added only when column 2 is not 1, the answered flag as the quiz activity reads it.
     * It must also have is_custom_active true, or have allow_date_time set, the current time
     * between start_time and end_time inclusive, and deactivation_time 0. Example: start 1000, end
     * 5000 and now 5000 pass, but now 5001 is left out. A row with bad JSON or no is_custom_active
     * key is skipped.
     */
    private void addQuestion(Cursor cursor) {
        try {
            JSONObject json = new JSONObject(cursor.getString(0));

            if (json != null && cursor.getInt(2) != 1) {
                if (json.getBoolean("is_custom_active")) {
                    QuetionAnswerData data = new QuetionAnswerData(cursor.getString(4),cursor.getString
                            (0), tables.getAnswerCount(json.getString("id")), cursor.getInt(2),cursor
                            .getInt(3),cursor.getInt(5));
                    items.add(data);
                } else if (JSONData.getBoolean(json, "allow_date_time") &&
                        JSONData.getLong(json, "start_time") <= System.currentTimeMillis() &&
                        JSONData.getLong(json, "end_time") >= System.currentTimeMillis() &&
                        JSONData.getLong(json, "deactivation_time") == 0L) {
                    QuetionAnswerData data = new QuetionAnswerData(cursor.getString(4),cursor.getString
                            (0), tables.getAnswerCount(json.getString("id")), cursor.getInt(2),cursor
                            .getInt(3),cursor.getInt(5));
                    items.add(data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews(View view) {
        // The adapter is built on this list, and reloadQuestions clears and refills it in place.
        items = new ArrayList<>();

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerQuetionAnswer);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        emptyText = (TextView) view.findViewById(R.id.txtNoResult);
        emptyText.setText("Currently no Questions available.");
        progressBar.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        adapter = new QuestionAnswerAdapter(items, getActivity());
        recyclerView.setAdapter(adapter);

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.item_swipe_container_list);
        swipeRefresh.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);
        // Starts disabled; the scroll listener turns it on once the list is at its top.
        swipeRefresh.setEnabled(false);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            public void onRefresh() {
                swipeRefresh.setRefreshing(true);

                // Pending results are sent before the sync task starts, and the spinner is stopped
                // at once rather than when the task ends.
                if (AppConstant.isNetworkAvailable(getActivity())) {
                    syncPendingAnswers(getActivity());

                    new GetLastSyncTask(getActivity(), true).execute();
                    AppConstant.isSyncRunning = true;
                    swipeRefresh.setRefreshing(false);
                } else {
                    swipeRefresh.setRefreshing(false);
                    AppConstant.showNoInternetAlert(getActivity());
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Top edge of the first visible child, or 0 when the list is missing or empty,
                // which allows refresh. A negative value means the first row is partly scrolled
                // off, so refresh is disabled.
                int topRowVerticalPosition =
                        (QuestionAnswerFragment.recyclerView == null || QuestionAnswerFragment.recyclerView.getChildCount() == 0)
                                ? 0 : QuestionAnswerFragment.recyclerView.getChildAt(0).getTop();
                swipeRefresh.setEnabled(topRowVerticalPosition >= 0);
            }
        });
    }

    public void showEmpty() {
        recyclerView.setVisibility(View.GONE);
        emptyText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    public void showList() {
        recyclerView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
        adapter.setAllItems(items);
    }


    /**
     * Uses its own CommonTables instance. For each category row with 1 in column 2 and 0 in column
     * 3, it posts column 6 as the score under the id in column 4. The network check is repeated
     * for every row.
     */
    public void syncPendingAnswers(Context context) {
        CommonTables tables = new CommonTables(context);

        try {
            tables.open();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        Cursor cursor = tables.queryAllCategories();

        if (cursor.moveToFirst()) {
            do {
                if (cursor.getInt(2) == 1 && cursor.getInt(3) == 0) {
                    if (AppConstant.isNetworkAvailable(context))
                        new SendQuetionAnswerResultTask(cursor.getInt(6), context, cursor.getString(4)).execute();
                }
            } while (cursor.moveToNext());
        }

        cursor.close();
        tables.close();
    }

}
