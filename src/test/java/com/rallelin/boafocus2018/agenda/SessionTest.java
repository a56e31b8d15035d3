/*
 * Exercises the session detail screen for one event at a time on a signed-in, synced app with
 * contacts permission granted. open() builds SessionActivity with an eventId and canAttend true
 * and drains the main looper. Each test then taps views and either inspects the started intent or
 * polls StandInServer records and on-screen text through waitUntil. phoneContacts registers a
 * content provider that answers the contact and phone queries, and rate() fires the rating bar's
 * listener directly. The tall class-wide screen qualifier keeps rows laid out, since findText only
 * matches views that are shown.
 */
package com.rallelin.boafocus2018.agenda;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rallelin.boafocus2018.MyAgenda.FloorPlan;
import com.rallelin.boafocus2018.MyAgenda.SessionActivity;
import com.rallelin.boafocus2018.MyAgenda.SessionDisplayAttendingPeople;
import com.rallelin.boafocus2018.R;
import com.rallelin.boafocus2018.Speakers.SpeakerProfile;
import com.rallelin.boafocus2018.Util.UserDataPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StandInServer;

import static com.rallelin.boafocus2018.agenda.AgendaTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The session screen: details, speakers, attendees, rating, questions and the floor plan. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h3000dp")
public class SessionTest {

    @Before
    public void setUp() throws Exception {
        // Contacts permission is granted before loginAndSync and before any session screen opens,
        // so every test starts with contacts readable.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        loginAndSync();
    }

    private SessionActivity open(String eventId) throws Exception {
        Intent intent = new Intent(ctx(), SessionActivity.class).putExtra("eventId", eventId).putExtra("canAttend", true);
        SessionActivity activity = Robolectric.buildActivity(SessionActivity.class, intent).setup().get();
        // Drains the work the activity posted during setup, so views read right after open() are
        // already filled.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }

    /** The phone's contacts as SessionActivity reads them: contact i has the one number numbers[i]. */
    private static void phoneContacts(String... numbers) {
        // The provider is registered under the contacts authority, which Phone.CONTENT_URI shares,
        // so both the contact list query and the phone query land in this one query method.
        ShadowContentResolver.registerProviderInternal(Contacts.CONTENT_URI.getAuthority(), new ContentProvider() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                // There are two query shapes. For phoneContacts("a", "b"), any non-phone URI lists
                // ids 0 and 1, while a Phone query with args[0] "1" returns the single row "b".
                boolean phones = uri.equals(Phone.CONTENT_URI);
                MatrixCursor c = new MatrixCursor(phones ? new String[]{Phone.NUMBER} : new String[]{Contacts._ID, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER});
                for (int i = 0; i < numbers.length; i++) {
                    // Every listed contact is named "Contact i" and reports HAS_PHONE_NUMBER 1.
                    if (!phones) c.addRow(new Object[]{i, "Contact " + i, 1});
                    else if (args[0].equals(String.valueOf(i))) c.addRow(new Object[]{numbers[i]});
                }
                return c;
            }

            // The other provider methods do nothing and return empty results.
            @Override public boolean onCreate() { return true; }
            @Override public String getType(Uri uri) { return null; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
            @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
    }

    private RatingBar firstRatingBar(SessionActivity activity) throws Exception {
        RecyclerView ratings = activity.findViewById(R.id.recyclerRatting);
        // Rating rows may appear only after open() returns, so this waits for the first row before
        // taking its bar.
        waitUntil(() -> ratings.getChildCount() > 0);
        return ratings.getChildAt(0).findViewById(R.id.rattingBar);
    }

    /**
     * Calls the bar's private listener with fromUser true, as a touch reports it.
     * RatingBar.setRating would report fromUser false instead.
     */
    private static void rate(RatingBar bar, float stars) {
        ((RatingBar.OnRatingBarChangeListener) ReflectionHelpers.getField(bar, "mOnRatingBarChangeListener"))
                .onRatingChanged(bar, stars, true);
    }

    @Test
    public void detailShowsTheSessionSpeakersAndLoadsAttendees() throws Exception {
        SessionActivity activity = open("e1");
        assertEquals("Opening Keynote: The Future of Corneal Surgery", ((TextView) activity.findViewById(R.id.txtSessionName)).getText().toString());
        assertNotNull(findText(content(activity), "Dr. Maria Gonzales"));
        assertNotNull(findText(content(activity), "Dr. P. Nair"));
        // The attendee count arrives after the screen opens, so its label is polled until it
        // contains the word attending.
        waitUntil(() -> ((TextView) activity.findViewById(R.id.txtSessionNoOfPeopleAttending)).getText().toString().contains("attending"));
        // Speaker names sit inside a clickable row, so the click goes to the nearest clickable
        // ancestor. The started intent carries the speaker's profile as a string extra.
        clickableParent(findText(content(activity), "Dr. Maria Gonzales")).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SpeakerProfile.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("profile").contains("Maria"));

        // a session the last sync didn't bring (named by a notification) still opens
        assertFalse(open("e-not-synced-yet").isFinishing());
    }

    /** Narrow screen: one avatar fits, so a second friend brings up "view all". */
    @Test
    @Config(qualifiers = "w120dp-h3000dp")
    public void friendsAttendingAreTheAttendeesInTheContactsAndViewAllListsThem() throws Exception {
        // Adds u2's attendance at e1 on the server before the screen opens, so the session has two
        // attendees to match against contacts.
        JsonObject benAttends = new JsonObject();
        benAttends.addProperty("id", "at9");
        benAttends.addProperty("conference", "c1");
        benAttends.addProperty("user", "u2");
        benAttends.addProperty("event", "e1");
        benAttends.addProperty("attending", true);
        StandInServer.put("attendance", benAttends);
        // Three phone contacts, each holding one number written in a different format, are offered
        // for matching against attendees.
        phoneContacts("+91 (912) 345-6780", "+1 415-555-0123", "+44 20 7946 0000");
        SessionActivity activity = open("e1");
        // Under the narrow qualifier, only Chen Li is checked in the avatar row, while view all
        // must list both attendees.
        waitUntil(() -> findText(content(activity), "2 attending.") != null);
        assertNotNull(findText(activity.findViewById(R.id.linearLayoutNoOfPeople), "Chen Li"));
        activity.findViewById(R.id.txtSessionViewAll).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SessionDisplayAttendingPeople.class.getName(), next.getComponent().getClassName());
        SessionDisplayAttendingPeople all = Robolectric.buildActivity(SessionDisplayAttendingPeople.class, next).setup().get();
        assertEquals(2, ((RecyclerView) all.findViewById(R.id.recylerCommunity)).getAdapter().getItemCount());
        assertNotNull(findText(content(all), "Chen Li"));
        assertNotNull(findText(content(all), "Ben Carter"));
    }

