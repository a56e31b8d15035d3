/*
 * Synchronises chats by posting a JSON body to the sync-chat endpoint in the background. Back on
 * the main thread, it hands the response's data array to OnApiCalled as a JSON string. Only an
 * HTTP 200 body is examined; any other status, an IOException, a false flag or unparsable JSON all
 * end in the same fixed error message.
 */
package com.talbevel.chatlibrary.api;

import android.content.Context;
import android.os.AsyncTask;

import com.talbevel.chatlibrary.callback.OnApiCalled;
import com.talbevel.chatlibrary.util.ChatPrefences;
import com.talbevel.chatlibrary.util.JSONData;
import com.talbevel.chatlibrary.util.JSONParser;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetChatsTask extends AsyncTask<JSONObject, Void, String> {
    private Context context;
    private OnApiCalled callback;

    public GetChatsTask(Context context, OnApiCalled callback) {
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
            // Only args[0] is sent; index 0 of the returned pair is the status code as text and
            // index 1 the body.
            String temp[] = parser.postJson(ChatPrefences.getChatApi(context) + "/api/v1/chat/sync-chat", args[0].toString());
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
                // Only the data array is passed on, not the whole body, serialised back to a
                // string for the callback.
                if (obj.getBoolean("flag"))
                    callback.onSuccess(JSONData.getJsonArray(obj, "data").toString());
                else
                    callback.onError("Error while creating Case.");
            } catch (JSONException e) {
                e.printStackTrace();
                callback.onError("Error while creating Case.");
            }
        } else
            callback.onError("Error while creating Case.");
    }
}
