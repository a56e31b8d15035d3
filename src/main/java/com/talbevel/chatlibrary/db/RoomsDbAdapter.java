/*
 * Keeps chat rooms in the chatRooms table and turns rows into ChatRoomModel objects. saveRoom
 * upserts a room by id, and two update methods patch an existing row. getRooms, getRoom and
 * getRoomWithMedia each read back a different subset of fields, and deleteRoom removes rows. Tags
 * and attachments are stored as JSON array text and parsed on read. Parse errors are swallowed, so
 * a room is still returned. The inherited database field must be opened first.
 */
package com.talbevel.chatlibrary.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.talbevel.chatlibrary.model.CaseMediaModel;
import com.talbevel.chatlibrary.model.ChatRoomModel;
import com.talbevel.chatlibrary.util.ChatConstants;
import com.talbevel.chatlibrary.util.JSONData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomsDbAdapter extends BaseChatDatabaseAdapter {
    /**
     * The columns every query here reads; updatedTime, though created with the table, is not among
     * them.
     */
    private static final String[] roomColumns = {
            "id",
            "type",
            "name",
            "desc",
            "lastMessage",
            "unreadCount",
            "tags",
            "attachments",
            "createdBy",
            "createdAt",
            "updatedAt"};

    public RoomsDbAdapter(Context context) {
        super(context);
    }

    /**
     * The update path leaves id, lastMessage and unreadCount untouched, so re-saving a room keeps
     * its counters. id is added to the values only when a new row is inserted.
     */
    public void saveRoom(String roomId, int type, String name, String desc, String tags, String attachments, String createdBy, String createdAt, String updatedAt) {
        String table = "chatRooms";

        ContentValues contentValues = new ContentValues();
        contentValues.put("type", type);
        contentValues.put("name", name);
        contentValues.put("desc", desc);
        contentValues.put("tags", tags);
        contentValues.put("attachments", attachments);
        contentValues.put("createdBy", createdBy);
        contentValues.put("createdAt", createdAt);
        contentValues.put("updatedAt", updatedAt);

        final Cursor cursor = database.rawQuery("Select id from " + table + " where id = ?", new String[]{String.valueOf(roomId)});
        if (cursor.moveToFirst()) {
            database.update(table, contentValues, "id = ?", new String[]{String.valueOf(roomId)});
        } else {
            contentValues.put("id", roomId);
            database.insert(table, null, contentValues);
        }
        cursor.close();
    }

    /**
     * Overwrites the unread count, last message and updatedAt of an existing room; nothing happens
     * if the room was never saved. The int count lands in a TEXT column, and getRooms reads it
     * back as a string.
     */
    public void updateUnreadCount(String roomId, int unreadCount, String lastMessage, String updatedAt) {
        String table = "chatRooms";

        ContentValues contentValues = new ContentValues();
        contentValues.put("unreadCount", unreadCount);
        contentValues.put("lastMessage", lastMessage);
        contentValues.put("updatedAt", updatedAt);

        final Cursor cursor = database.rawQuery("Select id from " + table + " where id = ?", new String[]{String.valueOf(roomId)});
        if (cursor.moveToFirst()) {
            database.update(table, contentValues, "id = ?", new String[]{String.valueOf(roomId)});
        }
        cursor.close();
    }

    /**
     * Works like updateUnreadCount but leaves the stored unread count as it is.
     */
    public void updateLastMessage(String roomId, String lastMessage, String updatedAt) {
        String table = "chatRooms";

        ContentValues contentValues = new ContentValues();
        contentValues.put("lastMessage", lastMessage);
        contentValues.put("updatedAt", updatedAt);

        final Cursor cursor = database.rawQuery("Select id from " + table + " where id = ?", new String[]{String.valueOf(roomId)});
        if (cursor.moveToFirst()) {
            database.update(table, contentValues, "id = ?", new String[]{String.valueOf(roomId)});
        }
        cursor.close();
    }

    public ArrayList<ChatRoomModel> getRooms() {
        ArrayList<ChatRoomModel> roomModels = new ArrayList<>();
        // Rows are sorted by comparing the updatedAt text, so newest-first order holds only if the
        // stored strings sort correctly as text, for example same-format ISO 8601 timestamps.
        final Cursor cursor = database.query("chatRooms", roomColumns, null, null, null, null, "updatedAt DESC");
        // The count check only guards the loop; an empty table yields an empty list.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                ChatRoomModel chatRoomModel = new ChatRoomModel();
                chatRoomModel.setId(cursor.getString(cursor.getColumnIndex("id")));
                chatRoomModel.setType(cursor.getInt(cursor.getColumnIndex("type")));
                chatRoomModel.setName(cursor.getString(cursor.getColumnIndex("name")));
                chatRoomModel.setDescription(cursor.getString(cursor.getColumnIndex("desc")));
                chatRoomModel.setLastMessage(cursor.getString(cursor.getColumnIndex("lastMessage")));
                chatRoomModel.setUnreadCount(cursor.getString(cursor.getColumnIndex("unreadCount")));
                try {
                    // A value that is not a JSON array throws a JSONException, which is discarded,
                    // leaving the model's tags as they were.
                    chatRoomModel.setTags(ChatConstants.jsonArrayToList(new JSONArray(cursor.getString(cursor.getColumnIndex("tags")))));
                } catch (JSONException e) {
                    e.toString();
                }
                try {
                    // Only the first attachment's path becomes the room image; an empty array
                    // leaves it unset.
                    JSONArray jsonArrayAttachments = new JSONArray(cursor.getString(cursor.getColumnIndex("attachments")));
                    if (jsonArrayAttachments.length() > 0)
                        chatRoomModel.setRoomImage(jsonArrayAttachments.getJSONObject(0).getString("path"));
                } catch (JSONException e) {
                    e.toString();
                }
                chatRoomModel.setCreatedBy(cursor.getString(cursor.getColumnIndex("createdBy")));
                chatRoomModel.setCreatedAt(cursor.getString(cursor.getColumnIndex("createdAt")));
                chatRoomModel.setUpdatedAt(cursor.getString(cursor.getColumnIndex("updatedAt")));
                roomModels.add(chatRoomModel);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return roomModels;
    }

    /**
     * Looks up one room by id, filling only id, type, name, creator, the two timestamps and the
     * room image. With no matching row, an empty ChatRoomModel is returned rather than null. If
     * several rows share the id, each one overwrites the fields, so the last row wins.
     */
    public ChatRoomModel getRoom(String roomId) {
        ChatRoomModel chatRoomModel = new ChatRoomModel();
        final Cursor cursor = database.query("chatRooms", roomColumns, "id = ?", new String[]{String.valueOf(roomId)}, null, null, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                chatRoomModel.setId(cursor.getString(cursor.getColumnIndex("id")));
                chatRoomModel.setType(cursor.getInt(cursor.getColumnIndex("type")));
                chatRoomModel.setName(cursor.getString(cursor.getColumnIndex("name")));
                chatRoomModel.setCreatedBy(cursor.getString(cursor.getColumnIndex("createdBy")));
                chatRoomModel.setCreatedAt(cursor.getString(cursor.getColumnIndex("createdAt")));
                chatRoomModel.setUpdatedAt(cursor.getString(cursor.getColumnIndex("updatedAt")));
                try {
                    JSONArray jsonArrayAttachments = new JSONArray(cursor.getString(cursor.getColumnIndex("attachments")));
                    if (jsonArrayAttachments.length() > 0)
                        chatRoomModel.setRoomImage(jsonArrayAttachments.getJSONObject(0).getString("path"));
                } catch (JSONException e) {
                    Log.d("RoomsDbAdapter", e.toString());
                }
                cursor.moveToNext();
            }
        }
        cursor.close();

        return chatRoomModel;
    }

    /**
     * Like getRoom, but also fills the description, the tags, and the full attachment list as
     * CaseMediaModel objects built from each entry's path, description and date. tags is never
     * cleared between rows, so duplicate ids accumulate tags from all of them. attachments is
     * cleared per row and ends with only the last row's entries. The same two list instances are
     * set on the model.
     */
    public ChatRoomModel getRoomWithMedia(String roomId) {
        ChatRoomModel chatRoomModel = new ChatRoomModel();
        final Cursor cursor = database.query("chatRooms", roomColumns, "id = ?", new String[]{String.valueOf(roomId)}, null, null, null);
        ArrayList<CaseMediaModel> attachments = new ArrayList<>();
        ArrayList<String> tags = new ArrayList<>();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                chatRoomModel.setId(cursor.getString(cursor.getColumnIndex("id")));
                chatRoomModel.setType(cursor.getInt(cursor.getColumnIndex("type")));
                chatRoomModel.setName(cursor.getString(cursor.getColumnIndex("name")));
                chatRoomModel.setDescription(cursor.getString(cursor.getColumnIndex("desc")));
                chatRoomModel.setCreatedBy(cursor.getString(cursor.getColumnIndex("createdBy")));
                chatRoomModel.setCreatedAt(cursor.getString(cursor.getColumnIndex("createdAt")));
                chatRoomModel.setUpdatedAt(cursor.getString(cursor.getColumnIndex("updatedAt")));

                try {
                    tags.addAll(ChatConstants.jsonArrayToList(new JSONArray(cursor.getString(cursor.getColumnIndex("tags")))));
                } catch (JSONException e) {
                    e.toString();
                }
                chatRoomModel.setTags(tags);

                try {
                    attachments.clear();
                    JSONArray jsonArrayAttachments = new JSONArray(cursor.getString(cursor.getColumnIndex("attachments")));
                    // If an entry is not a JSON object, the exception ends the loop, and only the
                    // entries parsed before it reach the model.
                    for (int i = 0; i < jsonArrayAttachments.length(); i++) {
                        JSONObject jsonCaseAttachment = jsonArrayAttachments.getJSONObject(i);
                        CaseMediaModel caseMedia = new CaseMediaModel("", JSONData.getString(jsonCaseAttachment, "path"), JSONData.getString(jsonCaseAttachment, "description"), JSONData.getString(jsonCaseAttachment, "date"));
                        attachments.add(caseMedia);
                    }
                } catch (JSONException e) {
                    Log.d("RoomsDbAdapter", e.toString());
                }
                chatRoomModel.setMediaList(attachments);

                cursor.moveToNext();
            }
        }
        cursor.close();

        return chatRoomModel;
    }

    /**
     * Deletes every row with this id, including duplicates, without checking that the room exists.
     */
    public void deleteRoom(String id) {
        String table = "chatRooms";
        database.delete(table, "id = ?", new String[]{String.valueOf(id)});
    }
}
