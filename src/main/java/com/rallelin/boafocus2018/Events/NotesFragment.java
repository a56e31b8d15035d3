/*
 * Fragment form of the saved-notes screen. It inflates the notes layout under PollsTheme, loads
 * saved notes from EventsDbAdapter into a NotesAdapter, and switches between the list and a "No
 * Notes Added Yet." message. Swiping a row clears that event's note through resetNote and then
 * rechecks the empty state. mainActivity is set only when the host is a MainActivityOld. It serves
 * as both the database context and the adapter's context, so onAttach must have stored it before
 * onCreateView runs.
 */
package com.rallelin.boafocus2018.Events;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.user.customwidgets.recyclerSwipeDrag.SimpleItemTouchHelperCallback;
import com.google.android.gms.analytics.Tracker;
import com.rallelin.boafocus2018.AsyncTask.DeleteNotesTask;
import com.rallelin.boafocus2018.ConferenceApplication;
import com.rallelin.boafocus2018.MainActivityOld;
import com.rallelin.boafocus2018.R;
import com.rallelin.boafocus2018.Util.ItemSwipeDeleted;
import com.rallelin.boafocus2018.db.EventsDbAdapter;
import com.rallelin.boafocus2018.model.NotesData;

import java.sql.SQLException;
import java.util.ArrayList;

public class NotesFragment extends Fragment {

    public RecyclerView notesRecycler;
    public ArrayList<NotesData> notes;
    public TextView noResultText;
    MainActivityOld mainActivity;
    Menu optionsMenu;
    NotesAdapter notesAdapter;
    SearchView searchView;
    private ItemTouchHelper touchHelper;
    private EventsDbAdapter dbAdapter;

    private Tracker tracker;

    @Override
    @TargetApi(23)
    public void onAttach(Context context) {
        super.onAttach(context);
        setMainActivity(context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // On M and later, onAttach(Context) already stores the host, so this older callback stores
        // it only on earlier releases.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            setMainActivity(activity);
        }
    }

    protected void setMainActivity(Context context) {
        // Any other host leaves mainActivity null.
        if (context instanceof MainActivityOld) {
            mainActivity = (MainActivityOld) context;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        optionsMenu = menu;
        // The search item is hidden, and its listener consumes every query without filtering
        // anything.
        optionsMenu.findItem(R.id.itemSearch).setVisible(false);
        searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.itemSearch));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return true;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cloning the inflater with a themed wrapper applies PollsTheme to this layout without
        // changing the host's theme.
        LayoutInflater localInflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.PollsTheme));
        View view = localInflater.inflate(R.layout.notes_frag, container, false);

        setHasOptionsMenu(true);
        // Must run before loadNotes, since it creates the notes list and the adapter that
        // loadNotes fills.
        initViews(view);
        tracker = ((ConferenceApplication) getActivity().getApplication()).getTracker();
        tracker.setScreenName("Notes");

        ProgressBar progress = (ProgressBar) view.findViewById(R.id.progressBar);
        progress.setVisibility(View.GONE);

        loadNotes();

        return view;
    }

    public void loadNotes(){
        // Kept in dbAdapter so the swipe callback reuses the adapter from the latest load.
        dbAdapter = new EventsDbAdapter(mainActivity);
        notes.clear();

        try {
            // A failed open is only printed; the read below still runs.
            dbAdapter.open();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // notes now refers to the list from the database, not the one handed to NotesAdapter;
        // refreshList copies it into the adapter's list.
        notes = dbAdapter.getSavedNotes();
        dbAdapter.close();
        if (notes.size() > 0) {
            refreshList();
        } else updateEmptyState();

        // Started after every load, whether or not any notes were found.
        new DeleteNotesTask(getActivity()).execute();
    }

    private void initViews(View v) {

        notes = new ArrayList<>();
        notesRecycler = (RecyclerView) v.findViewById(R.id.recylerNotes);
        noResultText = (TextView) v.findViewById(R.id.txtNoResult);
        noResultText.setText("No Notes Added Yet.");
        noResultText.setVisibility(View.GONE);

        notesRecycler.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        notesRecycler.setLayoutManager(layoutManager);

        notesAdapter = new NotesAdapter(notes,mainActivity,new ItemSwipeDeleted() {
            @Override
            public void onItemDeleted(int index,String eventId) {
                try {
                    // The database row is reset before the entry leaves notes. If a SQLException
                    // is thrown, notes keeps the entry and the error is only printed.
                    dbAdapter.open();
                    dbAdapter.resetNote(eventId,false);
                    dbAdapter.close();
                    notes.remove(index);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onDeleteFinished() {
                updateEmptyState();
            }
        });

        notesRecycler.setAdapter(notesAdapter);

        // The callback routes swipes on this RecyclerView to NotesAdapter.onItemDismiss.
        SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(notesAdapter,true,true);
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(notesRecycler);
    }

    public void updateEmptyState(){
        // Zero notes hides the list and shows the message; any other count does the reverse.
        if (notes.size() == 0) {
            notesRecycler.setVisibility(View.GONE);
            noResultText.setVisibility(View.VISIBLE);
        } else {
            noResultText.setVisibility(View.GONE);
            notesRecycler.setVisibility(View.VISIBLE);
        }
    }

    public void refreshList() {

        updateEmptyState();
        // Visibility is decided from notes first, then the adapter copies notes and rebinds.
        notesAdapter.replaceNotes(notes);
    }
}
