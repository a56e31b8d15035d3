/*
 * Uploads the locally stored ratings that are not yet synced, in one request with the user and
 * conference ids, and marks them synced when the server accepts. The database adapter is opened in
 * onPreExecute, read in submitRatings on the background thread, then written and closed in
 * handleResponse, so it stays open for the whole task. The result goes to the hosting activity
 * through the context's type rather than through a callback.
 */
package com.rallelin.boafocus2018.AsyncTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.rallelin.boafocus2018.Ipl.GroupsActivity;
import com.rallelin.boafocus2018.Ipl.RateGrpActivity;
import com.rallelin.boafocus2018.Util.JSONParser;
import com.rallelin.boafocus2018.Util.UserDataPreferences;
import com.rallelin.boafocus2018.db.IplDbAdapter;
import com.rallelin.boafocus2018.model.RatingData;

import java.sql.SQLException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaveIplRattings extends AsyncTask<Void, Void, String[]> {

    ProgressDialog progressDialog;
    Context context;
    IplDbAdapter dbAdapter;
    boolean showProgress = false;

    /**
     * With this constructor showProgress stays false, so the dialog is built but never shown.
     */
    public SaveIplRattings(Context context) {
        this.context = context;
    }

    public SaveIplRattings(Context context, boolean showProgress) {
        this.context = context;
        this.showProgress = showProgress;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dbAdapter = new IplDbAdapter(context);
        try {
            dbAdapter.open();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Built in every case so that handleResponse can call isShowing without a null check.
        progressDialog = new ProgressDialog(context);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Please Wait...");
        if (showProgress) {
            progressDialog.show();
        }
    }

    @Override
    protected String[] doInBackground(Void... voids) {
        return submitRatings(voids);
    }

    protected String[] submitRatings(Void... params) {
        String[] response = null;
        JSONParser jsonParser = new JSONParser(context);
        try {
            ArrayList<RatingData> ratings = dbAdapter.getUnsyncedRatings();
            JSONObject jsonRequest = new JSONObject();
            JSONArray jRatings = new JSONArray();
            // When there are no unsynced ratings, null is returned and no request is made.
            if (ratings.size() == 0) {
                return response;
            } else {
                for (int i = 0; i < ratings.size(); i++) {
                    JSONObject jRating = new JSONObject();
                    jRating.put("group", ratings.get(i).getGroup());
                    // speaker is optional for each rating and left out of the JSON when it is
                    // null.
                    if (ratings.get(i).getSpeaker() != null) jRating.put("speaker", ratings.get(i).getSpeaker());
                    jRating.put("rating_param", ratings.get(i).getRatingParam());
                    jRating.put("rate", ratings.get(i).getRate());
                    jRatings.put(jRating);
                }
                jsonRequest.put("user", UserDataPreferences.getUserId(context));
                jsonRequest.put("conference_id", UserDataPreferences.getConfId(context));
                jsonRequest.put("ratting", jRatings);
                response = jsonParser.postJson("http://api.eventapp.example:1344/admin/ipl-result/create",
                        jsonRequest.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected void onPostExecute(String[] strings) {
        handleResponse(strings);
    }

    protected void handleResponse(String[] response){
        super.onPostExecute(response);
        try {
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        try {
            // Any error reading the status is caught below, including a null response when nothing
            // was sent. The adapter is therefore still closed at the end, and no activity is
            // notified.
            if (Integer.parseInt(response[0]) == 200) {
                if (response[1] != null) {
                    try {
                        JSONObject jObject = new JSONObject(response[1]);
                        // Ratings are marked synced only when the flag is true; otherwise they
                        // stay unsynced and the next run sends them again.
                        if (jObject.getBoolean("flag")) {
                            dbAdapter.markRatingsSynced();
                        }
                        // The activity is notified for both flag values, and a body that is not
                        // valid JSON notifies it of failure.
                        notifyActivity(jObject.getBoolean("flag"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        notifyActivity(false);
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Pairs with the open in onPreExecute.
        dbAdapter.close();
    }

    /**
     * RateGrpActivity receives the result either way. GroupsActivity reacts only to success: it
     * records the submission in preferences and finishes itself. Any other context gets nothing.
     */
    private void notifyActivity(boolean res){
        if(context instanceof RateGrpActivity) {
            ((RateGrpActivity) context).onRatingsSubmitted(res);
        }else if(context instanceof GroupsActivity && res){
            Toast.makeText(context, "Successfully Submitted", Toast.LENGTH_SHORT).show();
            UserDataPreferences.setIplSubmitted(context, true);
            ((GroupsActivity) context).finish();
        }
    }
}
