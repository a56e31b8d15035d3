/*
 * Drives the notes, things-to-do and reconnect flows end to end on a signed-in, synced app,
 * checking results in the records StandInServer holds for user u1. setUp runs loginAndSync before
 * each test, so every test starts from the same synced database. A note is written through
 * EventNotesActivity, reached again through the drawer, the notes menu item and NotesListActivity,
 * and removed there by a swipe. For the reconnect test, data is written straight into the local
 * tables and NetworkChangeReceiver is called directly with a connectivity intent, while waitUntil
 * polls the server until both sends arrive.
 */
package com.rallelin.boafocus2018.agenda;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.EditText;

import com.example.user.customwidgets.recyclerSwipeDrag.SwipeDirection;
import com.rallelin.boafocus2018.Events.EventNotesActivity;
import com.rallelin.boafocus2018.Events.NotesAdapter;
import com.rallelin.boafocus2018.Events.NotesListActivity;
import com.rallelin.boafocus2018.Events.SocialProgramActivity;
import com.rallelin.boafocus2018.MainActivityOld;
import com.rallelin.boafocus2018.R;
import com.rallelin.boafocus2018.Util.JSONParser;
import com.rallelin.boafocus2018.Util.NetworkChangeReceiver;
import com.rallelin.boafocus2018.db.EventsDbAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import static com.rallelin.boafocus2018.agenda.AgendaTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Notes (add, list, swipe away), things to do, and what the network receiver sends when the network returns. */
@RunWith(RobolectricTestRunner.class)
public class NotesAndSyncTest {

    @Before
    public void setUp() throws Exception {
        loginAndSync();
    }

    /**
     * Opens the note editor for one event, types the text and submits. The editor is finishing
     * right after the click, before anything is checked on the server, so callers poll for the
     * server record afterwards.
     */
    private void saveNote(String eventId, String text) {
        Intent intent = new Intent(ctx(), EventNotesActivity.class).putExtra("eventId", eventId).putExtra("eventName", "Session");
        EventNotesActivity notes = Robolectric.buildActivity(EventNotesActivity.class, intent).setup().get();
        ((EditText) notes.findViewById(R.id.etNotes)).setText(text);
        notes.findViewById(R.id.btnSubmit).performClick();
        assertTrue(notes.isFinishing());
    }

    @Test
    public void noteIsSavedListedAndSwipedAway() throws Exception {
        saveNote("e5", "Bring the video questions.");
        waitUntil(() -> userRecord("notes", "e5") != null);
        assertEquals("Bring the video questions.", userRecord("notes", "e5").get("note").getAsString());

        MainActivityOld main = openDrawerEntry(R.string.drawer_notes);
        // a tap on the note in the drawer's list opens its editor
        ((RecyclerView) main.findViewById(R.id.recylerNotes)).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(EventNotesActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The notes menu item of the main screen leads to the full list, and its started intent is
        // passed unchanged to build the NotesListActivity.
        shadowOf(main).clickMenuItem(R.id.itemNote);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(NotesListActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<NotesListActivity> list = Robolectric.buildActivity(NotesListActivity.class, next).setup();
        assertNotNull(findText(content(list.get()), "Bring the video questions."));
        RecyclerView rows = list.get().findViewById(R.id.recylerNotes);
        NotesAdapter adapter = (NotesAdapter) rows.getAdapter();
        // Finds the list position of the e5 note: index stays -1 if no note matches, and with
        // several matches the last one wins.
        int index = -1;
        for (int i = 0; i < list.get().notes.size(); i++) if (list.get().notes.get(i).getEventId().equals("e5")) index = i;
        // A left swipe dismisses the row as a user would. The server record's removal is checked
        // only after back leaves the list.
        adapter.onItemDismiss(index, SwipeDirection.LEFT);
        list.get().onBackPressed();
        waitUntil(() -> userRecord("notes", "e5") == null);
    }

    @Test
    public void thingsToDoLoadsTheConferencePage() throws Exception {
        MainActivityOld main = openDrawerEntry(R.string.drawer_things_to_do);
        Intent next = shadowOf(main).getNextStartedActivity();
        SocialProgramActivity page = Robolectric.buildActivity(SocialProgramActivity.class, next).setup().get();
        // The page URL is read from the WebView shadow. That same URL fetched through JSONParser
        // must return text containing the page content in the second element of its result.
        String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals("http://api.conference.example:1344/page/things-to-do", url);
        assertTrue(new JSONParser(ctx()).getJson(url)[1].contains("Gateway of India"));
    }

    @Test
    public void networkReturningSendsNotesRatingsAndCommentsKeptOffline() throws Exception {
        // kept as a failed send leaves them: a note still to send, a rating and a comment on e1
        EventsDbAdapter db = new EventsDbAdapter(ctx());
        db.open();
        db.saveNote("e4", "Dress code?", "Gala Dinner", false);
        ContentValues kept = new ContentValues();
        kept.put("ratting", 4);
        kept.put("comment_event", "[{\"event\":\"e1\",\"comment\":\"Great opening.\"}]");
        // isRattingSynced is set to 1. The sync test's assertions show flags stored inverted (true
        // as 0), so 1 here marks the rating as not yet sent.
        kept.put("isRattingSynced", 1);
        ((android.database.sqlite.SQLiteDatabase) ReflectionHelpers.getField(db, "database")).update("events", kept, "eventId = ?", new String[]{"e1"});
        db.close();

        // Calling onReceive directly acts as the network coming back. The sends then complete
        // later, so the test polls until both the note and the rating records exist.
        new NetworkChangeReceiver().onReceive(ctx(), new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil(() -> userRecord("notes", "e4") != null && userRecord("sessionRatings", "e1") != null);
        assertEquals(4, userRecord("sessionRatings", "e1").get("rating").getAsInt());
    }
}
