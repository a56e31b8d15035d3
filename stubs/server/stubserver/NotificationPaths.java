package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;

import static stubserver.StandInServer.*;

/** The notification list: what the conference sent to everyone or to this user since last_sync (millis), newest first. */
final class NotificationPaths {
    private NotificationPaths() {
    }

    static void register() {
        route("POST", "/notification/track/list", NotificationPaths::list);
    }

    private static Reply list(Req r) {
        String cid = r.str("conference_id"), uid = r.str("user_id");
        AccountPaths.conference(cid);
        long since = r.lng("last_sync", 1);
        List<JsonObject> list = state.where("notifications", x -> s(x, "conference").equals(cid)
                && (s(x, "user").isEmpty() || s(x, "user").equals(uid)) && l(x, "_created", 0) > since);
        list.sort(Comparator.comparingLong((JsonObject x) -> l(x, "_created", 0)).reversed());
        JsonArray out = new JsonArray();
        list.forEach(x -> out.add(State.pub(x)));
        return ok("", out);
    }
}
