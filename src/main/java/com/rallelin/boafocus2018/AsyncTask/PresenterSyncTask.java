/*
 * Asks the server for presenters changed since the stored presenter sync time for the current
 * conference and saves each returned presenter in the local database. It then advances the stored
 * sync time and reports to the callback. onPreExecute shows a dialog that cannot be cancelled.
 * syncPresenters sets statusCode, success and message in the background. showResult picks
 * onSuccess or onFailure from those fields. Both branches call the callback, so it must not be
 * null.
 */
package com.rallelin.boafocus2018.AsyncTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.rallelin.boafocus2018.Util.Constants;
import com.rallelin.boafocus2018.Util.JSONData;
import com.rallelin.boafocus2018.Util.JSONParser;
import com.rallelin.boafocus2018.Util.UserDataPreferences;
import com.rallelin.boafocus2018.db.PresenterDbAdapter;
import com.rallelin.boafocus2018.model.PresenterModel;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PresenterSyncTask extends AsyncTask<Void, Void, Void> {

    private Context context;
    private OnApiCalled callback;
    private ProgressDialog progressDialog;
    private boolean success = false;
    private int statusCode = 0;
    private String message = "";

    public PresenterSyncTask(Context context, OnApiCalled callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(this.context);
        this.progressDialog.setMessage("Please wait");
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        return syncPresenters(voids);
    }

    protected Void syncPresenters(Void... params) {
        JSONParser jsonParser = new JSONParser(context);
        try {
            JSONObject jObject = new JSONObject();
            // last_sync lets the server return only presenters changed since the previous run.
            jObject.put("last_sync", UserDataPreferences.getPresenterSync(context));
            jObject.put("conference_id", UserDataPreferences.getConfId(context));
            String[] response = jsonParser.postJson("http://api.eventapp.example:1344/api/v1/presenter/sync",
                            jObject.toString());
            statusCode = Integer.parseInt(response[0]);
            if (statusCode == 200) {
                JSONObject jobj = new JSONObject(response[1]);
                success = jobj.has("flag") ? jobj.getBoolean("flag") : false;
                message = JSONData.getString(jobj, "message");

                // The list is stored whatever the flag says; only a 200 status is required to
                // reach this point.
                JSONArray jsonArray = JSONData.getJsonArray(JSONData.getJsonObject(jobj, "data"), "list");

                PresenterDbAdapter db = new PresenterDbAdapter(context);
                try {
                    // An SQLException while opening or saving ends the loop, so later presenters
                    // in the array are skipped. It is caught here, and execution goes on to the
                    // reads below.
                    try {
                        db.open();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            db.savePresenter(jsonArray.getJSONObject(i));
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }

                    List<PresenterModel> speakerModels = db.getRootPresentersByType(Constants.PRESENTER_TYPE_CASE);
                    for (PresenterModel speakerModel : speakerModels) {
                        db.getPresentersByTypeAndParent(Constants.PRESENTER_TYPE_CASE, speakerModel.getId()).size();
                    }

                    db.getPresentersByTypeAndParent(Constants.PRESENTER_TYPE_ABSTRACT, null);
                } finally {
                    db.close();
                }
                // The sync time moves forward only on the 200 path, after the database step. An
                // exception before this line keeps the old time, so the next run asks for the same
                // range again.
                UserDataPreferences.savePresenterSync(context, JSONData.getLong(JSONData.getJsonObject(jobj, "data"), "last_sync"));
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        showResult(aVoid);
    }

    protected void showResult(Void aVoid) {
        super.onPostExecute(aVoid);
        if (progressDialog != null) {
            if(progressDialog.isShowing()) progressDialog.dismiss();
        }

        // Both a 200 status and a true flag are needed. When the request fails, message is still
        // "", so onFailure receives an empty string.
        if (statusCode == 200 && success) {
            callback.onSuccess(null, 0);
        }else{
            callback.onFailure(message);
        }
    }
}
