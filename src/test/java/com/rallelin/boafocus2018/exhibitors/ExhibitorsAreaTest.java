/*
 * Opens each drawer entry of MainActivityOld after the same login and sync, then taps through
 * lists, tabs, detail screens and forms, checking both the views and what reached StandInServer or
 * the local tables. open() builds a fresh MainActivityOld, keeps its controller in the shared
 * field so rotation tests can recreate it, and clicks the drawer row found by its title.
 * Background work is followed through waitUntil, which defers to TestApp.waitFor, and through
 * idle, which drains the main looper. After each test the AsyncTask pool is waited on until it is
 * empty, so no fetch from one test runs into the next. Toolbar search goes through the SearchView
 * of the itemSearch menu item.
 */
package com.rallelin.boafocus2018.exhibitors;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.rallelin.boafocus2018.Community.CommityMemberDetailActivity;
import com.rallelin.boafocus2018.Exhibitors.ExhibitorsActivity;
import com.rallelin.boafocus2018.Exhibitors.ExhibitorsMainFragment;
import com.rallelin.boafocus2018.Community.CommitteMainFragment;
import com.rallelin.boafocus2018.MainActivityOld;
import com.rallelin.boafocus2018.MembersArea.MemberActivity;
import com.rallelin.boafocus2018.R;
import com.rallelin.boafocus2018.TestApp;
import com.rallelin.boafocus2018.Util.UserDataPreferences;
import com.rallelin.boafocus2018.db.CommonTables;
import com.rallelin.boafocus2018.db.MembersDbAdapter;
import com.rallelin.boafocus2018.loginandupdate.UpdateProfileActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Exhibitors, committee, delegate directory, contact us, venue and registration info, each opened
 * from MainActivityOld's drawer as a logged-in user u1 of conference c1 against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ExhibitorsAreaTest {

    /**
     * The application context, used to reach preferences, local tables and the content resolver
     * shadow.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /** The activity that open() made last. */
    private ActivityController<MainActivityOld> controller;

    /** Logged in as the app leaves it after login (conference c1, user u1), with a first sync run. */
    @Before
    public void logIn() throws Exception {
        TestApp.signIn();
        TestApp.sync();
        // a fresh start of the app: the screens' static reload guards are down
        ExhibitorsMainFragment.reloading = false;
        CommitteMainFragment.reloading = false;
    }

    @After
    public void finishBackgroundTasks() {
        // AsyncTask's shared pool is cast to ThreadPoolExecutor so its active and queued tasks can
        // be counted, and both must reach zero.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitUntil(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
    }

    @Test
    public void exhibitorsTabsListSearchAndDetail() {
        MainActivityOld main = open("Exhibitors");
        // Both tabs are filled by a fetch after the screen opens, so rows returns -1 until the
        // pages and adapters exist and only then each tab's count.
        waitUntil(() -> rows(main, 0) == 1 && rows(main, 1) == 1);
        ViewPager pager = main.findViewById(R.id.tabevent_viewpager);
        assertEquals("Gold Sponsors", pager.getAdapter().getPageTitle(0));
        // Page 0 is the Gold Sponsors tab, and the first row of its list holds that tab's single
        // exhibitor.
        RecyclerView list = pager.getChildAt(0).findViewById(R.id.recyclerQuetionAnswer);
        TextView name = list.getChildAt(0).findViewById(R.id.txtExhibitorItemName);
        assertEquals("OptiVision Instruments", name.getText().toString());

        // the search of the toolbar filters a tab by company name; no match shows that tab's own message
        search(main, "zzz");
        // The search filters one tab, and filtered is that tab's index: 0 when page 0 now has no
        // rows, otherwise 1. Only that page may show its no-result text, and page 1 - filtered
        // must keep it hidden.
        int filtered = rows(main, 0) == 0 ? 0 : 1;
        View emptyTab = pager.getChildAt(filtered);
        assertEquals(View.VISIBLE, emptyTab.findViewById(R.id.txtNoResult).getVisibility());
        assertEquals(View.GONE, pager.getChildAt(1 - filtered).findViewById(R.id.txtNoResult).getVisibility());
        // An empty query restores the full list before the first row is clicked.
        search(main, "");

        // Clicking the first row starts ExhibitorsActivity. Built from that intent, it shows the
        // name and booth, and its email line starts a mailto intent.
        list.getChildAt(0).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ExhibitorsActivity.class.getName(), detail.getComponent().getClassName());
        ExhibitorsActivity activity = Robolectric.buildActivity(ExhibitorsActivity.class, detail).setup().get();
        assertEquals("OptiVision Instruments", text(activity, R.id.txtExhibitorName));
        assertEquals("Booth G1", text(activity, R.id.txtExhibitorBooth));
        activity.findViewById(R.id.txtExhibitorEmail).performClick();
        assertEquals("mailto:sales@optivision.example", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void failedExhibitorFetchKeepsTheStoredExhibitors() {
        MainActivityOld main = open("Exhibitors");
        waitUntil(() -> rows(main, 0) == 1);
        // an unknown conference is refused by admin/product/list (flag false)
        UserDataPreferences.saveConferenceDetail(app, "c-unknown", "", "", "", "", "", "", "", "", "", "", "");
        // The syncBroadcast makes the open screen fetch exhibitors again. After all tasks and
        // posted work finish, the stored exhibitors under tag t4 must still number one.
        main.sendBroadcast(new Intent("syncBroadcast"));
        finishBackgroundTasks();
        idle();
        assertEquals(1, exhibitorCount("t4"));
    }

    @Test
    public void exhibitorFetchEndingAfterARotationIsStillSaved() {
        MainActivityOld main = open("Exhibitors");
        waitUntil(() -> rows(main, 0) == 1);
        // Adds a second t4 exhibitor on the server, so a fetch that was saved shows up as a count
        // of two.
        StandInServer.put("exhibitors", JsonParser.parseString("{id:'x3',conference:'c1',name:'Retina Labs',images:[],floor_plan:[],"
                + "sequence:3,tags_with_color:['t4'],is_active:true}").getAsJsonObject());
        main.sendBroadcast(new Intent("syncBroadcast"));
        // the fetch has begun when its progress dialog shows; the screen turns before it ends
        while (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()) {
            // Runs main-looper tasks one at a time, so the loop stops as soon as the progress
            // dialog is showing and the fetch is still under way.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Recreating the activity plays the part of a rotation. The fetch started before it must
        // still store x3.
        controller.recreate();
        waitUntil(() -> exhibitorCount("t4") == 2);
    }

    /** Exhibitors stored under a tag. */
    private int exhibitorCount(String tag) {
        // Opens the shared tables just for this count and closes them in finally. Any exception
        // fails the test as an AssertionError.
        CommonTables tables = new CommonTables(app);
        try {
            tables.open();
            return tables.findExhibitorsByTag(tag).size();
        } catch (Exception e) {
            throw new AssertionError(e);
        } finally {
            tables.close();
        }
    }

    @Test
    public void committeeTabsGridDetailAndFlatList() {
        MainActivityOld main = open("Organizing Committee");
        // Page 0 of the committee pager holds two members once it has loaded.
        waitUntil(() -> rows(main, 0) == 2);
        ViewPager pager = main.findViewById(R.id.tabevent_viewpager);
        assertEquals("Organising Committee", pager.getAdapter().getPageTitle(0));
        RecyclerView grid = pager.getChildAt(0).findViewById(R.id.recyclerQuetionAnswer);
        grid.getChildAt(0).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(CommityMemberDetailActivity.class.getName(), detail.getComponent().getClassName());
        CommityMemberDetailActivity member = Robolectric.buildActivity(CommityMemberDetailActivity.class, detail).setup().get();
        assertEquals("Dr. Anil Shah", text(member, R.id.txtMemberName));
        assertEquals("9820011111 022-40000011", text(member, R.id.txtMemberMobile));
        member.findViewById(R.id.txtMemberEmail).performClick();
        assertEquals("mailto:anil@committee.example", shadowOf(member).getNextStartedActivity().getDataString());

        // the flat list shows every member, whatever their tag
        MainActivityOld flat = open("Committee List");
        RecyclerView list = flat.findViewById(R.id.recylerCommunity);
        idle();
        // Three members in the flat list, against two on the first tab, shows the flat list
        // ignores tags.
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void delegateDirectorySyncSearchShareAndAddToContacts() throws Exception {
        MainActivityOld main = open("Delegate Directory");
        RecyclerView list = main.findViewById(R.id.recylerEvents);
        // u3's request to u1 puts u3 first (status 0 before the delegates nobody asked, 3)
        waitUntil(() -> list.getChildCount() > 0);
        View row = list.getChildAt(0);
        assertEquals("Chen Li", ((TextView) row.findViewById(R.id.txtMemberName)).getText().toString());
        // u3 asked u1 for the contact: u1 accepts
        Button share = row.findViewById(R.id.btnShareContact);
        assertEquals("Accept", share.getText().toString());
        // Accepting is sent to the server. Afterwards the first row shows its popup icon, share
        // sh1 has status 1, and the first stored member also has status 1.
        share.performClick();
        waitUntil(() -> list.getChildCount() > 0
                && list.getChildAt(0).findViewById(R.id.imgShowPopup).getVisibility() == View.VISIBLE);
        assertEquals(1, find(StandInServer.records("shares"), "sh1").get("status").getAsInt());
        MembersDbAdapter members = new MembersDbAdapter(app);
        members.open();
        assertEquals(1, members.getAllMembers().get(0).getStatus());
        members.close();

        // the shared contact comes with the next directory sync (opening the directory again)
        MainActivityOld again = open("Delegate Directory");
        // Opening the directory again runs its sync, which brings the contact details of the
        // accepted share, so the row's contact line is polled until it is filled.
        RecyclerView synced = again.findViewById(R.id.recylerEvents);
        waitUntil(() -> synced.getChildCount() > 0
                && ((TextView) synced.getChildAt(0).findViewById(R.id.txtMemberContact)).getText().length() > 0);
        synced.getChildAt(0).findViewById(R.id.imgShowPopup).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // WRITE_CONTACTS is granted only now, just before the add-to-contact button is pressed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        popup.getContentView().findViewById(R.id.btnAddToContact).performClick();
        assertEquals("Contact Saved", ShadowToast.getTextOfLatestToast());
        // Saving the contact is recorded as content provider operations under the contacts
        // authority, and five of them are expected.
        assertEquals(5, shadowOf(app.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY).size());

        // Search also works on the directory: zzz shows the no-result text, and chen in lower case
        // still finds Chen Li.
        search(again, "zzz");
        assertEquals(View.VISIBLE, again.findViewById(R.id.txtNoResult).getVisibility());
        search(again, "chen");
        assertEquals("Chen Li", ((TextView) synced.getChildAt(0).findViewById(R.id.txtMemberName)).getText().toString());

        // the directory in its own window
        MemberActivity window = Robolectric.buildActivity(MemberActivity.class).setup().get();
        RecyclerView windowList = window.findViewById(R.id.recylerEvents);
        // MemberActivity shows the same directory in a window of its own, and its adapter fills
        // only after its own load.
        waitUntil(() -> windowList.getAdapter().getItemCount() > 0);
    }

    @Test
    public void unauthenticatedUserIsSentToMemberAccess() {
        // With auth off, the directory entry sends the user to UpdateProfileActivity, marked as
        // the member area, instead of listing delegates.
        UserDataPreferences.setAuth(app, false);
        MainActivityOld main = open("Delegate Directory");
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(UpdateProfileActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isMemberArea", false));
    }

    @Test
    public void contactUsPostsTheQueryAndShowsTheAnswer() {
        MainActivityOld main = open("Contact Us");
        EditText query = main.findViewById(R.id.edtxtContactUsQuery);
        main.findViewById(R.id.btnContactUsAskForAssistence).performClick();
        // An empty query is refused on the device with a toast.
        assertEquals("Please enter query.", ShadowToast.getTextOfLatestToast());
        // The query count taken before sending fixes where new records land. The first form's
        // query goes to index before, and the second form's accepted query to before + 1, since
        // the refused spaces-only query adds none.
        int before = StandInServer.records("queries").size();
        query.setText("Is parking available?");
        main.findViewById(R.id.btnContactUsAskForAssistence).performClick();
        // The form clears its field once the query is sent. The toast then greets the signed-in
        // user by name, and the stored query carries that user's email.
        waitUntil(() -> query.getText().length() == 0);
        assertEquals("Thank you, Asha Rao. We will get back to you soon.", ShadowToast.getTextOfLatestToast());
        JsonArray queries = StandInServer.records("queries");
        assertEquals(before + 1, queries.size());
        assertEquals("asha@mail.example", queries.get(queries.size() - 1).getAsJsonObject().get("email").getAsString());

        // the second form sends the query as typed (it is cleared only once sent)
        MainActivityOld second = open("Contact Us (IIRSI form)");
        EditText query2 = second.findViewById(R.id.edtxtContactUsQuery);
        // only spaces: the server refuses it, and the form says so and keeps the text
        query2.setText("   ");
        // The toast count is taken first, so the wait ends on the new toast rather than on the
        // earlier one.
        int toasts = ShadowToast.shownToastCount();
        second.findViewById(R.id.btnContactUsAskForAssistence).performClick();
        waitUntil(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("Could not send your query. Please try again.", ShadowToast.getTextOfLatestToast());
        assertEquals("   ", query2.getText().toString());
        query2.setText("Wheelchair access?");
        second.findViewById(R.id.btnContactUsAskForAssistence).performClick();
        waitUntil(() -> query2.getText().length() == 0);
        JsonObject last = StandInServer.records("queries").get(before + 1).getAsJsonObject();
        assertEquals("Wheelchair access?", last.get("query").getAsString());
        assertEquals("u1", last.get("user").getAsString());
    }

    @Test
    public void venueShowsItsMarkerAndDirections() throws Exception {
        MainActivityOld main = open("Venue");
        RecyclerView list = main.findViewById(R.id.venueRecycler);
        idle();
        // One venue row is shown for the conference location stored by the sync.
        assertEquals(1, list.getChildCount());
        View row = list.getChildAt(0);
        assertEquals("Convention Centre", ((TextView) row.findViewById(R.id.txtConferenceName)).getText().toString());
        // A one-element array holds the map, since a lambda cannot assign a local variable.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) row.findViewById(R.id.mapView)).getMapAsync(m -> map[0] = m);
        // idle lets the getMapAsync callback run before the markers are read.
        idle();
        assertEquals(1, map[0].getMarkers().size());
        assertEquals(18.9220, map[0].getMarkers().get(0).getPosition().latitude, 1e-6);
        row.findViewById(R.id.getDirection).performClick();
        // Directions start a navigation intent built from the venue's latitude and longitude.
        assertEquals("google.navigation:q=18.9220,72.8347", shadowOf(main).getNextStartedActivity().getDataString());

        // rows scrolled off and reused for other venues show those venues' markers
        org.json.JSONArray venues = new org.json.JSONArray();
        // Eight venues of type 2, with latitudes 10 + i, replace the stored locations before a
        // fresh Venue screen opens.
        for (int i = 0; i < 8; i++) {
            venues.put(new org.json.JSONObject().put("type", "2").put("name", "Venue " + i).put("lat", String.valueOf(10 + i)).put("lng", "72"));
        }
        UserDataPreferences.saveConferenceLocation(app, venues.toString());
        RecyclerView many = open("Venue").findViewById(R.id.venueRecycler);
        // Thirty scrolls of 100 pixels move the early rows off screen, so the rows still attached
        // are reused views bound to later venues.
        for (int step = 0; step < 30; step++) {
            many.scrollBy(0, 100);
            idle();
        }
        for (int i = 0; i < many.getChildCount(); i++) {
            View shown = many.getChildAt(i);
            String name = ((TextView) shown.findViewById(R.id.txtConferenceName)).getText().toString();
            ((MapView) shown.findViewById(R.id.mapView)).getMapAsync(m -> map[0] = m);
            idle();
            assertEquals(name, 1, map[0].getMarkers().size());
            // The expected latitude comes from the name: "Venue 5" gives substring(6) "5", and 10
            // + 5 = 15, which must match the row's only marker.
            assertEquals(name, 10 + Integer.parseInt(name.substring(6)), map[0].getMarkers().get(0).getPosition().latitude, 1e-6);
        }
    }

    @Test
    public void registrationInfoFeesAndFormDownload() {
        MainActivityOld main = open("Registration Info");
        assertEquals(5, ((LinearLayout) main.findViewById(R.id.linDelegateTitle)).getChildCount());
        assertEquals(4, ((LinearLayout) main.findViewById(R.id.infoLayout)).getChildCount());
        // Storage permission is granted before the download, so the form can be written to
        // external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Button download = main.findViewById(R.id.btnDownloadPdf);
        download.performClick();
        // The button label changes to View once the file is saved under the app-name folder of
        // external storage.
        waitUntil(() -> download.getText().toString().startsWith("View"));
        File form = new File(android.os.Environment.getExternalStorageDirectory(), app.getString(R.string.app_name) + "/regform-new.pdf");
        assertTrue(form.length() > 0);

        // a download that ends after the screen has turned still saves the form
        assertTrue(form.delete());
        // With the form deleted, it is downloaded again on a fresh screen that is recreated at
        // once. The file therefore refills only if the download survives the rotation.
        open("Registration Info").findViewById(R.id.btnDownloadPdf).performClick();
        controller.recreate();
        waitUntil(() -> form.length() > 0);
        // Waits for the pool and the looper, so the finished download's work does not spill into
        // the next screen.
        finishBackgroundTasks();
        idle();

        MainActivityOld other = open("Other Registration");
        // The Other Registration page's link starts a view intent for the conference site.
        other.findViewById(R.id.btnClickHere).performClick();
        assertEquals("http://conference.example/", shadowOf(other).getNextStartedActivity().getDataString());
    }

    // ------------------------------------------------------------------ helpers

    private MainActivityOld open(String drawerTitle) {
        // Stores the controller in the field, so tests can recreate the screen that open() made
        // last.
        controller = Robolectric.buildActivity(MainActivityOld.class).setup();
        MainActivityOld main = controller.get();
        ListView drawer = main.findViewById(R.id.nav_list);
        String[] titles = main.getResources().getStringArray(R.array.drawer_items);
        // The drawer row is found by its title in drawer_items, and an unknown title fails with
        // that title as the message.
        int position = java.util.Arrays.asList(titles).indexOf(drawerTitle);
        assertTrue(drawerTitle, position >= 0);
        // The click passes no view; only the position and id are given.
        drawer.performItemClick(null, position, position);
        idle();
        return main;
    }

    /** Rows of a tab page of the exhibitors/committee pager now shown, -1 while it has no such page. */
    private static int rows(MainActivityOld main, int page) {
        ViewPager pager = main.findViewById(R.id.tabevent_viewpager);
        // A result of -1 means not loaded yet: there is no pager, there are fewer pages than asked
        // for, or the list has no adapter.
        if (pager == null || pager.getChildCount() <= page) return -1;
        RecyclerView list = pager.getChildAt(page).findViewById(R.id.recyclerQuetionAnswer);
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    private static void search(MainActivityOld main, String text) {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.itemSearch));
        // The query is set but not submitted, and idle then lets the resulting list changes
        // settle.
        searchView.setQuery(text, false);
        idle();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static JsonObject find(JsonArray records, String id) {
        for (JsonElement e : records) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        // A missing record fails the test with its id instead of returning null.
        throw new AssertionError("no record " + id);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitUntil(BooleanSupplier done) {
        // Polling is left to TestApp.waitFor.
        TestApp.waitFor(done);
    }
}
