package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static stubserver.StandInServer.*;

/** Sessions: detail, attendance, ratings (aggregated), comments / live questions, notes, things to do. */
final class AgendaPaths {
    private AgendaPaths() {
    }

    static void register() {
        route("POST", "/api/v1/event/view", AgendaPaths::view);
        route("POST", "/api/v1/event/attend", AgendaPaths::attend);
        route("POST", "/api/v1/event/rating/upsert", AgendaPaths::rate);
        route("POST", "/event/rating/sync", AgendaPaths::ratingSync);
        route("POST", "/api/v1/event/comment/sync", AgendaPaths::comments);
        route("POST", "/event/note/add-update", AgendaPaths::saveNotes);
        route("POST", "/event/note/destroy", AgendaPaths::destroyNotes);
        route("GET", "/page/{name}", AgendaPaths::page);
    }

    static JsonObject event(String id) {
        JsonObject e = state.find("events", id);
        if (e == null) throw new Fail("Unknown session.");
        return e;
    }

    static JsonObject attendance(String uid, String eventId) {
        return state.first("attendance", x -> s(x, "user").equals(uid) && s(x, "event").equals(eventId));
    }

    /** The event as sync-data sends it to this user: willAttend and the rating averages added. */
    static JsonObject eventPub(JsonObject e, String uid) {
        JsonObject o = State.pub(e);
        o.addProperty("willAttend", b(attendance(uid, s(e, "id")), "attending"));
        o.add("averageRatings", averages(s(e, "id")));
        return o;
    }

    /** Per rating type: average, number of users and users per star. */
    static JsonArray averages(String eventId) {
        List<JsonObject> ratings = state.where("ratings", x -> s(x, "event").equals(eventId));
        Set<String> types = new LinkedHashSet<>();
        for (JsonElement t : a(state.find("events", eventId), "rating_types")) types.add(s(t.getAsJsonObject(), "id"));
        ratings.forEach(x -> types.add(s(x, "type")));
        JsonArray out = new JsonArray();
        for (String type : types) {
            int[] stars = new int[6];
            int count = 0, sum = 0;
            for (JsonObject x : ratings) {
                if (!s(x, "type").equals(type)) continue;
                int v = (int) l(x, "rating", 0);
                stars[v]++;
                count++;
                sum += v;
            }
            JsonObject byStar = new JsonObject();
            for (int i = 1; i <= 5; i++) byStar.addProperty(String.valueOf(i), stars[i]);
            out.add(obj("type", type, "avgRating", count == 0 ? 0 : Math.round(sum * 10.0 / count) / 10.0, "totalUserCount", count,
                    "userCountByRating", byStar));
        }
        return out;
    }

    static JsonArray userRatings(String eventId, String uid) {
        JsonArray out = new JsonArray();
        for (JsonObject x : state.where("ratings", x -> s(x, "event").equals(eventId) && s(x, "user").equals(uid))) {
            out.add(obj("type", s(x, "type"), "rating", l(x, "rating", 0)));
        }
        return out;
    }

    private static Reply view(Req r) {
        JsonObject e = event(r.str("event_id"));
        String uid = r.str("user_id");
        JsonArray attended = new JsonArray();
        for (JsonObject x : state.where("attendance", x -> s(x, "event").equals(s(e, "id")) && b(x, "attending"))) {
            JsonObject u = state.find("users", s(x, "user"));
            if (u != null) attended.add(obj("id", s(u, "id"), "name", s(u, "name"), "cell", s(u, "cell"), "image", s(u, "image"),
                    "designation", s(u, "designation")));
        }
        JsonObject data = eventPub(e, uid);
        data.add("userRatings", userRatings(s(e, "id"), uid));
        data.add("attendedUsers", attended);
        return ok("", data);
    }

    private static Reply attend(Req r) {
        JsonObject e = event(r.str("event_id"));
        AccountPaths.user(r.str("user_id"));
        boolean attend = r.bool("willAttend");
        if (attend && b(e, "is_cancelled")) throw new Fail("This session is cancelled.");
        JsonObject x = attendance(r.str("user_id"), s(e, "id"));
        if (x == null) x = state.add("attendance", obj("user", r.str("user_id"), "event", s(e, "id"), "conference", s(e, "conference")));
        x.addProperty("attending", attend);
        state.touch(x);
        long count = state.where("attendance", y -> s(y, "event").equals(s(e, "id")) && b(y, "attending")).size();
        return ok(attend ? "You are attending this session." : "You are no longer attending this session.",
                obj("event_id", s(e, "id"), "willAttend", attend, "attendingCount", count));
    }

    /** Star ratings per user, event and rating type; 0 withdraws the rating. */
    private static Reply rate(Req r) {
        String uid = r.str("user_id");
        AccountPaths.member(uid);
        Set<String> events = new LinkedHashSet<>();
        for (JsonElement el : r.arr("ratings")) {
            JsonObject in = el.getAsJsonObject();
            JsonObject e = event(s(in, "reference_id"));
            String type = s(in, "type");
            long value = l(in, "rating", -1);
            if (state.find("ratingTypes", type) == null) throw new Fail("Unknown rating type.");
            if (value < 0 || value > 5) throw new Fail("A rating is from 1 to 5.");
            JsonObject x = state.first("ratings", y -> s(y, "user").equals(uid) && s(y, "event").equals(s(e, "id")) && s(y, "type").equals(type));
            if (value == 0) {
                if (x != null) state.t("ratings").remove(x);
            } else {
                if (x == null) x = state.add("ratings", obj("user", uid, "event", s(e, "id"), "type", type));
                x.addProperty("rating", value);
                state.touch(x);
            }
            state.touch(e);
            events.add(s(e, "id"));
        }
        if (events.isEmpty()) throw new Fail("No rating received.");
        JsonArray avg = new JsonArray(), mine = new JsonArray();
        for (String id : events) {
            avg.addAll(averages(id));
            mine.addAll(userRatings(id, uid));
        }
        return ok("Thank you for rating.", obj("averageRating", avg, "userRating", mine));
    }

