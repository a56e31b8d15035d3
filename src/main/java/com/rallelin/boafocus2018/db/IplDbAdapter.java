/*
 * Stores event-group data in local SQLite tables: groups in iplGrp, speakers per group in
 * iplSpeaker, rating parameters in iplRatingParams, and ratings for groups (grpRating) and for
 * speakers (speakerRating). Most save methods are upserts. A query* lookup finds an existing row,
 * then the method updates that row or inserts a new one, and closes the lookup cursor. Ratings
 * carry an is_synced flag. getUnsyncedRatings collects rows with flag 0 from both rating tables.
 * markRatingsSynced sets to 1 whatever rows are pending at the moment it runs. The database handle
 * comes from BaseDatabaseAdapter.
 */
package com.rallelin.boafocus2018.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.rallelin.boafocus2018.model.IplSpeaker;
import com.rallelin.boafocus2018.model.RatingData;
import com.rallelin.boafocus2018.model.RatingParams;

import java.util.ArrayList;

public class IplDbAdapter extends BaseDatabaseAdapter{

    static final String[] groupColumns = new String[]{
            "grpId",
            "grpName",
            "date",
            "is_custom_active",
            "start_time",
            "end_time",
            "duration",
            "allow_date_time",
            "is_attended"};

    static final String[] speakerRatingColumns = new String[]{
            "Id",
            "grpId",
            "speakerId",
            "paramId",
            "ratings"};

    static final String[] groupRatingColumns = new String[]{
            "Id",
            "grpId",
            "paramId",
            "ratings"};

    /**
     * Same order as the positions getSpeakersByGroup reads from its SELECT * cursor.
     */
    static final String[] speakerColumns = new String[]{
            "Id",
            "speakerId",
            "speakerName",
            "speakerData"};

    static final String[] ratingParamColumns = new String[]{
            "paramID",
            "paramType",
            "paramName"};



    public IplDbAdapter(Context context) {
        super(context);
    }

    /**
     * Upsert keyed on grpId: queryGroupById decides between update and insert, and an update
     * overwrites every column, is_attended included. Example: saving grpId "g1" twice leaves one
     * row holding the second call's values.
     */
    public void saveGroup(String grpId, String grpName, long date, int isCA,long startTime, long endTime, int duration,int allowDateTimeRating, int isAttended){
        ContentValues grpVal = new ContentValues();
        grpVal.put("grpId", grpId);
        grpVal.put("grpName", grpName);
        grpVal.put("date",date);
        grpVal.put("is_custom_active",isCA);
        grpVal.put("start_time",startTime);
        grpVal.put("end_time",endTime);
        grpVal.put("duration",duration);
        grpVal.put("allow_date_time", allowDateTimeRating);
        grpVal.put("is_attended", isAttended);

        Cursor cursor = queryGroupById(grpId);
        if (cursor.moveToFirst()){
            database.update(
                    "iplGrp",
                    grpVal,
                    "grpId = ?",new String[]{String.valueOf(grpId)}
            );
        }else{
            database.insert("iplGrp",null, grpVal);
        }
        cursor.close();

    }

    /**
     * Returns an open cursor of matching grpId values, which the caller must close, as saveGroup
     * does. An empty cursor means the group is not stored.
     */
    public Cursor queryGroupById(String grpId){
        String sql = "SELECT grpId FROM iplGrp WHERE grpId=?";
        Cursor cursor = database.rawQuery(sql,new String[]{String.valueOf(grpId)});
        return cursor;
    }

    /**
     * Returns every column of every group; the caller closes the cursor.
     */
    public Cursor queryAllGroups(){
        String sql = "SELECT * FROM iplGrp";
        Cursor cursor = database.rawQuery(sql,null);
        return cursor;
    }

