/*
 * Runs as a started Android service that holds one Socket.IO connection to the chat API.
 * onStartCommand registers the service with ChatServiceInstance and connects. connect replaces any
 * earlier socket and attaches listeners that update the connected flag and forward events to the
 * ChatMessage and ChatListCallback set by screens. The outgoing methods emit only when a socket
 * exists, and some also need network. Message, status and online events are posted to the main
 * looper before reaching chatMessage, while the connection listeners call back on the socket's own
 * thread.
 */
package com.talbevel.chatlibrary.chat;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.talbevel.chatlibrary.R;
import com.talbevel.chatlibrary.util.ChatConstants;
import com.talbevel.chatlibrary.util.ChatPrefences;
import com.talbevel.chatlibrary.util.JSONData;
import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;

import java.net.URISyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatService extends Service {

    public static final String TAG = ChatService.class.getSimpleName();
    public Socket socket;
    /**
     * Set true on the connect event. Set false on disconnect, on a connect error or timeout, or
     * when connect finds no network.
     */
    public boolean connected = false;
    /**
     * Holds the room from the most recent joinGroup call.
     */
    public String roomName = null;
    private ChatMessage chatMessage;
    private ChatListCallback listCallback;

    public ChatService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ChatServiceInstance.setService(this);
        connect();
        // START_NOT_STICKY means the system does not recreate the service after killing it, so
        // callers must start it again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; other code reaches the service through ChatServiceInstance.
        return null;
    }

    @Override
    public void onDestroy() {
        disconnect();
        super.onDestroy();
    }

    public void setChatMessage(ChatMessage chatMessage) {
        this.chatMessage = chatMessage;
    }

    public void setListCallback(ChatListCallback callback) {
        this.listCallback = callback;
    }

    public void connect() {
        try {
            if (ChatConstants.isNetworkConnected(this)) {
                // drop the previous socket, or it stays connected beside the new one
                disconnect();
                socket = IO.socket(ChatPrefences.getChatApi(this));
                socket.on(Socket.EVENT_CONNECT, onConnectListener);
                socket.on(Socket.EVENT_DISCONNECT, onDisconnectListener);
                socket.on(Socket.EVENT_CONNECT_ERROR, onConnectErrorListener);
                // A timeout is handled the same way as a connect error.
                socket.on(Socket.EVENT_CONNECT_TIMEOUT, onConnectErrorListener);
                socket.on("broadCastedMessage", broadcastListener);
                socket.on("changedStatus", statusListener);
                socket.on("online", onlineListener);
                socket.connect();
            } else {
                connected = false;
            }
        } catch (URISyntaxException e) {
            // An invalid API base URL from preferences becomes an unchecked exception.
            throw new RuntimeException(e);
        }
    }

    public void disconnect() {
        if (socket != null) {
            socket.disconnect();
            // off with only an event name removes every listener for that event; the other calls
            // remove just this service's listener. The disconnect and error listeners stay on the
            // old socket.
            socket.off(Socket.EVENT_CONNECT);
            socket.off("broadCastedMessage", broadcastListener);
            socket.off("changedStatus", statusListener);
            socket.off("online", onlineListener);
        }
    }

    public void joinGroup(JSONObject data) {

        if (ChatConstants.isNetworkConnected(this)) {
            try {
                // roomName changes even when no socket exists to emit on. If the key is missing,
                // the old name stays but the join is still emitted.
                roomName = data.getString("roomName");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (socket != null) {
                socket.emit("joinGroup", data);
            }
        }
    }

    public void leaveGroup(JSONObject data) {

        if (socket != null) {
            socket.emit("leaveGroup", data);
        }
    }

    public void broadcastMessage(JSONObject data) {
        if (ChatConstants.isNetworkConnected(this)) {
            if (socket != null) {
                socket.emit("broadCastMessage", data);
            }
        }
    }

    public void broadcastArray(JSONArray data) {
        if (ChatConstants.isNetworkConnected(this)) {
            if (socket != null) {
                // Sends the same event as broadcastMessage, with an array payload.
                socket.emit("broadCastMessage", data);
            }
        }
    }

    public void updateStatus(JSONObject data) {

        // Unlike joinGroup and the broadcasts, updateStatus and leaveGroup skip the network check.
        if (socket != null) {
            socket.emit("updateStatus", data);
        }
    }

    private Emitter.Listener onConnectListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {

            connected = true;

            if (chatMessage != null)
                chatMessage.onConnectionStatus(true);

            if (listCallback != null)
                listCallback.onConnectionChanged(true);

            Log.d(TAG, "onConnect");
        }
    };

    private Emitter.Listener onDisconnectListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {

            connected = false;
            // R.string values are int resource IDs, so the log shows a number, not the text.
            Log.d(TAG, "onDisconnect : " + R.string.disconnect);
            if (chatMessage != null)
                chatMessage.onConnectionStatus(false);

        }
    };

    private Emitter.Listener onConnectErrorListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.d(TAG, "onConnectError : " + R.string.error_connect);
            connected = false;
        }
    };

    private Emitter.Listener broadcastListener = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {

            // args[0] must be a JSONObject whose user_id object has a cell field; that field is
            // compared with the stored cell number.
            JSONObject sender = JSONData.getJsonObject((JSONObject) args[0], "user_id");

            // ignore messages sent by this user
            if (!JSONData.getString(sender, "cell").equals(ChatPrefences.getCellNo(getApplicationContext()))) {

                // Posting to the main looper lets chatMessage update UI, since socket events
                // arrive on a background thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {

                        if (chatMessage != null)
                            chatMessage.onMessageReceived((JSONObject) args[0]);
                    }
                });
            }
        }
    };

    private Emitter.Listener statusListener = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            Log.d(TAG, "onMessageStatusUpdated");

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {

                    if (chatMessage != null)
                        chatMessage.onMessageStatusUpdated((JSONObject) args[0]);
                }
            });
        }
    };

    private Emitter.Listener onlineListener = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {

                    // A status of 1 counts as online; any other value reports offline for the
                    // given room.
                    JSONObject json = (JSONObject) args[0];
                    try {
                        if (chatMessage != null)

                            chatMessage.onOnlineStatus(json.getInt("status") == 1, json.getString("roomName"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };
}
