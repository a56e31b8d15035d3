package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static stubserver.StandInServer.*;

/**
 * The chat library's REST paths on chat.example:1344: cases (groups) of a conference with their
 * media, tags and creator; the chat history of a case; uploaded chat/case files (served back as
 * files). Tables: chatGroups, chatMessages, chatReads ({group_id, user_id, at}: when a user last
 * read a case). The socket side (ChatSocket) shares these tables through {@link #saveMessage}.
 */
final class ChatPaths {

    private ChatPaths() {
    }

    static void register() {
        route("POST", "/api/v1/group/sync", ChatPaths::sync);
        route("POST", "/api/v1/group/create", ChatPaths::create);
        route("POST", "/api/v1/group/update", ChatPaths::update);
        route("POST", "/api/v1/chat/sync-chat", ChatPaths::syncChat);
        route("POST", "/api/v1/chat/upload-attachment", ChatPaths::upload);
        ChatSocket.start();
    }

    /** Cases changed and deleted since lastSyncDate, and per case the last message and this user's unread count. */
    private static Reply sync(Req r) {
        String conf = r.str("conference_id");
        String user = r.str("user_id");
        long since = isoMillis(r.str("lastSyncDate"));
        JsonArray groups = new JsonArray();
        JsonArray recent = new JsonArray();
        for (JsonObject g : state.where("chatGroups", g -> s(g, "conference").equals(conf))) {
            if (state.at(g) > since) groups.add(group(g));
            List<JsonObject> messages = messages(s(g, "id"));
            if (messages.isEmpty()) continue;
            JsonObject last = messages.get(messages.size() - 1);
            long read = readAt(s(g, "id"), user);
            if (state.at(last) > since || read > since) {
                long unread = messages.stream().filter(m -> !s(m, "user_id").equals(user) && l(m, "_created", 0) > read).count();
                recent.add(obj("group_id", s(g, "id"), "unread_count", unread, "comment", s(last, "comment"), "createdAt", State.iso(l(last, "_created", 0))));
            }
        }
        JsonArray deleted = new JsonArray();
        for (JsonObject d : state.deleted) {
            if (s(d, "table").equals("chatGroups") && l(d, "at", 0) > since) deleted.add(s(d, "id"));
        }
        return ok("Cases synced.", obj("lastSyncDate", State.iso(state.tick()), "groups", groups, "deletedGroups", deleted, "recentChats", recent));
    }

    /** A new case; the title is required; created_by gets the creator's id. */
    private static Reply create(Req r) {
        if (r.str("name").trim().isEmpty()) throw new Fail("Please enter the case title.");
        JsonObject createdBy = r.body.has("created_by") && r.body.get("created_by").isJsonObject()
                ? r.body.getAsJsonObject("created_by") : new JsonObject();
        createdBy.addProperty("id", r.str("user_id"));
        JsonObject g = obj("type", 1, "conference", r.str("conference_id"), "name", r.str("name").trim(), "desc", r.str("desc"),
                "tags", r.arr("tags"), "attachments", r.arr("attachments"), "created_by", createdBy);
        return ok("Case created.", group(state.add("chatGroups", g)));
    }

    /** Changes name, description, media and tags of a case; only its creator may. */
    private static Reply update(Req r) {
        JsonObject g = state.find("chatGroups", r.str("id"));
        if (g == null) throw new Fail("No such case.");
        if (!s(g.getAsJsonObject("created_by"), "id").equals(r.str("user_id"))) throw new Fail("Only the creator can edit this case.");
        if (r.str("name").trim().isEmpty()) throw new Fail("Please enter the case title.");
        g.addProperty("name", r.str("name").trim());
        g.addProperty("desc", r.str("desc"));
        g.add("attachments", r.arr("attachments"));
        if (r.body.has("tags")) g.add("tags", r.arr("tags"));
        return ok("Case updated.", group(state.touch(g)));
    }

    /** A page of the case's history older than created_at_timestamp (0: the newest), newest first. */
    private static Reply syncChat(Req r) {
        if (state.find("chatGroups", r.str("group_id")) == null) throw new Fail("No such case.");
        long before = r.lng("created_at_timestamp", 0);
        long limit = r.lng("limit", 10);
        List<JsonObject> all = messages(r.str("group_id"));
        JsonArray data = new JsonArray();
        for (int i = all.size() - 1; i >= 0 && data.size() < limit; i--) {
            if (before == 0 || l(all.get(i), "created_at_timestamp", 0) < before) data.add(message(all.get(i)));
        }
        return ok("Chats synced.", data);
    }

    /** Stores the "file" part under /uploads/{folder}/ and answers its path. */
    private static Reply upload(Req r) {
        byte[] file = r.files.get("file");
        if (file == null || file.length == 0) throw new Fail("No file received.");
        String folder = r.header("folder").replaceAll("[^\\w-]", "");
        String path = "/uploads/" + (folder.isEmpty() ? "chat" : folder) + "/" + state.tick() + ".jpg";
        state.files.put(path, file);
        JsonArray files = new JsonArray();
        files.add(obj("absolute_path", path, "size", file.length));
        return ok("File uploaded.", obj("files", files));
    }

    // ---------------------------------------------------------------- shared with ChatSocket

    /** Stores one message a user sent (call under LOCK); answers it as the app reads it. */
    static JsonObject saveMessage(JsonObject m) {
        JsonObject rec = obj("group_id", s(m, "group_id"), "user_id", s(m, "user_id"), "comment", s(m, "comment"),
                "temp_id", s(m, "_temp_id"), "parent_id", m.get("parent_id"), "status", 1);
        if (m.has("attachment") && m.get("attachment").isJsonObject()) rec.add("attachment", m.getAsJsonObject("attachment"));
        rec.addProperty("created_at_timestamp", state.tick());
        return message(state.add("chatMessages", rec));
    }

    /** The user has read the case up to now (call under LOCK). */
    static void markRead(String group, String user) {
        JsonObject read = state.first("chatReads", x -> s(x, "group_id").equals(group) && s(x, "user_id").equals(user));
        if (read == null) state.add("chatReads", obj("group_id", group, "user_id", user));
        else state.touch(read);
    }

    private static long readAt(String group, String user) {
        return state.at(state.first("chatReads", x -> s(x, "group_id").equals(group) && s(x, "user_id").equals(user)));
    }

    private static List<JsonObject> messages(String group) {
        List<JsonObject> list = new ArrayList<>(state.where("chatMessages", m -> s(m, "group_id").equals(group)));
        list.sort(Comparator.comparingLong(m -> l(m, "created_at_timestamp", 0)));
        return list;
    }

    private static JsonObject group(JsonObject g) {
        JsonObject o = State.pub(g);
        o.remove("conference");
        return o;
    }

    /** A message as the app reads it: user_id is the sender {id, name, cell}, _temp_id the sender's id for it. */
    private static JsonObject message(JsonObject m) {
        JsonObject o = State.pub(m);
        JsonObject u = state.find("users", s(m, "user_id"));
        o.add("user_id", obj("id", s(m, "user_id"), "name", u == null ? "" : s(u, "name"), "cell", u == null ? "" : s(u, "cell")));
        o.add("_temp_id", o.remove("temp_id"));
        if (!o.has("attachment")) o.add("attachment", new JsonObject());
        return o;
    }

    private static long isoMillis(String text) {
        try {
            return text.isEmpty() ? 0 : java.time.Instant.parse(text).toEpochMilli();
        } catch (java.time.format.DateTimeParseException e) {
            return 0;
        }
    }

    static JsonElement parse(String json) {
        return com.google.gson.JsonParser.parseString(json);
    }
}
