/*
 * Sends the pending note deletions in a single request to the destroy endpoint; its "events" array
 * holds one event id per note. The list read in the background is kept in the notes field so that
 * onPostExecute marks exactly those entries.
 */
package com.rallelin.boafocus2018.AsyncTask;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;

import com.rallelin.boafocus2018.Util.JSONParser;
import com.rallelin.boafocus2018.Util.UserDataPreferences;
import com.rallelin.boafocus2018.db.EventsDbAdapter;
import com.rallelin.boafocus2018.model.NotesData;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the event ids of the notes from getUnsyncedDeletedNotes to the destroy endpoint. After a 200
 * response with flag true it calls markNoteDeletionSynced for each of them. The adapter is opened in the
 * constructor and closed in onPostExecute.
 */
public class DeleteNotesTask extends AsyncTask<Void, Void, String[]>{
    Context context;
    EventsDbAdapter dbAdapter;
    ArrayList<NotesData> notes;

    public DeleteNotesTask(Context context) {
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

    @Override
    protected String[] doInBackground(Void... params) {
        JSONParser jsonParser = new JSONParser(context);
        try {
            JSONObject jsonObject = new JSONObject();
            try {
                JSONArray array = new JSONArray();
                // Read on the background thread through the adapter that the constructor opened.
                notes=dbAdapter.getUnsyncedDeletedNotes();
                if(notes.size()>0) {
                    for (int i = 0; i < notes.size(); i++) {
                        array.put(notes.get(i).getEventId());
                    }
                }
                else{
                    // With no pending deletions, no request is made, and onPostExecute only closes
                    // the adapter.
                    return null;
                }
                // If putting these keys fails, the JSONException is logged and the partly built
                // object is still posted.
                jsonObject.put("conference", UserDataPreferences.getConfId(context));
                jsonObject.put("user", UserDataPreferences.getUserId(context));
                jsonObject.put("events", array);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The response array is passed to onPostExecute as is; index 0 holds the status and
            // index 1 the body.
            return jsonParser.postJson("http://api.conference-app.example:1344/event/note/destroy", jsonObject.toString());
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Null here means an exception while reading notes or posting, and nothing is marked.
        return null;
    }

    @Override
    protected void onPostExecute(String[] result) {
        super.onPostExecute(result);
        // The adapter is closed before the result is checked, so it is released on every path that
        // reaches onPostExecute, and it is reopened only for marking.
        dbAdapter.close();
        if (result != null) {
            try {
                // Deletions are marked only on status 200 with a true "flag"; a non-numeric status
                // or bad JSON is caught below.
                if (Integer.parseInt(result[0]) == 200) {
                    JSONObject json = new JSONObject(result[1]);
                    if (json.getBoolean("flag")) {
                        if(notes!=null) {
                            dbAdapter.open();
                            // One markNoteDeletionSynced call is made per sent event id; for
                            // example, two deleted notes mean two calls.
                            for (int i = 0; i < notes.size(); i++) {
                                dbAdapter.markNoteDeletionSynced(notes.get(i).getEventId());
                            }
                            dbAdapter.close();
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
