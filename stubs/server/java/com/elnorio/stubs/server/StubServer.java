// Stand-in for the app's backend: HTTP (80) and HTTPS (443) front of the stand-in, for tests (start()) and standalone (main);
// it also starts the SIP server (SipServer, with the recording gateway and the teachers' PCs) and the meeting state server.
package com.elnorio.stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    private static HttpServer http;
    private static HttpsServer https;
    private static Path seed;

    private StubServer() {
    }

    /**
     * Starts the stand-in once (later calls do nothing): seeds the state and binds 127.0.0.1:80 and :443.
     * System properties: stub.seed (seed.json), stub.keystore (default target/stub-server.jks, made by
     * scripts/stub-cert.sh when absent), stub.http.port, stub.https.port.
     */
    public static synchronized void start() throws Exception {
        if (http != null) {
            return;
        }
        Path base = baseDir();
        seed = Paths.get(System.getProperty("stub.seed", base.resolve("stubs/server/seed.json").toString()));
        Store.load(seed);
        Api.assignHomework();
        Path ks = Paths.get(System.getProperty("stub.keystore", base.resolve("target/stub-server.jks").toString()));
        if (!Files.exists(ks)) {
            Process p = new ProcessBuilder("sh", base.resolve("scripts/stub-cert.sh").toString(), ks.getParent().toString())
                    .inheritIO().start();
            if (p.waitFor() != 0) {
                throw new IOException("scripts/stub-cert.sh failed");
            }
        }
        KeyStore store = KeyStore.getInstance("JKS");
        try (InputStream in = Files.newInputStream(ks)) {
            store.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpServer h = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("stub.http.port", 80)), 0);
        HttpsServer hs = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("stub.https.port", 443)), 0);
        hs.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer s : new HttpServer[]{h, hs}) {
            s.createContext("/", StubServer::serve);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            s.start();
        }
        http = h;
        https = hs;
        // the SIP server (for the area's lubonode and the classrooms' media) and the meeting state server
        java.util.Set<String> sip = new java.util.HashSet<>();
        for (JsonObject node : new JsonObject[]{Store.db.getAsJsonObject("config").getAsJsonObject("lubonode"), Store.db.getAsJsonObject("media")}) {
            String host = Store.s(node, node.has("hudong_cpip") ? "hudong_cpip" : "cpip");
            String port = Store.s(node, node.has("hudong_cpport") ? "hudong_cpport" : "cpport");
            if (sip.add(host + ":" + port)) {
                SipServer.start(host, Integer.parseInt(port));
            }
        }
        JsonObject meetings = Store.db.getAsJsonObject("meeting_server");
        StateServer.start(Store.s(meetings, "status_ip"), Integer.parseInt(Store.s(meetings, "status_port")));
        System.out.println("Backend stand-in listening on 127.0.0.1:" + h.getAddress().getPort() + " (http) and :"
                + hs.getAddress().getPort() + " (https), seeded from " + seed);
    }

    /** Puts the state back to the seed (tokens, SMS codes, device tokens and uploads are dropped). */
    public static void reset() throws IOException {
        synchronized (Api.class) {
            Store.load(seed);
            Api.assignHomework();
        }
    }

    /** The last SMS code sent to a mobile, or null. */
    public static String lastSmsCode(String mobile) {
        return Store.smsCodes.get(mobile);
    }

    /** The push device token stored for the account with this mobile, or null. */
    public static String deviceToken(String mobile) {
        JsonObject u = Store.find("users", "mobile", mobile);
        return u == null ? null : Store.deviceTokens.get(Store.s(u, "uid"));
    }

    /** True while a token handed out by User.login / User.registerMobile is valid. */
    public static boolean isLoggedIn(String token) {
        return token != null && Store.tokens.containsKey(token);
    }

    /** A copy of one collection of the state (e.g. "users", "leaves", "favorites", "notice_comments"). */
    public static JsonElement state(String name) {
        synchronized (Api.class) {
            return Store.arr(name).deepCopy();
        }
    }

    /** The bytes of a file the stand-in keeps (uploads and seeded pictures), or null. */
    public static byte[] file(String name) {
        return Store.files.get(name);
    }

    public static void main(String[] args) throws Exception {
        start();
        Thread.currentThread().join();
    }

    private static Path baseDir() {
        Path p = Paths.get(System.getProperty("stub.base", System.getProperty("user.dir"))).toAbsolutePath();
        for (Path q = p; q != null; q = q.getParent()) {
            if (Files.exists(q.resolve("stubs/server/seed.json"))) {
                return q;
            }
        }
        return p;
    }

    private static void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith("/files/")) {
                String name = URLDecoder.decode(path.substring(7), "UTF-8");
                byte[] data = Store.files.get(name);
                if (data == null) {
                    send(ex, 404, "text/plain; charset=utf-8", "文件不存在".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, Store.fileTypes.get(name), data);
                }
            } else if (path.contains("/api/json") && ex.getRequestMethod().equals("POST")) {
                send(ex, 200, "application/json; charset=utf-8", api(ex, body).toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.toLowerCase().startsWith("/service/mengmuh5/") || path.startsWith("/mengmu/index/")) {
                send(ex, 200, "text/html; charset=utf-8", page(path).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", ("no such page: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static JsonObject api(HttpExchange ex, byte[] body) {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String jsonParams = ex.getRequestHeaders().getFirst("jsonparams");
        Api.Upload up = null;
        String json;
        if (type.startsWith("multipart/")) {
            Map<String, String> fields = new HashMap<>();
            up = multipart(type, body, fields);
            json = fields.getOrDefault("method", "");
            if (!json.trim().startsWith("{")) {
                JsonObject req = new JsonObject();
                fields.forEach(req::addProperty);
                json = req.toString();
            }
        } else if (jsonParams != null) {
            up = new Api.Upload();
            up.type = type;
            up.data = body;
            json = jsonParams;
        } else {
            json = new String(body, StandardCharsets.UTF_8);
        }
        JsonObject req;
        try {
            req = new JsonParser().parse(json).getAsJsonObject();
        } catch (RuntimeException e) {
            return Store.o("errorCode", 10002, "errorMessage", "请求格式错误", "result", null);
        }
        return Api.handle(req, up);
    }

    /** Splits a multipart/form-data body: text parts go to fields, the part with a filename is returned. */
    private static Api.Upload multipart(String type, byte[] body, Map<String, String> fields) {
        String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String all = new String(body, StandardCharsets.ISO_8859_1);
        Api.Upload up = null;
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = head.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=\"")) {
                up = new Api.Upload();
                up.name = head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
                up.type = head.matches("(?is).*content-type:.*") ? head.replaceAll("(?is).*content-type:\\s*([^\\r\\n]+).*", "$1").trim() : null;
                up.data = content.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                fields.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return up;
    }

    /** A plain page for the app's H5 addresses; the title comes from the seed's "pages", the account from the token. */
    private static String page(String path) {
        String rest = path.replaceFirst("(?i)^/service/mengmuh5/|^/mengmu/", "");
        String title = rest;
        for (Map.Entry<String, JsonElement> e : Store.db.getAsJsonObject("pages").entrySet()) {
            if (rest.startsWith(e.getKey())) {
                title = e.getValue().getAsString();
            }
        }
        String who = "";
        int t = rest.indexOf("/token/");
        if (t >= 0) {
            Integer uid = Store.tokens.get(rest.substring(t + 7).split("/")[0]);
            JsonObject u = uid == null ? null : Store.find("users", "uid", uid);
            who = "<p>" + (u == null ? "未登录" : esc(Store.s(u, "nickname"))) + "</p>";
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title>"
                + "<script>function toAndroidGoback(){if(window.AndroidSpaceControl)AndroidSpaceControl.backPressed();}"
                + "if(window.androidShare)androidShare.getTitle(document.title);</script></head><body><h1>" + esc(title) + "</h1>"
                + who + "<p>" + esc(path) + "</p></body></html>";
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(status, head ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!head) {
                out.write(data);
            }
        }
    }
}
