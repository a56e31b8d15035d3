/*
 * Sends a contact-share request with the given status and recipient for the current user and
 * conference. The server's answer goes to the callback together with the list position given at
 * construction. The progress dialog is created and shown in the constructor, so it appears as soon
 * as the task object is built, before execute. sendRequest returns the raw status and body, and
 * handleResponse interprets them on the UI thread.
 */
package com.rallelin.boafocus2018.AsyncTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;

import com.rallelin.boafocus2018.Util.JSONParser;
import com.rallelin.boafocus2018.Util.UserDataPreferences;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SendContactReqTask extends AsyncTask<Void, Void, String[]> {

    private Context context;
    private ProgressDialog progressDialog;
    OnApiCalled callback;
    int status, position;
    String recipient;

    public SendContactReqTask(Context context, int status, String recipient, OnApiCalled
            callback, int position) {
        this.context = context;
        this.status = status;
        this.position = position;
        this.recipient = recipient;
        this.callback = callback;
        // Because the dialog is shown here, the constructor must be called where a dialog can be
        // displayed, such as the UI thread. The dialog cannot be cancelled and stays until
        // handleResponse dismisses it.
        progressDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_DARK);
        progressDialog.setMessage("Please wait...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);

        progressDialog.show();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String[] doInBackground(Void... voids) {
        return sendRequest(voids);
    }

    protected String[] sendRequest(Void... params) {
        JSONParser jsonParser = new JSONParser(context);
        try {
            JSONObject jObj = new JSONObject();
            try {
                jObj.put("conference_id", UserDataPreferences.getConfId(context));
                jObj.put("user", UserDataPreferences.getUserId(context));
                jObj.put("status", status);
                jObj.put("req_sent_to", recipient);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonParser.postJson("http://api.eventapp.example:1344/contact-share/upsert",
                    jObj.toString());
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // null means the request threw one of the caught exceptions.
        return null;
    }


    @Override
    protected void onPostExecute(String[] response) {
        handleResponse(response);
    }

    protected void handleResponse(String[] response){
        super.onPostExecute(response);

        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        try {
            // A null response or non-200 status calls onFailure with the body or null. Status 200
            // with flag true calls onSuccess(body, position), and flag false calls
            // onFailure(body). A body that cannot be parsed reaches onFailure(body) through the
            // JSONException branch.
            if (null != response && Integer.parseInt(response[0]) == 200) {
                JSONObject jObject = new JSONObject(response[1]);
                if (jObject.getBoolean("flag")) {
                    callback.onSuccess(response[1], position);
                } else {
                    callback.onFailure(response[1]);
                }
            } else {
                callback.onFailure(response != null ? response[1] : null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onFailure(response[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
