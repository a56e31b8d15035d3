/*
 * Updates an existing chat group by posting a JSON body to the group update endpoint in the
 * background and reports the result on the main thread through OnApiCalled. A 200 response whose
 * flag is true passes the raw body to onSuccess. Every other outcome reports the room-creation
 * error string from resources: a false flag, an IOException, a non-200 status or bad JSON.
 */
package com.talbevel.chatlibrary.api;

import android.content.Context;
import android.os.AsyncTask;

import com.talbevel.chatlibrary.R;
import com.talbevel.chatlibrary.callback.OnApiCalled;
import com.talbevel.chatlibrary.util.ChatPrefences;
import com.talbevel.chatlibrary.util.JSONParser;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateGroup extends AsyncTask<JSONObject, Void, String> {
    private Context context;
    private OnApiCalled callback;

    public UpdateGroup(Context context, OnApiCalled callback) {
        this.context = context;
        this.callback = callback;
        this.context = context;
    }

    @Override
    protected String doInBackground(JSONObject... args) {
        return request(args);
    }

    @Override
    protected void onPostExecute(String s) {
        handleResponse(s);
    }

    protected String request(JSONObject... args) {
        JSONParser parser = new JSONParser();
        try {
            // The first argument is the whole request; postJson's result holds the status code as
            // text at index 0 and the body at index 1.
            String temp[] = parser.postJson(ChatPrefences.getChatApi(context) + "/api/v1/group/update", args[0].toString());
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
                // A false flag is reported with the generic resource string, so a message from the
                // server is not passed on.
                if (obj.getBoolean("flag"))
                    callback.onSuccess(s);
                else
                    callback.onError(context.getString(R.string.error_creating_room));
            } catch (JSONException e) {
                e.printStackTrace();
                callback.onError(context.getString(R.string.error_creating_room));
            }
        } else
            callback.onError(context.getString(R.string.error_creating_room));
    }

}
