/*
 * Caches an event's comments in the comment table and returns them for display. saveComment maps
 * one server JSON comment onto the columns and updates the row with the same id, inserting only
 * when none matched. getComments reads an event's rows oldest first, optionally only those newer
 * than a timestamp, and drops unapproved comments not written by the given user;
 * getLatestCreatedAt gives the newest createdAt for an event. All three use the inherited database
 * field, so open() must be called first.
 */
package com.rallelin.boafocus2018.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.rallelin.boafocus2018.Util.AppConstant;
import com.rallelin.boafocus2018.Util.JSONData;
import com.rallelin.boafocus2018.model.CommentModel;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentDbAdapter extends BaseDatabaseAdapter {

    public CommentDbAdapter(Context context) {
        super(context);
    }

    static final String[] columns = {
            "id",
            "eventID",
            "device_id",
            "comment",
            "is_approved",
            "is_private",
            "is_public",
            "createdAt",
            "updatedAt",
            "user",
            "userID"
    };

    public void saveComment(JSONObject comment){
        ContentValues contentValues = new ContentValues();
        contentValues.put("id"                ,JSONData.getString(comment,"id"));
        contentValues.put("device_id"         ,JSONData.getString(comment,"device_id"));
        contentValues.put("eventID"           ,JSONData.getString(comment,"event"));
        contentValues.put("comment"           ,JSONData.getString(comment,"comment"));
        contentValues.put("createdAt"         ,JSONData.getString(comment,"createdAt"));
        contentValues.put("updatedAt"         ,JSONData.getString(comment,"updatedAt"));
        contentValues.put("is_approved"       ,JSONData.getInt(comment,"approve_status"));
        // Flags are stored inverted: true becomes 0 and false becomes 1, and getComments maps 0
        // back to true. So is_private true is saved as 0 and read back as 0==0, true; both sides
        // must change together.
        contentValues.put("is_private"        ,JSONData.getBoolean(comment,"is_private")?0:1);
        contentValues.put("is_public"         ,JSONData.getBoolean(comment,"is_public")?0:1);
        contentValues.put("user"              ,JSONData.getJSONObject(comment,"user").toString());
        // userID copies user.id into its own column, which getComments compares with the caller's
        // user id.
        contentValues.put("userID"            ,JSONData.getString(JSONData.getJSONObject(comment,"user"),"id"));

        // Update-then-insert keeps one row per server id: update returns the number of rows
        // changed, and only 0 leads to an insert. If earlier duplicates exist, the update rewrites
        // all of them.
        int rows = database.update("comment",contentValues,"id" + " = ?",new String[]{JSONData.getString(comment, "id")});

        if (rows == 0)
        {
            database.insert("comment",null,contentValues);
        }
    }
    public ArrayList<CommentModel> getComments(String eventId, String userId, String lastUpdate){
        Cursor cursor;
        ArrayList<CommentModel> list = new ArrayList<>();
            // A null lastUpdate returns the whole thread; otherwise only rows whose
            // datetime(createdAt) is strictly later are returned. The comparison is between text,
            // so lastUpdate must be written as datetime() returns it, YYYY-MM-DD HH:MM:SS. A
            // createdAt that datetime() cannot parse gives NULL, which never passes the filter and
            // sorts first in the unfiltered query.
            if(lastUpdate==null)
            {
                cursor = database.rawQuery("SELECT * FROM " + "comment" +
                        " WHERE " + "eventID" + " = ?" +
                        " ORDER BY datetime(" + "createdAt" + " ) ASC", new String[]{String.valueOf(eventId)});
            }
            else
            {
                cursor = database.rawQuery("SELECT * FROM " + "comment" +
                            " WHERE " + "eventID" + " = ?" +
                            " AND datetime(" + "createdAt" + " )" + "  > ?" +
                            " ORDER BY datetime(" + "createdAt" + " ) ASC",
                            new String[]{String.valueOf(eventId), lastUpdate});
            }

            // On an empty cursor moveToFirst fails and isAfterLast is already true, so the body
            // never runs and the list stays empty.
            for(cursor.moveToFirst();!cursor.isAfterLast(); cursor.moveToNext()){
                CommentModel model = new CommentModel();
                    model.setId         (cursor.getString(cursor.getColumnIndex("id"     )));
                    model.setDeviceId   (cursor.getString(cursor.getColumnIndex("device_id")));
                    model.setEventId    (cursor.getString(cursor.getColumnIndex("eventID")));
                    model.setUserId(cursor.getString(cursor.getColumnIndex("userID")));
                    model.setComment    (cursor.getString(cursor.getColumnIndex("comment")));
                    model.setUserId     (cursor.getString(cursor.getColumnIndex("userID")));
                    model.setCreatedAt  (cursor.getString(cursor.getColumnIndex("createdAt")));
                    model.setUpdatedAt  (cursor.getString(cursor.getColumnIndex("updatedAt")));
                    // Only is_approved equal to 2 sets approved. Every other value counts as not
                    // approved.
                    model.setApproved   (cursor.getInt(cursor.getColumnIndex("is_approved"))==2);
                    model.setIsPrivate  (cursor.getInt(cursor.getColumnIndex("is_private"))==0);
                    model.setIsPublic   (cursor.getInt(cursor.getColumnIndex("is_public"))==0);
                    model.setUser       (cursor.getString(cursor.getColumnIndex("user")));

                    // If the user text is not a JSON object, image and name stay unset, but the
                    // comment still goes through the approval check below.
                    try {
                        model.setUserImage(JSONData.getString(new JSONObject(cursor.getString(cursor.getColumnIndex("user"))),
                                "image"));
                        model.setUserName(JSONData.getString(
                                new JSONObject(cursor.getString(cursor.getColumnIndex("user"))),
                                "name"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // unapproved comments are only shown to their own author
                    if(model.isApproved()==false &&
                        cursor.getString(cursor.getColumnIndex("userID"))
                            .equals(userId)
                            )
                        {
                            list.add(model);
                        }
                    else if (model.isApproved() == true)
                        {
                            list.add(model);
                        }
                }
        cursor.close();
        return list;
    }

    /**
     * Returns the newest createdAt of the event, converted by AppConstant.parseDate. When the event
     * has no comment with a non-null id, it returns 1.
     */
    public long getLatestCreatedAt(String eventId){
        long update = 1;
        Cursor cursor = database.rawQuery(
                    "SELECT " + "createdAt" + " FROM " + "comment" +
                            " WHERE " + "eventID" + "=?" +
                            " AND " + "id" + " is NOT NULL " +
                            "ORDER BY datetime(" + "createdAt" + " )" +
                            " DESC",new String[]{String.valueOf(eventId)});

            // Rows are ordered newest first. A createdAt that datetime() cannot parse sorts as
            // NULL, which SQLite puts last in descending order, so such a row is used only when no
            // other row parses. The first row's raw createdAt text, not its datetime() value, goes
            // to parseDate.
            if(cursor.getCount()>0){
                cursor.moveToFirst();
                update = AppConstant.parseDate(cursor.getString(0));
            }
        cursor.close();
        return update;
    }
}
