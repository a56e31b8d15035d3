package stubserver;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.Transport;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Map;

import static stubserver.StandInServer.*;

/**
 * The chat's socket.io side on chat.example:1344. netty-socketio (socket.io 1.x, Engine.IO 3, as the
 * app's nkzawa client speaks) listens on an internal port with long-polling only, so the client never
 * asks to upgrade; the 1344 front hands every /socket.io/ request to {@link #relay} unchanged.
 * Events: joinGroup / leaveGroup (room = roomName; the joiner gets online {status 1, roomName}),
 * broadCastMessage (one message or an array of unsynced ones: each is stored, the sender gets
 * changedStatus {_temp_id, chat_id, status}, the room's other members broadCastedMessage),
 * updateStatus (the user has read the room).
 */
final class ChatSocket {
    private static final ObjectMapper JACKSON = new ObjectMapper();
    private static SocketIOServer server;
    private static int port;

    private ChatSocket() {
    }

    static synchronized void start() {
        if (server != null) return;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        config.setTransports(Transport.POLLING);
        // a new session id for every handshake, as a socket.io server gives: otherwise netty-socketio takes the id
        // from an "io" cookie, and the relay's HttpURLConnection sends the cookies of the process-wide CookieManager
        // the chat's JSONParser installs, so a second client got the first one's session and missed its broadcasts
        config.setRandomSession(true);
        server = new SocketIOServer(config);
        server.addEventListener("joinGroup", JsonNode.class, (client, data, ack) -> {
            String room = data.path("roomName").asText();
            client.joinRoom(room);
            client.set("user", data.path("user_id").asText());
            client.sendEvent("online", map(obj("status", 1, "roomName", room)));
        });
        server.addEventListener("leaveGroup", JsonNode.class, (client, data, ack) -> client.leaveRoom(data.path("roomName").asText()));
        server.addEventListener("broadCastMessage", JsonNode.class, (client, data, ack) -> {
            if (data.isArray()) data.forEach(m -> broadcast(client, m));
            else broadcast(client, data);
        });
        server.addEventListener("updateStatus", JsonNode.class, (client, data, ack) -> {
            synchronized (LOCK) {
                ChatPaths.markRead(data.path("group_id").asText(), data.path("user_id").asText());
            }
        });
        server.start();
    }

    private static void broadcast(SocketIOClient sender, JsonNode data) {
        JsonObject m = ChatPaths.parse(data.toString()).getAsJsonObject();
        JsonObject saved;
        synchronized (LOCK) {
            if (state.find("chatGroups", s(m, "group_id")) == null) return;
            saved = ChatPaths.saveMessage(m);
        }
        sender.sendEvent("changedStatus", map(obj("_temp_id", s(m, "_temp_id"), "chat_id", s(saved, "id"), "status", 1)));
        server.getRoomOperations(s(m, "group_id")).sendEvent("broadCastedMessage", sender, map(saved));
    }

    /** gson → a Map Jackson writes back as the same JSON (numbers keep their kind). */
    private static Map<?, ?> map(JsonElement e) {
        try {
            return JACKSON.readValue(e.toString(), Map.class);
        } catch (IOException x) {
            throw new IllegalStateException(x);
        }
    }

    /** Passes one Engine.IO long-polling request to netty-socketio and its answer back. */
    static Reply relay(Req r) {
        try {
            String query = r.query == null ? "" : "?" + r.query;
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/socket.io/" + query).openConnection();
            c.setRequestMethod(r.method);
            c.setReadTimeout(60000);
            String type = r.header("content-type");
            if (!type.isEmpty()) c.setRequestProperty("Content-Type", type);
            if (r.method.equals("POST")) {
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(r.raw);
                }
            }
            int code = c.getResponseCode();
            InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
            byte[] body = in == null ? new byte[0] : in.readAllBytes();
            String answerType = c.getContentType();
            return new Reply(code, answerType == null ? "text/plain; charset=UTF-8" : answerType, body);
        } catch (IOException e) {
            return new Reply(502, "text/plain", "socket.io relay: " + e);
        }
    }
}
