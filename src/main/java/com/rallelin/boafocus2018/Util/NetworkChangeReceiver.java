package com.rallelin.boafocus2018.Util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.rallelin.boafocus2018.AsyncTask.AddNotesTask;
import com.rallelin.boafocus2018.AsyncTask.DeleteNotesTask;
import com.rallelin.boafocus2018.AsyncTask.SyncRattingComment;
import com.rallelin.boafocus2018.Events.WillAttendTask;
import com.rallelin.boafocus2018.db.EventsDbAdapter;

import java.sql.SQLException;

/**
 * Connectivity receiver. When the network comes back (or a sync ends, GetLastSyncTask calls
 * syncOfflineData) it sends what the app kept unsynced while offline, and it tells the chat
 * library whether the device is connected ("networkConnectionBroadCastNew", extra isConnected),
 * so RoomChatActivity connects or disconnects its socket.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    public NetworkChangeReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AppConstant.isNetworkAvailable(context)) {
            syncOfflineData(context);
        } else {
            notifyChat(context, false);
        }
    }

    /**
     * Sends the records kept unsynced while offline, then tells the chat library the device is
     * connected. Does nothing while offline.
     */
    public void syncOfflineData(Context context) {
        if (!AppConstant.isNetworkAvailable(context)) {
            return;
        }
        // attendance chosen offline (isSynced 1); isAttending 0 means attending
        EventsDbAdapter dbAdapter = new EventsDbAdapter(context);
        try {
            dbAdapter.open();
            Cursor cursor = dbAdapter.getUnsyncedEventsCursor();
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                new WillAttendTask(context, cursor.getInt(1) == 0, cursor.getString(0)).execute();
            }
            cursor.close();
            dbAdapter.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // notes saved offline (batch mode), notes deleted offline, ratings and comments kept on the events
        new AddNotesTask(context, null).execute();
        new DeleteNotesTask(context).execute();
        new SyncRattingComment(context).execute();
        notifyChat(context, true);
    }

    private void notifyChat(Context context, boolean isConnected) {
        Intent intent = new Intent("networkConnectionBroadCastNew");
        intent.putExtra("isConnected", isConnected);
        context.sendBroadcast(intent);
    }
}
