/*
 * Answers /sync-data with the conference's records whose "_at" is later than last_sync, each
 * passed through State.pub. Events, quiz categories and IPL groups are sent whole when they or the
 * user's own attendance, results, questions, speakers or ratings changed, while notes are sent
 * only for the user's own changed ones. Deletions logged after last_sync go under the keys of
 * DELETED_KEYS, skipping other users' entries. A first sync (last_sync of 1 or less, or missing)
 * gets every key with an empty list. The reply's last_sync comes from State.tick, so the next sync
 * picks up only later changes.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

import static stubserver.StandInServer.*;

/** /sync-data: the conference's records changed since last_sync, as the user sees them, and what was deleted since. */
final class SyncPaths {
    /** table → key of the sync's "deleted" object. */
    static final Map<String, String> DELETED_KEYS = new LinkedHashMap<>();

    static {
        String[] pairs = {"events", "event", "meals", "meal", "questions", "queAns", "categories", "queCategory", "speakers", "speaker",
                "community", "community", "iplSpeakers", "ipl_speaker", "iplGroups", "ipl_group", "iplSettings", "ipl_setting",
                "notes", "eventNote", "users", "user", "tags", "tagColors", "ratingTypes", "ratingMaster"};
        for (int i = 0; i < pairs.length; i += 2) DELETED_KEYS.put(pairs[i], pairs[i + 1]);
    }

    private SyncPaths() {
    }

    static void register() {
        route("POST", "/sync-data", SyncPaths::sync);
    }

    private static Reply sync(Req r) {
        JsonObject conf = AccountPaths.conference(r.str("conference_id"));
        String cid = s(conf, "id");
        String uid = r.str("user_id");
        long since = r.lng("last_sync", 1);
        JsonObject d = new JsonObject();
        if (state.at(conf) > since) d.add("conference", AccountPaths.conferencePub(conf));
        d.add("tagColors", changed("tags", cid, since));
        d.add("ratingTypes", changed("ratingTypes", cid, since));

        JsonArray events = new JsonArray();
        for (JsonObject e : state.where("events", x -> s(x, "conference").equals(cid))) {
            if (state.at(e) > since || state.at(AgendaPaths.attendance(uid, s(e, "id"))) > since) events.add(AgendaPaths.eventPub(e, uid));
        }
        d.add("event", events);

        JsonArray notes = new JsonArray();
        for (JsonObject n : state.where("notes", x -> s(x, "user").equals(uid) && s(x, "conference").equals(cid) && state.at(x) > since)) {
            JsonObject e = state.find("events", s(n, "event"));
            notes.add(obj("event", obj("id", s(n, "event"), "title", s(e, "title")), "note", s(n, "note")));
        }
        d.add("eventNote", notes);
        d.add("meal", changed("meals", cid, since));
        d.add("category", changed("categories", cid, since));
        d.add("queAns", queAns(cid, uid, since));
        d.add("community", changed("community", cid, since));
        d.add("speaker", changed("speakers", cid, since));
        d.add("ipl_setting", changed("iplSettings", cid, since));
        d.add("ipl", ipl(cid, uid, since));

        JsonObject deleted = new JsonObject();
        DELETED_KEYS.values().forEach(k -> deleted.add(k, new JsonArray()));
        if (since > 1) {
            for (JsonObject x : state.deleted) {
                String key = DELETED_KEYS.get(s(x, "table"));
                if (key == null || l(x, "at", 0) <= since || (x.has("user") && !s(x, "user").equals(uid))) continue;
                deleted.getAsJsonArray(key).add(s(x, "id"));
            }
        }
        d.add("deleted", deleted);
        d.addProperty("last_sync", state.tick());
        return ok("", d);
    }

    static JsonArray changed(String table, String cid, long since) {
        JsonArray a = new JsonArray();
        for (JsonObject x : state.where(table, x -> s(x, "conference").equals(cid) && state.at(x) > since)) a.add(State.pub(x));
        return a;
    }

    /** Questions by category, each with the user's own answer ("attend") once results were sent. */
    private static JsonArray queAns(String cid, String uid, long since) {
        JsonArray out = new JsonArray();
        for (JsonObject c : state.where("categories", x -> s(x, "conference").equals(cid))) {
            String catId = s(c, "id");
            JsonObject result = QuizPaths.result(uid, catId);
            boolean changed = state.at(c) > since || state.at(result) > since
                    || state.first("questions", q -> s(q, "category_id").equals(catId) && state.at(q) > since) != null;
            if (!changed) continue;
            JsonArray questions = new JsonArray();
            for (JsonObject q : state.where("questions", q -> s(q, "category_id").equals(catId))) {
                JsonObject o = State.pub(q);
                if (result != null) {
                    for (var a : a(result, "answers")) {
                        if (s(a.getAsJsonObject(), "que").equals(s(q, "id"))) {
                            o.add("attend", obj("ans", s(a.getAsJsonObject(), "ans"), "is_right", b(a.getAsJsonObject(), "is_right")));
                        }
                    }
                }
                questions.add(o);
            }
            out.add(obj("category", obj("id", catId, "name", s(c, "name")), "questions", questions));
        }
        return out;
    }

    /** IPL groups with their speakers and the user's own ratings. */
    private static JsonArray ipl(String cid, String uid, long since) {
        JsonArray out = new JsonArray();
        for (JsonObject g : state.where("iplGroups", x -> s(x, "conference").equals(cid))) {
            String gid = s(g, "id");
            boolean changed = state.at(g) > since
                    || state.first("iplSpeakers", x -> s(x, "group").equals(gid) && state.at(x) > since) != null
                    || state.first("iplRatings", x -> s(x, "group").equals(gid) && s(x, "user").equals(uid) && state.at(x) > since) != null;
            if (!changed) continue;
            JsonArray speakers = new JsonArray();
            for (JsonObject sp : state.where("iplSpeakers", x -> s(x, "group").equals(gid))) {
                JsonObject o = State.pub(sp);
                o.add("rating", QuizPaths.iplRatings(uid, gid, s(sp, "id")));
                speakers.add(o);
            }
            JsonObject o = State.pub(g);
            o.add("speakers", speakers);
            o.add("rating", QuizPaths.iplRatings(uid, gid, ""));
            out.add(o);
        }
        return out;
    }
}
