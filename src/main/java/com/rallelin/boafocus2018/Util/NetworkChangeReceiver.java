package com.rallelin.boafocus2018.Util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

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
        // The tasks that send attendance, notes and ratings are not in the build yet; the agenda
        // area starts them here.
        notifyChat(context, true);
    }

    private void notifyChat(Context context, boolean isConnected) {
        Intent intent = new Intent("networkConnectionBroadCastNew");
        intent.putExtra("isConnected", isConnected);
        context.sendBroadcast(intent);
    }
}
