/*
 * Activity form of the saved-notes screen, using the same load, swipe-to-clear and empty-state
 * logic as NotesFragment with itself as the context. Rows opened from here start
 * EventNotesActivity for a result. Any returning result runs loadNotes again, so edited notes show
 * up. Leaving by the back key or the home button goes through deleteAndFinish, which starts
 * DeleteNotesTask and then closes with a slide animation.
 */
package com.rallelin.boafocus2018.Events;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.user.customwidgets.recyclerSwipeDrag.SimpleItemTouchHelperCallback;
import com.rallelin.boafocus2018.AsyncTask.DeleteNotesTask;
import com.rallelin.boafocus2018.R;
import com.rallelin.boafocus2018.Util.AppConstant;
import com.rallelin.boafocus2018.Util.ItemSwipeDeleted;
import com.rallelin.boafocus2018.db.EventsDbAdapter;
import com.rallelin.boafocus2018.model.NotesData;

import java.sql.SQLException;
import java.util.ArrayList;

public class NotesListActivity extends AppCompatActivity {

    private Toolbar toolbar;

    public RecyclerView notesRecycler;
    public ArrayList<NotesData> notes;
    public static TextView noResultText;
    NotesAdapter notesAdapter;
    private ItemTouchHelper touchHelper;
    private EventsDbAdapter dbAdapter;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads for every result, whatever the request or result code; NotesAdapter uses request
        // 91 when it opens a note from here.
        loadNotes();
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // If the layout has no toolbar, no action bar is set, so there is no title or up button.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle(AppConstant.translate("Notes",NotesListActivity.this));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the notes_frag layout, which supplies the list, empty message and progress bar
        // looked up below.
        setContentView(R.layout.notes_frag);
        setupToolbar();
        initViews();

        ProgressBar progress = (ProgressBar) findViewById(R.id.progressBar);
        // The progress bar is hidden before loading and is not shown again on this screen.
        progress.setVisibility(View.GONE);

        loadNotes();
    }

    public void loadNotes(){
        dbAdapter = new EventsDbAdapter(this);
        notes.clear();

        try {
            // A failed open is only printed, and getSavedNotes still runs.
            dbAdapter.open();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // notes is replaced by the database list; refreshList copies it into the adapter's own
        // list.
        notes = dbAdapter.getSavedNotes();
        dbAdapter.close();
        if (notes.size() > 0) {
            refreshList();
        } else updateEmptyState();
    }

    private void initViews() {

        notes = new ArrayList<>();
        notesRecycler = (RecyclerView) findViewById(R.id.recylerNotes);
        noResultText = (TextView) findViewById(R.id.txtNoResult);
        noResultText.setText("No Notes Added Yet.");
        noResultText.setVisibility(View.GONE);

        notesRecycler.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        notesRecycler.setLayoutManager(layoutManager);

        notesAdapter = new NotesAdapter(notes,this,new ItemSwipeDeleted() {
            @Override
            public void onItemDeleted(int index,String eventId) {
                try {
                    // The note is reset in the database before the entry leaves notes; a
                    // SQLException leaves notes unchanged.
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

        SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(notesAdapter,true,true);
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(notesRecycler);
    }

    public void updateEmptyState(){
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
        notesAdapter.replaceNotes(notes);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean status = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home and back both go through deleteAndFinish, so the task runs however the
                // screen is left.
                deleteAndFinish();
                break;
            default:
                status = super.onOptionsItemSelected(item);
        }
        return status;
    }

    @Override
    public void onBackPressed() {
        deleteAndFinish();
    }

    private void deleteAndFinish(){
        new DeleteNotesTask(this).execute();
        finish();
        // Called right after finish so these animations play for this exit.
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }

    @Override
    protected void onDestroy() {
        // noResultText is static, and a newer instance may already have replaced it. Comparing it
        // with this activity's own view keeps that newer reference.
        if (noResultText != null && noResultText == findViewById(R.id.txtNoResult)) {
            noResultText = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // The shared main menu is inflated with its search, filter and about items hidden.
        menu.findItem(R.id.itemSearch).setVisible(false);
        menu.findItem(R.id.itemFilter).setVisible(false);
        menu.findItem(R.id.itemAbout).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }
}