    /** Offline overall ratings and comments kept on the device, sent in one batch. */
    private static Reply ratingSync(Req r) {
        String uid = r.str("user");
        JsonObject u = AccountPaths.user(uid);
        int ratings = 0, comments = 0;
        for (JsonElement el : r.arr("ratings")) {
            JsonObject in = el.getAsJsonObject();
            JsonObject e = event(s(in, "event"));
            JsonObject x = state.first("sessionRatings", y -> s(y, "user").equals(uid) && s(y, "event").equals(s(e, "id")));
            if (x == null) x = state.add("sessionRatings", obj("user", uid, "event", s(e, "id")));
            x.addProperty("rating", l(in, "rating", 0));
            state.touch(x);
            ratings++;
        }
        for (JsonElement el : r.arr("comments")) {
            JsonObject in = el.getAsJsonObject();
            String eventId = s(in, "event").isEmpty() ? s(in, "event_id") : s(in, "event");
            if (s(in, "comment").trim().isEmpty()) continue;
            addComment(event(eventId), u, s(in, "comment"));
            comments++;
        }
        return ok("Synced.", obj("ratings", ratings, "comments", comments));
    }

    private static JsonObject addComment(JsonObject e, JsonObject u, String text) {
        return state.add("comments", obj("event", s(e, "id"), "conference", s(e, "conference"), "comment", text, "approve_status", 1,
                "is_private", false, "is_public", true, "device_id", "",
                "user", obj("id", s(u, "id"), "name", s(u, "name"), "image", s(u, "image"))));
    }

    /** Questions to a session: adds the new ones, answers those created after last_sync (millis). */
    private static Reply comments(Req r) {
        JsonObject e = event(r.str("event_id"));
        JsonArray in = r.arr("comments");
        if (in.size() > 0) {
            JsonObject u = AccountPaths.user(r.str("user_id"));
            if (!b(e, "is_active")) throw new Fail("Questions are closed for this session.");
            for (JsonElement el : in) {
                String text = s(el.getAsJsonObject(), "comment");
                if (!text.trim().isEmpty()) addComment(e, u, text);
            }
        }
        long since = r.lng("last_sync", 0);
        JsonArray list = new JsonArray();
        for (JsonObject c : state.where("comments", x -> s(x, "event").equals(s(e, "id")) && l(x, "_created", 0) > since)) list.add(State.pub(c));
        return ok(in.size() > 0 ? "Question submitted." : "", obj("list", list));
    }

    private static Reply saveNotes(Req r) {
        String uid = r.str("user");
        AccountPaths.user(uid);
        JsonArray saved = new JsonArray();
        for (JsonElement el : r.arr("list")) {
            JsonObject in = el.getAsJsonObject();
            JsonObject e = event(s(in, "event"));
            if (s(in, "note").trim().isEmpty()) throw new Fail("A note cannot be empty.");
            JsonObject n = state.first("notes", x -> s(x, "user").equals(uid) && s(x, "event").equals(s(e, "id")));
            if (n == null) n = state.add("notes", obj("user", uid, "event", s(e, "id"), "conference", s(e, "conference")));
            n.addProperty("note", s(in, "note"));
            state.touch(n);
            state.deleted.removeIf(x -> s(x, "table").equals("notes") && s(x, "user").equals(uid) && s(x, "id").equals(s(e, "id")));
            saved.add(obj("event", s(e, "id"), "note", s(in, "note")));
        }
        return ok("Notes saved.", obj("list", saved));
    }

    private static Reply destroyNotes(Req r) {
        String uid = r.str("user");
        AccountPaths.user(uid);
        JsonArray removed = new JsonArray();
        for (JsonElement el : r.arr("events")) {
            String eventId = el.getAsString();
            JsonObject n = state.first("notes", x -> s(x, "user").equals(uid) && s(x, "event").equals(eventId));
            if (n == null) continue;
            state.t("notes").remove(n);
            state.deleted.add(obj("table", "notes", "id", eventId, "at", state.tick(), "user", uid));
            removed.add(eventId);
        }
        return ok("Notes deleted.", obj("events", removed));
    }

    /** A conference page (e.g. things-to-do) as HTML, from the conference's "pages". */
    private static Reply page(Req r) {
        JsonObject conf = state.first("conferences", c -> c.has("pages") && c.getAsJsonObject("pages").has(r.param("name")));
        if (conf == null) return new Reply(404, "text/html", "<html><body>Page not found.</body></html>");
        JsonObject page = conf.getAsJsonObject("pages").getAsJsonObject(r.param("name"));
        StringBuilder sb = new StringBuilder("<html><head><meta name=\"viewport\" content=\"width=device-width\"><title>")
                .append(esc(s(page, "title"))).append("</title></head><body><h2>").append(esc(s(page, "title"))).append("</h2>");
        for (JsonElement el : a(page, "items")) {
            JsonObject item = el.getAsJsonObject();
            sb.append("<h4>").append(esc(s(item, "name"))).append("</h4><p>").append(esc(s(item, "desc"))).append("</p>");
        }
        return html(sb.append("</body></html>").toString());
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
