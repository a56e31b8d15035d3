/*
 * Fetches the active app version for the current conference and stores the version number and the
 * hard-update flag in preferences. The background step only parses the response into versionJson.
 * onPostExecute reads versionJson and saves the values only when "flag" is true.
 */
package com.rallelin.boafocus2018.AsyncTask;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;

import com.rallelin.boafocus2018.Util.JSONParser;
import com.rallelin.boafocus2018.Util.UserDataPreferences;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckVersion extends AsyncTask<Void,Void,Void> {

    JSONObject versionJson;
    Context context;

    public CheckVersion(Context context){
        this.context=context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        JSONParser jsonParser=new JSONParser(context);
        String[] result;
        try {
            // The conference id from preferences is appended as the last segment of the path.
            result=jsonParser.getJson("http://api.conference-app.example:1344/active-version/1/"+UserDataPreferences.getConfId(context));
            // The body is parsed whatever the status code is; if parsing fails, versionJson stays
            // null.
            versionJson=new JSONObject(result[1]);
        }catch (JSONException e) {
            e.printStackTrace();
        }
        catch (NullPointerException e){
            e.printStackTrace();
        }
        catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        try {
            // When the background step failed, versionJson is null and the resulting exception is
            // caught below, so no preferences are saved.
            if (versionJson.getBoolean("flag")) {
                JSONObject data = versionJson.getJSONObject("data");
                // A missing name becomes version 0, and the name must be an integer string: "12"
                // is saved as 12, while "1.2" makes parseInt throw and nothing is saved.
                String versionName =data.has("name")? data.getString("name"):"0";//need to decide what to do in case of response error
                boolean forceLogout=data.has("is_hard_update")?data.getBoolean("is_hard_update"):false;
                UserDataPreferences.saveVersionPrefs(context,forceLogout, Integer.parseInt(versionName));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