    /**
     * Keeps one row per (grpId, speakerId, paramId). The lookup returns that row's Id as column 0,
     * and the update targets the row by that Id. Example: rating 3 and then rating 5 for the same
     * group, speaker and parameter leave one row with ratings 5, and is_synced taken from the last
     * call.
     */
    public void saveSpeakerRating(String grpId, String speakerId, String paramKey, int rating, int isSynced){
        ContentValues ratingVal = new ContentValues();
        ratingVal.put("grpId", grpId);
        ratingVal.put("speakerId", speakerId);
        ratingVal.put("paramId", paramKey);
        ratingVal.put("ratings", rating);
        ratingVal.put("is_synced", isSynced);

        Cursor cursor = querySpeakerRatingId(grpId,speakerId,paramKey);
        if (cursor.moveToFirst()){
            database.update(
                    "speakerRating",
                    ratingVal,
                    "Id = '" + cursor.getInt(0) + "'",null
            );
        }else{
            database.insert("speakerRating",null, ratingVal);
        }
        cursor.close();
    }

    /**
     * Selects only Id, which the save methods read as column 0; the caller closes the cursor.
     */
    public Cursor querySpeakerRatingId(String grpId, String speakerId, String paramKey){
        String sql = "SELECT Id FROM speakerRating WHERE grpId=? AND speakerId=? AND paramId=?";
        Cursor cursor = database.rawQuery(sql,new String[]{
                String.valueOf(grpId), String.valueOf(speakerId), String.valueOf(paramKey)});
        return cursor;
    }

    /**
     * Same filter as querySpeakerRatingId but with every column; the caller closes the cursor.
     */
    public Cursor querySpeakerRatingRows(String grpId, String speakerId, String paramKey){
        String sql = "SELECT * FROM speakerRating WHERE grpId=? AND speakerId=? AND paramId=?";
        Cursor cursor = database.rawQuery(sql,new String[]{
                String.valueOf(grpId), String.valueOf(speakerId), String.valueOf(paramKey)});
        return cursor;
    }

    /**
     * Same upsert as saveSpeakerRating.
     */
    public void saveSpeakerRatingAndClose(String grpId, String speakerId, String paramKey, int rating, int isSynced ){
        ContentValues ratingVal = new ContentValues();
        ratingVal.put("grpId", grpId);
        ratingVal.put("speakerId", speakerId);
        ratingVal.put("paramId", paramKey);
        ratingVal.put("ratings", rating);
        ratingVal.put("is_synced", isSynced);

        Cursor cursor = querySpeakerRatingId(grpId,speakerId,paramKey);
        if (cursor.moveToFirst()){
            database.update(
                    "speakerRating",
                    ratingVal,
                    "Id = '" + cursor.getInt(0) + "'",null
            );
        }else{
            database.insert("speakerRating",null, ratingVal);
        }
        cursor.close();

    }

    /**
     * Upsert keyed on the pair (grpId, paramId), found through queryGroupRatingId; the row's Id
     * from column 0 picks the row to update. No speaker value is written for group ratings.
     */
    public void saveGroupRating(String grpId, String paramKey, int rating, int isSynced ){
        ContentValues ratingVal = new ContentValues();
        ratingVal.put("grpId", grpId);
        ratingVal.put("paramId", paramKey);
        ratingVal.put("ratings", rating);
        ratingVal.put("is_synced", isSynced);

        Cursor cursor = queryGroupRatingId(grpId,paramKey);
        if (cursor.moveToFirst()){
            database.update(
                    "grpRating",
                    ratingVal,
                    "Id = '" + cursor.getInt(0) + "'",null
            );
        }else{
            database.insert("grpRating",null, ratingVal);
        }
        cursor.close();
    }

    /**
     * Selects only Id, read as column 0 by saveGroupRating and saveGroupRatingAndClose; the caller
     * closes the cursor.
     */
    public Cursor queryGroupRatingId(String grpId, String paramKey ){
        String sql = "SELECT Id FROM grpRating WHERE grpId=? AND paramId=?";
        Cursor cursor = database.rawQuery(sql,new String[]{String.valueOf(grpId), String.valueOf(paramKey)});
        return cursor;
    }

