package com.rallelin.boafocus2018.agenda;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rallelin.boafocus2018.MainActivityOld;
import com.rallelin.boafocus2018.R;
import com.rallelin.boafocus2018.TestApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import stubserver.StandInServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The signed-in, synced start of every agenda test, server records of u1, and small view finders. */
final class AgendaTestSupport {
    private AgendaTestSupport() {
    }

    static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    /** u1 logged in to c1 as the login leaves it (TestApp), the db filled by the real sync. */
    static void loginAndSync() throws Exception {
        TestApp.signIn();
        TestApp.sync();
    }

    static JsonObject record(String table, String id) {
        for (JsonElement e : StandInServer.records(table)) {
            if (s(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The server's record of table whose user is u1 and whose event is eventId, or null. */
    static JsonObject userRecord(String table, String eventId) {
        for (JsonElement e : StandInServer.records(table)) {
            JsonObject o = e.getAsJsonObject();
            if (s(o, "user").equals("u1") && s(o, "event").equals(eventId)) return o;
        }
        return null;
    }

    static String s(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    static MainActivityOld openDrawerEntry(int titleRes) {
        MainActivityOld activity = Robolectric.buildActivity(MainActivityOld.class).setup().get();
        int position = Arrays.asList(activity.getResources().getStringArray(R.array.drawer_items)).indexOf(activity.getString(titleRes));
        ListView list = activity.findViewById(R.id.nav_list);
        list.performItemClick(list, position, position);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The first shown TextView under root whose text contains part, or null. */
    static TextView findText(View root, String part) {
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().contains(part)) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), part);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The view with this id under root that reacts to clicks (pages and their host share some ids). */
    static View clickable(View root, int id) {
        if (root.getId() == id && root.hasOnClickListeners()) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = clickable(((ViewGroup) root).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The nearest view from v up that reacts to clicks. */
    static View clickableParent(View v) {
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        return v;
    }

    static View content(Activity activity) {
        return activity.getWindow().getDecorView();
    }
}
