/*
 * Shows the abstract-type presenters stored in the local database in a themed list, and shows a
 * no-data message instead when nothing is stored. On creation it builds the adapter over a shared
 * list, loads from the database at once, then starts a PresenterSyncTask whose success callback
 * loads again. Every load clears and refills the same list object the adapter holds and ends in
 * updateVisibility, which toggles the views and notifies the adapter.
 */
package com.rallelin.boafocus2018.abstractPresenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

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

public class AbstractPresenterFragment extends Fragment {
    private View rootView;
    private RecyclerView recyclerView;
    private LinearLayout recyclerLayout;
    private CardView cardView;
    private CustomTextView noDataView;
    private ArrayList<PresenterModel> presenters;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater is cloned with a ContextThemeWrapper so the inflated views take PollsTheme
        // instead of the activity's theme.
        rootView = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.PollsTheme)).inflate(R.layout.abstact_presenter_fragment, container, false);
        setHasOptionsMenu(true);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerLayout = (LinearLayout) rootView.findViewById(R.id.linRecycler);
        cardView = (CardView) rootView.findViewById(R.id.cardView);
        noDataView = (CustomTextView) rootView.findViewById(R.id.txtNodata);
        // Must run after the views are found: it sets the adapter on recyclerView, and
        // loadPresenters then calls updateVisibility, which needs both the views and that adapter.
        initialize();
        // The sync starts after the first load, so stored rows appear right away and are reloaded
        // when the sync succeeds.
        new PresenterSyncTask(getActivity(), new OnApiCalled() {
            @Override
            public void onSuccess(String response, int code) {
                // Reload from the database after the sync; on failure the rows already loaded stay
                // on screen. A fragment that has left its activity has nothing to show them in.
                if (isAdded()) {
                    loadPresenters();
                }
            }

            @Override
            public void onFailure(String msg) {

            }
        }).execute();
        return rootView;
    }

    private void initialize() {
        // Created once; every later load clears and refills this same instance, because the
        // adapter keeps this reference.
        presenters = new ArrayList<>();
        setupRecycler();
        loadPresenters();
    }

    /**
     * Passes null as the parent argument for the abstract type. If open or the query throws
     * SQLException, the list stays as just cleared, so updateVisibility shows the no-data message.
     */
    private void loadPresenters() {
        presenters.clear();
        PresenterDbAdapter dbAdapter = new PresenterDbAdapter(getActivity());
        try {
            dbAdapter.open();
            presenters.addAll(dbAdapter.getPresentersByTypeAndParent(Constants.PRESENTER_TYPE_ABSTRACT, null));
            dbAdapter.close();
            updateVisibility();
        } catch (SQLException e) {
            e.printStackTrace();
            updateVisibility();
        }
    }

    /**
     * An empty list hides both the recycler and its card and shows noDataView; one or more rows do
     * the reverse. The notify is needed because the list was changed in place.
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
        // The adapter gets the same presenters instance, which is how loadPresenters' in-place
        // changes reach it.
        AbstractPresenterAdapter presenterAdapter = new AbstractPresenterAdapter(getActivity(), presenters,
                new OnRecyclerClick() {
                    @Override
                    public void onRecyclerClick(int clicked, int pos) {

                    }
                });
        recyclerView.setAdapter(presenterAdapter);

    }
}