    @Test
    public void attendingFromTheSessionScreenSendsTheChoice() throws Exception {
        SessionActivity activity = open("e5");
        // The label reads Attending at once, but the server record turns true only later, hence
        // the polling.
        activity.findViewById(R.id.linearLayoutSessionAttending).performClick();
        assertEquals("Attending", ((TextView) activity.findViewById(R.id.txtSessionAttending)).getText().toString());
        waitUntil(() -> userRecord("attendance", "e5") != null && userRecord("attendance", "e5").get("attending").getAsBoolean());
    }

    @Test
    public void ratingASessionUpdatesTheAverageAndAnUnauthenticatedUserIsRefused() throws Exception {
        SessionActivity activity = open("e1");
        // A rating of 2 has to reach the ratings records and also change the average line shown on
        // screen to two users.
        rate(firstRatingBar(activity), 2);
        waitUntil(() -> userRecord("ratings", "e1") != null
                && findText(content(activity), "Avg. rating by 2 User(s) is 3.") != null);

        // With auth off, a second rating brings up the refusal dialog, and the server keeps the
        // earlier rating of 2.
        UserDataPreferences.setAuth(ctx(), false);
        rate(firstRatingBar(activity), 5);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(findText(dialog.getWindow().getDecorView(), "not an Authenticated member"));
        assertEquals(2, userRecord("ratings", "e1").get("rating").getAsInt());
    }

    @Test
    public void askingAQuestionPostsItAndListsIt() throws Exception {
        SessionActivity activity = open("e1");
        ((EditText) activity.findViewById(R.id.etComment)).setText("Which lens do you prefer?");
        activity.findViewById(R.id.imgSendComment).performClick();
        // Success is first seen through the toast. The text is then looked for among all comment
        // records, and finally polled for on screen.
        waitUntil(() -> "Question successfully submitted.".equals(ShadowToast.getTextOfLatestToast()));
        boolean stored = false;
        for (JsonElement c : StandInServer.records("comments")) {
            stored |= c.getAsJsonObject().get("comment").getAsString().equals("Which lens do you prefer?");
        }
        assertTrue(stored);
        waitUntil(() -> findText(content(activity), "Which lens do you prefer?") != null);
    }

    @Test
    public void floorPlanOpensTheHallImages() throws Exception {
        SessionActivity activity = open("e3");
        activity.findViewById(R.id.linearLayoutSessionFloorPlan).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FloorPlan.class.getName(), next.getComponent().getClassName());
        // The floor-plan intent carries its images as a JSON array string. Its first entry is
        // checked, and the pager built from that intent holds one page.
        assertEquals("/images/floor/hall-a.png", new org.json.JSONArray(next.getStringExtra("imageArray")).getString(0));
        FloorPlan plan = Robolectric.buildActivity(FloorPlan.class, next).setup().get();
        assertEquals(1, ((ViewPager) plan.findViewById(R.id.pagerFloorPlanImg)).getAdapter().getCount());
    }
}
