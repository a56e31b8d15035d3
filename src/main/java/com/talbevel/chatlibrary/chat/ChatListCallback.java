/*
 * Tells a chat list screen about ChatService socket connection changes.
 */
package com.talbevel.chatlibrary.chat;

public interface ChatListCallback {
    void onConnectionChanged(boolean connected);
}
