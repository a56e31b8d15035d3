package com.rallelin.boafocus2018.speakers;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.user.customwidgets.YoutubeVideoPlayer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.rallelin.boafocus2018.AsyncTask.GetLastSyncTask;
import com.rallelin.boafocus2018.MainActivityOld;
import com.rallelin.boafocus2018.MyAgenda.SessionActivity;
import com.rallelin.boafocus2018.R;
import com.rallelin.boafocus2018.Speakers.SpeakerFragment;
import com.rallelin.boafocus2018.Speakers.SpeakerProfile;
import com.rallelin.boafocus2018.Speakers.SpeakerTabFrag;
import com.rallelin.boafocus2018.Util.UserDataPreferences;
import com.rallelin.boafocus2018.db.CommonTables;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Speakers, speaker profile, case/abstract presenters, videos and live streams, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class SpeakersTest {

    /**
     * The Robolectric application context, used for preferences, the local tables, granted
     * permissions and started intents.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /** The activity that openDrawer made last. */
    private ActivityController<MainActivityOld> controller;

    /**
     * Runs once before the class, so the sync in logInAndSync and the screens the tests open have
     * a server to reach.
     */
    @BeforeClass
    public static void startServer() {
        StandInServer.ensureStarted();
    }

    /** Logged in as the seed's u1 of conference c1, the way the login stores it, and the conference synced. */
    @Before
    public void logInAndSync() throws Exception {
        // find throws an AssertionError if the seed has no u1, so the setup fails before any
        // preference is written.
        JsonObject u1 = find(StandInServer.records("users"), "u1");
        // Only the conference id and name are given; every other detail field is stored as an
        // empty string.
        UserDataPreferences.saveConferenceDetail(app, "c1", "BOA Focus 2018", "", "", "", "", "", "", "", "", "", "");
        // The Gson record is reparsed as an org.json object, the type passed to saveUserData here.
        UserDataPreferences.saveUserData(app, new JSONObject(u1.toString()));
        UserDataPreferences.setLoggedIn(app, true);
        GetLastSyncTask sync = new GetLastSyncTask(app, false);
        // The task runs asynchronously. waitFor drains the main looper between polls so the task
        // can finish and its status can reach FINISHED. After 300 polls it fails the setup with
        // "timed out".
        sync.execute();
        waitFor(() -> sync.getStatus() == AsyncTask.Status.FINISHED);
    }

    @Test
    public void speakersByTagWithSearchAndSession() {
        MainActivityOld main = openDrawer(R.string.drawer_speakers);
        SpeakerTabFrag tabs = (SpeakerTabFrag) content(main);
        // The tab adapter has two pages, the first titled International Faculty. main.findViewById
        // returns the first matching view in the tree, which is used here as page 0's list.
        assertEquals(2, tabs.viewPager.getAdapter().getCount());
        assertEquals("International Faculty", tabs.viewPager.getAdapter().getPageTitle(0));
        RecyclerView list = main.findViewById(R.id.recylerSpeaker);
        waitFor(() -> rows(list) == 1);
        assertEquals("Dr. Maria Gonzales", text(list.getChildAt(0), R.id.txtName));

        tabs.viewPager.setCurrentItem(1);
        // The child fragment at index 1 is taken as the second tab's page, which relies on the
        // fragment manager's order matching the page order.
        SpeakerFragment national = (SpeakerFragment) tabs.getChildFragmentManager().getFragments().get(1);
        RecyclerView natList = national.getView().findViewById(R.id.recylerSpeaker);
        // selecting the tab reloads its list
        View loading = national.getView().findViewById(R.id.progressBar);
        // Both conditions are needed. Two rows alone could come from the list shown before the
        // reload that the tab selection starts.
        waitFor(() -> loading.getVisibility() == View.GONE && rows(natList) == 2);
        // The filter changes the adapter's count directly. rows() is then called so the laid-out
        // child 0 shows the filtered item and not a stale view.
        national.filterSpeakers("sun");
        assertEquals(1, natList.getAdapter().getItemCount());
        rows(natList);
        assertEquals("Dr. Sunita Iyer", text(natList.getChildAt(0), R.id.txtName));
        // An empty query restores both rows. The adapter's order puts the speaker with sessions at
        // child 0, where imgMore is visible.
        national.filterSpeakers("");
        rows(natList);
        View ravi = natList.getChildAt(0);
        assertEquals("Dr. Ravi Menon", text(ravi, R.id.txtName));
        assertEquals(View.VISIBLE, ravi.findViewById(R.id.imgMore).getVisibility());
        // Clicking the details area of a speaker with sessions starts SessionActivity for one of
        // that speaker's events. Any of e2, e3 or e6 is accepted, since the test does not fix
        // which one is chosen.
        ravi.findViewById(R.id.speakerDetailsLayout).performClick();
        Intent session = shadowOf(main).getNextStartedActivity();
        assertEquals(SessionActivity.class.getName(), session.getComponent().getClassName());
        assertTrue(Arrays.asList("e2", "e3", "e6").contains(session.getStringExtra("eventId")));
    }

    @Test
    public void firstRunWithoutTagsFetchesTheSpeakerList() {
        // Changing the type-5 tags to 99 and deleting speaker s2 makes the screen open as if the
        // tags were not yet synced and the speaker table were incomplete.
        CommonTables db = openTables();
        ContentValues hidden = new ContentValues();
        hidden.put("tagType", 99);
        db.database.update("tags", hidden, "tagType=?", new String[]{"5"});
        db.database.delete("speaker", "speaker_id=?", new String[]{"s2"});
        // Without idle, the screen is created but AsyncTask results stay queued on the main
        // looper.
        MainActivityOld main = openDrawer(R.string.drawer_speakers, false);
        SpeakerTabFrag tabs = (SpeakerTabFrag) content(main);
        // the fetch refills the speaker table; meanwhile the tags come in (as the login's sync stores them)
        waitWithoutLooper(() -> db.querySpeakersByNative(0).getCount() == 2);
        ContentValues shown = new ContentValues();
        shown.put("tagType", 5);
        db.database.update("tags", shown, "tagType=?", new String[]{"99"});
        // The adapter is null until the queued result builds the tabs; two pages shows that the
        // restored tags were used.
        waitFor(() -> tabs.viewPager.getAdapter() != null && tabs.viewPager.getAdapter().getCount() == 2);
    }

    @Test
    public void withoutNativeRowsOneListOfAllSpeakers() {
        // With every native speaker row removed, the screen shows a single SpeakerFragment of all
        // speakers instead of the tab host.
        openTables().database.delete("speaker", "speakerisNative=?", new String[]{"1"});
        MainActivityOld main = openDrawer(R.string.drawer_speakers);
        assertTrue(content(main) instanceof SpeakerFragment);
        RecyclerView list = main.findViewById(R.id.recylerSpeaker);
        waitFor(() -> rows(list) == 2);
    }

    @Test
    public void speakerProfileWithSessionsAttachmentAndMail() throws Exception {
        MainActivityOld main = openDrawer(R.string.drawer_speakers);
        RecyclerView list = main.findViewById(R.id.recylerSpeaker);
        waitFor(() -> rows(list) == 1);
        // A row click only records the started intent. Robolectric does not launch it, so the
        // profile is built from that intent.
        list.getChildAt(0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        SpeakerProfile profile = Robolectric.buildActivity(SpeakerProfile.class, intent).setup().get();
        assertEquals("Dr. Maria Gonzales", ((TextView) profile.findViewById(R.id.txtSpeakerProfileName)).getText().toString());
        assertEquals("Madrid, Spain", ((TextView) profile.findViewById(R.id.txtSpeakerProfileAddress)).getText().toString());
        // One agenda child means one session row for this speaker.
        assertEquals(1, ((LinearLayout) profile.findViewById(R.id.speakerAgendaLayout)).getChildCount());

        // The download writes to external storage, so that permission is granted before the
        // download button is clicked.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecyclerView attachments = profile.findViewById(R.id.recylerAttachments);
        assertEquals(1, rows(attachments));
        assertEquals("Keynote slides", text(attachments.getChildAt(0), R.id.txtAttachmentName));
        attachments.getChildAt(0).findViewById(R.id.imageviewDownload).performClick();
        // The downloaded file is expected under Conference/ in external storage, named by the
        // speaker id and attachment.
        File file = new File(Environment.getExternalStorageDirectory(), "Conference/s1-keynote.pdf");
        // rows() runs on every poll so child 0 is the currently bound view; the open button
        // becomes visible only after the download finishes.
        waitFor(() -> file.length() > 0 && rows(attachments) == 1
                && attachments.getChildAt(0).findViewById(R.id.btnOpen).getVisibility() == View.VISIBLE);
        attachments.getChildAt(0).findViewById(R.id.btnOpen).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(profile).getNextStartedActivity().getAction());

        ((Toolbar) profile.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.itemMail, 0);
        Dialog mail = ShadowDialog.getLatestDialog();
        ((EditText) mail.findViewById(R.id.etMessage)).setText("Could you share the slides?");
        mail.findViewById(R.id.btnOk).performClick();
        waitFor(() -> "Your message has been sent to Dr. Maria Gonzales.".equals(ShadowToast.getTextOfLatestToast()));
        // The server keeps each sent mail; the last record must carry this message and the speaker
        // id s1.
        JsonArray mails = StandInServer.records("mails");
        JsonObject last = mails.get(mails.size() - 1).getAsJsonObject();
        assertEquals("Could you share the slides?", last.get("message").getAsString());
        assertEquals("s1", last.get("speaker").getAsString());
    }

    @Test
    public void mailRules() {
        // The profile extra holds only an id and a name, with no email, which is what hides the
        // mail item.
        Intent intent = new Intent(app, SpeakerProfile.class).putExtra("profile", "{\"id\":\"s3\",\"name\":\"Dr. Sunita Iyer\"}");
        SpeakerProfile profile = Robolectric.buildActivity(SpeakerProfile.class, intent).setup().get();
        // no email: no mail item
        assertTrue(!((Toolbar) profile.findViewById(R.id.toolbar)).getMenu().findItem(R.id.itemMail).isVisible());
        // The dialog is opened directly with an address, since the menu item is hidden.
        profile.showMailDialog("nobody@faculty.example");
        Dialog mail = ShadowDialog.getLatestDialog();
        ((EditText) mail.findViewById(R.id.etMessage)).setText("   ");
        // A message of only spaces is refused at once, with no server call; the toast is checked
        // without waiting.
        mail.findViewById(R.id.btnOk).performClick();
        assertEquals("Please enter message.", ShadowToast.getTextOfLatestToast());
        // the server's refusal is shown by its message
        ((EditText) mail.findViewById(R.id.etMessage)).setText("Hello");
        mail.findViewById(R.id.btnOk).performClick();
        waitFor(() -> "No speaker has this email address.".equals(ShadowToast.getTextOfLatestToast()));
        // After a refusal the dialog stays open so the message can be corrected.
        assertTrue(mail.isShowing());
    }

    @Test
    public void casePresentersExpandToTheirPresenters() {
        MainActivityOld main = openDrawer(R.string.drawer_case_presenters);
        RecyclerView cases = main.findViewById(R.id.recyclerView);
        waitFor(() -> rows(cases) == 1);
        // Loading the screen also records a presenter-sync time in preferences, so the stored
        // value is above zero.
        assertTrue(UserDataPreferences.getPresenterSync(app) > 0);
        View live = cases.getChildAt(0);
        assertEquals("City Eye Hospital", text(live, R.id.txtName));
        // Tapping linMain expands the row. rows() lays the list out again so the nested
        // recyclerView inside row 0 is bound.
        live.findViewById(R.id.linMain).performClick();
        rows(cases);
        RecyclerView children = cases.getChildAt(0).findViewById(R.id.recyclerView);
        assertEquals(2, rows(children));
        assertEquals("Dr. Ravi Menon", text(children.getChildAt(0), R.id.txtName));
        assertEquals("10:00 AM", text(children.getChildAt(0), R.id.txtTime));
    }

    @Test
    public void abstractPresentersAsOneList() {
        MainActivityOld main = openDrawer(R.string.drawer_abstract_presenters);
        RecyclerView list = main.findViewById(R.id.recyclerView);
        waitFor(() -> rows(list) == 1);
        assertEquals("Dr. Chen Li", text(list.getChildAt(0), R.id.txtName));
        assertEquals("Outcomes of DSAEK in Indian eyes", text(list.getChildAt(0), R.id.txtTitle));
        // Times are shown on a 12-hour clock with AM or PM, as in 02:00 PM.
        assertEquals("02:00 PM", text(list.getChildAt(0), R.id.txtTime));
    }

    @Test
    public void abstractPresenterSyncEndingAfterARotationIsHarmless() {
        // Without idle, the first sync's result is still queued when the activity is recreated.
        openDrawer(R.string.drawer_abstract_presenters, false);
        // the sync is still running when the screen turns; the turned screen lists the stored presenters
        controller.recreate();
        // the turned screen's own sync queues behind the first one: when its dialog goes, both have ended
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        // The list is read from controller.get(), the recreated activity, not the one openDrawer
        // returned.
        assertEquals(1, rows(controller.get().findViewById(R.id.recyclerView)));
    }

    @Test
    public void videosPlayInThePlayer() {
        MainActivityOld main = openDrawer(R.string.drawer_videos);
        RecyclerView list = main.findViewById(R.id.recyclerView);
        waitFor(() -> rows(list) == 1);
        assertEquals("DMEK step by step", text(list.getChildAt(0), R.id.txtTitle));
        list.getChildAt(0).findViewById(R.id.btnYoutube).performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(YoutubeVideoPlayer.class.getName(), play.getComponent().getClassName());
        // The play button starts the player activity with the video's address in the url extra.
        assertEquals("https://www.youtube.com/watch?v=aaaaaaaaaaa", play.getStringExtra("url"));
    }

    @Test
    public void liveStreamsByDateAndHall() {
        MainActivityOld main = openDrawer(R.string.drawer_live_streams);
        RecyclerView dates = main.findViewById(R.id.recyclerView);
        waitFor(() -> rows(dates) == 1);
        // Tapping a date's title expands it. rows() lays the list out again so the hall list
        // inside row 0 is bound and visible.
        dates.getChildAt(0).findViewById(R.id.containerTitle).performClick();
        rows(dates);
        RecyclerView halls = dates.getChildAt(0).findViewById(R.id.hallRecyclerView);
        assertEquals(View.VISIBLE, halls.getVisibility());
        assertTrue(rows(halls) >= 2);
        View hallB = null;
        // Hall B is found by name, not position, since at least two halls are listed and their
        // order is not checked.
        for (int i = 0; i < halls.getChildCount(); i++) {
            if (text(halls.getChildAt(i), R.id.txtHallName).equals("Hall B")) hallB = halls.getChildAt(i);
        }
        hallB.performClick();
        // The player intent is read from the application's shadow, not the activity's.
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(YoutubeVideoPlayer.class.getName(), play.getComponent().getClassName());
        assertEquals("https://www.youtube.com/watch?v=ccccccccccc", play.getStringExtra("url"));
    }

    // ------------------------------------------------------------------------------------------

    private MainActivityOld openDrawer(int title) {
        // Waits for the screen to settle by draining the main looper before returning.
        return openDrawer(title, true);
    }

    /** Opens a drawer entry; without idle only until its screen is made (AsyncTask results stay queued). */
    private MainActivityOld openDrawer(int title, boolean idle) {
        controller = Robolectric.buildActivity(MainActivityOld.class).setup();
        MainActivityOld main = controller.get();
        ListView drawer = main.findViewById(R.id.nav_list);
        // The entry's position is the index of its title in the drawer_items array; indexOf gives
        // -1 if the title is not listed.
        int position = Arrays.asList(main.getResources().getStringArray(R.array.drawer_items)).indexOf(main.getString(title));
        // The click passes a null view and uses the position as the item id.
        drawer.performItemClick(null, position, position);
        if (idle) {
            idle();
        }
        // runOneTask runs one queued main-looper task at a time, at most 100. The loop stops as
        // soon as the content fragment has a view and leaves later tasks queued. After idle the
        // condition usually already holds.
        for (int i = 0; i < 100 && (content(main) == null || content(main).getView() == null); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        return main;
    }

    private static Fragment content(MainActivityOld main) {
        // Null until a drawer entry has put a fragment in the content frame.
        return main.getSupportFragmentManager().findFragmentById(R.id.nav_contentframe);
    }

    /**
     * A failure to open is rethrown unchecked, so tests and lambdas that call this need no throws
     * clause.
     */
    private CommonTables openTables() {
        CommonTables db = new CommonTables(app);
        try {
            db.open();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return db;
    }

    /** Lays the list out (as a frame would) and gives its number of rows. */
    private static int rows(RecyclerView list) {
        // Without an item animator, removed or changed rows are not kept as animating children,
        // which would inflate getChildCount.
        list.setItemAnimator(null);
        View root = list.getRootView();
        // The whole window is measured at exactly 1080 by 4000 px, so every row of a short list is
        // laid out. A list taller than 4000 px would report only the rows that fit.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
        return list.getChildCount();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * A linear search on the "id" field. It throws an AssertionError "no record <id>" when no
     * record matches.
     */
    private static JsonObject find(JsonArray records, String id) {
        for (int i = 0; i < records.size(); i++) {
            if (records.get(i).getAsJsonObject().get("id").getAsString().equals(id)) return records.get(i).getAsJsonObject();
        }
        throw new AssertionError("no record " + id);
    }

    private static void idle() {
        // Runs every task currently queued on the main looper, including queued AsyncTask results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier done) {
        // Up to 300 rounds of draining the looper and sleeping 20 ms, so the sleeping alone takes
        // 6 s. The final check means a condition that became true on the last round still passes.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            idle();
            sleep();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static void waitWithoutLooper(BooleanSupplier done) {
        // The same bound as waitFor, but main-looper tasks never run, so only background threads
        // can make the condition true.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) sleep();
        assertTrue("timed out", done.getAsBoolean());
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            // The interrupt flag is restored, not cleared, so the caller's thread still reports
            // the interruption.
            Thread.currentThread().interrupt();
        }
    }
}
