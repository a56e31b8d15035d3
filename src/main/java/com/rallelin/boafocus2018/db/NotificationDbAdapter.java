/*
 * Caches notifications in the local notification table. saveNotifications upserts each item by id
 * through the private hasNotification check and stores the JSON payload as text. getNotifications
 * reads every row back and parses that text into a JSONObject again.
 */
package com.rallelin.boafocus2018.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.rallelin.boafocus2018.model.NotificationData;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationDbAdapter extends BaseDatabaseAdapter {

    static final String [] notificationColumns = {
            "id",
            "module",
            "message",
            "data",
            "notify_date"
    };


    public NotificationDbAdapter(Context context) {
        super(context);
    }

    /**
     * Upserts each item by its id. The module is stored in module, the notify date in
     * notify_date, and the payload as its JSON text.
     */
    public void saveNotifications(ArrayList<NotificationData> data){
        // One ContentValues is reused for all items; each pass puts all five keys again, so no
        // value from the previous item is left behind.
        ContentValues values = new ContentValues();
        for (int i = 0; i < data.size(); i++) {
            values.put("id", data.get(i).getId());
            values.put("module", data.get(i).getModule());
            values.put("message", data.get(i).getMessage());
            // Stored as JSON text; getNotifications turns it back into a JSONObject.
            values.put("data", data.get(i).getPayload().toString());
            values.put("notify_date", data.get(i).getNotifyDate());

            Log.d( "insOrUpdatePresenter" , values.toString() );

            if (hasNotification( data.get( i ).getId())) {
                database.update(
                        "notification",
                        values,
                        "id = ?",
                        new String[]{data.get( i ).getId()} );
            } else {
                values.put("id", data.get(i).getId());
                database.insert(
                        "notification",
                        null,
                        values );
            }
        }
    }

    /**
     * True when a row with this id exists; the cursor is closed before returning.
     */
    private boolean hasNotification(String id) {
        boolean has = false;
        String sql = "SELECT id FROM notification WHERE id=?";
        Cursor cursor = database.rawQuery( sql, new String[]{String.valueOf(id)} );
        if (cursor.getCount() > 0)
            has = true;
        cursor.close();
        return has;
    }

    public ArrayList<NotificationData> getNotifications(){
        ArrayList<NotificationData> list = new ArrayList<>();
        // Sorted descending by the lowercased notify_date text, so the order comes from a string
        // comparison, not a date comparison.
        Cursor cursor = database.query(
                "notification",
                notificationColumns, // columns
                null, // selection
                null, // selectionArgs
                null, // group by
                null, // having
                "LOWER(notify_date) DESC "

        );
        cursor.moveToFirst();
        Log.d("MembersDbAdapter",""+cursor.getCount());
        while (!cursor.isAfterLast()) {
            NotificationData notificationData = new NotificationData();
            notificationData.setId(cursor.getString( 0 ));
            // Positions follow notificationColumns; module is read back as an int.
            notificationData.setModule( cursor.getInt( 1 ) );
            notificationData.setMessage( cursor.getString( 2 ) );
            // A payload text that throws JSONException is replaced by an empty JSONObject, and the
            // row is still added.
            try {
                notificationData.setPayload( new JSONObject( cursor.getString( 3 ) ) );
            } catch (JSONException e) {
                e.printStackTrace();
                notificationData.setPayload( new JSONObject() );
            }
            notificationData.setNotifyDate( cursor.getString( 4 ) );
            list.add( notificationData );
            cursor.moveToNext();
        }
        cursor.close();
        Log.d("NotificationDbAdapter", "Data Base:" + list.size());
        return list;
    }
}
