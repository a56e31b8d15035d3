package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * The stand-in server's memory: tables of JSON records (seeded from stubs/seed.json), the log of
 * deletions the sync reports, served files, and the OTP codes sent. Each record carries "_at", the
 * time it last changed (and "_created", which the seed may give); fields starting with "_" never leave the server.
 * Seed strings "@D<n>" / "@D<n> HH:mm" are dates relative to today (local time), as epoch millis.
 */
final class State {
    private static final Pattern DAY = Pattern.compile("@D(-?\\d+)(?: (\\d\\d):(\\d\\d))?");
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();
    /** {table, id, at, user?}: what was deleted when, for the sync's "deleted" lists. */
    final List<JsonObject> deleted = new ArrayList<>();
    final Map<String, byte[]> files = new HashMap<>();
    /** cell digits → last code sent. */
    final Map<String, String> otps = new HashMap<>();
    private long clock;
    private int seq = 1000;

    /** A strictly increasing "now", so a change is never stamped with the time a sync already returned. */
    long tick() {
        clock = Math.max(System.currentTimeMillis(), clock + 1);
        return clock;
    }

    List<JsonObject> t(String table) {
        return tables.computeIfAbsent(table, k -> new ArrayList<>());
    }

    JsonObject find(String table, String id) {
        return first(table, r -> StandInServer.s(r, "id").equals(id));
    }

    JsonObject first(String table, Predicate<JsonObject> p) {
        for (JsonObject r : t(table)) if (p.test(r)) return r;
        return null;
    }

    List<JsonObject> where(String table, Predicate<JsonObject> p) {
        return t(table).stream().filter(p).collect(Collectors.toList());
    }

    /** Adds a record (new id when it has none) stamped now. */
    JsonObject add(String table, JsonObject r) {
        if (StandInServer.s(r, "id").isEmpty()) r.addProperty("id", table.charAt(0) + String.valueOf(++seq));
        long now = tick();
        r.addProperty("_created", now);
        r.addProperty("_at", now);
        t(table).add(r);
        return r;
    }

    JsonObject touch(JsonObject r) {
        r.addProperty("_at", tick());
        return r;
    }

    long at(JsonObject r) {
        return r == null ? 0 : StandInServer.l(r, "_at", 0);
    }

    /**
     * Removes a record and logs the deletion (user: whose record it was, for per-user lists; a note's own "user"
     * when not given). A note is logged by its event's id, as the app keys notes by event (/event/note/destroy does the same).
     */
    boolean delete(String table, JsonObject r, String user) {
        if (r == null || !t(table).remove(r)) return false;
        boolean note = table.equals("notes");
        deleted.add(StandInServer.obj("table", table, "id", StandInServer.s(r, note ? "event" : "id"), "at", tick(),
                "user", user == null && note ? StandInServer.s(r, "user") : user));
        return true;
    }

    /** The record as the app sees it: no "_" fields, createdAt/updatedAt as ISO text when not set. */
    static JsonObject pub(JsonObject r) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : r.entrySet()) if (!e.getKey().startsWith("_")) o.add(e.getKey(), e.getValue().deepCopy());
        if (r.has("_created") && !o.has("createdAt")) o.addProperty("createdAt", iso(StandInServer.l(r, "_created", 0)));
        if (r.has("_at") && !o.has("updatedAt")) o.addProperty("updatedAt", iso(StandInServer.l(r, "_at", 0)));
        return o;
    }

    static String iso(long millis) {
        return ISO.format(Instant.ofEpochMilli(millis));
    }

    // ---------------------------------------------------------------- seed

    static State load(Path seed) {
        State st = new State();
        try {
            JsonObject root = JsonParser.parseString(Files.readString(seed)).getAsJsonObject();
            long now = st.tick();
            for (Map.Entry<String, JsonElement> table : root.entrySet()) {
                for (JsonElement e : table.getValue().getAsJsonArray()) {
                    JsonObject r = resolve(e).getAsJsonObject();
                    if (!r.has("_created")) r.addProperty("_created", now);
                    r.addProperty("_at", StandInServer.l(r, "_created", now));
                    st.t(table.getKey()).add(r);
                }
            }
            st.makeFiles(root);
        } catch (IOException e) {
            throw new UncheckedIOException("stand-in seed " + seed.toAbsolutePath(), e);
        }
        return st;
    }

    /** Replaces the "@D" date strings by epoch millis. */
    private static JsonElement resolve(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            for (Iterator<Map.Entry<String, JsonElement>> it = o.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, JsonElement> en = it.next();
                en.setValue(resolve(en.getValue()));
            }
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) a.set(i, resolve(a.get(i)));
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            Matcher m = DAY.matcher(e.getAsString());
            if (m.matches()) {
                LocalDate day = LocalDate.now().plusDays(Integer.parseInt(m.group(1)));
                long ms = day.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
                if (m.group(2) != null) ms += (Integer.parseInt(m.group(2)) * 60L + Integer.parseInt(m.group(3))) * 60000L;
                return StandInServer.GSON.toJsonTree(ms);
            }
        }
        return e;
    }

    /** Every "/images/..." or "/files/..." path named in the seed becomes a small file: a PNG, or a PDF. */
    private void makeFiles(JsonElement e) {
        if (e.isJsonObject()) e.getAsJsonObject().entrySet().forEach(en -> makeFiles(en.getValue()));
        else if (e.isJsonArray()) e.getAsJsonArray().forEach(this::makeFiles);
        else if (e.isJsonPrimitive() && e.getAsString().matches("/(images|files)/[\\w./-]+")) {
            String path = e.getAsString();
            files.put(path, path.endsWith(".pdf") ? pdf(path.substring(path.lastIndexOf('/') + 1)) : png(path));
        }
    }

    static byte[] png(String name) {
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(new Color(Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.8f)));
        g.fillRect(0, 0, 48, 48);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** A one-page PDF showing the given line of text. */
    static byte[] pdf(String text) {
        String t = text.replaceAll("[()\\\\]", " ");
        String stream = "BT /F1 14 Tf 40 780 Td (" + t + ") Tj ET";
        String[] objs = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream"};
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objs.length; i++) {
            offsets.add(sb.length());
            sb.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = sb.length();
        sb.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) sb.append(String.format("%010d 00000 n \n", off));
        sb.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
