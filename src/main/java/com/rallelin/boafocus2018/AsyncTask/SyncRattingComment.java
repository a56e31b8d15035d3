/*
 * Uploads the locally stored, not yet synced event ratings and comments for the current user and
 * conference, then clears the local comments once the server confirms. The constructor opens the
 * database adapter, doInBackground reads it and posts one JSON payload, and onPostExecute clears
 * the comments and closes the adapter. Because the adapter is opened per instance and closed in
 * onPostExecute, each instance can run only once.
 */
package com.rallelin.boafocus2018.AsyncTask;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.rallelin.boafocus2018.Util.JSONParser;
import com.rallelin.boafocus2018.Util.UserDataPreferences;
import com.rallelin.boafocus2018.db.EventsDbAdapter;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields carry state from doInBackground to onPostExecute: eventIds, responseCode and serverFlag
 * decide whether comments are cleared.
 */
public class SyncRattingComment extends AsyncTask<Void, Void, Void>{
    EventsDbAdapter dbAdapter;
    ArrayList<String> eventIds;
    Context context;
    JSONObject payload = new JSONObject();
    boolean serverFlag = false;
    int responseCode=0;

    /**
     * Opening the adapter here means that an open failure is only logged, and the later queries
     * then run on an adapter that did not open.
     */
    public SyncRattingComment(Context context){
        this.context = context;
        dbAdapter = new EventsDbAdapter(context);
        try {
            dbAdapter.open();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Builds and posts the sync payload only when at least one event is unsynced; with none it
     * returns without network access and onPostExecute only closes the adapter.
     */
    protected Void doInBackground(Void... params) {
        eventIds = new ArrayList<>();
        Cursor cursor = dbAdapter.getUnsyncedRatingEventIds();
        // Column 0 of each row is the event id; an empty cursor leaves eventIds empty, and the
        // cursor is closed either way.
        if(cursor.getCount()>0){
            cursor.moveToFirst();
            while (!cursor.isAfterLast()){
                eventIds.add(cursor.getString(0));
                cursor.moveToNext();
            }
        }
        cursor.close();

        JSONArray ratingArray = new JSONArray();
        JSONArray commentArray = new JSONArray();
        if(eventIds.size()>0) {
            try {
                payload.put("user", UserDataPreferences.getUserId(context));
                payload.put("conference", UserDataPreferences.getConfId(context));
                // Each event adds exactly one rating object, {"event": id, "rating": value},
                // whether or not it has comments.
                for (int i = 0; i < eventIds.size(); i++) {
                    JSONObject object = new JSONObject();
                    object.put("event", eventIds.get(i));
                    object.put("rating", dbAdapter.getRating(eventIds.get(i)));
                    ratingArray.put(object);

                    String comment = dbAdapter.getComment(eventIds.get(i));
                    Log.d("Sync Comment", "-------->" + comment);
                    // The stored comment is a JSON array string whose objects are flattened into
                    // one shared array, so "[{...},{...}]" on one event adds two entries. If it
                    // does not parse, only that event's comments are skipped and its rating is
                    // still sent.
                    if(comment!=null && !comment.equals("")) {
                        try {
                            JSONArray temp_array = new JSONArray(comment);
                            for(int j=0;j<temp_array.length();j++){
                                commentArray.put(temp_array.getJSONObject(j));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                payload.put("comments", commentArray);
                payload.put("ratings", ratingArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(eventIds.size()>0) {
            JSONParser parser = new JSONParser(context);
            try {
                String[] result = parser.postJson("http://api.eventhost.example:1344/event/rating/sync", payload.toString());
                // result[0] is the HTTP status as text and result[1] the body; the body is only
                // parsed on 200.
                responseCode = Integer.parseInt(result[0]);
                if(responseCode==200) {
                    JSONObject response = new JSONObject(result[1]);
                    // A 200 response without a "flag" key leaves serverFlag false, so nothing is
                    // cleared locally.
                    if(response.has("flag"))
                        serverFlag = response.getBoolean("flag");
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Local comments are cleared only when the HTTP status is 200 and the server returned flag
        // true; ratings are not touched here.
        if(responseCode==200 && serverFlag==true && eventIds.size()>0){
            for(int n=0;n<eventIds.size();n++){
                try {
                    dbAdapter.clearComment(eventIds.get(n));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Closed on every path, including when nothing was sent.
        dbAdapter.close();

    }
}