    /**
     * Same filter as queryGroupRatingId but with every column (3 is ratings). The caller closes
     * the cursor.
     */
    public Cursor queryGroupRatingRows(String grpId, String paramKey) {
        return database.rawQuery("SELECT * FROM grpRating WHERE grpId=? AND paramId=?",
                new String[]{grpId, paramKey});
    }

    /**
     * Same upsert as saveGroupRating.
     */
    public void saveGroupRatingAndClose(String grpId, String paramKey, int rating, int isSynced ){
        ContentValues ratingVal = new ContentValues();
        ratingVal.put("grpId", grpId);
        ratingVal.put("paramId", paramKey);
        ratingVal.put("ratings", rating);
        ratingVal.put("is_synced", isSynced);

        Cursor cursor = queryGroupRatingId(grpId,paramKey);
        if (cursor.moveToFirst()){
            database.update(
                    "grpRating",
                    ratingVal,
                    "Id = '" + cursor.getInt(0) + "'",null
            );
        }else{
            database.insert("grpRating",null, ratingVal);
        }
        cursor.close();
    }

    /**
     * The Id column holds the group id, as getSpeakersByGroup filters on it, so one speaker in two
     * groups gives two rows. querySpeakerId looks up the pair to choose between update and insert.
     */
    public void saveSpeaker(String id, String speakerId, String name, String data){
        ContentValues speakerVal = new ContentValues();
        speakerVal.put("Id", id);
        speakerVal.put("speakerId", speakerId);
        speakerVal.put("speakerName", name);
        speakerVal.put("speakerData", data);

        Cursor cursor = querySpeakerId(id,speakerId);
        if (cursor.moveToFirst()){
            // The update matches on the pair (Id, speakerId), so only this group's row is
            // rewritten.
            database.update(
                    "iplSpeaker",
                    speakerVal,
                    "speakerId = ? AND Id = ?",new String[]{cursor.getString(0), String.valueOf(id)}
            );
        }else{
            database.insert("iplSpeaker",null, speakerVal);
        }
        cursor.close();

    }

    /**
     * Arguments are passed as speakerId, then Id, to match the placeholder order; the selected
     * speakerId is what saveSpeaker reads as column 0.
     */
    public Cursor querySpeakerId(String id, String speakerId){
        String sql = "SELECT speakerId FROM iplSpeaker WHERE speakerId=? AND Id=?";
        Cursor cursor = database.rawQuery(sql,new String[]{String.valueOf(speakerId), String.valueOf(id)});
        return cursor;
    }

    /**
     * Matches on speakerId alone, so it removes that speaker's rows for every group.
     */
    public void deleteSpeaker(String speakerId){
        database.delete("iplSpeaker",
                "speakerId=?",
                new String[]{speakerId});
    }

    /**
     * Removes only the iplGrp row; ratings and speakers stored with that grpId stay in their
     * tables.
     */
    public void deleteGroup(String groupId){
        database.delete("iplGrp",
                "grpId=?",
                new String[]{groupId});
    }

    public void deleteRatingParam(String paramId){
        database.delete("iplRatingParams",
                "paramID=?",
                new String[]{paramId});
    }

    /**
     * Reads columns by position: 0 Id as the group id, 1 speakerId, 2 name, 3 data. With no match,
     * isAfterLast is already true, so the loop is skipped and an empty list is returned.
     */
    public ArrayList<IplSpeaker> getSpeakersByGroup(String grpId){
        ArrayList<IplSpeaker> list = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT * FROM iplSpeaker WHERE Id=?",
                new String[]{String.valueOf(grpId)});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            IplSpeaker speaker = new IplSpeaker();
            speaker.setGroupId(cursor.getString(0));
            speaker.setSpeakerId(cursor.getString(1));
            speaker.setName(cursor.getString(2));
            speaker.setData(cursor.getString(3));
            list.add(speaker);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Upsert keyed on paramID; the update reuses the id read back from the lookup, which equals
     * paramId.
     */
    public void saveRatingParam(String paramId, int type, String name){
        ContentValues paramVal = new ContentValues();
        paramVal.put("paramID", paramId);
        paramVal.put("paramType",type);
        paramVal.put("paramName",name);

        Cursor cursor = queryRatingParamId(paramId);
        if (cursor.moveToFirst()){
            database.update(
                    "iplRatingParams",
                    paramVal,
                    "paramID = ?",new String[]{cursor.getString(0)}
            );
        }else{
            database.insert("iplRatingParams",null, paramVal);
        }
        cursor.close();
    }

