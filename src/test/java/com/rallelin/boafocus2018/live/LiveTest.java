package com.rallelin.boafocus2018.live;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.rallelin.boafocus2018.MainActivityOld;
import com.rallelin.boafocus2018.MyAgenda.SessionActivity;
import com.rallelin.boafocus2018.Notification.ImageDetailActivity;
import com.rallelin.boafocus2018.Notification.NotificationActivity;
import com.rallelin.boafocus2018.Notification.NotificationMessageView;
import com.rallelin.boafocus2018.Notification.NotificationViewActivity;
import com.rallelin.boafocus2018.Ipl.RateGrpActivity;
import com.rallelin.boafocus2018.QuetionAnswer.QuestionAnswerActivity;
import com.rallelin.boafocus2018.R;
import com.rallelin.boafocus2018.TestApp;
import com.rallelin.boafocus2018.Speakers.SpeakerProfileIIRSI;
import com.rallelin.boafocus2018.Util.PushMessageReceiver;
import com.rallelin.boafocus2018.Util.UserDataPreferences;
import com.rallelin.boafocus2018.db.CommonTables;
import com.rallelin.boafocus2018.db.EventsDbAdapter;
import com.rallelin.boafocus2018.eventiirsi.EventList;
import com.rallelin.boafocus2018.eventiirsi.IirsiEventsHallsFragment;
import com.rallelin.boafocus2018.livecasecenter.CommentActivity;
import com.rallelin.boafocus2018.livecasecenter.LiveCaseEventActivity;
import com.rallelin.boafocus2018.livecasecenter.MapActivity;
import com.google.gson.JsonParser;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Live case center, IIRSI halls, push messages and the notification list, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {

    /**
     * Application context shared by the push, notification, preference and db helpers.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Rebuilt before every test; openDrawer and several nextStarted calls read the intents this
     * activity starts.
     */
    private MainActivityOld main;

    @BeforeClass
    public static void startServer() {
        // Runs once before any test of the class, so the sign-in and sync in every @Before talk to
        // the same server.
        StandInServer.ensureStarted();
    }

    /** Logged in as the seed's u1 of conference c1, the db filled by the real sync. */
    @Before
    public void logIn() throws Exception {
        TestApp.signIn();
        TestApp.sync();
        // Built only after sign-in and sync, so it starts with the session and the synced data
        // already in place; setup() takes it through create, start and resume.
        main = Robolectric.buildActivity(MainActivityOld.class).setup().get();
    }

    @Test
    public void liveCaseCenterFromMapToLiveQuestions() {
        MapActivity map = Robolectric.buildActivity(MapActivity.class, openDrawer("Live case center")).setup().get();
        // The map is handed over asynchronously, so mapOf blocks until the callback has delivered
        // it.
        GoogleMap googleMap = mapOf(map);
        assertEquals(1, googleMap.getMarkers().size());
        Marker marker = googleMap.getMarkers().get(0);
        // The marker click shows the info window whose title is checked next; the info window
        // click then starts the events screen.
        googleMap.performMarkerClick(marker);
        assertEquals("Cath Lab 1", ((TextView) googleMap.getInfoWindowView().findViewById(R.id.title)).getText().toString());
        googleMap.performInfoWindowClick(marker);

        // nextStarted consumes the intent the info window click started, so it is not seen again
        // by a later call on map.
        LiveCaseEventActivity events = Robolectric.buildActivity(LiveCaseEventActivity.class, nextStarted(map)).setup().get();
        assertEquals("Cath Lab 1", events.getSupportActionBar().getTitle());
        RecyclerView list = events.findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        // Without a measure and layout pass the RecyclerView binds no rows, and
        // findViewHolderForAdapterPosition would return null.
        layout(list);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.linMain).performClick();

        Intent open = nextStarted(events);
        assertEquals("e1", open.getStringExtra("id"));
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, open).setup().get();
        RecyclerView commentList = comments.findViewById(R.id.recyclerView);
        // Comments load asynchronously, so the count is read only once at least one row has
        // arrived.
        waitUntil(() -> commentList.getAdapter().getItemCount() > 0);
        // Recorded so that sending can be checked as exactly one new row, e.g. 3 shown means the
        // wait ends at 4.
        int shown = commentList.getAdapter().getItemCount();
        ((EditText) comments.findViewById(R.id.etComment)).setText("Which lens was used?");
        comments.findViewById(R.id.imgSend).performClick();
        waitUntil(() -> commentList.getAdapter().getItemCount() == shown + 1);
        // The posted text must also reach the server's comment records, not only the local list.
        assertTrue(StandInServer.records("comments").toString().contains("Which lens was used?"));

        // the host switches live Q&A off for this session: a dialog, then the screen closes
        pushNoWait("{\"message\":\"Live Q&A closed\",\"updated_module\":10,\"data\":{\"id\":\"e1\",\"is_active\":false}}");
        // pushNoWait is used because this payload is checked through the dialog it raises rather
        // than through a posted notification.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Live Q&A closed", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the main looper run whatever the positive button posted before the finishing state
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(comments.isFinishing());
    }

    @Test
    public void iirsiHallsAndSpeakerAgenda() {
        // This entry swaps a fragment into nav_contentframe instead of starting an activity, so
        // the intent openDrawer returns is not used.
        openDrawer("IIRSI halls");
        Fragment halls = main.getSupportFragmentManager().findFragmentById(R.id.nav_contentframe);
        assertTrue(halls instanceof IirsiEventsHallsFragment);
        ViewPager pager = halls.getView().findViewById(R.id.tabevent_viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        // Idling lets the pager create its child fragments, since their views are read next.
        shadowOf(Looper.getMainLooper()).idle();
        // day 1: the halls are the event tags, each with its sessions
        LinearLayout day = halls.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.linHalls);
        assertEquals(Arrays.asList("Social", "Gala Dinner", "Cornea", "Opening Keynote: The Future of Corneal Surgery",
                "Cornea Update", "Retina", "Retina Symposium"), texts(day));
        // With the list above, child 1 is the "Gala Dinner" row, which must open its session with
        // eventId e4.
        day.getChildAt(1).performClick();
        assertEquals("e4", nextStarted(main).getStringExtra("eventId"));

        openDrawer("IIRSI speakers");
        // The speakers entry opens a support AlertDialog with a list rather than a new screen.
        ListView speakers = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Laid out so that getChildAt finds the rows; the index from texts is used as the view,
        // the position and the id of the click.
        layout(speakers);
        int ravi = texts(speakers).indexOf("Dr. Ravi Menon");
        speakers.performItemClick(speakers.getChildAt(ravi), ravi, ravi);
        SpeakerProfileIIRSI profile = Robolectric.buildActivity(SpeakerProfileIIRSI.class, nextStarted(main)).setup().get();
        assertEquals("Dr. Ravi Menon ( Chennai, India )", ((TextView) profile.findViewById(R.id.txtSpeakerName)).getText().toString());
        LinearLayout agenda = profile.findViewById(R.id.speakerAgendaLayout);
        // Three agenda rows for this speaker; the first one opens an EventList that hosts the
        // halls fragment again.
        assertEquals(3, agenda.getChildCount());
        agenda.getChildAt(0).performClick();
        EventList eventList = Robolectric.buildActivity(EventList.class, nextStarted(profile)).setup().get();
        assertTrue(eventList.getSupportFragmentManager().findFragmentById(R.id.eventListContent) instanceof IirsiEventsHallsFragment);
    }

    @Test
    public void pushMessagesActPerModuleAndNotify() throws Exception {
        // module: what the tap on the notification opens
        assertEquals(SessionActivity.class, tapOf(push("{\"message\":\"Moved\",\"updated_module\":2,\"data\":{\"updatedDataId\":\"e2\"}}")));
        assertEquals(SessionActivity.class, tapOf(push("{\"message\":\"Commented\",\"updated_module\":8,\"data\":{\"event\":{\"id\":\"e3\"}}}")));
        assertEquals(NotificationMessageView.class, tapOf(push("{\"message\":\"Hello all\"}")));
        assertEquals(MainActivityOld.class, tapOf(push("{\"message\":\"Directory open\",\"updated_module\":9}")));
        assertEquals(NotificationActivity.class, tapOf(push("{\"message\":\"Info\",\"updated_module\":1}")));
        // A member payload is compared by class name through the tap intent rather than through
        // tapOf.
        Intent member = tapIntent(push("{\"message\":\"Welcome member\",\"is_member\":true}"));
        assertEquals(MainActivityOld.class.getName(), member.getComponent().getClassName());

        // live Q&A on for e2: the db flag (0 = active) and a notification to the session
        Notification live = push("{\"message\":\"Live Q&A open\",\"updated_module\":10,\"data\":{\"id\":\"e2\",\"is_active\":true}}");
        assertEquals("e2", tapIntent(live).getStringExtra("eventId"));
        // Column 37 is read by position from a SELECT * row, so a change in the events table's
        // column order moves it.
        assertEquals(0, eventColumn("e2", 37));

        // a quiz category with its question: stored, and the tap opens the quiz
        Notification quiz = push("{\"message\":\"New quiz\",\"updated_module\":5,\"data\":{\"category\":{\"id\":\"q9\",\"name\":\"Flash quiz\","
                + "\"is_custom_active\":false,\"is_custom_deactive\":false},\"updatedDataId\":{\"questions\":[{\"category\":\"q9\",\"id\":\"qq9\","
                + "\"que\":\"Best lens?\",\"ans\":\"a\",\"option\":{\"a\":\"IOL\",\"b\":\"None\"}}]}}}");
        assertEquals(QuestionAnswerActivity.class, tapOf(quiz));
        // The tap intent carries the new category's id so the quiz opens on it.
        assertEquals("q9", tapIntent(quiz).getStringExtra("categoryId"));
        CommonTables tables = new CommonTables(app);
        // The tables are opened before the query and closed after the cursor, which the
        // CommonTables calls here need in that order.
        tables.open();
        Cursor category = tables.queryCategory("q9");
        assertEquals(1, category.getCount());
        category.close();
        tables.close();

        // IPL switched off: the flag, and a notification that opens the rating form
        Notification ipl = push("{\"message\":\"IPL over\",\"updated_module\":6,\"data\":{\"is_active\":false}}");
        assertFalse(UserDataPreferences.isIplActive(app));
        assertEquals(RateGrpActivity.class, tapOf(ipl));
        // Module 11 removes data and must post no notification, so the count is compared before
        // and after.
        int before = notifications().size();
        pushNoWait("{\"message\":\"gone\",\"updated_module\":11,\"data\":{\"updatedDataId\":\"cm1\"}}");
        assertEquals(before, notifications().size());

        // nobody's cell stored: the payload is dropped
        UserDataPreferences.saveUserData(app, new JSONObject());
        pushNoWait("{\"message\":\"Moved again\",\"updated_module\":2,\"data\":{\"updatedDataId\":\"e2\"}}");
        assertEquals(before, notifications().size());
    }

    @Test
    public void notificationListOpensEachModuleScreen() {
        // Two server notifications for c1 are added before the list opens, so its fetch returns
        // them together with the seed's two.
        StandInServer.put("notifications", JsonParser.parseString("{\"conference\":\"c1\",\"message\":\"The delegate directory is open.\","
                + "\"updated_module\":9}").getAsJsonObject());
        StandInServer.put("notifications", JsonParser.parseString("{\"conference\":\"c1\",\"message\":\"IPL voting closed.\","
                + "\"updated_module\":6,\"data\":{\"updatedDataId\":{\"is_active\":false}}}").getAsJsonObject());

        NotificationActivity list = Robolectric.buildActivity(NotificationActivity.class, openDrawer("Notifications")).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerNotification);
        // The list fills from the server asynchronously; four rows are expected, the two added
        // ones and the seed's two.
        waitUntil(() -> rows.getAdapter().getItemCount() == 4);
        layout(rows);
        List<String> messages = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            messages.add(((TextView) rows.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.first_bold)).getText().toString());
        }
        // newest first: the two just sent (same second), then the seed's two
        assertTrue(messages.subList(0, 2).containsAll(Arrays.asList("The delegate directory is open.", "IPL voting closed.")));
        assertEquals(Arrays.asList("Cornea Update now starts at 09:30 in Hall B.",
                "Welcome to BOA Focus 2018! Collect your kit at the registration desk."), messages.subList(2, 4));

        // indexOf is used because the two rows sent in the same second have no fixed order between
        // them.
        rows.findViewHolderForAdapterPosition(messages.indexOf("The delegate directory is open.")).itemView.performClick();
        Intent view = nextStarted(list);
        NotificationViewActivity membersView = Robolectric.buildActivity(NotificationViewActivity.class, view).setup().get();
        // The directory message opens a view screen whose content frame must hold a fragment once
        // set up.
        assertNotNull(membersView.getSupportFragmentManager().findFragmentById(R.id.content_notification_view));

        // the IPL message switched IPL off when it was fetched; its row opens the rating form
        assertFalse(UserDataPreferences.isIplActive(app));
        rows.findViewHolderForAdapterPosition(messages.indexOf("IPL voting closed.")).itemView.performClick();
        assertEquals(RateGrpActivity.class.getName(), nextStarted(list).getComponent().getClassName());

        // Row 2 is the seed's "Cornea Update" message, which opens the session with eventId e2.
        rows.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("e2", nextStarted(list).getStringExtra("eventId"));

        rows.findViewHolderForAdapterPosition(3).itemView.performClick();
        NotificationMessageView message = Robolectric.buildActivity(NotificationMessageView.class, nextStarted(list)).setup().get();
        assertEquals(messages.get(3), ((TextView) message.findViewById(R.id.txtViewMessage)).getText().toString());
        // The welcome message has an image attachment; tapping it opens the image screen with the
        // attachment's path.
        message.findViewById(R.id.imgAttachLayout).performClick();
        Intent image = nextStarted(message);
        assertEquals(ImageDetailActivity.class.getName(), image.getComponent().getClassName());
        assertEquals("/images/notifications/welcome.png", image.getStringExtra("path"));
    }

    // ---------------------------------------------------------------- helpers

    private Intent openDrawer(String title) {
        // The position comes from R.array.drawer_items, so a title must match an entry of that
        // array exactly; the assert names the missing title.
        ListView drawer = main.findViewById(R.id.nav_list);
        int position = Arrays.asList(main.getResources().getStringArray(R.array.drawer_items)).indexOf(title);
        assertTrue(title, position >= 0);
        // The click passes a null view, so only position and id reach the drawer's item listener.
        drawer.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when the entry only swapped a fragment; otherwise it consumes the started
        // intent so that later calls see only newer ones.
        return shadowOf(main).peekNextStartedActivity() == null ? null : shadowOf(main).getNextStartedActivity();
    }

    private static GoogleMap mapOf(MapActivity map) {
        // A one-slot array lets the anonymous callback hand the map back to this method.
        final GoogleMap[] found = new GoogleMap[1];
        ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                found[0] = googleMap;
            }
        });
        waitUntil(() -> found[0] != null);
        return found[0];
    }

    private Notification push(String payload) {
        // Snapshot before sending; removeAll then leaves only what the push added, and the first
        // of those is returned.
        List<Notification> before = notifications();
        pushNoWait(payload);
        waitUntil(() -> notifications().size() > before.size());
        List<Notification> now = notifications();
        now.removeAll(before);
        return now.get(0);
    }

    private void pushNoWait(String payload) {
        // setPackage keeps the broadcast inside the app, and the idle call runs the receiver
        // before returning.
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_PUSH_MESSAGE).setPackage(app.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, payload));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Notification> notifications() {
        // Every notification posted so far, as recorded by the shadow manager.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static Intent tapIntent(Notification notification) {
        // The intent saved in the notification's content PendingIntent, i.e. what a tap would
        // start.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    private static Class<?> tapOf(Notification notification) throws ClassNotFoundException {
        // Class.forName throws ClassNotFoundException if the tap intent names a class that cannot
        // be loaded.
        return Class.forName(tapIntent(notification).getComponent().getClassName());
    }

    /** The int in a column of an event's row (SELECT *). */
    private int eventColumn(String id, int column) {
        EventsDbAdapter db = new EventsDbAdapter(app);
        try {
            db.open();
            Cursor c = db.getEventCursor(id);
            // If the event has no row, getInt fails, and the catch turns that into an
            // AssertionError; the db is closed on every path.
            c.moveToFirst();
            int value = c.getInt(column);
            c.close();
            return value;
        } catch (Exception e) {
            throw new AssertionError(e);
        } finally {
            db.close();
        }
    }

    private static List<String> texts(ViewGroup group) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // A row is either a TextView or a group whose first child is one; any other shape
            // raises a ClassCastException.
            TextView text = child instanceof TextView ? (TextView) child : (TextView) ((ViewGroup) child).getChildAt(0);
            out.add(text.getText().toString());
        }
        return out;
    }

    private static void layout(View view) {
        // A fixed 1080 by 4000 size lets the lists here lay out their rows so that children and
        // view holders exist.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
    }

    private static Intent nextStarted(Activity activity) {
        // peek leaves the intent in place while polling, and get then consumes it, so each started
        // intent is read only once.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void waitUntil(BooleanSupplier condition) {
        // The wait policy, such as polling and timeout, is left to TestApp.waitFor.
        TestApp.waitFor(condition);
    }
}
