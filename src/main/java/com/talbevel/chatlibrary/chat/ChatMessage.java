/*
 * Receives ChatService socket events: incoming messages, connection changes, online status per
 * room, and message status updates.
 */
package com.talbevel.chatlibrary.chat;

import org.json.JSONObject;

public interface ChatMessage {
    void onMessageReceived(JSONObject message);

    void onConnectionStatus(boolean connected);

    void onOnlineStatus(boolean success, String room);

    void onMessageStatusUpdated(JSONObject data);
}
