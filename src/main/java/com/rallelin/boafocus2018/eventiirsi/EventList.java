/*
 * Shows the IIRSI halls agenda fragment inside a container, under an app bar with an up arrow that
 * closes the screen.
 */
package com.rallelin.boafocus2018.eventiirsi;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.rallelin.boafocus2018.R;

/**
 * The IIRSI agenda as a screen of its own (SpeakerProfileIIRSI opens it with no extras): the hall
 * pages of IirsiEventsHallsFragment under a toolbar.
 */
public class EventList extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.iirsi_halls));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Only on first creation: after a recreation the fragment manager restores the existing
        // fragment, and replacing again would create a fresh one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.eventListContent, new IirsiEventsHallsFragment())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow just finishes this activity, returning to whichever screen started it.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
