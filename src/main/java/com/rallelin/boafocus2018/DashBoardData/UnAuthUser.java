/*
 * Shows the screen for a user who is not yet authorised and, when the view is created, starts a
 * background user-details request. If the stored preferences then report the user as authorised,
 * it asks the hosting activity, held through the ShowDashboard interface, to switch to the
 * dashboard. The host reference is set in onAttach and cleared in onDetach, so the callback checks
 * it for null before use, since the request can finish after the fragment has left its activity.
 */
package com.rallelin.boafocus2018.DashBoardData;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rallelin.boafocus2018.AsyncTask.GetuserDetails;
import com.rallelin.boafocus2018.AsyncTask.OnApiCalled;
import com.rallelin.boafocus2018.R;
import com.rallelin.boafocus2018.Util.ShowDashboard;
import com.rallelin.boafocus2018.Util.UserDataPreferences;

public class UnAuthUser extends Fragment implements View.OnClickListener {
    public ShowDashboard dashboard;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        try {
            // The exception thrown for a host without ShowDashboard is caught just below, so
            // attaching still succeeds and dashboard stays null; the later switch is then skipped.
            if (activity instanceof ShowDashboard) {
                dashboard = (ShowDashboard) activity;
            } else {
                throw new RuntimeException(activity.toString() +
                        " must implement OnFragmentInteractionListener");
            }
        } catch (Exception e) {
            e.printStackTrace();
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference keeps a late request callback from calling into an activity the
        // fragment no longer belongs to.
        dashboard = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);


        // The search and about items of the host's menu are hidden on this screen;
        // setHasOptionsMenu in onCreateView is what makes this callback run.
        menu.findItem(R.id.itemSearch).setVisible(false);
        menu.findItem(R.id.itemAbout).setVisible(false);
    }


    @Override
    public View onCreateView(final LayoutInflater inflate, ViewGroup container, Bundle savedInstanceState) {
        // Inflating through a clone themed with PollsTheme styles this layout without changing the
        // activity's own theme.
        LayoutInflater in = inflate.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.PollsTheme));

        setHasOptionsMenu(true);
        View v = in.inflate(R.layout.frag_un_auth, container, false);

        // Refresh the user's details; once authorised, switch to the dashboard
        new GetuserDetails(getActivity(), true, new OnApiCalled() {
            @Override
            public void onSuccess(String result, int responseCode) {
                // The switch depends on the stored auth flag, not on the response code, and a
                // failure leaves this screen in place.
                if (UserDataPreferences.isAuth(getActivity())) {
                    if(dashboard!=null)
                    dashboard.showDashboard();
                }
            }

            @Override
            public void onFailure(String result) {

            }
        }).execute();
        return v;
    }

    @Override
    public void onClick(View v) {
        v.getId();

    }
}
