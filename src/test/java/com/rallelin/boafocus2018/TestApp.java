package com.rallelin.boafocus2018;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rallelin.boafocus2018.AsyncTask.GetLastSyncTask;
import com.rallelin.boafocus2018.Util.AppPreferences;
import com.rallelin.boafocus2018.Util.UserDataPreferences;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stubserver.StandInServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared test steps: the seed user u1 of conference c1 logged in as the login screens leave it, and the real sync. */
public final class TestApp {

    private TestApp() {
    }

    /** Stores what LoginActivity and CheckOtp store for u1 (the server's records) and returns the app context. */
    public static Context signIn() throws Exception {
        StandInServer.ensureStarted();
        StandInServer.reset();
        Context app = RuntimeEnvironment.getApplication();
        JSONObject c = record("conferences", "c1"), u = record("users", "u1");
        UserDataPreferences.saveConferenceLocation(app, c.getJSONArray("locations").toString());
        UserDataPreferences.saveConferenceDetail(app, c.getString("id"), c.getString("title"), c.getString("sub_title"),
                c.getString("start_date"), c.getString("end_date"), c.getString("address"), c.getString("lat"), c.getString("lng"),
                c.getString("cell"), c.getString("phone"), c.getString("email"), c.getString("link"));
        UserDataPreferences.setIplActive(app, c.getJSONObject("ipl_module_activation").getBoolean("is_active"));
        AppPreferences.setSkipLoginOtpAuth(app, c.getBoolean("skipLoginOTPAuth"));
        AppPreferences.setEventViewType(app, c.getBoolean("isEventParentChildView")
                ? AppPreferences.EVENT_VIEW_PARENT_CHILD : AppPreferences.EVENT_VIEW_DEFAULT);
        UserDataPreferences.setLoggedIn(app, true);
        UserDataPreferences.setAuth(app, u.getBoolean("is_authenticated"));
        UserDataPreferences.setMember(app, true);
        AppPreferences.setOtpVerified(app, true);
        UserDataPreferences.saveUserData(app, u);
        return app;
    }

    /** Runs GetLastSyncTask as the screens do and waits until it has finished. */
    public static void sync() {
        GetLastSyncTask task = new GetLastSyncTask(RuntimeEnvironment.getApplication(), false);
        task.execute();
        waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
    }

    /** Idles the main looper until the condition holds (at most 20 s). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A server record as the app sees it (no "_" fields). */
    public static JSONObject record(String table, String id) throws Exception {
        for (JsonElement e : StandInServer.records(table)) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("id").getAsString().equals(id)) {
                o.keySet().removeIf(k -> k.startsWith("_"));
                return new JSONObject(o.toString());
            }
        }
        throw new IllegalArgumentException(table + "/" + id);
    }
}
