/*
 * Posts the caller's sync parameters to the YouTube sync endpoint on a background thread, then
 * saves the returned video list in the local database and the server's last-sync time in
 * preferences. onPreExecute builds the progress dialog. syncVideos fills statusCode, success and
 * message. showResult reads those fields on the UI thread to choose between the callback and an
 * alert. onFailure is never called; failures reach the user only as alerts, and only when the task
 * is not silent.
 */
package com.rallelin.boafocus2018.AsyncTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.rallelin.boafocus2018.Util.AppConstant;
import com.rallelin.boafocus2018.Util.JSONData;
import com.rallelin.boafocus2018.Util.JSONParser;
import com.rallelin.boafocus2018.Util.UserDataPreferences;
import com.rallelin.boafocus2018.db.YouTubeDbAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetYouTubeVideo extends AsyncTask<Void, Void, Void> {

    private Context context;
    private YouTubeDbAdapter dbAdapter;
    private OnApiCalled callback;
    private int statusCode;
    JSONObject params;

    ProgressDialog progressDialog;
    boolean silent = false;
    boolean success;
    String message = "";

    public GetYouTubeVideo(boolean silent, JSONObject params, Context context, OnApiCalled callback){
        this.silent = silent;
        this.params = params;
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is built even when silent so that showResult can call isShowing without a
        // null check; it is shown only when silent is false.
        progressDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_DARK);
        if(!silent) {
            this.progressDialog.setMessage("Please wait it will take some time...");
            this.progressDialog.setIndeterminate(true);
            this.progressDialog.setCancelable(true);
            this.progressDialog.show();
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        return syncVideos(voids);
    }

    protected Void syncVideos(Void... params){
        JSONParser jsonParser = new JSONParser(context);
        try {
            String[] response = jsonParser.postJson("http://api.eventapp.example:1344/api/v1/youtube-url/sync",
                    this.params.toString());
            // response[0] holds the status code as text and response[1] the body. A non-numeric
            // code throws and is caught below, leaving statusCode at 0 and success false.
            statusCode = Integer.parseInt(response[0]);
            if (statusCode == 200) {

                JSONObject jobj = new JSONObject(response[1]);
                // A missing "flag" counts as failure, so nothing is written locally.
                success = jobj.has("flag") ? jobj.getBoolean("flag") : false;
                message = jobj.has("message") ? jobj.getString("message") : "";

                if (success) {

                    JSONObject jdata = JSONData.getJsonObject(jobj, "data");
                    JSONArray jarr = JSONData.getJsonArray(jdata, "list");
                    // last_sync and list both come from the same "data" object of the response.
                    UserDataPreferences.saveYoutubeLastSync(context, JSONData.getLong(jdata, "last_sync"));
                    dbAdapter = new YouTubeDbAdapter(context);
                    dbAdapter.open();
                    dbAdapter.saveYouTubeVideos(jarr);
                    dbAdapter.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        showResult(aVoid);
    }

    protected void showResult(Void aVoid){
        super.onPostExecute(aVoid);
        try {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // Outcome order: success calls onSuccess(""/0); status 200 with a false flag shows the
            // server's message; any other status, including 0 after a failed request, shows the
            // generic connection error.
            if (success) {
                callback.onSuccess("", 0);
            }else if(statusCode == 200){
                    if(!silent) AppConstant.showAlertDialog(context, "Message", message);
            }else if(!silent){
                AppConstant.showAlertDialog(context, "Error", "Unable to connect Server.\nPlease try after some time.");
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
