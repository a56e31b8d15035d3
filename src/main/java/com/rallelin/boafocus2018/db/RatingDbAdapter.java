/*
 * Caches rating categories and per-event rating results in two local tables. saveRatingTypes
 * upserts categories into ratingTypes. saveRatingUsers upserts per-event rows into ratingUser,
 * keyed on (id, eventId), where id holds the rating type. getEventRatings joins the two. For each
 * requested type it fetches the event's ratingUser row through getEventRating, then fills in the
 * average, the user count, the user's own rating and a five-row star breakdown from
 * buildRatingRows. When no such row exists, zero defaults are used.
 */
package com.rallelin.boafocus2018.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.rallelin.boafocus2018.Util.JSONData;
import com.rallelin.boafocus2018.model.EventRating;
import com.rallelin.boafocus2018.model.RattingRowModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RatingDbAdapter extends BaseDatabaseAdapter {

    public RatingDbAdapter(Context context) {
        super(context);
    }

    /**
     * Each type is updated by id first and inserted only when the update changed no rows. A null
     * or empty array does nothing, and an element that is not a JSON object is logged and skipped.
     */
    public void saveRatingTypes(JSONArray ratingTypes) {
        if (ratingTypes != null && ratingTypes.length() > 0) {
            for (int i = 0; i < ratingTypes.length(); i++) {
                try {
                    JSONObject data = ratingTypes.getJSONObject(i);
                    ContentValues values = new ContentValues();
                    values.put("id", JSONData.getString(data, "id"));
                    values.put("desc", JSONData.getString(data, "desc"));
                    values.put("name", JSONData.getString(data, "name"));
                    values.put("image", JSONData.getString(data, "image"));

                    String where = "id = ?";
                    String[] whereArgs = new String[]{String.valueOf(JSONData.getString(data, "id"))};
                    long result = database.update("ratingTypes", values, where, whereArgs);
                    if (result == 0) {
                        database.insert("ratingTypes", null, values);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }



    }

    /**
     * Builds one OR clause per readable element. Example: ids "a" and "b" give SELECT * FROM
     * ratingTypes WHERE id = ? OR id = ? with args [a, b]. Requested types not stored in
     * ratingTypes produce no entry.
     */
    public ArrayList<EventRating> getEventRatings(String eventId, JSONArray ratingTypes){
        ArrayList<EventRating> ratings = new ArrayList<>();
        if (ratingTypes.length() != 0) {

            String query = "SELECT * FROM ratingTypes";
            ArrayList<String> queryArgs = new ArrayList<>();


            for (int i = 0; i < ratingTypes.length(); i++) {
                JSONObject object = null;
                try {
                    object = ratingTypes.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (object != null) {
                    query += (queryArgs.isEmpty() ? " WHERE " : " OR ") + "id = ?";
                    queryArgs.add(String.valueOf(JSONData.getString(object, "id")));
                }
            }

            // Reached when no element could be read as an object; without this return, the query
            // would run with no WHERE and match every type.
            if (queryArgs.isEmpty()) {
                return ratings;
            }

            Cursor types = database.rawQuery(query, queryArgs.toArray(new String[0]));

            if (types.getCount() > 0) {
                types.moveToFirst();
                while (!types.isAfterLast()) {
                    EventRating rating = new EventRating();
                    // Column 0 is read as the id and column 1 as the name.
                    rating.setId(types.getString(0));
                    rating.setName(types.getString(1));
                    // The type id is the key getEventRating matches against ratingUser.id.
                    EventRating currentRating = getEventRating(eventId, rating.getId());

                    if (currentRating != null) {
                        rating.setAvgRating(currentRating.getAvgRating());
                        rating.setTotalUserCount(currentRating.getTotalUserCount());
                        rating.setUserRating(currentRating.getUserRating());
                        rating.setRatingRows(currentRating.getRatingRows());
                    } else {
                        // No ratingUser row for this event and type: average and count are the
                        // string "0", and the breakdown is built from an empty object with total
                        // 0.
                        rating.setAvgRating("0");
                        rating.setTotalUserCount("0");
                        rating.setUserRating(0);
                        rating.setRatingRows(buildRatingRows(new JSONObject(), 0));
                    }

                    ratings.add(rating);
                    types.moveToNext();
                }
            }
            types.close();

        }
        return ratings;
    }

    /**
     * One delete per id; an element that cannot be read is logged and skipped.
     */
    public void deleteRatingTypes(JSONArray ratingTypeIds){
        for (int i = 0; i < ratingTypeIds.length(); i++){
            try {
                database.delete(
                        "ratingTypes",
                        "id=? ",
                        new String[]{ratingTypeIds.getString( i ).toString()} );
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Puts either userRating (from "rating") or the whole object as data text, depending on
     * isUserRating, and leaves the other column unset, so an update keeps its stored value. Rows
     * are keyed on (type, eventId), so a user rating and the summary for the same type and event
     * share one row.
     */
    public void saveRatingUsers(String eventId,JSONArray ratingData, boolean isUserRating){
        if (ratingData != null && ratingData.length() > 0) {
            for (int i = 0; i < ratingData.length(); i++) {
                try {
                    JSONObject data = ratingData.getJSONObject(i);
                    ContentValues values = new ContentValues();
                    values.put("id", JSONData.getString(data, "type"));
                    values.put("eventId", eventId);
                    if (isUserRating){
                        values.put("userRating", JSONData.getString(data, "rating"));
                    }else {
                        values.put("data", data.toString());
                    }
                    values.put("isUser", isUserRating ? 0 : 1);

                    String where = "id = ? AND eventId = ?";
                    String[] whereArgs = new String[]{
                            String.valueOf(JSONData.getString(data, "type")), String.valueOf(eventId)};
                    long result = database.update("ratingUser", values, where, whereArgs);
                    if (result == 0) {
                        database.insert("ratingUser", null, values);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }


    }


    /**
     * Returns null when no row matches. Column 2 is read as the user's rating and column 3 as the JSON
     * data.
     */
    public EventRating getEventRating(String eventId, String eventType){
        EventRating rating = null;
        String query = "SELECT * FROM ratingUser WHERE id = ? AND eventId = ?";
        Cursor types = database.rawQuery(query, new String[]{String.valueOf(eventType), String.valueOf(eventId)});
        if (types.getCount() > 0) {
            types.moveToFirst();
            rating = new EventRating();
            rating.setUserRating(types.getInt(2));
            // Empty defaults are set before parsing, so a JSONException or NullPointerException
            // still returns the rating with the user rating, empty strings and an empty list.
            rating.setTotalUserCount("");
            rating.setAvgRating("");
            rating.setRatingRows(new ArrayList<RattingRowModel>());
            JSONObject object = null;
            try {
                object = new JSONObject(types.getString(3));
                rating.setTotalUserCount(JSONData.getString(object, "totalUserCount"));
                rating.setAvgRating(JSONData.getString(object, "avgRating"));
                // totalUserCount, read as an int, becomes every row's total; userCountByRating
                // supplies the per-star counts.
                rating.setRatingRows(buildRatingRows(JSONData.getJsonObject(object,"userCountByRating"),JSONData.getInt(object, "totalUserCount")));
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

        }
        types.close();

        return rating;
    }

    /**
     * Produces five rows, from 5 Star down to 1 Star. Each row gets the same total, and its count
     * comes from the key "5", "4" and so on down to "1" in data. Example: data {"5":3,"1":1} with
     * total 4 gives row "5 Star" count 3 and row "1 Star" count 1, each with total 4.
     */
    private ArrayList<RattingRowModel> buildRatingRows(JSONObject data, int total){
        ArrayList<RattingRowModel> list = new ArrayList<>();
        for(int k = 5 ; k > 0; k--){
            RattingRowModel rattingRowModel = new RattingRowModel();
            rattingRowModel.setLabel(k+" Star");
            rattingRowModel.setTotal(total);
            rattingRowModel.setCount(JSONData.getInt(data,String.valueOf(k)));
            list.add(rattingRowModel);
        }

        return list;
    }


}
