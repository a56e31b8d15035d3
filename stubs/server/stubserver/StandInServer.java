package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stands in for the conference backend (every api.*.example host of the app, www.conference.example)
 * and for the SMS gateway that delivers OTP codes. One in-process HTTP server on port 1344 of the address stubs/hosts gives (127.0.0.1)
 * (and port 80 when it can bind it); stubs/hosts maps the host names to this machine.
 * State lives in memory ({@link State}), seeded from stubs/seed.json; every answer is computed
 * from the request and that state. Paths are registered by the *Paths classes into one routing
 * table that any front (this HttpServer, or another server sharing the port) passes requests to
 * through {@link #dispatch(Req)}. Host names play no part in routing: no two hosts use one path differently.
 * Tests read and change the state through {@link #records}, {@link #put}, {@link #delete} and {@link #lastOtp}.
 */
public final class StandInServer {
    public static final int PORT = 1344;
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final Object LOCK = new Object();
    static final List<Route> ROUTES = new ArrayList<>();
    static State state;
    private static boolean started;

    private StandInServer() {
    }

    /**
     * Starts the server once per JVM. Robolectric loads test classes in its own sandbox class loaders, each with its
     * own statics, so the copy loaded by the system class loader runs the server and the others hand over to it.
     */
    public static synchronized void ensureStarted() {
        ClassLoader system = ClassLoader.getSystemClassLoader();
        if (StandInServer.class.getClassLoader() != system) {
            try {
                system.loadClass(StandInServer.class.getName()).getMethod("ensureStarted").invoke(null);
                return;
            } catch (ClassNotFoundException | NoSuchMethodException e) {
                // not on the system class path: serve from this copy
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e.getCause());
            }
        }
        if (started) return;
        String seed = System.getProperty("standin.seed", "stubs/seed.json");
        state = State.load(Paths.get(seed));
        AccountPaths.register();
        SyncPaths.register();
        AgendaPaths.register();
        ContentPaths.register();
        QuizPaths.register();
        NotificationPaths.register();
        StubPaths.register();
        ChatPaths.register();
        listen(PORT, true);
        listen(80, false);
        started = true;
    }

    /** Runs the server alone (its threads are daemons, so main waits). */
    public static void main(String[] args) throws InterruptedException {
        ensureStarted();
        System.out.println("stand-in server on http://api.example:" + PORT);
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- test API (over the stub paths)

    /** The last OTP code the SMS gateway stand-in sent to this cell, or null. */
    public static String lastOtp(String cell) {
        String[] r = call("GET", "/stub/last-otp/" + cell, null);
        return r[0].equals("200") ? r[1] : null;
    }

    /** A copy of the server's records of one table (e.g. "users", "notes", "ratings", "attendance"). */
    public static JsonArray records(String table) {
        return JsonParser.parseString(call("GET", "/stub/state/" + table, null)[1]).getAsJsonArray();
    }

    /** Adds or changes (by id) a record of a table, marking it changed now; returns the record. */
    public static JsonObject put(String table, JsonObject record) {
        return JsonParser.parseString(call("POST", "/stub/state/" + table, record.toString())[1]).getAsJsonObject();
    }

    /** Puts the state back to the seed, so each test starts from the same data. */
    public static void reset() {
        call("POST", "/stub/reset", null);
    }

    /** Deletes a record; the next sync reports it in its "deleted" lists. */
    public static boolean delete(String table, String id) {
        return call("POST", "/stub/delete/" + table + "/" + id, null)[0].equals("200");
    }

    static String[] call(String method, String path, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://api.example:" + PORT + path).openConnection();
            c.setRequestMethod(method);
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
            }
            int code = c.getResponseCode();
            InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
            return new String[]{String.valueOf(code), in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8)};
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- HTTP front

    private static void listen(int port, boolean required) {
        final HttpServer[] server = new HttpServer[1];
        final IOException[] error = new IOException[1];
        // created from a daemon thread so the server's dispatcher thread is a daemon too
        Thread t = new Thread(() -> {
            try {
                server[0] = HttpServer.create(new InetSocketAddress("api.example", port), 50);
                server[0].setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread th = new Thread(r, "stand-in-" + port);
                    th.setDaemon(true);
                    return th;
                }));
                server[0].createContext("/", ex -> {
                    URI uri = ex.getRequestURI();
                    // "//images/x.png" (a base URL ending in "/" plus a path starting with one) parses as an authority
                    String path = (uri.getScheme() == null && uri.getRawAuthority() != null ? "/" + uri.getRawAuthority() : "") + uri.getRawPath();
                    Req req = new Req(ex.getRequestMethod(), path, uri.getRawQuery(),
                            ex.getRequestHeaders().getFirst("Host"), lowerHeaders(ex.getRequestHeaders()), ex.getRequestBody().readAllBytes());
                    Reply rep = dispatch(req);
                    ex.getResponseHeaders().set("Content-Type", rep.type);
                    ex.sendResponseHeaders(rep.status, rep.body.length == 0 ? -1 : rep.body.length);
                    try (OutputStream out = ex.getResponseBody()) {
                        out.write(rep.body);
                    }
                });
                server[0].start();
            } catch (IOException e) {
                error[0] = e;
            }
        });
        t.setDaemon(true);
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (error[0] != null && required) throw new IllegalStateException("stand-in server cannot listen on " + port, error[0]);
    }

    private static Map<String, String> lowerHeaders(Map<String, List<String>> headers) {
        Map<String, String> m = new HashMap<>();
        headers.forEach((k, v) -> m.put(k.toLowerCase(Locale.ROOT), v.isEmpty() ? "" : v.get(0)));
        return m;
    }

    // ---------------------------------------------------------------- routing

    interface Handler {
        Reply handle(Req r) throws Exception;
    }

    /** A path pattern like "/user/view/{id}"; a trailing "*" matches the rest of the path. */
    static final class Route {
        final String method;
        final String[] parts;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.parts = pattern.substring(1).split("/");
            this.handler = handler;
        }

        boolean matches(Req r) {
            String[] p = r.path.substring(1).split("/");
            Map<String, String> params = new HashMap<>();
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].equals("*")) {
                    params.put("*", String.join("/", java.util.Arrays.copyOfRange(p, i, p.length)));
                    r.params = params;
                    return true;
                }
                if (i >= p.length) return false;
                if (parts[i].startsWith("{")) params.put(parts[i].substring(1, parts[i].length() - 1), p[i]);
                else if (!parts[i].equals(p[i])) return false;
            }
            if (p.length != parts.length) return false;
            r.params = params;
            return true;
        }
    }

    /** Adds a path; another front or area (e.g. chat) calls this too. */
    public static void route(String method, String pattern, Handler handler) {
        synchronized (ROUTES) {
            ROUTES.add(new Route(method, pattern, handler));
        }
    }

    /** Answers one request: routed paths first, then stored files, else 404. */
    public static Reply dispatch(Req r) {
        if (r.path.equals("/socket.io")) return ChatSocket.relay(r); // long-polls must not hold LOCK
        try {
            Route found = null;
            boolean pathKnown = false;
            synchronized (ROUTES) {
                for (Route route : ROUTES) {
                    if (route.matches(r)) {
                        pathKnown = true;
                        if (route.method.equals(r.method)) {
                            found = route;
                            break;
                        }
                    }
                }
            }
            if (found != null) found.matches(r);
            else if (pathKnown) return new Reply(405, "text/plain", "method not allowed");
            synchronized (LOCK) {
                if (found != null) {
                    r.parseBody();
                    return found.handler.handle(r);
                }
                byte[] file = state.files.get(r.path);
                if (file != null && r.method.equals("GET")) return new Reply(200, contentType(r.path), file);
            }
            return new Reply(404, "text/plain", "no such path: " + r.path);
        } catch (Fail f) {
            return fail(f.getMessage());
        } catch (com.google.gson.JsonParseException | IllegalStateException e) {
            return new Reply(400, "text/plain", "bad request: " + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            return new Reply(500, "text/plain", "server error: " + e);
        }
    }

    static String contentType(String path) {
        String p = path.toLowerCase(Locale.ROOT);
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".pdf")) return "application/pdf";
        if (p.endsWith(".html")) return "text/html; charset=utf-8";
        return "application/octet-stream";
    }

    // ---------------------------------------------------------------- request

    /** One request: path with repeated slashes collapsed, lower-case headers, body read as JSON, form or multipart. */
    public static final class Req {
        public final String method, path, host;
        final String query;
        final Map<String, String> headers;
        final byte[] raw;
        Map<String, String> params = new HashMap<>();
        JsonObject body = new JsonObject();
        final Map<String, byte[]> files = new HashMap<>();

        public Req(String method, String rawPath, String rawQuery, String host, Map<String, String> headers, byte[] raw) {
            this.method = method.toUpperCase(Locale.ROOT);
            String p = decode(rawPath == null ? "/" : rawPath).replaceAll("/{2,}", "/");
            this.path = p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
            this.query = rawQuery;
            this.host = host == null ? "" : host.replaceAll(":\\d+$", "");
            this.headers = headers;
            this.raw = raw == null ? new byte[0] : raw;
        }

        void parseBody() {
            if (query != null) form(query);
            String type = headers.getOrDefault("content-type", "");
            String text = new String(raw, StandardCharsets.UTF_8).trim();
            if (type.startsWith("multipart/")) multipart(type);
            else if (text.startsWith("{")) body = JsonParser.parseString(text).getAsJsonObject();
            else if (!text.isEmpty()) form(text);
        }

        private void form(String text) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) body.addProperty(decode(pair.substring(0, eq).replace("+", " ")), decode(pair.substring(eq + 1).replace("+", " ")));
            }
        }

        private void multipart(String type) {
            byte[] boundary = ("--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1")).getBytes(StandardCharsets.ISO_8859_1);
            int at = indexOf(raw, boundary, 0);
            while (at >= 0) {
                int start = at + boundary.length + 2;
                int headEnd = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                int next = indexOf(raw, boundary, start);
                if (headEnd < 0 || next < 0) break;
                String head = new String(raw, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] content = java.util.Arrays.copyOfRange(raw, headEnd + 4, next - 2);
                String name = head.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
                if (head.contains("filename=")) files.put(name, content);
                else body.addProperty(name, new String(content, StandardCharsets.UTF_8));
                at = next;
            }
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
                return i;
            }
            return -1;
        }

        private static String decode(String s) {
            return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
        }

        public String param(String name) {
            return params.getOrDefault(name, "");
        }

        public String header(String name) {
            return headers.getOrDefault(name.toLowerCase(Locale.ROOT), "");
        }

        public String str(String key) {
            return s(body, key);
        }

        public long lng(String key, long def) {
            return l(body, key, def);
        }

        public boolean bool(String key) {
            return b(body, key);
        }

        public JsonArray arr(String key) {
            return a(body, key);
        }
    }

    // ---------------------------------------------------------------- replies

    public static final class Reply {
        public final int status;
        public final String type;
        public final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        Reply(int status, String type, String body) {
            this(status, type, body.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A refusal: answered as {flag:false, message} with status 200, as the app expects. */
    static final class Fail extends RuntimeException {
        Fail(String message) {
            super(message);
        }
    }

    static Reply json(JsonObject o) {
        return new Reply(200, "application/json; charset=utf-8", GSON.toJson(o));
    }

    static Reply ok(String message, JsonElement data) {
        return json(obj("flag", true, "message", message, "data", data));
    }

    static Reply fail(String message) {
        return json(obj("flag", false, "message", message));
    }

    static Reply html(String html) {
        return new Reply(200, "text/html; charset=utf-8", html);
    }

    // ---------------------------------------------------------------- JSON helpers

    /** Builds an object from key/value pairs; values go through gson (null values are left out). */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        }
        return o;
    }

    static JsonArray arr(Iterable<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    /** A value as text: "" when missing or null; numbers, booleans and strings as written. */
    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static long l(JsonObject o, String key, long def) {
        try {
            String v = s(o, key);
            return v.isEmpty() ? def : (long) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static boolean b(JsonObject o, String key) {
        return s(o, key).equalsIgnoreCase("true");
    }

    static JsonArray a(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e != null && e.isJsonPrimitive()) {
            try {
                e = JsonParser.parseString(e.getAsString());
            } catch (com.google.gson.JsonParseException x) {
                return new JsonArray();
            }
        }
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }
}
