/*
 * Runs the conference sync of the signed-in app against StandInServer and checks the SQLite tables
 * it fills, reading them with plain SQL through count and text. The first two tests check a first
 * sync: conference details and locations saved as blanks are replaced, and row counts per table,
 * stored columns and flags, and the last syncBroadcast are all checked. The third test adds one
 * record to many server tables, syncs, deletes all but one of them and syncs again. It checks that
 * only changed and deleted records are applied, and its finally block removes what it added from
 * the server records.
 */
package com.rallelin.boafocus2018.data;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rallelin.boafocus2018.TestApp;
import com.rallelin.boafocus2018.Util.Constants;
import com.rallelin.boafocus2018.Util.UserDataPreferences;
import com.rallelin.boafocus2018.db.EventsDbAdapter;
import com.rallelin.boafocus2018.db.MembersDbAdapter;
import com.rallelin.boafocus2018.model.MemberListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

import stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The conference sync (GetLastSyncTask against /sync-data) and the rules the stored data rests on. */
@RunWith(RobolectricTestRunner.class)
public class ConferenceSyncTest {

    private Context app;

    @Test
    public void firstSyncFillsEveryTableAndBroadcasts() throws Exception {
        app = TestApp.signIn();
        // Blanks the conference details and locations first, so the email and the location
        // asserted below can only come from the sync.
        UserDataPreferences.saveConferenceDetail(app, "c1", "", "", "", "", "", "", "", "", "", "", "");
        UserDataPreferences.saveConferenceLocation(app, "[]");
        TestApp.sync();

        assertEquals("info@conference.example", UserDataPreferences.getConfEmail(app));
        assertTrue(UserDataPreferences.getConferenceLocationsByType(app, Constants.CONFERENCE_LOCATION_TYPE).contains("level-2.png"));
        // Thirteen counts are joined in the listed order, so a mismatch points to its table by
        // position in the string.
        assertEquals("9 2 6 2 2 2 2 3 2 3 3 2 1", String.join(" ", count("tags WHERE id IS NULL"), count("ratingTypes"),
                count("events"), count("tags WHERE id='e5'"), count("ratingUser WHERE eventId='e1'"), count("meals"), count("category"),
                count("answer"), count("committee WHERE Committeetags LIKE '%t6%'"), count("speaker"), count("iplRatingParams"),
                count("iplSpeaker"), count("iplGrp")));
        assertEquals("Bring your OCT cases.|[\"s2\",\"s3\"]|Hall_A", text("SELECT note||'|'||speakers||'|'||hall FROM events WHERE eventId='e3'"));
        assertEquals("Ask about anti-VEGF intervals.", text("SELECT notes FROM notes WHERE notesEventId='e3'"));
        Intent last = null;
        // Keeps the last syncBroadcast among all broadcasts sent, and its isUpdated extra must be
        // true.
        for (Intent i : shadowOf((Application) app).getBroadcastIntents()) if ("syncBroadcast".equals(i.getAction())) last = i;
        assertTrue(last.getBooleanExtra("isUpdated", false));
    }

    @Test
    public void firstSyncStoresTheRulesOfTagsFlagsAndConflicts() throws Exception {
        app = TestApp.signIn();
        TestApp.sync();
        // isSpecial: 1 no tag is the social tag, 2 all are, 3 some are; flags stored inverted (true -> 0)
        assertEquals("e1 1 0 1 0 0|e2 1 1 1 1 -1|e3 1 1 1 1 0|e4 2 1 1 1 0|e5 3 1 1 1 0|e6 1 1 0 1 0",
                text("SELECT group_concat(eventId||' '||isSpecial||' '||isAttending||' '||isCancelled||' '||isActive||' '||canAttend, '|')"
                        + " FROM (SELECT * FROM events ORDER BY eventId)"));
        // the kept note: isNoteSynced true stored as 0, isNoteDeleted 1 while the note exists
        assertEquals("0 1", text("SELECT isNoteSynced||' '||isNoteDeleted FROM notes WHERE notesEventId='e3'"));
    }

