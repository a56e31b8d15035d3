/*
 * Stores presenters in the local presenter table, where parentId links a presenter to another one
 * and sequence gives the display order. savePresenter upserts one presenter from a JSON object.
 * The two readers return presenters of one type sorted by sequence: one reader returns them for a
 * given parent, the other only those with no parent.
 */
package com.rallelin.boafocus2018.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.rallelin.boafocus2018.Util.JSONData;
import com.rallelin.boafocus2018.model.PresenterModel;

import java.util.ArrayList;

import org.json.JSONObject;

public class PresenterDbAdapter extends BaseDatabaseAdapter {

    /**
     * Readers take cursor values by index into this array: 0 id, 1 parentId, 2 name, 3 title, 4
     * time, 5 sequence, 6 type.
     */
    static final String [] presenterColumns = {
            "id",
            "parentId",
            "name",
            "title",
            "time",
            "sequence",
            "type"
    };

    public PresenterDbAdapter(Context context) {
        super(context);
    }

    /**
     * Tries the update first and inserts only when it changed no rows; the variable named id holds
     * the count of updated rows. parentId is read with getNullableString, which pairs with the IS
     * NULL filter in getRootPresentersByType.
     */
    public void savePresenter(JSONObject result){
        ContentValues values = new ContentValues();
        values.put("id", JSONData.getString(result,"id"));
        values.put("parentId", JSONData.getNullableString(result,"parentId"));
        values.put("type", JSONData.getInt(result,"type"));
        values.put("name", JSONData.getString(result,"name"));
        values.put("title", JSONData.getString(result,"title"));
        values.put("sequence", JSONData.getInt(result,"sequence"));
        values.put("time", JSONData.getString(result,"time"));

        long id = database.update(
                "presenter",
                values,
                "id = ?",
                new String[]{JSONData.getString(result,"id")} );

        if(id==0){
            database.insert("presenter", null, values);
        }

    }

    /**
     * With a null parentId the parent filter is dropped, so every presenter of the type is
     * returned, children included. getRootPresentersByType, by contrast, keeps only rows whose
     * parentId is null.
     */
    public ArrayList<PresenterModel> getPresentersByTypeAndParent(int type, String parentId){
        ArrayList<PresenterModel> list = new ArrayList<>();
        Cursor cursor;
        if (parentId == null){
            cursor = database.query(
                    "presenter",
                    presenterColumns, // columns
                    "type =?", // selection
                    new String[]{String.valueOf(type)}, // selectionArgs
                    null, // group by
                    null, // having
                    "sequence ASC " // order by
            );
        }else{
            cursor = database.query(
                    "presenter",
                    presenterColumns, // columns
                    "type =? AND parentId =? ", // selection
                    new String[]{String.valueOf(type),parentId}, // selectionArgs
                    null, // group by
                    null, // having
                    "sequence ASC " // order by
            );
        }

        // An empty cursor skips the loop and yields an empty list.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            PresenterModel presenterModel = new PresenterModel();
            presenterModel.setId(cursor.getString( 0 ));
            presenterModel.setParentId(cursor.getString( 1 ));
            presenterModel.setName(cursor.getString( 2 ));
            presenterModel.setTitle(cursor.getString( 3 ));
            presenterModel.setTime(cursor.getString( 4 ));
            presenterModel.setSequence(cursor.getInt( 5 ));
            presenterModel.setType(cursor.getInt( 6 ));

            list.add( presenterModel );
            cursor.moveToNext();
        }

        cursor.close();
        return  list;
    }

    /**
     * SQL needs IS NULL here, since a parentId = ? comparison never matches a null column.
     */
    public ArrayList<PresenterModel> getRootPresentersByType(int type){
        ArrayList<PresenterModel> list = new ArrayList<>();
        Cursor cursor = database.query(
                "presenter",
                presenterColumns, // columns
                "type =? AND parentId  IS NULL", // selection
                new String[]{String.valueOf(type)}, // selectionArgs
                null, // group by
                null, // having
                "sequence ASC " // order by
        );
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            PresenterModel presenterModel = new PresenterModel();
            presenterModel.setId(cursor.getString( 0 ));
            presenterModel.setParentId(cursor.getString( 1 ));
            presenterModel.setName(cursor.getString( 2 ));
            presenterModel.setTitle(cursor.getString( 3 ));
            presenterModel.setTime(cursor.getString( 4 ));
            presenterModel.setSequence(cursor.getInt( 5 ));
            presenterModel.setType(cursor.getInt( 6 ));

            list.add( presenterModel );
            cursor.moveToNext();
        }

        cursor.close();
        return  list;
    }

}
