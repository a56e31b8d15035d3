/*
 * Synchronises comments for one event by posting the last sync time, conference, event and user
 * ids, plus an optional new comment, to the comment sync endpoint. An optional progress dialog
 * blocks the screen while the request runs. In onPostExecute, a 200 response whose "flag" is true
 * passes the raw body to callback.onSuccess with code 1, and a false flag calls onFailure with
 * null. Every other outcome reaches the callback not at all.
 */
package com.rallelin.boafocus2018.AsyncTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;

import com.rallelin.boafocus2018.Util.JSONParser;
import com.rallelin.boafocus2018.Util.UserDataPreferences;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentTask extends AsyncTask<Void, Void, String[]>{
    private Context context;
    private String comment, conferenceId, eventId;
    /**
     * Sent as "last_sync", which lets the server limit what it returns.
     */
    private long lastSync;
    private ProgressDialog progressDialog;
    /**
     * When false, no dialog is created and progressDialog stays null.
     */
    private boolean showProgress;
    /**
     * Must be non-null for the callback to fire; a null callback throws in onPostExecute, where
     * the exception is caught and only logged.
     */
    private OnApiCalled callback;

    public CommentTask(Context context, String commentsJSon, long lastSync, String conferenceId, String eventId, boolean showProgress, OnApiCalled callback) {
        this.context = context;
        this.comment = commentsJSon;
        this.lastSync = lastSync;
        this.conferenceId = conferenceId;
        this.eventId = eventId;
        this.callback=callback;
        this.showProgress=showProgress;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if(showProgress) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Please wait");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    @Override
    protected String[] doInBackground(Void... sync) {
        JSONParser jsonParser = new JSONParser(context);
        try {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("last_sync", lastSync);
                jsonObject.put("conference_id", conferenceId);
                jsonObject.put("event_id", eventId);
                jsonObject.put("user_id", UserDataPreferences.getUserId(context));
                // A null or blank comment is not sent, so "comments" is left out and the request
                // only fetches; for example, "  " trims to length 0 and is skipped.
                if(comment!=null && comment.trim().length()>0){
                    JSONArray array=new JSONArray();
                    JSONObject object=new JSONObject();
                    object.put("comment",comment);
                    object.put("event_id",eventId);
                    array.put(object);
                    jsonObject.put("comments", array);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return jsonParser.postJson("http://api.conference-app.example:1344/api/v1/event/comment/sync", jsonObject.toString());
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Null here means an exception while posting, and onPostExecute then invokes no callback.
        return null;
    }

    @Override
    protected void onPostExecute(String[] result) {
        super.onPostExecute(result);
        // The null check covers tasks started with showProgress false.
        if(progressDialog!=null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        try {
            if (result != null) {
                // A non-numeric status throws, is caught, and ends the method without a callback.
                int responseCode = Integer.parseInt(result[0]);
                if (responseCode == 200) {
                    JSONObject json = new JSONObject(result[1]);
                    if (json.getBoolean("flag")) {
                        // The body is passed through as a string for the callback to parse.
                        callback.onSuccess(result[1],1);
                    } else {
                        callback.onFailure(null);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
