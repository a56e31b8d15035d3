/*
 * Creates a chat group on a background thread by posting a JSON body to the group create endpoint,
 * then reports the outcome on the main thread through OnApiCalled. Only an HTTP 200 body reaches
 * handleResponse. Any other status or an IOException becomes null, which is treated as failure.
 */
package com.talbevel.chatlibrary.api;

import android.content.Context;
import android.os.AsyncTask;

import com.talbevel.chatlibrary.R;
import com.talbevel.chatlibrary.callback.OnApiCalled;
import com.talbevel.chatlibrary.util.ChatPrefences;
import com.talbevel.chatlibrary.util.JSONData;
import com.talbevel.chatlibrary.util.JSONParser;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateGroup extends AsyncTask<JSONObject, Void, String> {
    private Context context;
    private OnApiCalled callback;

    public CreateGroup(Context context, OnApiCalled callback) {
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
            // Only the first argument is sent; postJson returns the status code as text at index 0
            // and the body at index 1.
            String temp[] = parser.postJson(ChatPrefences.getChatApi(context) + "/api/v1/group/create", args[0].toString());
            if (Integer.parseInt(temp[0]) == 200)
                return temp[1];
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    protected void handleResponse(String s) {
        super.onPostExecute(s);
        // A flag of true passes the whole raw body to onSuccess, and false forwards the server's
        // message. Unparsable JSON, a missing flag or a null body all give the generic
        // room-creation error.
        if (s != null && s.length() > 0) {
            try {
                JSONObject obj = new JSONObject(s);
                if (obj.getBoolean("flag"))
                    callback.onSuccess(s);
                else
                    callback.onError(JSONData.getString(obj, "message"));
            } catch (JSONException e) {
                e.printStackTrace();
                callback.onError(context.getString(R.string.error_creating_room));
            }
        } else
            callback.onError(context.getString(R.string.error_creating_room));
    }

}
