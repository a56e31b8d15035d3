/*
 * Drives MainActivityOld under Robolectric to check the dashboard's navigation. Each circle-menu
 * child and each drawer row must put the matching fragment in nav_contentframe, set the title and
 * the checked drawer row, and let back restore the very same dashboard instance. Other tests cover
 * the member gate for unauthenticated users, a notification intent that opens the agenda and a
 * session, and a full SMS-code login against the stub server. settle waits for the shared
 * AsyncTask pool before a screen is left and after each test, so work one screen started finishes
 * before the next step runs.
 */
package com.rallelin.boafocus2018;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rallelin.boafocus2018.Community.CommitteMainFragment;
import com.rallelin.boafocus2018.ContactUs.ContactUsFragment;
import com.rallelin.boafocus2018.DashBoardData.DashBoard;
import com.rallelin.boafocus2018.Events.EventsFragment;
import com.rallelin.boafocus2018.Exhibitors.ExhibitorsMainFragment;
import com.rallelin.boafocus2018.Location.VenueFragment;
import com.rallelin.boafocus2018.MembersArea.MembersAreaFragment;
import com.rallelin.boafocus2018.MyAgenda.SessionActivity;
import com.rallelin.boafocus2018.QuetionAnswer.QAFrag;
import com.rallelin.boafocus2018.Speakers.SpeakerTabFrag;
import com.rallelin.boafocus2018.Util.UserDataPreferences;
import com.rallelin.boafocus2018.loginandupdate.LoginActivity;
import com.rallelin.boafocus2018.loginandupdate.OtpActivity;
import com.rallelin.boafocus2018.loginandupdate.UpdateProfileActivity;
import com.szugyi.circlemenu.view.CircleLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dashboard as MainActivityOld's home: its circle menu, the drawer's first eight entries, and the start of a new user. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h3000dp")
public class DashBoardTest {

    /**
     * SCREENS and TITLES are indexed by circle-menu child position, which is also the drawer row
     * position. For example, child 3 must open MembersAreaFragment titled "Delegate Directory", so
     * both arrays must follow the menu's order.
     */
    private static final Class<?>[] SCREENS = {EventsFragment.class, SpeakerTabFrag.class, ExhibitorsMainFragment.class,
            MembersAreaFragment.class, QAFrag.class, CommitteMainFragment.class, VenueFragment.class, ContactUsFragment.class};
    private static final String[] TITLES = {"Agenda", "Speakers", "Exhibitors", "Delegate Directory", "Quiz & Polls",
            "Organizing Committee", "Venue Details", "Contact Us"};

    // the screens' own fetches finish inside the test that started them
    @After
    public void finishBackgroundTasks() {
        // Without this wait, AsyncTasks a screen started could still be running when the next test
        // resets the stub server and preferences.
        settle();
    }

    @Test
    public void circleMenuAndDrawerOpenTheEightScreensOverTheDashboard() throws Exception {
        // signIn stores u1 as logged in, and sync runs the app's sync task to completion before
        // the activity is built.
        TestApp.signIn();
        TestApp.sync();
        MainActivityOld main = Robolectric.buildActivity(MainActivityOld.class).setup().get();
        DashBoard home = (DashBoard) content(main);
        CircleLayout menu = main.findViewById(R.id.main_circle_layout);
        ListView drawer = main.findViewById(R.id.nav_list);
        for (int i = 0; i < 8; i++) {
            menu.getChildAt(i).performClick();
            // idleFor advances the main looper's clock by one second, so work the click posted,
            // including delayed work, runs before the assertions.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(SCREENS[i], content(main).getClass());
            assertEquals(TITLES[i], main.getSupportActionBar().getTitle());
            // The drawer mirrors the menu: its checked row follows the menu position.
            assertEquals(i, drawer.getCheckedItemPosition());
            // the item now at the top names the drawer entry of the same position
            assertEquals(drawer.getItemAtPosition(i), ((TextView) main.findViewById(R.id.txtSelected)).getText().toString());
            assertFalse(home.isVisible());
            // Lets the screen's background tasks finish while the screen is still shown, before
            // back removes it.
            settle();
            main.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            // assertSame rather than a class check: back must pop to the original DashBoard
            // object, not a newly built one.
            assertSame(home, content(main));
            assertTrue(home.isVisible());
            assertEquals(main.getString(R.string.app_name), main.getSupportActionBar().getTitle());
        }
        // the drawer's first eight are the menu's; one drawer screen replaces another, back returns to the dashboard
        drawer.performItemClick(null, 2, 2);
        assertEquals(ExhibitorsMainFragment.class, content(main).getClass());
        drawer.performItemClick(null, 6, 6);
        assertEquals(VenueFragment.class, content(main).getClass());
        assertEquals(6, drawer.getCheckedItemPosition());
        settle();
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(home, content(main));
    }

