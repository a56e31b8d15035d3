/*
 * Opens the local SQLite chat store that the message and room adapters extend. The constructor
 * stores the Context in a static field. open() then builds a DbHelper from it and gets a writable
 * database, which subclasses query through the public database field. So open() must run before
 * any adapter method, and close() after. When the file is first created, the helper creates the
 * chatsMessages and chatRooms tables.
 */
package com.talbevel.chatlibrary.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.sql.SQLException;

public class BaseChatDatabaseAdapter {
    public DbHelper dbHelper;
    public SQLiteDatabase database;
    /**
     * Static, so every adapter instance uses the Context passed to the most recently constructed
     * adapter.
     */
    public static Context context;

    public BaseChatDatabaseAdapter(Context context) {
        BaseChatDatabaseAdapter.context = context;
    }

    public BaseChatDatabaseAdapter open() throws SQLException {
        // A new helper is created on every call, and close() closes whichever helper the latest
        // open() assigned.
        dbHelper = new DbHelper(context);
        database = dbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        dbHelper.close();
    }

    public static class DbHelper extends SQLiteOpenHelper {

        public DbHelper(Context context) {
            // The database file is named "chat" with schema version 1; SQLiteOpenHelper calls
            // onCreate only when that file does not yet exist.
            super(context, "chat", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createChatsMessagesTable(db);
            createChatRoomsTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }

        /**
         * Neither table declares a key or unique constraint, so the adapters keep one row per id
         * by querying first and then choosing between update and insert.
         */
        private void createChatsMessagesTable(SQLiteDatabase db) {
            final StringBuilder sb = new StringBuilder()
                    .append("CREATE TABLE ").append("chatsMessages").append('(')
                    .append("id TEXT,")
                    .append("tempId INTEGER,")
                    .append("roomId TEXT,")
                    .append("userData TEXT,")
                    .append("comment TEXT,")
                    .append("createdAt TEXT,")
                    .append("updatedAt TEXT,")
                    .append("createdAtTimestamp INTEGER,")
                    .append("attachments TEXT,")
                    .append("status INTEGER,")
                    .append("isSynced INTEGER,")
                    .append("isIncoming INTEGER")
                    .append(')');
            db.execSQL(sb.toString());
        }


        private void createChatRoomsTable(SQLiteDatabase db) {
            final StringBuilder sb = new StringBuilder()
                    .append("CREATE TABLE ").append("chatRooms").append('(')
                    .append("id TEXT,")
                    .append("type INTEGER,")
                    .append("name TEXT,")
                    .append("desc TEXT,")
                    .append("lastMessage TEXT,")
                    .append("unreadCount TEXT,")
                    .append("tags TEXT,")
                    .append("attachments TEXT,")
                    .append("createdBy TEXT,")
                    .append("createdAt TEXT,")
                    .append("updatedAt TEXT,")
                    .append("updatedTime INTEGER ")
                    .append(')');
            db.execSQL(sb.toString());
        }


    }

}
