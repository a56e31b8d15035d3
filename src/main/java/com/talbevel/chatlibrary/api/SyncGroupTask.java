package com.talbevel.chatlibrary.api;

import android.content.Context;
import android.os.AsyncTask;

import com.talbevel.chatlibrary.R;
import com.talbevel.chatlibrary.callback.OnApiCalled;
import com.talbevel.chatlibrary.db.RoomsDbAdapter;
import com.talbevel.chatlibrary.util.ChatPrefences;
import com.talbevel.chatlibrary.util.JSONData;
import com.talbevel.chatlibrary.util.JSONParser;

import java.io.IOException;
import java.sql.SQLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Incremental room sync. It sends the last sync date, conference id and user id, then applies
 * deletions, room saves and unread counts to the local rooms database.
 */
public class SyncGroupTask extends AsyncTask<Void, Void, String> {
    private Context context;
    private OnApiCalled callback;

    public SyncGroupTask(Context context, OnApiCalled callback) {
        this.context = context;
        this.callback = callback;
        this.context = context;
    }

    @Override
    protected String doInBackground(Void... v) {
        return syncGroups(v);
    }

    @Override
    protected void onPostExecute(String s) {
        handleResponse(s);
    }

    protected String syncGroups(Void... v) {
        JSONParser parser = new JSONParser();
        try {
            JSONObject obj = new JSONObject();
            // If a put fails it is logged, and the request is still sent with the fields added so
            // far.
            try {
                obj.put("lastSyncDate", ChatPrefences.getLastSyncGrpChat(context));
                // The key name comes from a string resource, not a literal.
                obj.put(context.getString(R.string.conference), ChatPrefences.getChatConferenceId(context));
                obj.put("user_id", ChatPrefences.getChatUserId(context));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String temp[] = parser.postJson(ChatPrefences.getChatApi(context) + "/api/v1/group/sync", obj.toString());
            if (Integer.parseInt(temp[0]) == 200)
                return temp[1];
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    protected void handleResponse(String s) {
        super.onPostExecute(s);
        if (s != null && s.length() > 0) {
            try {
                JSONObject obj = new JSONObject(s);
                if (obj.getBoolean("flag")) {
                    JSONObject data = JSONData.getJsonObject(obj, "data");

                    // Stored before any database write, so the next sync starts from this date
                    // whatever happens below.
                    ChatPrefences.setLastSyncGrpChat(context, JSONData.getString(data, "lastSyncDate"));

                    JSONArray deletedGroups = JSONData.getJsonArray(data, "deletedGroups");
                    JSONArray groups = JSONData.getJsonArray(data, "groups");
                    JSONArray recentChats = JSONData.getJsonArray(data, "recentChats");

                    RoomsDbAdapter dbAdapter = new RoomsDbAdapter(context);
                    try {
                        dbAdapter.open();
                        // Deletions run before saves, so an id in both lists goes through
                        // deleteRoom and then saveRoom.
                        for (int i = 0; i < deletedGroups.length(); i++) {
                            dbAdapter.deleteRoom(deletedGroups.getString(i));
                        }

                        for (int i = 0; i < groups.length(); i++) {
                            JSONObject o = groups.getJSONObject(i);

                            dbAdapter.saveRoom(JSONData.getString(o, "id"),
                                    JSONData.getInt(o, "type"),
                                    JSONData.getString(o, "name"),
                                    JSONData.getString(o, "desc"),
                                    JSONData.getString(o, "tags"),
                                    JSONData.getString(o, "attachments"),
                                    JSONData.getString(o, "created_by"),
                                    JSONData.getString(o, "createdAt"),
                                    JSONData.getString(o, "updatedAt"));
                        }

                        // Unread counts run after the saves, so rooms first delivered in this
                        // response are already written.
                        for (int i = 0; i < recentChats.length(); i++) {
                            JSONObject o = recentChats.getJSONObject(i);

                            dbAdapter.updateUnreadCount(JSONData.getString(o, "group_id"),
                                    JSONData.getInt(o, "unread_count"),
                                    JSONData.getString(o, "comment"), JSONData.getString(o, "createdAt"));
                        }

                        dbAdapter.close();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }

                    // onSuccess fires only when something changed. A flag-true reply with three
                    // empty arrays calls neither callback.
                    if (deletedGroups.length() > 0 || groups.length() > 0 || recentChats.length() > 0)
                        callback.onSuccess("");
                } else
                    callback.onError(context.getString(R.string.error_loading_room));
            } catch (JSONException e) {
                e.printStackTrace();
                callback.onError(context.getString(R.string.error_loading_room));
            }
        } else
            callback.onError(context.getString(R.string.error_loading_room));
    }
}
