/*
 * Registers test-only routes: the last OTP for a cell (404 if none), dumping or upserting a table,
 * reloading the seed, and deleting a record by id.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import static stubserver.StandInServer.*;

/** Stub-only paths (no app calls them): the SMS gateway's outbox and the state, for tests and runs. */
final class StubPaths {
    private StubPaths() {
    }

    static void register() {
        route("GET", "/stub/last-otp/{cell}", r -> {
            String code = state.otps.get(AccountPaths.digits(r.param("cell")));
            return code == null ? new Reply(404, "text/plain", "no code sent to " + r.param("cell")) : new Reply(200, "text/plain", code);
        });
        route("GET", "/stub/state/{table}", r -> {
            JsonArray a = new JsonArray();
            state.t(r.param("table")).forEach(x -> a.add(x.deepCopy()));
            return new Reply(200, "application/json", GSON.toJson(a));
        });
        route("POST", "/stub/state/{table}", r -> {
            JsonObject found = state.find(r.param("table"), r.str("id"));
            JsonObject x = found != null ? found : state.add(r.param("table"), r.body);
            if (found != null) r.body.entrySet().forEach(e -> x.add(e.getKey(), e.getValue()));
            return new Reply(200, "application/json", GSON.toJson(state.touch(x)));
        });
        route("POST", "/stub/reset", r -> {
            state = State.load(java.nio.file.Paths.get(System.getProperty("standin.seed", "stubs/seed.json")));
            return new Reply(200, "text/plain", "reset");
        });
        route("POST", "/stub/delete/{table}/{id}", r -> state.delete(r.param("table"), state.find(r.param("table"), r.param("id")), null)
                ? new Reply(200, "text/plain", "deleted") : new Reply(404, "text/plain", "no such record"));
    }
}
