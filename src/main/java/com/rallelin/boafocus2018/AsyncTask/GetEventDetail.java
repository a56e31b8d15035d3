/*
 * Loads the details of one event by posting the event id and the current user id to the event view
 * endpoint. The background step returns the body only for status 200. onPostExecute calls
 * callback.onEventLoaded with the raw body when the body's "flag" is true, and with null for every
 * other outcome. A null callback is skipped.
 */
package com.rallelin.boafocus2018.AsyncTask;

import android.content.Context;
import android.os.AsyncTask;

import com.rallelin.boafocus2018.Util.EventViewCalled;
import com.rallelin.boafocus2018.Util.JSONData;
import com.rallelin.boafocus2018.Util.JSONParser;
import com.rallelin.boafocus2018.Util.UserDataPreferences;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetEventDetail extends AsyncTask<String, Void, String> {

    private Context context;
    private EventViewCalled callback;

    public GetEventDetail(Context context,EventViewCalled callback) {
        this.context = context;
        this.callback=callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... eventId) {

        String responseBody = null;
        JSONParser jsonParser = new JSONParser(context);
        try {
            JSONObject jsonObject = new JSONObject();
            try {
                // Only the first argument is used, so the task must be executed with at least one
                // event id.
                jsonObject.put("event_id", eventId[0]);
                jsonObject.put("user_id", UserDataPreferences.getUserId(context));

            } catch (JSONException e) {
                e.printStackTrace();
            }

            String[] response = jsonParser.postJson("http://api.conference-app.example:1344/api/v1/event/view", jsonObject.toString());
            // A non-numeric status makes Integer.valueOf throw NumberFormatException, which the
            // IOException handler does not catch.
            if (Integer.valueOf(response[0]) == 200) {
                responseBody = response[1];
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        // Null here means a non-200 status or an IOException, and it leads to onEventLoaded(null).
        return responseBody;
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);
        if(response!=null) {
            // json stays null when the body is not valid JSON, and in that case null is what
            // JSONData.getBoolean receives.
            JSONObject json = null;
            try {
                json = new JSONObject(response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (JSONData.getBoolean(json, "flag")) {
                // The callback gets the unparsed response string, not the JSONObject built here.
                if(callback!=null)
                    callback.onEventLoaded(response);
            } else {
                if(callback!=null)
                    callback.onEventLoaded(null);
            }
        }
        else{
            // This branch covers network failures and non-200 statuses.
            if(callback!=null)
                callback.onEventLoaded(null);
        }
    }
}
