// Stand-in for the app's backend: the in-memory state, seeded from stubs/server/seed.json, and JSON helpers.
package com.elnorio.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

final class Store {
    static final String AREA_HOST = "school.area.example";
    static JsonObject db;
    static final Map<String, Integer> tokens = new ConcurrentHashMap<>();
    static final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    static final Map<String, String> deviceTokens = new ConcurrentHashMap<>();
    static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    static final Map<String, String> fileTypes = new ConcurrentHashMap<>();

    private Store() {
    }

    static synchronized void load(Path seed) throws IOException {
        db = new JsonParser().parse(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8)).getAsJsonObject();
        tokens.clear();
        smsCodes.clear();
        deviceTokens.clear();
        files.clear();
        for (Map.Entry<String, JsonElement> e : db.getAsJsonObject("images").entrySet()) {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = img.getGraphics();
            g.setColor(new Color(Integer.parseInt(e.getValue().getAsString(), 16)));
            g.fillRect(0, 0, 64, 64);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            putFile(e.getKey(), out.toByteArray(), "image/png");
        }
        // the update server's archive of the version it announces (base.software.update)
        JsonObject sw = db.getAsJsonObject("software");
        ByteArrayOutputStream apk = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(apk)) {
            zip.putNextEntry(new ZipEntry("assets/version.txt"));
            zip.write(s(sw, "version").getBytes(StandardCharsets.UTF_8));
        }
        putFile(s(sw, "filename"), apk.toByteArray(), "application/vnd.android.package-archive");
    }

    static void putFile(String name, byte[] data, String type) {
        files.put(name, data);
        fileTypes.put(name, type == null ? "application/octet-stream" : type);
    }

    /** Full URL of a file kept by the stand-in; blank stays blank, absolute URLs stay as they are. */
    static String url(String name) {
        if (name == null || name.isEmpty() || name.startsWith("http://") || name.startsWith("https://")) {
            return name == null ? "" : name;
        }
        return "http://" + AREA_HOST + "/files/" + name;
    }

    static JsonArray arr(String name) {
        JsonElement e = db.get(name);
        if (e == null) {
            e = new JsonArray();
            db.add(name, e);
        }
        return e.getAsJsonArray();
    }

    static List<JsonObject> all(String name, Predicate<JsonObject> p) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonElement e : arr(name)) {
            if (p == null || p.test(e.getAsJsonObject())) {
                r.add(e.getAsJsonObject());
            }
        }
        return r;
    }

    static JsonObject find(String name, String key, Object value) {
        String v = String.valueOf(value);
        for (JsonElement e : arr(name)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsString().equals(v)) {
                return o;
            }
        }
        return null;
    }

    static int nextId(String name, String key) {
        int max = 0;
        for (JsonElement e : arr(name)) {
            max = Math.max(max, i(e.getAsJsonObject(), key));
        }
        return max + 1;
    }

    static boolean remove(String name, JsonObject o) {
        return arr(name).remove(o);
    }

    static String s(JsonObject o, String k) {
        if (o == null || !o.has(k) || o.get(k).isJsonNull()) {
            return "";
        }
        JsonElement e = o.get(k);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int i(JsonObject o, String k) {
        String v = s(o, k).trim();
        try {
            return v.isEmpty() ? 0 : (int) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean has(JsonArray a, Object v) {
        for (JsonElement e : a) {
            if (e.getAsString().equals(String.valueOf(v))) {
                return true;
            }
        }
        return false;
    }

    static void toggle(JsonArray a, Object v, boolean on) {
        JsonPrimitive p = v instanceof Number ? new JsonPrimitive((Number) v) : new JsonPrimitive(String.valueOf(v));
        for (int k = a.size() - 1; k >= 0; k--) {
            if (a.get(k).getAsString().equals(String.valueOf(v))) {
                a.remove(k);
            }
        }
        if (on) {
            a.add(p);
        }
    }

    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < kv.length; k += 2) {
            o.add((String) kv[k], el(kv[k + 1]));
        }
        return o;
    }

    static JsonElement el(Object v) {
        if (v == null) {
            return JsonNull.INSTANCE;
        }
        if (v instanceof JsonElement) {
            return (JsonElement) v;
        }
        if (v instanceof Number) {
            return new JsonPrimitive((Number) v);
        }
        if (v instanceof Boolean) {
            return new JsonPrimitive((Boolean) v);
        }
        if (v instanceof List) {
            JsonArray a = new JsonArray();
            for (Object x : (List<?>) v) {
                a.add(el(x));
            }
            return a;
        }
        return new JsonPrimitive(String.valueOf(v));
    }

    /** The rows of one page (page from 1); a page or size of 0 or less gives every row. */
    static <T> List<T> page(List<T> rows, int page, int size) {
        if (page <= 0 || size <= 0) {
            return rows;
        }
        int from = Math.min(rows.size(), (page - 1) * size);
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size)));
    }

    static int pages(int count, int size) {
        return size <= 0 ? 1 : Math.max(1, (count + size - 1) / size);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