    @Test
    public void memberScreensSendAnUnauthenticatedUserToMemberAccess() throws Exception {
        Context app = TestApp.signIn();
        // Clearing auth after signIn leaves the user logged in but unauthenticated.
        UserDataPreferences.setAuth(app, false);
        MainActivityOld main = Robolectric.buildActivity(MainActivityOld.class).setup().get();
        CircleLayout menu = main.findViewById(R.id.main_circle_layout);
        // Positions 3 and 4 are MembersAreaFragment and QAFrag in SCREENS. Each click must start
        // member access while the dashboard stays in the content frame.
        for (int position : new int[]{3, 4}) {
            menu.getChildAt(position).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // getNextStartedActivity consumes the intent, so each loop pass sees only the start
            // its own click caused.
            assertMemberAccess(shadowOf(main).getNextStartedActivity());
            assertTrue(content(main) instanceof DashBoard);
        }
        // a notification's showEvent=false asks for the delegate directory: the same gate
        MainActivityOld fromNotification = Robolectric.buildActivity(MainActivityOld.class,
                new Intent(app, MainActivityOld.class).putExtra("showEvent", false)).setup().get();
        assertMemberAccess(shadowOf(fromNotification).getNextStartedActivity());
        assertTrue(content(fromNotification) instanceof DashBoard);
    }

    @Test
    public void notificationForASessionOpensTheAgendaAndTheSession() throws Exception {
        Context app = TestApp.signIn();
        TestApp.sync();
        MainActivityOld main = Robolectric.buildActivity(MainActivityOld.class,
                new Intent(app, MainActivityOld.class).putExtra("showEvent", true).putExtra("eventId", "e1")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Checks that the activity's own eventsFragment instance is the one in the content frame.
        assertSame(main.eventsFragment, content(main));
        Intent session = shadowOf(main).getNextStartedActivity();
        assertEquals(SessionActivity.class.getName(), session.getComponent().getClassName());
        assertEquals("e1", session.getStringExtra("eventId"));
        // a rebuilt agenda (after a sync with updates) doesn't open the session again
        main.eventsFragment.reloadFragment();
        shadowOf(Looper.getMainLooper()).idle();
        // The session intent was consumed above, so null here means reloadFragment started no new
        // activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void newUserLogsInWithTheSmsCodeAndTheAgendaIsSynced() throws Exception {
        // The server is started and reset but signIn is not called, so no user is stored and the
        // first activity leads to LoginActivity.
        StandInServer.ensureStarted();
        StandInServer.reset();
        // the user lets the app read the code from the SMS
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECEIVE_SMS);
        Activity shown = Robolectric.buildActivity(MainActivityOld.class).setup().get();
        LoginActivity login = (LoginActivity) follow(shown);
        ((EditText) login.findViewById(R.id.etVerifyMobile)).setText("9876543210");
        login.findViewById(R.id.btnVerifyMobile).performClick();
        OtpActivity otp = (OtpActivity) follow(login);
        ((EditText) otp.findViewById(R.id.etOtp)).setText(StandInServer.lastOtp("9876543210"));
        otp.findViewById(R.id.btnCkeckOtp).performClick();
        MainActivityOld main = (MainActivityOld) follow(otp);
        assertTrue(content(main) instanceof DashBoard);

        ((CircleLayout) main.findViewById(R.id.main_circle_layout)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // the first agenda finds no sessions yet: it syncs, then shows them
        TestApp.waitFor(() -> findText(main.getWindow().getDecorView(), "Opening Keynote") != null);
        assertSame(main.eventsFragment, content(main));
    }

    // ------------------------------------------------------------------------------------------

    private static Fragment content(MainActivityOld main) {
        // Returns whichever fragment occupies nav_contentframe, or null when none does.
        return main.getSupportFragmentManager().findFragmentById(R.id.nav_contentframe);
    }

    private static void assertMemberAccess(Intent next) {
        assertEquals(UpdateProfileActivity.class.getName(), next.getComponent().getClassName());
        // getBooleanExtra defaults to false, so a missing isMemberArea extra fails the check just
        // as a false value would.
        assertTrue(next.getBooleanExtra("isMemberArea", false));
    }

    /** Builds the activity the given one started (waiting for the app's task that starts it). */
    private static Activity follow(Activity from) throws Exception {
        // peek in the wait loop leaves the intent in place; only the next line consumes it to
        // build the target activity.
        TestApp.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        // Loads the class named by the intent and builds it with that same intent. A class that is
        // not an Activity throws ClassCastException.
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
    }

    /** Waits until no AsyncTask runs any more. */
    private static void settle() {
        // The cast relies on AsyncTask's shared pool being a ThreadPoolExecutor.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Three idle checks in a row are required, because waitFor also runs the main looper,
        // where a finished task's callbacks may start another task. Any nonzero active count
        // resets quiet to 0. Example: idle, idle, busy, then three idles gives quiet 1, 2, 0, 1,
        // 2, 3, which is six rounds.
        for (int quiet = 0; quiet < 3; ) {
            TestApp.waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
            quiet = pool.getActiveCount() == 0 ? quiet + 1 : 0;
        }
    }

    private static TextView findText(View root, String text) {
        // Pre-order and depth-first: a view is tested before its children. Only a shown view whose
        // text contains the given substring, compared case-sensitively, matches.
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().contains(text)) {
            return (TextView) root;
        }
        // The instanceof test in the loop condition makes leaf views skip the loop. The first
        // match in child order wins, and null means there is no match anywhere below root.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
