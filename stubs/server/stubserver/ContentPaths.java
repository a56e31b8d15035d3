package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;

import static stubserver.StandInServer.*;

/** Speakers, presenters, videos, exhibitors, delegate directory with contact sharing, contact us, registration form. */
final class ContentPaths {
    /** Contact share status: 0 requested, 1 shared, 2 declined; 3 (no record) = nothing asked yet. */
    static final int SHARED = 1, NONE = 3;

    private ContentPaths() {
    }

    static void register() {
        route("POST", "/admin/speaker/list", r -> ok("", sorted("speakers", r.str("conference_id"))));
        route("POST", "/admin/speaker-contact-mail", ContentPaths::speakerMail);
        route("POST", "/api/v1/presenter/sync", r -> since("presenters", r));
        // The thumbnail route just below answers every id with image/png data made by State.png,
        // unlike img.youtube.com, which serves a JPEG frame taken from the video itself.
        route("POST", "/api/v1/youtube-url/sync", r -> since("videos", r));
        // video thumbnails (img.youtube.com/vi/<id>/0.jpg): a picture of the id
        route("GET", "/vi/{id}/0.jpg", r -> new Reply(200, "image/png", State.png(r.param("id"))));
        route("POST", "/admin/product/list", r -> ok("", sorted("exhibitors", r.str("conference_id"))));
        route("POST", "/api/v1/e-directory/with-shared-list", ContentPaths::directory);
        route("POST", "/contact-share/upsert", ContentPaths::share);
        route("POST", "/contact-us", ContentPaths::contactUs);
        route("GET", "/regform-new.pdf", ContentPaths::regform);
    }

    /** The conference's records of a table in their "sequence" order. */
    private static JsonArray sorted(String table, String conferenceId) {
        AccountPaths.conference(conferenceId);
        List<JsonObject> list = state.where(table, x -> s(x, "conference").equals(conferenceId));
        list.sort(Comparator.comparingLong(x -> l(x, "sequence", 0)));
        JsonArray out = new JsonArray();
        list.forEach(x -> out.add(State.pub(x)));
        return out;
    }

    /** {list: records changed since last_sync, last_sync}. */
    private static Reply since(String table, Req r) {
        String cid = r.str("conference_id");
        AccountPaths.conference(cid);
        return ok("", obj("list", SyncPaths.changed(table, cid, r.lng("last_sync", 1)), "last_sync", state.tick()));
    }

    private static Reply speakerMail(Req r) {
        JsonObject from = AccountPaths.user(r.str("user"));
        JsonObject speaker = state.first("speakers", x -> s(x, "conference").equals(r.str("conference_id"))
                && !s(x, "email").isEmpty() && s(x, "email").equalsIgnoreCase(r.str("email")));
        if (speaker == null) throw new Fail("No speaker has this email address.");
        if (r.str("message").trim().isEmpty()) throw new Fail("Please write a message.");
        state.add("mails", obj("from", s(from, "id"), "to", s(speaker, "email"), "speaker", s(speaker, "id"), "message", r.str("message")));
        return ok("Your message has been sent to " + s(speaker, "name") + ".", new JsonObject());
    }

    static JsonObject shareBetween(String a, String b) {
        return state.first("shares", x -> (s(x, "req_sent_by").equals(a) && s(x, "req_sent_to").equals(b))
                || (s(x, "req_sent_by").equals(b) && s(x, "req_sent_to").equals(a)));
    }

    /** Authenticated delegates changed (or whose sharing with the user changed) since last_sync; contacts only once shared. */
    private static Reply directory(Req r) {
        String cid = r.str("conference_id");
        AccountPaths.conference(cid);
        String uid = r.str("user");
        AccountPaths.member(uid);
        long since = r.lng("last_sync", 1);
        JsonArray out = new JsonArray();
        for (JsonObject u : state.where("users", x -> s(x, "conference").equals(cid) && b(x, "is_authenticated"))) {
            JsonObject share = shareBetween(uid, s(u, "id"));
            if (state.at(u) <= since && state.at(share) <= since) continue;
            boolean visible = s(u, "id").equals(uid) || (share != null && l(share, "status", NONE) == SHARED);
            JsonObject o = obj("id", s(u, "id"), "name", s(u, "name"), "education", s(u, "education"), "designation", s(u, "designation"),
                    "image", s(u, "image"), "city", s(u, "city"), "reg_id", s(u, "reg_id"), "country_code", s(u, "country_code"),
                    "country_iso_code", s(u, "country_iso_code"), "updatedAt", State.iso(Math.max(state.at(u), state.at(share))),
                    "status", share == null ? NONE : l(share, "status", NONE), "shared_id", share == null ? "" : s(share, "id"),
                    "req_sent_by", s(share, "req_sent_by"), "req_sent_to", s(share, "req_sent_to"));
            if (visible) {
                o.addProperty("cell", s(u, "cell"));
                o.addProperty("cell2", s(u, "cell2"));
                o.addProperty("email", s(u, "email"));
            }
            out.add(o);
        }
        return ok("", out);
    }

    /** One share record per pair of users; a new request (status 0) makes the sender the requester. */
    private static Reply share(Req r) {
        String uid = r.str("user"), to = r.str("req_sent_to");
        AccountPaths.member(uid);
        AccountPaths.user(to);
        if (uid.equals(to)) throw new Fail("You cannot share contact with yourself.");
        long status = r.lng("status", -1);
        if (status < 0 || status > 3) throw new Fail("Unknown share status.");
        JsonObject x = shareBetween(uid, to);
        if (x == null) x = state.add("shares", obj("conference", r.str("conference_id"), "req_sent_by", uid, "req_sent_to", to));
        if (status == 0) {
            x.addProperty("req_sent_by", uid);
            x.addProperty("req_sent_to", to);
        }
        x.addProperty("status", status);
        state.touch(x);
        JsonObject data = State.pub(x);
        data.addProperty("shared_id", s(x, "id"));
        return ok(status == SHARED ? "Contact shared." : status == 0 ? "Request sent." : "Updated.", data);
    }

    private static Reply contactUs(Req r) {
        AccountPaths.conference(r.str("conference_id"));
        if (r.str("query").trim().isEmpty()) throw new Fail("Please enter your query.");
        JsonObject u = r.str("user_id").isEmpty() ? null : AccountPaths.user(r.str("user_id"));
        String name = u != null ? s(u, "name") : r.str("name"), email = u != null ? s(u, "email") : r.str("email");
        state.add("queries", obj("conference", r.str("conference_id"), "user", u == null ? null : s(u, "id"), "name", name, "email", email,
                "query", r.str("query")));
        return ok("Thank you" + (name.isEmpty() ? "" : ", " + name) + ". We will get back to you soon.", new JsonObject());
    }

    private static Reply regform(Req r) {
        JsonObject conf = state.t("conferences").get(0);
        return new Reply(200, "application/pdf", State.pdf("Registration form - " + s(conf, "title")));
    }
}
