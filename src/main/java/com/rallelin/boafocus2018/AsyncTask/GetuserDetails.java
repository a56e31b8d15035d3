/*
 * Fetches the current user's profile by user id and stores it in preferences, along with derived
 * authentication and membership flags. fetchDetails only records the raw response and status code
 * on the background thread. All parsing happens in showResult after the dialog is dismissed. The
 * optional callback gets onSuccess(null, 1) whenever the status is 200, even if the body could not
 * be parsed or its flag was false; no failure is ever reported.
 */
package com.rallelin.boafocus2018.AsyncTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.rallelin.boafocus2018.Util.JSONParser;
import com.rallelin.boafocus2018.Util.UserDataPreferences;

import org.json.JSONObject;

public class GetuserDetails extends AsyncTask<Void, Void, Void> {

    Context context;
    private ProgressDialog progressDialog;
    private OnApiCalled callback;
    private boolean showProgress;
    int statusCode = 0;
    String[] response;

    /**
     * Without a callback the task only updates preferences.
     */
    public GetuserDetails(Context context, boolean showProgress) {
        this.context = context;
        this.showProgress = showProgress;
    }

    public GetuserDetails(Context context, boolean showProgress, OnApiCalled callback) {
        this.context = context;
        this.showProgress = showProgress;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if(showProgress) {
            // The dialog exists only when showProgress is true; showResult checks showProgress
            // first, so it never touches a null dialog.
            progressDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_DARK);
            progressDialog.setMessage("Please wait...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(true);
            progressDialog.show();
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        return fetchDetails(voids);
    }

    protected Void fetchDetails(Void... params){
        JSONParser jsonParser = new JSONParser(context);
        try {
            response = jsonParser.getJson("http://api.eventapp.example:1344/user/view/"
                            + String.valueOf(UserDataPreferences.getUserId(context)));
            // The response is kept for showResult. If the request throws, statusCode stays 0 and
            // showResult only dismisses the dialog.
            statusCode = Integer.parseInt(response[0]);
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
            if(showProgress && progressDialog.isShowing()){
                progressDialog.dismiss();
            }

            if (statusCode == 200) {
                try {
                    JSONObject jObject = new JSONObject(response[1]);
                    if (jObject.getBoolean("flag")) {
                        JSONObject userObject = jObject.getJSONObject("data");

                        UserDataPreferences.saveUserData(context, userObject);
                        // A missing is_authenticated is treated as false.
                        boolean is_authenticated = userObject.has("is_authenticated") ?
                                userObject.getBoolean("is_authenticated") : false;
                        UserDataPreferences.setAuth(context, is_authenticated);
                        // authenticated users always count as members
                        if(is_authenticated) {
                            UserDataPreferences.setMember(context, true);
                        }else {
                            // For users who are not authenticated, a missing is_member is treated
                            // as false.
                            UserDataPreferences.setMember(context, userObject.has("is_member") ?
                                    userObject.getBoolean("is_member") : false);
                        }
                    }

                 } catch (Exception e) {
                    e.printStackTrace();
                }

                // This sits outside the inner try, so a parse error or a false flag still triggers
                // onSuccess with position 1.
                if(callback != null) callback.onSuccess(null, 1);
            }
        } catch (RuntimeException r){
            r.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
