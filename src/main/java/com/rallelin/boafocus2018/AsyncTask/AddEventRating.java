/*
 * Sends a batch of event ratings for the current user and conference to the rating upsert endpoint
 * in one background request. The task hands back the raw response body only when the server
 * answers with status 200. It defines no onPostExecute, so the result reaches a caller only
 * through the AsyncTask result.
 */
package com.rallelin.boafocus2018.AsyncTask;

import android.content.Context;
import android.os.AsyncTask;

import com.rallelin.boafocus2018.Util.JSONParser;
import com.rallelin.boafocus2018.Util.UserDataPreferences;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddEventRating extends AsyncTask<JSONArray, Void, String> {

    /**
     * Written with the parsed status of the last request and never read inside this class.
     */
    private int responseCode;
    private Context context;

    public AddEventRating(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(JSONArray... ratings) {

        String responseBody = null;
        JSONParser jsonParser = new JSONParser(context);
        try {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("conference_id", UserDataPreferences.getConfId(context));
                jsonObject.put("user_id", UserDataPreferences.getUserId(context));
                // Only the first argument is sent, so the task must be executed with at least one
                // JSONArray, and any further arrays are ignored.
                jsonObject.put("ratings", ratings[0]);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            String[] response = jsonParser.postJson("http://api.conference-app.example:1344/api/v1/event/rating/upsert", jsonObject.toString());
            // The status string must be numeric; Integer.valueOf throws NumberFormatException
            // otherwise, and the IOException handler below does not catch that.
            responseCode = Integer.valueOf(response[0]);
            if (responseCode == 200) {
                responseBody = response[1];
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        // Null here means either a non-200 status or an IOException while posting.
        return responseBody;
    }
}
