/*
 * Posts the answers recorded for one question category, with the count of right answers, for the
 * current user and conference. It then updates the local category statistics according to whether
 * the server accepted them. The CommonTables instance is opened in onPreExecute, queried in
 * sendResult on the background thread, and updated and closed in showResult. No dialog or callback
 * is involved, so the caller learns the outcome only through the stored statistics.
 */
package com.rallelin.boafocus2018.AsyncTask;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.rallelin.boafocus2018.Util.JSONParser;
import com.rallelin.boafocus2018.Util.UserDataPreferences;
import com.rallelin.boafocus2018.db.CommonTables;

import java.sql.SQLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class SendQuetionAnswerResultTask extends AsyncTask<Void, Void, Void> {
    Context context;
    CommonTables db;
    /**
     * Sent as text under right_ans and passed on to updateCategoryStats.
     */
    int rightAnswer;
    String categoryId;
    boolean success;
    int statusCode;

    public SendQuetionAnswerResultTask(int rightAnswer, Context context, String categoryId) {
        this.rightAnswer = rightAnswer;
        this.context = context;
        this.categoryId = categoryId;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        db = new CommonTables(context);
        try {
            db.open();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        return sendResult(voids);
    }

    protected Void sendResult(Void... params) {
        Cursor cursor = null;
        try {
            cursor = db.queryAnswers(categoryId);
            JSONArray jArr = new JSONArray();
            JSONStringer jStringer;
            JSONObject jObj;
            // An empty cursor sends an empty answers array.
            if (cursor.moveToFirst()) {
                do {
                    jObj = new JSONObject();
                    // column 5 holds the given answer, "0" means unanswered
                    if (!(cursor.getString(5)).equals("0")) {
                        try {
                            // Column 1 is sent as the question and column 6 as the rightness flag:
                            // 1 means right, any other number wrong. A non-numeric column 6 is not
                            // caught by the inner handler, so it abandons the whole send through
                            // the outer catch.
                            jObj.put("que", cursor.getString(1));
                            jObj.put("ans", cursor.getString(5));
                            if (Integer.parseInt(cursor.getString(6)) == 1)
                                jObj.put("is_right", true);
                            else
                                jObj.put("is_right", false);
                            jArr.put(jObj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } while (cursor.moveToNext());

            }
            // Example: three answered rows and rightAnswer 2 give a body with a three-element
            // answers array and right_ans "2".
            jStringer = new JSONStringer()
                    .object()
                    .key("conference_id").value(UserDataPreferences.getConfId(context))
                    .key("user_id").value(UserDataPreferences.getUserId(context))
                    .key("category_id").value(categoryId)
                    .key("answers").value(jArr)
                    .key("right_ans").value(rightAnswer + "")
                    .endObject();

            Log.d("SendQuetionAnswerResult", "jStringer:" + jStringer);

            String[] response = new JSONParser(context)
                    .postJson("http://api.eventapp.example:1344/question-answer-result",
                            jStringer.toString());

            statusCode = Integer.valueOf(response[0]);
            if (statusCode == 200) {
                JSONObject jobj = new JSONObject(response[1]);
                // A missing flag counts as not accepted.
                success = jobj.has("flag") ? jobj.getBoolean("flag") : false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The cursor is closed in finally even when the request fails.
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        showResult(aVoid);
    }

    protected void showResult(Void aVoid) {
        super.onPostExecute(aVoid);
        // The statistics are updated either way. Only the last argument changes: 1 when the server
        // accepted, 0 otherwise, and a failed request also gives 0.
        if (success) {
            db.updateCategoryStats(categoryId, rightAnswer, 1,1);
        } else {
            db.updateCategoryStats(categoryId, rightAnswer, 1,0);
        }
        db.close();
    }
}
