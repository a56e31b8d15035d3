package stubserver;

import com.google.gson.JsonObject;

import java.security.SecureRandom;

import static stubserver.StandInServer.*;

/** Sign-in and profile paths: cell check with OTP (the SMS gateway stand-in), register, update, member request, version. */
final class AccountPaths {
    private static final SecureRandom RANDOM = new SecureRandom();

    private AccountPaths() {
    }

    static void register() {
        route("POST", "/api/v1/check-cell-number", AccountPaths::checkCell);
        route("POST", "/user/check-otp", AccountPaths::checkOtp);
        route("POST", "/image-upload", AccountPaths::upload);
        route("POST", "/user/register", AccountPaths::register);
        route("POST", "/user/update", AccountPaths::update);
        route("POST", "/user/member-request", AccountPaths::memberRequest);
        route("GET", "/user/view/{id}", r -> ok("", State.pub(user(r.param("id")))));
        route("GET", "/active-version/{platform}/{conference}", AccountPaths::version);
    }

    // ---------------------------------------------------------------- shared lookups

    static JsonObject conference(String id) {
        JsonObject c = state.find("conferences", id);
        if (c == null) throw new Fail("Unknown conference.");
        return c;
    }

    static JsonObject user(String id) {
        JsonObject u = state.find("users", id);
        if (u == null) throw new Fail("Unknown user.");
        return u;
    }

    static JsonObject member(String id) {
        JsonObject u = user(id);
        if (!b(u, "is_authenticated")) throw new Fail("Only authenticated members can do this.");
        return u;
    }

    static String digits(String cell) {
        return cell.replaceAll("\\D", "");
    }

    /** The conference as the app reads it at login and in sync-data. */
    static JsonObject conferencePub(JsonObject c) {
        JsonObject o = State.pub(c);
        o.remove("identifier");
        o.remove("pages");
        return o;
    }

    /** The SMS gateway: a new random code for the cell, kept until checked. */
    static void sendOtp(JsonObject user) {
        state.otps.put(digits(s(user, "cell")), String.format("%04d", RANDOM.nextInt(10000)));
    }

    // ---------------------------------------------------------------- paths

    private static Reply checkCell(Req r) {
        JsonObject conf = state.first("conferences", c -> s(c, "identifier").equals(r.str("identifier")));
        if (conf == null) throw new Fail("Unknown application.");
        String cell = digits(r.str("cell"));
        if (cell.isEmpty()) throw new Fail("Please enter the cell number.");
        JsonObject u = state.first("users", x -> digits(s(x, "cell")).equals(cell) && s(x, "conference").equals(s(conf, "id"))
                && (r.str("country_code").isEmpty() || digits(s(x, "country_code")).equals(digits(r.str("country_code")))));
        if (u == null) return json(obj("flag", false, "message", "This number is not registered.", "data", obj("conference", conferencePub(conf))));
        boolean skip = b(conf, "skipLoginOTPAuth");
        if (!skip) sendOtp(u);
        JsonObject data = State.pub(u);
        data.add("conference", conferencePub(conf));
        return ok(skip ? "Logged in." : "OTP sent to your number.", data);
    }

    private static Reply checkOtp(Req r) {
        JsonObject u = user(r.str("user_id"));
        String key = digits(s(u, "cell"));
        String code = state.otps.get(key);
        if (code == null || !code.equals(r.str("code").trim())) throw new Fail("The OTP code is not valid.");
        state.otps.remove(key);
        return ok("OTP verified.", State.pub(u));
    }

    private static Reply upload(Req r) {
        byte[] image = r.files.get("image");
        if (image == null || image.length == 0) throw new Fail("No image received.");
        String folder = r.header("folder").replaceAll("[^\\w-]", "");
        String path = "/uploads/" + (folder.isEmpty() ? "misc" : folder) + "/" + state.tick() + ".jpg";
        state.files.put(path, image);
        return ok("Image uploaded.", obj("image", path));
    }

    private static Reply register(Req r) {
        JsonObject conf = conference(r.str("conference_id"));
        String cell = digits(r.str("cell"));
        if (r.str("name").trim().isEmpty() || cell.isEmpty()) throw new Fail("Name and cell number are required.");
        if (state.first("users", x -> digits(s(x, "cell")).equals(cell) && s(x, "conference").equals(s(conf, "id"))) != null) {
            throw new Fail("This number is already registered.");
        }
        JsonObject u = obj("conference", s(conf, "id"), "type", l(r.body, "type", 3), "is_member", false, "is_authenticated", false,
                "req_as_member", r.bool("req_as_member"));
        copyProfile(r, u);
        u.addProperty("cell", r.str("cell"));
        state.add("users", u);
        if (r.bool("is_otp") && !b(conf, "skipLoginOTPAuth")) sendOtp(u);
        return ok("Registered.", State.pub(u));
    }

    private static Reply update(Req r) {
        JsonObject u = user(r.str("user_id"));
        if (r.body.has("name") && r.str("name").trim().isEmpty()) throw new Fail("Name is required.");
        copyProfile(r, u);
        state.touch(u);
        return ok("Profile updated.", State.pub(u));
    }

    /** Profile fields the request carries; image "false" means no new picture. */
    private static void copyProfile(Req r, JsonObject u) {
        for (String k : new String[]{"name", "city", "cell2", "email", "country_code", "country_iso_code", "education", "designation"}) {
            if (r.body.has(k) && !r.body.get(k).isJsonNull()) u.addProperty(k, r.str(k).trim());
        }
        String image = r.str("image");
        if (!image.isEmpty() && !image.equals("false")) u.addProperty("image", image);
    }

    private static Reply memberRequest(Req r) {
        JsonObject u = user(r.str("user_id"));
        conference(r.str("conference_id"));
        u.addProperty("req_as_member", r.bool("req_as_member"));
        state.touch(u);
        String message = b(u, "is_authenticated") ? "You are already an authenticated member."
                : "Your request has been sent to the organisers for approval.";
        return ok(message, obj("is_member", b(u, "is_member"), "is_authenticated", b(u, "is_authenticated"), "req_as_member", b(u, "req_as_member")));
    }

    private static Reply version(Req r) {
        conference(r.param("conference"));
        JsonObject v = state.first("versions", x -> s(x, "conference").equals(r.param("conference")) && s(x, "platform").equals(r.param("platform")));
        if (v == null) throw new Fail("No active version for this platform.");
        return ok("", obj("name", s(v, "name"), "is_hard_update", b(v, "is_hard_update")));
    }
}
