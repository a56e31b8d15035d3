/*
 * Exercises the agenda screens end to end against the stub server. It covers the drawer's agenda
 * with its day tabs and pull-to-refresh, search and tag filtering of the day pages, attending a
 * session from a row both online and offline, the local database's conflict rules, and the My
 * Agenda screens. Every test starts from loginAndSync in setUp. Server-side effects are checked by
 * polling with waitUntil until a condition holds.
 */
package com.rallelin.boafocus2018.agenda;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.google.gson.JsonObject;
import com.rallelin.boafocus2018.Events.EventDayFragment;
import com.rallelin.boafocus2018.Events.EventsFragment;
import com.rallelin.boafocus2018.MainActivityOld;
import com.rallelin.boafocus2018.MyAgenda.MyAgenda;
import com.rallelin.boafocus2018.MyAgenda.MyAgendaDayFragment;
import com.rallelin.boafocus2018.R;
import com.rallelin.boafocus2018.Util.AppConstant;
import com.rallelin.boafocus2018.Util.NetworkChangeReceiver;
import com.rallelin.boafocus2018.db.EventsDbAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StandInServer;

import static com.rallelin.boafocus2018.agenda.AgendaTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The agenda by day, search and tag filter, attending from the list (online, offline, conflicts) and My Agenda. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h3000dp")
public class AgendaTest {

    @Before
    public void setUp() throws Exception {
        loginAndSync();
    }

    private MainActivityOld openAgenda() throws Exception {
        MainActivityOld activity = openDrawerEntry(R.string.drawer_agenda);
        // Returns only once the agenda shows the Opening Keynote row, so callers start from loaded
        // rows.
        waitUntil(() -> findText(content(activity), "Opening Keynote") != null);
        return activity;
    }

    private void clickAgendaIcon(MainActivityOld activity, String title) {
        // The row is taken as the grandparent of the title's text view, so the title must sit two
        // levels below the row or imageViewAgenda is not found. Matching is by substring, so
        // "Retina" finds the first shown title containing it.
        View row = (View) findText(content(activity), title).getParent().getParent();
        row.findViewById(R.id.imageViewAgenda).performClick();
    }

    @Test
    public void agendaShowsOneTabPerDayWithRowsAndPullToRefreshSyncs() throws Exception {
        MainActivityOld activity = openAgenda();
        assertTrue(activity.eventsFragment.isAdded());
        TabLayout tabs = activity.findViewById(R.id.tabevent_tabs);
        // Two tabs mean the synced events fall on two days.
        assertEquals(2, tabs.getTabCount());
        assertTrue(tabs.getTabAt(0).getText().toString().contains("Day 1"));
        View root = content(activity);
        assertNotNull(findText(root, "Hall A"));
        assertNotNull(findText(root, "Dr. A. Shah"));
        assertNotNull(findText(root, "End Time"));

        JsonObject e3 = record("events", "e3");
        e3.addProperty("title", "Retina Update (moved)");
        // The title is changed only on the server, so the screen can show it only after a refresh
        // fetches it again.
        StandInServer.put("events", e3);
        SwipeRefreshLayout swipe = activity.findViewById(R.id.item_swipe_container_list);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        waitUntil(() -> findText(content(activity), "Retina Update (moved)") != null);
    }

