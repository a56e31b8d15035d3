/*
 * Keeps committee members in the committee table and lists them by rank. saveMember upserts one
 * member by CommitteeId, checking for an existing row with queryMemberById first. getAllMembers
 * and getMembersByTag read rows by ascending CommitteeRank and turn each row into an item with
 * readMember; the tag variant keeps only rows whose JSON tag array contains the tag. readMember
 * reads by position, so it depends on the order of the columns projection.
 */
package com.rallelin.boafocus2018.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.rallelin.boafocus2018.model.MemberListItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommitteeDbAdapter extends BaseDatabaseAdapter
{
    public CommitteeDbAdapter(Context context)
    {
        super(context);
    }

    /**
     * Projection used by every query here: readMember reads indices 0 to 9 in this order and
     * getMembersByTag reads Committeetags at index 8, so reordering or inserting entries shifts
     * those reads.
     */
    static final String[] columns =
            {
                    "Committeename",
                    "Committeecontact",
                    "Committeeemail",
                    "Committeeimage",
                    "Committeeeducation",
                    "Committeecontact1",
                    "CommitteeId",
                    "CommitteeRank",
                    "Committeetags",
                    "Committeedata"
            };

    public int countMembers()  // number of rows in the committee table
    {
        Cursor cursor  = database.query("committee",columns,null,null,null,null,null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public ArrayList<MemberListItem> getMembersByTag(String tag){

        Cursor cursor;
        ArrayList<MemberListItem> list = new ArrayList<>();
        // tag must not be null, because tag.equals is called as soon as any row has a tag.
        cursor = database.query("committee",columns,null,null,null,null,"CommitteeRank" + " ASC ");

            if(cursor.getCount()>0){
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    try {
                        // Each row's tags are parsed from index 8, and the row is added once per
                        // matching entry, so a tag listed twice adds the member twice. A row whose
                        // text is not a JSON array is printed and skipped, and the loop goes on
                        // because moveToNext comes after the catch.
                        JSONArray array = new JSONArray(cursor.getString(8));
                        for(int i=0;i<array.length();i++){
                            if(tag.equals(array.getString(i))){
                                list.add(readMember(cursor));
                            }


                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    cursor.moveToNext();
                }
            }
        cursor.close();
        return list;
    }

    /**
     * The member in the cursor's current row (columns as in the committee projection).
     */
    private MemberListItem readMember(Cursor cursor) {
        MemberListItem item = new MemberListItem();
        item.setName(cursor.getString(0));
        item.setContact(cursor.getString(1));
        item.setEmail((cursor.getString(2)));
        item.setImage((cursor.getString(3)));
        item.setDesignation(cursor.getString(4));
        item.setAlternateContact(cursor.getString(5));
        item.setId(cursor.getString(6));
        item.setRank(cursor.getInt(7));
        // Index 8, the tags text, is skipped; Committeedata comes from index 9.
        item.setData((cursor.getString(9)));
        return item;
    }

    /**
     * Every member, by ascending rank, whatever their tags.
     */
    public ArrayList<MemberListItem> getAllMembers(){
        ArrayList<MemberListItem> list = new ArrayList<>();
        Cursor cursor = database.query("committee",columns,null,null,null,null,"CommitteeRank" + " ASC ");
        // On an empty table moveToFirst returns false and isAfterLast is true, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            list.add(readMember(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    public void saveMember(
            String name,
            String contact,
            String contact1,
            String email,
            String education,
            String image,
            String id,
            int rank,
            JSONArray tags,
            JSONObject data
    ){
        ContentValues contentValues = new ContentValues();

            contentValues.put("Committeename",name);
            contentValues.put("Committeecontact",contact);
            contentValues.put("Committeeemail",email);
            contentValues.put("Committeeimage",image);
            contentValues.put("Committeeeducation",education);
            contentValues.put("Committeecontact1",contact1);
            contentValues.put("CommitteeId",id);
            contentValues.put("CommitteeRank",rank);
            // tags and data are serialized with toString(), so both must be non-null.
            contentValues.put("Committeetags",tags.toString());
            contentValues.put("Committeedata",data.toString());

        // If a row with this id exists, every row with that CommitteeId is updated; otherwise a
        // new row is inserted. The cursor is closed once the choice is made.
        Cursor q = queryMemberById(id);

        if(q.moveToFirst()) {
            database.update("committee", contentValues, "CommitteeId = ?", new String[]{String.valueOf(id)});
        }
        else{
            database.insert("committee",null,contentValues);
        }
        q.close();
    }

    /**
     * Returns an open cursor holding only CommitteeId; the caller must close it, as saveMember and
     * deleteMember do.
     */
    public Cursor queryMemberById(String memberId) {
        return database.rawQuery("SELECT " + "CommitteeId" + " FROM " + "committee" +
                " WHERE " + "CommitteeId" + "=?", new String[]{String.valueOf(memberId)});
    }

    public void deleteMember(String memberId){
        Cursor q = queryMemberById(memberId);

        // The delete removes every row with that id; the lookup before it only skips the delete
        // call when no row matches.
        if (q.moveToFirst()){
            database.delete("committee","CommitteeId" + "=?",new String[]{memberId});
        }
        q.close();
    }
}
