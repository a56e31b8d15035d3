/*
 * Uploads note text to the add-update endpoint, either for one event or for every locally unsynced
 * note, and then marks those notes as synced in the local database once the server confirms. The
 * database adapter is opened in the constructor and used in doInBackground to build the request.
 * onPostExecute closes the adapter first and then reopens it only for the marking step. The notes
 * field carries the batch from the background step to onPostExecute, so the notes marked are
 * exactly the ones that were sent.
 */
package com.rallelin.boafocus2018.AsyncTask;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.Log;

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

public class AddNotesTask extends AsyncTask<Void, Void, String[]>{
    Context context;
    EventsDbAdapter dbAdapter;
    String eventId;
    ArrayList<NotesData> notes;

    public AddNotesTask(Context context, String eventId) {
        this.context = context;
        this.eventId = eventId;
        // Opening the adapter here lets doInBackground query notes; onPostExecute closes it.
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
                // A null eventId selects batch mode with the notes from getUnsyncedSavedNotes. In
                // single mode notes stays null, which onPostExecute uses to tell the two modes
                // apart.
                if(eventId==null) {
                    notes = dbAdapter.getUnsyncedSavedNotes();
                    if (notes.size() > 0) {
                        for (int i = 0; i < notes.size(); i++) {
                            JSONObject object = new JSONObject();
                            object.put("note", notes.get(i).getNotes());
                            object.put("event", notes.get(i).getEventId());
                            array.put(object);
                        }
                    } else {
                        // With nothing unsynced, no request is made and a null result makes
                        // onPostExecute do nothing but close the adapter.
                        return null;
                    }
                }
                else {
                    JSONObject object = new JSONObject();
                    // Single mode sends the stored note text for this one event, whatever its sync
                    // state.
                    object.put("note", dbAdapter.getNoteText(eventId));
                    object.put("event", eventId);
                    array.put(object);
                }

                jsonObject.put("conference", UserDataPreferences.getConfId(context));
                jsonObject.put("user", UserDataPreferences.getUserId(context));
                jsonObject.put("list", array);
                Log.d("AddNotesTask", jsonObject.toString());

                Log.d("AddNotesTask", jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // If building the JSON failed, the object sent may lack some or all of its keys.
            return jsonParser.postJson("http://api.conference-app.example:1344/event/note/add-update", jsonObject.toString());
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(String[] result) {
        super.onPostExecute(result);
        // The adapter is closed before the result is checked, so it is released whether or not the
        // upload succeeded, and it is reopened only for marking.
        dbAdapter.close();
        if (result != null) {
            try {
                // Notes count as synced only on status 200 with a true "flag" in the body; a
                // missing flag or bad JSON is caught below and nothing is marked.
                if (Integer.parseInt(result[0]) == 200) {
                    JSONObject json = new JSONObject(result[1]);
                    if (json.getBoolean("flag")) {
                        dbAdapter.open();
                        if(notes!=null) {
                            // Each sent note is marked by its event id; for example, three
                            // unsynced notes lead to three markNoteSynced calls.
                            for (int i = 0; i < notes.size(); i++) {
                                dbAdapter.markNoteSynced(notes.get(i).getEventId());
                            }
                        }
                        else{
                            dbAdapter.markNoteSynced(eventId);
                        }
                        dbAdapter.close();

                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
