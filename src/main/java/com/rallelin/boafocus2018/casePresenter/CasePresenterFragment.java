/*
 * Builds the case presenter screen from the local database as a two-level list: root presenters of
 * the case type, each carrying its child presenters. The first load runs during onCreateView, and
 * a PresenterSyncTask loads again on success. Each load clears and refills the one list shared
 * with CasePresenterAdapter, then updateVisibility switches between the list and a no-data message
 * and notifies the adapter. Row clicks come back through the adapter's listener and flip the
 * clicked case's featured flag, which the adapter reads as expanded or collapsed.
 */
package com.rallelin.boafocus2018.casePresenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.user.customwidgets.CustomTextView;
import com.rallelin.boafocus2018.AsyncTask.OnApiCalled;
import com.rallelin.boafocus2018.AsyncTask.PresenterSyncTask;
import com.rallelin.boafocus2018.R;
import com.rallelin.boafocus2018.Util.Constants;
import com.rallelin.boafocus2018.Util.OnRecyclerClick;
import com.rallelin.boafocus2018.db.PresenterDbAdapter;
import com.rallelin.boafocus2018.model.PresenterModel;

import java.sql.SQLException;
import java.util.ArrayList;

public class CasePresenterFragment extends Fragment {
    private View rootView;
    private RecyclerView recyclerView;
    private CardView cardView;
    private CustomTextView noDataView;
    private ArrayList<PresenterModel> presenters;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cloning the inflater with a ContextThemeWrapper applies PollsTheme to the inflated
        // views.
        rootView = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.PollsTheme)).inflate(R.layout.case_presenter_fragment, container, false);
        setHasOptionsMenu(true);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        cardView = (CardView) rootView.findViewById(R.id.cardView);
        noDataView = (CustomTextView) rootView.findViewById(R.id.txtNodata);
        // Sets the adapter and does the first load before the sync starts, so stored cases show at
        // once.
        initialize();
        new PresenterSyncTask(getActivity(), new OnApiCalled() {
            @Override
            public void onSuccess(String response, int code) {
                // A successful sync reloads from the database; a failed one leaves the already
                // loaded rows on screen.
                loadPresenters();
            }

            @Override
            public void onFailure(String msg) {

            }
        }).execute();
        return rootView;
    }

    private void initialize() {
        // Created once and shared with the adapter; loads refill this instance rather than
        // replacing it.
        presenters = new ArrayList<>();
        setupRecycler();
        loadPresenters();
    }

    private void loadPresenters() {
        presenters.clear();
        PresenterDbAdapter dbAdapter = new PresenterDbAdapter(getActivity());
        // Records whether open succeeded, so finally closes only an opened adapter and always
        // updates the views, even after an SQLException.
        boolean opened = false;
        try {
            dbAdapter.open();
            opened = true;
            // This runs one child query per root, and children are matched to their root by its
            // id.
            ArrayList<PresenterModel> parents = dbAdapter.getRootPresentersByType(Constants.PRESENTER_TYPE_CASE);
            for (PresenterModel parent:parents) {
                ArrayList<PresenterModel> child = dbAdapter.getPresentersByTypeAndParent(Constants.PRESENTER_TYPE_CASE, parent.getId());
                int i =child.size();
                parent.setSubPresenters(child);
            }
            // Added only after every root has its children, so an exception inside the loop leaves
            // the list empty rather than partly filled.
            presenters.addAll(parents);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (opened) {
                dbAdapter.close();
            }
            updateVisibility();
        }
    }

    /**
     * An empty list hides the recycler and card and shows noDataView. Relies on setupRecycler
     * having set the adapter, since it notifies it.
     */
    private void updateVisibility() {
        recyclerView.setVisibility(presenters.size()>0?View.VISIBLE:View.GONE);
        cardView.setVisibility(presenters.size()>0?View.VISIBLE:View.GONE);
        noDataView.setVisibility(presenters.size()>0?View.GONE:View.VISIBLE);
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    private void setupRecycler() {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter receives this same list, so in-place loads and flag toggles are visible to
        // it after a notify.
        CasePresenterAdapter presenterAdapter = new CasePresenterAdapter(getActivity(), presenters,
                new OnRecyclerClick() {
                    // clicked is the row position the adapter passes in its first argument, used
                    // directly as the list index; the full notify rebinds every row, so the
                    // clicked row's nested list is shown or hidden from the new flag.
                    @Override
                    public void onRecyclerClick(int clicked, int pos) {
                        // expand or collapse the clicked case's sub-presenters
                        presenters.get(clicked)
                                .setFeatured(!presenters.get(clicked).getFeatured());
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                });
        recyclerView.setAdapter(presenterAdapter);

    }
}
