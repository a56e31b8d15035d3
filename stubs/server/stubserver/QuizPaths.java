package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static stubserver.StandInServer.*;

/** Quiz results (checked against the right answers, poll votes always right, scored +10 / -5, kept per user and category) and IPL ratings. */
final class QuizPaths {
    static final int RIGHT_SCORE = 10, WRONG_SCORE = -5;

    private QuizPaths() {
    }

    static void register() {
        route("POST", "/question-answer-result", QuizPaths::result);
        route("POST", "/admin/ipl-result/create", QuizPaths::ipl);
    }

    static JsonObject result(String uid, String categoryId) {
        return state.first("quizResults", x -> s(x, "user").equals(uid) && s(x, "category").equals(categoryId));
    }

    /** The user's IPL ratings of a group (speaker "") or of one of its speakers. */
    static JsonArray iplRatings(String uid, String group, String speaker) {
        JsonArray out = new JsonArray();
        for (JsonObject x : state.where("iplRatings", x -> s(x, "user").equals(uid) && s(x, "group").equals(group) && s(x, "speaker").equals(speaker))) {
            JsonObject o = obj("group", group, "rating_param", s(x, "rating_param"), "rate", l(x, "rate", 0));
            if (!speaker.isEmpty()) o.addProperty("speaker", speaker);
            out.add(o);
        }
        return out;
    }

    private static Reply result(Req r) {
        String uid = r.str("user_id");
        AccountPaths.user(uid);
        JsonObject cat = state.find("categories", r.str("category_id"));
        if (cat == null || !s(cat, "conference").equals(r.str("conference_id"))) throw new Fail("Unknown quiz.");
        JsonArray answers = new JsonArray();
        int right = 0, wrong = 0;
        for (JsonElement el : r.arr("answers")) {
            JsonObject in = el.getAsJsonObject();
            JsonObject q = state.find("questions", s(in, "que"));
            if (q == null || !s(q, "category_id").equals(s(cat, "id"))) throw new Fail("Unknown question.");
            // a poll question has no right answer: any vote counts as right, as the app stores it
            boolean ok = s(q, "ans").isEmpty() || s(q, "ans").equals(s(in, "ans"));
            if (ok) right++;
            else wrong++;
            answers.add(obj("que", s(q, "id"), "ans", s(in, "ans"), "is_right", ok));
        }
        JsonObject x = result(uid, s(cat, "id"));
        if (x == null) x = state.add("quizResults", obj("user", uid, "category", s(cat, "id"), "conference", s(cat, "conference")));
        x.add("answers", answers);
        x.addProperty("right_ans", right);
        x.addProperty("wrong_ans", wrong);
        x.addProperty("score", right * RIGHT_SCORE + wrong * WRONG_SCORE);
        state.touch(x);
        long total = state.where("quizResults", y -> s(y, "user").equals(uid)).stream().mapToLong(y -> l(y, "score", 0)).sum();
        return ok("Submitted.", obj("category_id", s(cat, "id"), "right_ans", right, "wrong_ans", wrong, "score", l(x, "score", 0),
                "total_score", total));
    }

    private static Reply ipl(Req r) {
        String uid = r.str("user");
        AccountPaths.user(uid);
        JsonArray in = r.arr("ratting");
        if (in.size() == 0) throw new Fail("No rating received.");
        for (JsonElement el : in) {
            JsonObject x = el.getAsJsonObject();
            JsonObject group = state.find("iplGroups", s(x, "group"));
            if (group == null || !s(group, "conference").equals(r.str("conference_id"))) throw new Fail("Unknown group.");
            if (state.find("iplSettings", s(x, "rating_param")) == null) throw new Fail("Unknown rating parameter.");
            String speaker = s(x, "speaker");
            if (!speaker.isEmpty() && state.first("iplSpeakers", y -> s(y, "id").equals(speaker) && s(y, "group").equals(s(group, "id"))) == null) {
                throw new Fail("Unknown speaker.");
            }
            long rate = l(x, "rate", -1);
            if (rate < 0) throw new Fail("A rating needs a value.");
            JsonObject saved = state.first("iplRatings", y -> s(y, "user").equals(uid) && s(y, "group").equals(s(group, "id"))
                    && s(y, "speaker").equals(speaker) && s(y, "rating_param").equals(s(x, "rating_param")));
            if (saved == null) saved = state.add("iplRatings", obj("user", uid, "group", s(group, "id"), "speaker", speaker,
                    "rating_param", s(x, "rating_param"), "conference", s(group, "conference")));
            saved.addProperty("rate", rate);
            state.touch(saved);
        }
        return ok("Successfully submitted.", obj("saved", in.size()));
    }
}