    public Cursor queryRatingParamId(String paramID){
        String sql = "SELECT paramID FROM iplRatingParams WHERE paramID=?";
        Cursor cursor = database.rawQuery(sql,new String[]{String.valueOf(paramID)});
        return cursor;
    }

    /**
     * The int type is written straight into the SQL text. Columns 0 to 2 map by position to id,
     * type and name.
     */
    public ArrayList<RatingParams> getRatingParamsByType(int type){
        ArrayList<RatingParams> list = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT * FROM iplRatingParams WHERE paramType='"+type+"'", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            RatingParams params = new RatingParams();
            params.setId(cursor.getString(0));
            params.setType(cursor.getInt(1));
            params.setName(cursor.getString(2));
            list.add(params);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Merges both unsynced tables into one list, with group ratings first. Group rows never get a
     * speaker, and markRatingsSynced relies on that to tell the two kinds apart.
     */
    public ArrayList<RatingData> getUnsyncedRatings(){
        ArrayList<RatingData> list = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT * FROM grpRating WHERE is_synced='0'", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            RatingData data = new RatingData();
            // id carries the row Id. markRatingsSynced uses it as the key for its update.
            data.setId(cursor.getString(0));//Id
            data.setGroup(cursor.getString(1));// grpId
            data.setRatingParam(cursor.getString(2));// paramId
            data.setRate(cursor.getInt(3));// ratings
            list.add(data);
            cursor.moveToNext();
        }
        cursor.close();

        // Speaker rows have one extra column, so paramId and ratings sit one position later than
        // in grpRating: 3 and 4 instead of 2 and 3.
        Cursor cursor2 = database.rawQuery("SELECT * FROM speakerRating WHERE is_synced='0'", null);
        cursor2.moveToFirst();
        while (!cursor2.isAfterLast()) {
            RatingData data2 = new RatingData();
            data2.setId(cursor2.getString(0));//Id
            data2.setGroup(cursor2.getString(1));// grpId
            data2.setSpeaker(cursor2.getString(2));// speaker id
            data2.setRatingParam(cursor2.getString(3));// paramKey
            data2.setRate(cursor2.getInt(4));//rating
            list.add(data2);
            cursor2.moveToNext();
        }
        cursor2.close();

        return list;

    }

    /**
     * Counts pending rows of grpRating only; pending speaker ratings are not included.
     */
    public int countUnsyncedGroupRatings(){
        String sql = "SELECT * FROM grpRating WHERE is_synced='0'";
        Cursor cursor = database.rawQuery(sql,null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Re-reads the pending rows itself rather than taking a list. It then sets is_synced to 1 one
     * row at a time, each row matched by its Id in the table chosen below.
     */
    public void markRatingsSynced(){
        ArrayList<RatingData> list = getUnsyncedRatings();
        for (int i = 0; i < list.size(); i++){
            ContentValues ratingVal = new ContentValues();
            ratingVal.put("is_synced", 1);
            // only speaker ratings carry a speaker id
            if (list.get(i).getSpeaker() != null){
                database.update(
                        "speakerRating",
                        ratingVal,
                        "Id = '" + list.get(i).getId() + "'",null
                );
            }else{
                database.update(
                        "grpRating",
                        ratingVal,
                        "Id = '" + list.get(i).getId() + "'",null
                );
            }
        }
    }

}
