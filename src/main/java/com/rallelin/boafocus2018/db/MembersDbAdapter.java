/*
 * Keeps the member directory in the local delegates table. saveMembers upserts a list by id
 * through the private hasMember check. updateMemberSharing rewrites only the sharing fields of one
 * row, and deleteMembers removes rows whose ids come from a JSON array. getAllMembers and
 * countMembers read the table back, with getAllMembers taking values by their position in
 * memberColumns.
 */
package com.rallelin.boafocus2018.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.rallelin.boafocus2018.model.MemberListItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class MembersDbAdapter extends BaseDatabaseAdapter {

    /**
     * A single column is enough for countMembers, which needs only the row count.
     */
    static final String [] nameColumn = new String[]{
            "name"
    };

    /**
     * getAllMembers reads its cursor by index into this array, so reordering entries changes which
     * field each index returns.
     */
    static final String[] memberColumns = new String[] {
            "name",
            "contact",
            "email",
            "image",
            "education",
            "contact1",
            "registration_id",
            "city",
            "countryCode",
            "countryIsoCode",
            "reqFrom",
            "reqTo",
            "id",
            "shareId",
            "status",
            "updatedAt"
    };

    public MembersDbAdapter(Context context) {
        super(context);
    }

    public int countMembers(){

        Cursor cursor = database.query(
                "delegates",
                nameColumn, // columns
                null, // selection
                null, // selectionArgs
                null, // group by
                null, // having
                null // order by
        );

        int count = cursor.getCount();
        cursor.close();
        return count;

    }

    /**
     * Sorted by status, then updatedAt, then name, all ascending. Index examples from
     * memberColumns: 6 is registration_id, 10 and 11 are reqFrom and reqTo, 12 is id, 14 is
     * status.
     */
    public ArrayList<MemberListItem> getAllMembers(){
        ArrayList<MemberListItem> list = new ArrayList<>();
        Cursor cursor = database.query(
                "delegates",
                memberColumns, // columns
                null, // selection
                null, // selectionArgs
                null, // group by
                null, // having
                "status ASC, updatedAt ASC, name ASC"// order by
        );
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            MemberListItem member = new MemberListItem();
            member.setName( cursor.getString( 0 ) );
            member.setContact( cursor.getString( 1 ) );
            member.setEmail( cursor.getString( 2 ) );
            member.setImage( cursor.getString( 3 ) );
            member.setEducation( cursor.getString( 4 ) );
            member.setAlternateContact( cursor.getString( 5 ) );
            member.setId( cursor.getString( 12 ) );
            member.setStatus( cursor.getInt( 14 ));
            member.setRegistrationId( cursor.getString( 6 ));
            member.setCity( cursor.getString( 7 ));
            member.setReqFrom( cursor.getString( 10 ) );
            member.setReqTo( cursor.getString( 11 ) );
            list.add( member );
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Upserts each member by id. Each member gets its own ContentValues, so the id put on an
     * insert does not carry over into the next member's update. The counter i only counts insert
     * results and is used only for the log.
     */
    public void saveMembers(ArrayList<MemberListItem> members) {

        int i = 0;

        for (int index = 0; index < members.size(); index++) {
            ContentValues values = new ContentValues();
            values.put( "name", members.get(index).getName() );
            values.put( "contact", members.get(index).getContact() );
            values.put( "email", members.get(index).getEmail() );
            values.put( "image", members.get(index).getImage() );
            values.put( "education", members.get(index).getEducation() );
            values.put( "contact1", members.get(index).getAlternateContact() );
            values.put( "registration_id", members.get(index).getRegistrationId() );
            values.put( "city", members.get(index).getCity() );
            values.put( "countryCode", members.get(index).getCountryCode() );
            values.put( "countryIsoCode", members.get(index).getCountryIsoCode() );
            values.put( "shareId", members.get(index).getShareId() );
            values.put( "status", members.get(index).getStatus());
            values.put( "updatedAt", members.get(index).getUpdatedAt() );
            values.put( "reqFrom", members.get(index).getReqFrom() );
            values.put( "reqTo", members.get(index).getReqTo() );

            Log.d( "MembersDbAdapter", values.toString() );

            // An update does not put id, since the row is found by it; only the insert branch adds
            // id.
            if (hasMember( members.get(index).getId() )) {
                database.update(
                        "delegates",
                        values,
                        "id = ?",
                        new String[]{members.get(index).getId()} );
            } else {
                values.put( "id", members.get(index).getId() );
                long result = database.insert(
                        "delegates",
                        null,
                        values );
                if (result != 0) {
                    i++;
                }
            }
        }

        Log.d( "MembersDbAdapter" , "total:"+i );

    }

    /**
     * Writes only shareId, status, updatedAt, reqFrom and reqTo on the row with this id; if no row
     * has that id, nothing is written.
     */
    public void updateMemberSharing(MemberListItem memberListItem){
        ContentValues values = new ContentValues();
        values.put( "shareId", memberListItem.getShareId() );
        values.put( "status", memberListItem.getStatus());
        values.put( "updatedAt", memberListItem.getUpdatedAt() );
        values.put( "reqFrom", memberListItem.getReqFrom() );
        values.put( "reqTo", memberListItem.getReqTo() );

        database.update(
                "delegates",
                values,
                "id = ?",
                new String[]{memberListItem.getId()} );

    }

    /**
     * True when at least one delegates row has this id; the cursor is closed before returning.
     */
    private boolean hasMember(String id) {
        boolean has = false;
        String sql = "SELECT id FROM delegates WHERE id=?";
        Cursor cursor = database.rawQuery( sql, new String[]{String.valueOf(id)} );
        if (cursor.getCount() > 0)
            has = true;
        cursor.close();
        return has;
    }

    /**
     * Deletes one id per statement. An element that cannot be read as a string is logged, and the
     * loop goes on with the next.
     */
    public void deleteMembers(JSONArray ids){
        for (int i=0; i<ids.length(); i++){
            try {
                database.delete(
                        "delegates",
                        "id=?",
                        new String[]{ids.getString( i )} );
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