    @Test
    public void searchAndTagFilterNarrowTheRows() throws Exception {
        MainActivityOld activity = openAgenda();
        android.support.v7.widget.SearchView search = (android.support.v7.widget.SearchView)
                ((android.support.v7.widget.Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.itemSearch).getActionView();
        // Passing false sets the text without submitting it. The assertion right after expects the
        // pages to be filtered already, with some day page left showing exactly one row.
        search.setQuery("keynote", false);
        assertTrue(anyPage(1));
        search.setQuery("", false);
        EventDayFragment day = AppConstant.dayFragments.get(0);
        // The unfiltered row count of the first day page is the baseline for the tag filter.
        int all = day.visibleEvents.size();
        EventsFragment.filterDialog.show();
        RecyclerView tags = EventsFragment.filterDialog.findViewById(R.id.listShapePopUp);
        // A RecyclerView creates its item views only when laid out, so measure and layout are
        // needed before getChildAt(0) returns a checkbox.
        tags.measure(0, 0);
        tags.layout(0, 0, 500, 2000);
        ((CheckBox) tags.getChildAt(0)).performClick();
        ((Button) EventsFragment.filterDialog.findViewById(R.id.btnSave)).performClick();
        // The tag filter must drop some rows but not all of them.
        waitUntil(() -> day.visibleEvents.size() < all && day.visibleEvents.size() > 0);
    }

    @Test
    public void attendFromTheListSendsTheChoiceAndOfflineKeepsItForTheReceiver() throws Exception {
        MainActivityOld activity = openAgenda();
        clickAgendaIcon(activity, "Retina");
        waitUntil(() -> userRecord("attendance", "e3") != null && userRecord("attendance", "e3").get("attending").getAsBoolean());

        ConnectivityManager cm = (ConnectivityManager) ctx().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, the second click happens while the app sees no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        clickAgendaIcon(activity, "Retina");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Offline, the event's flag in column 16 becomes 1 and the server still says attending, so
        // the change is held locally.
        assertEquals(1, syncedFlag("e3"));
        assertTrue(userRecord("attendance", "e3").get("attending").getAsBoolean());

        shadowOf(cm).setActiveNetworkInfo(online);
        // The receiver is called directly with a connectivity intent instead of through a system
        // broadcast.
        new NetworkChangeReceiver().onReceive(ctx(), new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Once the change is sent, the server records the leave and the flag returns to 0.
        waitUntil(() -> !userRecord("attendance", "e3").get("attending").getAsBoolean() && syncedFlag("e3") == 0);
    }

    @Test
    public void conflictRules() throws Exception {
        // Works on the database directly, using the events e1, e2 and e3 that setUp's sync
        // provides.
        EventsDbAdapter db = new EventsDbAdapter(ctx());
        db.open();
        JsonObject e2 = record("events", "e2"), e3 = record("events", "e3");
        // attending e1 (isAttending 0) refuses the overlapping e2 (null); e3 does not overlap (empty)
        db.setAttendingAndSynced("e1", 0, 0);
        assertNull(db.findConflictingEventIds(l(e2, "start_time"), l(e2, "end_time"), l(e2, "date"), "e2"));
        assertEquals(0, db.findConflictingEventIds(l(e3, "start_time"), l(e3, "end_time"), l(e3, "date"), "e3").size());
        // once e1 is left, attending e2 is allowed and takes a seat from e1
        db.setAttendingAndSynced("e1", 1, 0);
        int seats = canAttend(db, "e1");
        // The returned ids print as [e1], naming e1 as the overlapping event, and the next
        // assertion expects e1's column-14 value to drop by one.
        assertEquals("[e1]", db.findConflictsAndSetAttending(l(e2, "start_time"), l(e2, "end_time"), l(e2, "date"), "e2", 0).toString());
        assertEquals(seats - 1, canAttend(db, "e1"));
        db.close();
    }

    private static int canAttend(EventsDbAdapter db, String eventId) {
        android.database.Cursor c = db.getEventCursor(eventId);
        c.moveToFirst();
        // Reads column 14 of getEventCursor's row, so the index depends on that cursor's column
        // order. A missing event makes getInt throw.
        int v = c.getInt(14);
        c.close();
        return v;
    }

    @Test
    public void myAgendaListsAttendedSessionsAndLeavesOne() throws Exception {
        MainActivityOld byDay = openDrawerEntry(R.string.drawer_my_agenda_day);
        assertTrue(byDay.getSupportFragmentManager().findFragmentById(R.id.nav_contentframe) instanceof MyAgendaDayFragment);
        // the attended session's row, with its chairman from the day cursor
        waitUntil(() -> findText(content(byDay), "Dr. A. Shah") != null);

        // The agenda's relativelayoutBottom must start the MyAgenda activity, which is then built
        // with the same intent.
        MainActivityOld activity = openAgenda();
        clickable(content(activity), R.id.relativelayoutBottom).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyAgenda.class.getName(), next.getComponent().getClassName());
        MyAgenda agenda = Robolectric.buildActivity(MyAgenda.class, next).setup().get();
        // Opening Keynote must be listed in My Agenda, so the test relies on e1 being attended
        // after setUp. Clicking its agenda icon leaves it.
        assertNotNull(findText(content(agenda), "Opening Keynote"));
        View row = (View) findText(content(agenda), "Opening Keynote").getParent().getParent();
        row.findViewById(R.id.imageViewAgenda).performClick();
        waitUntil(() -> !userRecord("attendance", "e1").get("attending").getAsBoolean());
    }

    private static boolean anyPage(int rows) {
        // True when any day page currently shows exactly that many rows.
        for (EventDayFragment page : AppConstant.dayFragments) {
            if (page.visibleEvents.size() == rows) return true;
        }
        return false;
    }

    private static long l(JsonObject o, String key) {
        // Reads times and dates from the server record as longs, the form the adapter's conflict
        // queries take.
        return o.get(key).getAsLong();
    }

    private static int syncedFlag(String eventId) {
        EventsDbAdapter db = new EventsDbAdapter(ctx());
        try {
            db.open();
            android.database.Cursor c = db.getEventCursor(eventId);
            c.moveToFirst();
            // Column 16 holds the flag these tests compare: 1 while a change is held locally, 0
            // once it has been sent.
            int v = c.getInt(16);
            c.close();
            return v;
        } catch (Exception e) {
            // Any failure, such as a missing row, yields -1, which matches none of the flag values
            // the tests check. The finally block closes the database in every case.
            return -1;
        } finally {
            db.close();
        }
    }
}
