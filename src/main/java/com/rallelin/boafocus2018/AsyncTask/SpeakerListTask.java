/*
 * Downloads the full speaker list for the current conference, replaces the local speaker table
 * with it, and asks the speaker tab fragment to rebuild its tabs. fetchSpeakers opens
 * CommonTables, posts the request and writes rows on the background thread, recording status and
 * success. showResult dismisses the dialog, chooses the fragment action and closes the table
 * helper.
 */
package com.rallelin.boafocus2018.AsyncTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.rallelin.boafocus2018.Speakers.SpeakerTabFrag;
import com.rallelin.boafocus2018.Util.AppConstant;
import com.rallelin.boafocus2018.Util.JSONData;
import com.rallelin.boafocus2018.Util.JSONParser;
import com.rallelin.boafocus2018.Util.UserDataPreferences;
import com.rallelin.boafocus2018.db.CommonTables;

import java.sql.SQLException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class SpeakerListTask extends AsyncTask<Void, Void, Void> {

    Context context;
    private SpeakerTabFrag fragment;
    ProgressDialog progressDialog;
    private CommonTables db;
    private boolean success;
    private int status;

    public SpeakerListTask(Context context, SpeakerTabFrag fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait...");
        progressDialog.setIndeterminate(true);
        progressDialog.show();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        return fetchSpeakers(voids);
    }

    protected Void fetchSpeakers(Void... params){
        try {
            db = new CommonTables(context);
            try {
                db.open();
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            JSONStringer jStringer = new JSONStringer().object()
                    .key("conference_id").value(UserDataPreferences.getConfId(context)).endObject();

            String[] response = new JSONParser(context)
                    .postJson("http://api.eventapp.example:1344/admin/speaker/list",
                    jStringer.toString());

            status = Integer.valueOf(response[0]);
            if (status == 200) {
                JSONObject jobj = new JSONObject(response[1]);
                success = jobj.has("flag") ? jobj.getBoolean("flag") : false;
                if(success) {
                    JSONArray jArray = jobj.getJSONArray("data");

                    // This first pass reads conference and id from every element, so a missing key
                    // throws before the table is cleared and the old speakers are kept.
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject jobj2 = jArray.getJSONObject(i);
                        jobj2.getString("conference");
                        jobj2.getString("id");
                    }

                    // The table is emptied and then refilled, so the stored list is replaced
                    // rather than merged.
                    db.clearTable("speaker");

                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject jobj2 = jArray.getJSONObject(i);
                        // The element's full JSON is stored with it. The fourth argument is 0 when
                        // is_native is true, and 1 when it is false or absent.
                        db.addSpeaker(jobj2.getString("conference"), jobj2.getString("id"),
                                jobj2.toString(), jobj2.has("is_native") ? (jobj2.getBoolean("is_native")
                                ? 0 : 1) : 1, JSONData.getJsonArray(jobj2, "tags_with_color").toString());
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            // Resetting status means showResult treats any failure as a server error, even one
            // that happens after a 200 status, such as a failed row write.
            success = false;
            status = 0;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        showResult(aVoid);
    }

    protected void showResult(Void aVoid){
        super.onPostExecute(aVoid);
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        try {
            if (fragment != null) {
                // Status 200 with a false flag shows nothing; any other status shows the server
                // error.
                if (status == 200 && success) {
                    fragment.setupTabs();
                } else if (status != 200) {
                    AppConstant.showServerError(context);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Pairs with the open in fetchSpeakers and runs even when fragment is null.
        db.close();
    }
}
