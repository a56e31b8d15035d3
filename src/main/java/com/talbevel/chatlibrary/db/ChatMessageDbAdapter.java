/*
 * Reads and writes chat messages in the chatsMessages table, one room at a time. saveMessage
 * upserts a row, and two update methods patch existing rows. getMessages pages rows back as
 * ChatModel objects, newest first, and getUnsyncedMessagesJson packs rows still flagged isSynced =
 * 0 into a JSON array. Every method goes through the inherited database field, so open() must have
 * been called first. User data and attachments are stored as JSON text and parsed on read.
 */
package com.talbevel.chatlibrary.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.talbevel.chatlibrary.R;
import com.talbevel.chatlibrary.model.ChatModel;
import com.talbevel.chatlibrary.util.ChatConstants;
import com.talbevel.chatlibrary.util.ChatPrefences;
import com.talbevel.chatlibrary.util.JSONData;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessageDbAdapter extends BaseChatDatabaseAdapter {

    /**
     * Projection used by both queries; it names all twelve columns created for chatsMessages.
     */
    private static final String[] messageColumns = {
            "id",
            "tempId",
            "roomId",
            "userData",
            "comment",
            "createdAt",
            "updatedAt",
            "createdAtTimestamp",
            "attachments",
            "status",
            "isSynced",
            "isIncoming"
    };

    private static final String[] timestampColumns = {
            "createdAtTimestamp"
    };

    public ChatMessageDbAdapter(Context context) {
        super(context);
    }

    /**
     * Booleans are stored as 1 or 0. An existing row is updated only when both id and tempId match
     * it; otherwise a new row is inserted with all values.
     */
    public void saveMessage(String id, String tempId, String roomId, String userData, String attachments, String comment, String createdAt, String updatedAt, long createdAtTimestamp, int status, boolean isSynced, boolean isIncomming) {

        String table = "chatsMessages";

        ContentValues contentValues = new ContentValues();
        contentValues.put("id", id);
        contentValues.put("tempId", tempId);
        contentValues.put("roomId", roomId);
        contentValues.put("userData", userData);
        contentValues.put("attachments", attachments);
        contentValues.put("comment", comment);
        contentValues.put("createdAt", createdAt);
        contentValues.put("updatedAt", updatedAt);
        contentValues.put("createdAtTimestamp", createdAtTimestamp);
        contentValues.put("status", status);
        contentValues.put("isSynced", isSynced ? 1 : 0);
        contentValues.put("isIncoming", isIncomming ? 1 : 0);

        // The cursor only tests whether a match exists and is closed after the write.
        final Cursor cursor = database.rawQuery("Select id from " + table + " where id = ? AND tempId = ?", new String[]{String.valueOf(id), String.valueOf(tempId)});
        if (cursor.moveToFirst()) {
            database.update(table, contentValues, "id = ? AND tempId = ?", new String[]{String.valueOf(id), String.valueOf(tempId)});
        } else {
            contentValues.put("id", id);
            database.insert(table, null, contentValues);
        }
        cursor.close();
    }


    /**
     * Finds rows by the locally generated tempId, writes the server id and new status, and marks
     * them synced. Every row sharing that tempId is updated, and nothing is written when no row
     * has it.
     */
    public void updateMessageStatusByTempId(String tempId, String id, int status) {

        String table = "chatsMessages";

        ContentValues contentValues = new ContentValues();
        contentValues.put("id", id);
        contentValues.put("status", status);
        contentValues.put("isSynced", 1);
        final Cursor cursor = database.rawQuery("Select roomId from " + table + " where tempId = ?", new String[]{String.valueOf(tempId)});
        if (cursor.moveToFirst()) {
            database.update(table, contentValues, "tempId = ?", new String[]{String.valueOf(tempId)});
        }
        cursor.close();
    }

    /**
     * Replaces the attachments JSON of the message with this id; when no row has the id, nothing
     * changes.
     */
    public void updateMessageAttachments(String id, JSONObject attachments) {

        String table = "chatsMessages";
        ContentValues contentValues = new ContentValues();
        contentValues.put("attachments", attachments.toString());

        final Cursor cursor = database.rawQuery("Select id from " + table + " where id = ?", new String[]{String.valueOf(id)});
        if (cursor.moveToFirst()) {
            database.update(table, contentValues, "id = ?", new String[]{String.valueOf(id)});
        }
        cursor.close();
    }


    /**
     * Returns at most 10 messages of a room, ordered by createdAtTimestamp descending. A timestamp
     * of 0 starts from the newest message; any other value returns only strictly older ones.
     * Passing the smallest timestamp of one page gives the next: after a page spanning 500 down to
     * 410, calling with 410 returns rows below 410.
     */
    public ArrayList<ChatModel> getMessages(long timestamp, String roomId) {
        Cursor cursor;
        ArrayList<ChatModel> chatModels = new ArrayList<>();
        if (timestamp == 0)
            cursor = database.query("chatsMessages", messageColumns, "roomId = ? ", new String[]{roomId}, null, null, "createdAtTimestamp DESC", "10");
        else
            cursor = database.query("chatsMessages", messageColumns, "roomId = ? AND createdAtTimestamp < ? ", new String[]{roomId,String.valueOf(timestamp)}, null, null, "createdAtTimestamp DESC", "10");

        // On an empty cursor, moveToFirst leaves it after the last row, so the loop never runs and
        // an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ChatModel chat = new ChatModel();
            chat.setId(cursor.getString(cursor.getColumnIndex("id")));
            chat.setTempId(cursor.getString(cursor.getColumnIndex("tempId")));
            // A userData value that is not a JSON object leaves sender cell and name unset, but
            // the message is still added.
            try {
                JSONObject jsonUser = new JSONObject(cursor.getString(cursor.getColumnIndex("userData")));
                chat.setSenderCell(JSONData.getString(jsonUser, "cell"));
                chat.setSenderName(JSONData.getString(jsonUser, "name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            chat.setComment(cursor.getString(cursor.getColumnIndex("comment")));
            chat.setCreatedAtTimestamp(cursor.getLong(cursor.getColumnIndex("createdAtTimestamp")));

            try {
                JSONObject jsonAttachments = new JSONObject(cursor.getString(cursor.getColumnIndex("attachments")));
                chat.setAttachmentPath(JSONData.getString(jsonAttachments, "path"));
                chat.setAttachmentType(JSONData.getInt(jsonAttachments, "type"));
                chat.setLocalPath(JSONData.getString(jsonAttachments, "local_path"));
                // Media already present on the device
                if (JSONData.getString(jsonAttachments, "local_path").length() > 0 &&  new File(ChatConstants.getMediaPath(JSONData.getString(jsonAttachments, "local_path"), JSONData.getInt(jsonAttachments, "type"))).exists())
                    chat.setDownloadState(3);
                // If either the local_path or the server path resolves to an existing file in the
                // media location for its type, the download state becomes 3. Any failure while
                // reading attachments is only logged, and the message is kept.
                if (JSONData.getString(jsonAttachments, "path").length() > 0 &&  new File(ChatConstants.getMediaPath(JSONData.getString(jsonAttachments, "path"), JSONData.getInt(jsonAttachments, "type"))).exists())
                    chat.setDownloadState(3);
            } catch (Exception e) {
                Log.d("ChatMessageDbAdapter", e.toString());
            }
            // isIncoming is stored as an integer, so only 1 maps back to true.
            chat.setIncoming(cursor.getInt(cursor.getColumnIndex("isIncoming")) == 1);
            chat.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
            chatModels.add(chat);
            cursor.moveToNext();
        }

        cursor.close();
        return chatModels;
    }

    /**
     * Builds an upload payload from a room's unsynced rows, in no particular order. Each entry
     * carries the row's tempId, room id and comment, plus the stored user id. The conference id
     * goes under a key read from a string resource.
     */
    public JSONArray getUnsyncedMessagesJson(Context context, String roomId) {

        JSONArray messages = new JSONArray();

        final Cursor cursor = database.query("chatsMessages", messageColumns, "roomId = ? AND isSynced = ? ", new String[]{roomId,String.valueOf(0)}, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            JSONObject message = new JSONObject();
            try {
                message.put("_temp_id", cursor.getString(cursor.getColumnIndex("tempId")));
                message.put("group_id", cursor.getString(cursor.getColumnIndex("roomId")));
                message.put(context.getString(R.string.conference), ChatPrefences.getChatConferenceId(context));
                message.put("user_id", ChatPrefences.getChatUserId(context));
                message.put("comment", cursor.getString(cursor.getColumnIndex("comment")));
                // A JSONException during any put drops just that message from the array.
                messages.put(message);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            cursor.moveToNext();
        }
        cursor.close();
        return messages;
    }


}