    @Test
    public void nextSyncAppliesOnlyChangesAndDeletions() throws Exception {
        app = TestApp.signIn();
        // Each entry pairs a server table with a new record id, and bodies holds that record's
        // fields at the same index. The fields are written as single-quoted JSON, which Gson's
        // lenient parser accepts.
        String[][] added = {{"events", "ex1"}, {"events", "ex2"}, {"meals", "mx"}, {"speakers", "sx"}, {"community", "cox"},
                {"categories", "qx"}, {"questions", "qqx"}, {"iplSpeakers", "isx"}, {"iplSettings", "ipx"}, {"iplGroups", "gx"}, {"tags", "tx"},
                {"ratingTypes", "rtx"}, {"users", "ux"}, {"notes", "nox"}};
        String[] bodies = {"'title':'Extra A','date':5,'start_time':5,'end_time':6", "'title':'Extra B'", "'type':'Tea','items':[]",
                "'is_native':true,'name':'X'", "'name':'X'", "'name':'X'", "'category_id':'qx','que':'?','ans':'1','option':{'1':'a'}",
                "'group':'g1','speaker':'X','content':'c'", "'type':1,'rating_param':'X'", "'name':'G'", "'module':1,'tag':'X'", "'name':'X'",
                "'name':'X'", "'user':'u1','event':'ex1','note':'n'"};
        try {
            for (int i = 0; i < added.length; i++) {
                StandInServer.put(added[i][0], JsonParser.parseString("{'id':'" + added[i][1] + "','conference':'c1'," + bodies[i] + "}")
                        .getAsJsonObject());
            }
            TestApp.sync();
            MemberListItem member = new MemberListItem();
            member.setId("ux");
            MembersDbAdapter members = new MembersDbAdapter(app);
            members.open();
            // ux is stored locally as a delegate, so deleting the users record later has a local
            // row to remove.
            members.saveMembers(new ArrayList<>(Collections.singletonList(member)));
            members.close();
            // A local edit to e3 that the next sync must leave alone, since e3 does not change on
            // the server.
            db().execSQL("UPDATE events SET title='kept locally' WHERE eventId='e3'");
            // Each count is one above the baseline, except events, which gained both ex1 and ex2:
            // 6 + 2 = 8.
            assertEquals("8 3 4 4 3 4 3 4 2 10 3 1 2", counts());

            // ex1 is changed rather than deleted. The attendance record at1 is replaced by one
            // that holds only its id, after which e2's canAttend must still read -1.
            StandInServer.put("events", obj("{'id':'ex1','title':'Extra A2'}"));
            StandInServer.put("attendance", obj("{'id':'at1'}"));
            // The loop starts at 1, so ex1 is kept and every other added record is deleted.
            for (int i = 1; i < added.length; i++) StandInServer.delete(added[i][0], added[i][1]);
            TestApp.sync();

            assertEquals("Extra A2|kept locally|-1", text("SELECT (SELECT title FROM events WHERE eventId='ex1')||'|'||"
                    + "(SELECT title FROM events WHERE eventId='e3')||'|'||(SELECT canAttend FROM events WHERE eventId='e2')"));
            // Every count is now one lower: events go from 8 to 7 once ex2 is gone, delegates from
            // 1 to 0, and notes marked deleted from 2 to 1.
            assertEquals("7 2 3 3 2 3 2 3 1 9 2 0 1", counts());
        } finally {
            // Deletes every added record, ex1 included, even when an assertion failed before the
            // second sync.
            StandInServer.delete("events", "ex1");
            for (String[] a : added) StandInServer.delete(a[0], a[1]);
        }
    }

    /** Rows of the tables the second sync changes, in the order of the "deleted" keys. */
    private String counts() throws Exception {
        return String.join(" ", count("events"), count("meals"), count("speaker"), count("committee"), count("category"),
                count("answer"), count("iplSpeaker"), count("iplRatingParams"), count("iplGrp"), count("tags WHERE id IS NULL"),
                count("ratingTypes"), count("delegates"), count("notes WHERE isNoteDeleted=1"));
    }

    private static JsonObject obj(String json) {
        return JsonParser.parseString(json).getAsJsonObject();
    }

    private SQLiteDatabase db() throws Exception {
        EventsDbAdapter adapter = new EventsDbAdapter(app);
        adapter.open();
        // A new adapter is opened on each call, and its database field is used directly.
        return adapter.database;
    }

    private String count(String tableAndWhere) throws Exception {
        return text("SELECT count(*) FROM " + tableAndWhere);
    }

    private String text(String sql) throws Exception {
        try (Cursor c = db().rawQuery(sql, null)) {
            // Each query yields one row with one column, read as text, so counts come back as
            // strings such as "7".
            c.moveToFirst();
            return c.getString(0);
        }
    }
}
