package com.rallelin.boafocus2018.Events;

import android.content.Context;
import android.os.AsyncTask;

import com.rallelin.boafocus2018.Util.JSONParser;
import com.rallelin.boafocus2018.Util.UserDataPreferences;
import com.rallelin.boafocus2018.db.EventsDbAdapter;

import java.io.IOException;
import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the user's choice to attend (or to leave) one session. The caller has already written the
 * new attend state; a 200 answer with flag true marks the event synced (isSynced 0), any other
 * outcome keeps it for a later sync (isSynced 1).
 */
public class WillAttendTask extends AsyncTask<Void, Void, String[]> {
    private Context context;
    private boolean willAttend;
    private String eventId;

    public WillAttendTask(Context context, boolean willAttend, String eventId) {
        this.context = context;
        this.willAttend = willAttend;
        this.eventId = eventId;
    }

    @Override
    protected String[] doInBackground(Void... params) {
        JSONParser jsonParser = new JSONParser(context);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("conference_id", UserDataPreferences.getConfId(context));
            jsonObject.put("user_id", UserDataPreferences.getUserId(context));
            jsonObject.put("event_id", eventId);
            jsonObject.put("willAttend", willAttend);
            return jsonParser.postJson("http://api.conference-app.example:1344/api/v1/event/attend", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String[] result) {
        super.onPostExecute(result);
        boolean synced = false;
        try {
            if (result != null && Integer.parseInt(result[0]) == 200) {
                synced = new JSONObject(result[1]).getBoolean("flag");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        EventsDbAdapter dbAdapter = new EventsDbAdapter(context);
        try {
            dbAdapter.open();
            dbAdapter.setSynced(eventId, synced ? 0 : 1);
            dbAdapter.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
