/*
 * Posts caller-built mail parameters to the speaker contact mail endpoint and passes the server's
 * message to the callback. The dialog is created and shown in the constructor. sendMail returns
 * the raw status and body from the background thread. handleResponse picks onSuccess or onFailure
 * on the UI thread.
 */
package com.rallelin.boafocus2018.AsyncTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;

import com.rallelin.boafocus2018.Util.JSONData;
import com.rallelin.boafocus2018.Util.JSONParser;

import java.io.IOException;

import org.json.JSONObject;

public class SendSpeakerMailTask extends AsyncTask<Void, Void, String[]> {

    private Context context;
    private ProgressDialog progressDialog;
    JSONObject params;
    OnApiCalled callback;

    public SendSpeakerMailTask(Context context, JSONObject params, OnApiCalled callback) {
        this.context = context;
        this.params = params;
        this.callback = callback;
        // Shown at construction, so it is visible before execute runs; it cannot be cancelled and
        // stays until handleResponse dismisses it.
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
        return sendMail(voids);
    }

    protected String[] sendMail(Void... params) {
        JSONParser jsonParser = new JSONParser(context);
        try {
            return jsonParser.postJson("http://api.eventapp.example:1344/admin/speaker-contact-mail",
                    this.params.toString());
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
            // A null response or non-200 status gets fixed connection-error text. Status 200 with
            // flag true passes the server message to onSuccess with position 0; otherwise the
            // server message goes to onFailure.
            if (null != response && Integer.parseInt(response[0]) == 200) {
                JSONObject jObject = new JSONObject(response[1]);
                if (JSONData.getBoolean(jObject, "flag")) {
                    callback.onSuccess(JSONData.getString(jObject, "message"), 0);
                } else {
                    callback.onFailure(JSONData.getString(jObject, "message"));
                }
            } else {
                callback.onFailure("Unable to connect Server.\nPlease try after some time.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
