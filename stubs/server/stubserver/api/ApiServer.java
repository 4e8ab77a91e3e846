/*
 * A replacement for the app's own HTTP API server, which can't be had here. It keeps all state in
 * memory and was written from the app's calls: the NetworkService.submitRequest call sites, their
 * onSuccess/onFail handlers and parsers, and network/ErrorCode.java. The code of the app is the
 * contract; nothing here comes from the real service.
 *
 * Start: ApiServer.start(port) (0 = any free port) from a test, or
 *   java -cp <test classpath> stubserver.api.ApiServer [port] [--seed]
 * Point the app at it with -Dapp.api.base=<baseUrl()> -Dapp.image.base=<imageBaseUrl()>.
 *
 * Besides the app's paths under /x1/ it serves uploaded files under /upload/, the mail it would
 * have sent under /mailbox/<email>, and test-only calls under /admin/ (purchase, version, verify,
 * dp, feedback, reports, support, suspend, device, team). An app whose X-Ver is below the minimum
 * version gets code 999 for every call but `version`.
 */
package stubserver.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

public class ApiServer {

    /** An answer in the app's error shape: {"code": n, "error_message": "..."}. */
    static class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    interface Handler {
        JsonObject handle(Req r) throws IOException;
    }

    /** One call to /x1/...: path segments, form fields, file parts and the caller. */
    static class Req {
        List<String> seg;
        final Map<String, String> form = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        Store store;
        Locations loc;
        Store.User me;
        String token;

        String p(String key) {
            return form.get(key);
        }

        String seg(int i) {
            return i < seg.size() ? seg.get(i) : null;
        }

        /** The segment after the named one, e.g. after("page") in like_list/type/2/page/3/... */
        String after(String name) {
            int i = seg.indexOf(name);
            return i >= 0 ? seg(i + 1) : null;
        }

        int page() {
            return Math.max(1, toInt(p("page") != null ? p("page") : after("page"), 1));
        }

        int perPage(int def) {
            return Math.max(1, toInt(p("per_page") != null ? p("per_page") : after("per_page"), def));
        }

        Store.User target(String uid) {
            Store.User u = uid == null ? null : store.user(Store.toUid(uid));
            if (u == null) throw new ApiError(1003, "user does not exist");
            return u;
        }
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Map<String, Handler> ROUTES = new HashMap<>();
    /** Paths that work without a session. */
    private static final Set<String> OPEN = Set.of("sign_up", "sign_in", "email_check", "forgot_pwd",
            "set_password", "contact", "version");

    static {
        Accounts.register(ROUTES);
        Profiles.register(ROUTES);
        Social.register(ROUTES);
    }

    private static HttpServer server;
    private static Store store;
    private static Locations locations;
    private static Path uploadDir;

    /** Starts a fresh server (empty store) on 127.0.0.1; 0 picks a free port. Returns the port. */
    public static synchronized int start(int port) throws IOException {
        stop();
        store = new Store();
        locations = Locations.load();
        uploadDir = Files.createTempDirectory("api-uploads");
        uploadDir.toFile().deleteOnExit();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ApiServer::serve);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The store of the running server (the XMPP side and tests use its public methods). */
    public static synchronized Store store() {
        return store;
    }

    public static synchronized String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/x1/";
    }

    public static synchronized String imageBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/upload/";
    }

    public static void main(String[] args) throws Exception {
        List<String> a = Arrays.asList(args);
        int port = 0;
        for (String s : a) if (s.matches("\\d+")) port = Integer.parseInt(s);
        start(port);
        System.out.println("api base:   " + baseUrl());
        System.out.println("image base: " + imageBaseUrl());
        if (a.contains("--seed")) Seed.run(baseUrl());
        // the HTTP dispatcher thread keeps the JVM alive until the process is killed
    }

    // ---- HTTP plumbing ----------------------------------------------------------------------

    private static void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith("/upload/")) {
                serveFile(ex, path);
                return;
            }
            JsonObject res;
            try {
                res = dispatch(ex, path);
            } catch (ApiError e) {
                res = error(e.code, e.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                res = error(500, "server error: " + e);
            }
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(res).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static JsonObject dispatch(HttpExchange ex, String rawPath) throws IOException {
        Req r = new Req();
        r.store = store;
        r.loc = locations;
        r.seg = new ArrayList<>();
        for (String s : rawPath.split("/")) {
            if (!s.isEmpty()) r.seg.add(URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8));
        }
        readParams(ex, r);
        String root = r.seg.isEmpty() ? "" : r.seg.remove(0);
        synchronized (store) {
            if (root.equals("mailbox")) {
                String code = store.outbox.get(String.join("/", r.seg).toLowerCase());
                if (code == null) throw new ApiError(404, "no mail for this address");
                JsonObject o = new JsonObject();
                o.addProperty("code", code);
                return o;
            }
            if (root.equals("admin")) return admin(r);
            if (!root.equals("x1") || r.seg.isEmpty()) throw new ApiError(404, "not found");
            String first = r.seg.get(0);
            String key = first.equals("moment") || first.equals("feedback") || first.equals("rank")
                    ? first + "/" + r.seg(1) : first;
            Handler h = ROUTES.get(key);
            if (h == null) throw new ApiError(404, "not found: " + key);
            // An app below the minimum version may only ask which version is current.
            String version = ex.getRequestHeaders().getFirst("X-Ver");
            if (!key.equals("version") && version != null && older(version, store.servedMinVersion))
                throw new ApiError(999, "a new version is required");
            r.token = ex.getRequestHeaders().getFirst("X-Tn");
            Integer uid = r.token == null ? null : store.tokens.get(r.token);
            r.me = uid == null ? null : store.user(uid);
            if (r.me == null && !OPEN.contains(key)) throw new ApiError(1001, "invalid session token");
            if (r.me != null && r.me.suspended != 0) throw new ApiError(r.me.suspended, "account suspended");
            return h.handle(r);
        }
    }

    private static void readParams(HttpExchange ex, Req r) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) parseForm(query, r.form);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (body.length == 0 || type == null) return;
        if (type.toLowerCase().startsWith("multipart/")) {
            Multipart.parse(body, Multipart.boundary(type), r.form, r.files);
        } else if (type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), r.form);
        }
    }

    private static void parseForm(String s, Map<String, String> into) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Test-only calls: what a store, a mail server or a reviewer would have done. */
    private static JsonObject admin(Req r) {
        switch (String.valueOf(r.seg(0))) {
            case "purchase": {
                String token = r.p("token") != null ? r.p("token") : r.p("purchase_token");
                if (token == null || token.isEmpty()) throw new ApiError(404, "token missing");
                store.genuinePurchases.add(token);
                return ok();
            }
            case "version":
                if (r.p("version") != null) store.servedVersion = r.p("version");
                if (r.p("min_version") != null) store.servedMinVersion = r.p("min_version");
                return ok();
            case "suspend": // uid, code (1002, 1017 or 1018; 1002 when left out)
                r.target(r.p("uid")).suspended = toInt(r.p("code"), 1002);
                return ok();
            case "verify":
                r.target(r.p("uid"));
                store.reviewVerification(r.p("uid"), !"0".equals(r.p("approved")));
                return ok();
            case "dp": { // the switch for the app's rating prompts, per email: dp (1 on, 0 off)
                String email = String.valueOf(r.p("email")).trim().toLowerCase();
                if ("1".equals(r.p("dp"))) store.ratePrompt.add(email);
                else store.ratePrompt.remove(email);
                return ok();
            }
            case "feedback": { // the support desk reads a thread (item_id) and, given content, answers it
                Store.Feedback f = store.feedbacks.get(toInt(r.p("item_id"), -1));
                if (f == null) throw new ApiError(404, "no such feedback");
                if (r.p("content") != null) {
                    Store.Comment c = new Store.Comment();
                    c.userId = r.store.support.uid; // the support team
                    c.content = r.p("content");
                    c.photos = new ArrayList<>();
                    c.time = f.updated = Store.now();
                    f.comments.add(c);
                    f.status = 2;
                }
                JsonObject o = ok();
                o.addProperty("user_id", f.userId);
                o.addProperty("content", f.content);
                o.addProperty("labels", f.labels);
                o.addProperty("stars", f.stars);
                o.addProperty("photos", f.photos.size());
                o.addProperty("comments", f.comments.size());
                return o;
            }
            case "team": // the support team (user 1) writes to a user in the chat: uid, text
                stubserver.xmpp.XmppServer.supportMessage(r.target(r.p("uid")).uid + "", r.p("text"));
                return ok();
            case "reports": { // the reports users sent (report_uid, type, content), oldest first
                JsonObject o = ok();
                o.add("reports", GSON.toJsonTree(store.reports));
                return o;
            }
            case "support": { // the support inbox (feed_back, contact), oldest first
                JsonObject o = ok();
                o.add("mail", GSON.toJsonTree(store.supportMail));
                return o;
            }
            case "device": { // what a push sender reads: the device token the user's app sent
                JsonObject o = ok();
                o.addProperty("device_token", r.target(r.p("uid")).deviceToken);
                return o;
            }
            default:
                throw new ApiError(404, "not found");
        }
    }

    private static void serveFile(HttpExchange ex, String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        String id = name.replaceFirst("(_s\\.jpg|\\.jpg|\\.amr)$", "");
        Store.StoredFile f;
        synchronized (store) {
            f = store.files.get(id);
        }
        if (f == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, name.endsWith(".amr") ? "audio/amr" : "image/jpeg", Files.readAllBytes(f.path));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    // ---- shared helpers for the handlers ----------------------------------------------------

    static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("status", 1);
        return o;
    }

    static JsonObject error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("error_message", message);
        return o;
    }

    static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** Saves an uploaded file and returns its id (letters and digits only: no , " or /). */
    static String saveFile(Req r, byte[] data) throws IOException {
        String id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        Store.StoredFile f = new Store.StoredFile();
        f.uid = r.me == null ? 0 : r.me.uid;
        f.path = uploadDir.resolve(id);
        Files.write(f.path, data);
        f.path.toFile().deleteOnExit();
        r.store.files.put(id, f);
        return id;
    }

    /** Saves the file parts named in a list like "file1,file3" and returns their ids. */
    static List<String> saveNamedFiles(Req r, String names) throws IOException {
        List<String> ids = new ArrayList<>();
        if (names == null) return ids;
        for (String n : names.split(",")) {
            byte[] data = r.files.get(n.trim());
            if (data != null) ids.add(saveFile(r, data));
        }
        return ids;
    }

    /** Whether the dotted version a is below b (1.1.6 below 1.2). */
    static boolean older(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? toInt(x[i], 0) : 0, i < y.length ? toInt(y[i], 0) : 0);
            if (d != 0) return d < 0;
        }
        return false;
    }

    static int toInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** "1, 3", "1,3" or "[1,3]" -> [1, 3]; anything not a number is left out. */
    static List<Integer> intList(String s) {
        List<Integer> r = new ArrayList<>();
        if (s == null) return r;
        for (String p : s.replace("[", "").replace("]", "").split(",")) {
            int v = toInt(p, Integer.MIN_VALUE);
            if (v != Integer.MIN_VALUE) r.add(v);
        }
        return r;
    }

    static JsonArray ints(List<Integer> l) {
        JsonArray a = new JsonArray();
        l.forEach(a::add);
        return a;
    }

    static JsonArray strings(List<String> l) {
        JsonArray a = new JsonArray();
        l.forEach(a::add);
        return a;
    }

    /** yyyyMMdd, yyyy-MM-dd or MM/dd/yyyy -> yyyy-MM-dd (other text is kept as sent). */
    static String birthday(String s) {
        if (s == null) return "";
        s = s.trim();
        if (s.matches("\\d{8}")) return s.substring(0, 4) + "-" + s.substring(4, 6) + "-" + s.substring(6);
        if (s.matches("\\d{1,2}/\\d{1,2}/\\d{4}")) {
            String[] p = s.split("/");
            return String.format("%s-%02d-%02d", p[2], Integer.parseInt(p[0]), Integer.parseInt(p[1]));
        }
        return s;
    }

    static int age(Store.User u) {
        try {
            return Period.between(LocalDate.parse(u.birthday), LocalDate.now()).getYears();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Miles between two users, or null when either position is unknown. */
    static Double miles(Store.User a, Store.User b) {
        if (a.lat == null || a.lon == null || b.lat == null || b.lon == null) return null;
        double dLat = Math.toRadians(b.lat - a.lat), dLon = Math.toRadians(b.lon - a.lon);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a.lat)) * Math.cos(Math.toRadians(b.lat)) * Math.pow(Math.sin(dLon / 2), 2);
        return 3958.8 * 2 * Math.asin(Math.sqrt(h));
    }

    /** Adds country {id,name,iso}, state {id,name,country_id}, city {id,name,state_id} when set. */
    static void addLocation(Req r, JsonObject o, Store.User u) {
        if (u.country != null) {
            JsonObject c = new JsonObject();
            c.addProperty("id", u.country);
            c.addProperty("name", r.loc.get("country", u.country, "name"));
            c.addProperty("iso", r.loc.get("country", u.country, "iso"));
            o.add("country", c);
        }
        if (u.state != null) {
            JsonObject s = new JsonObject();
            s.addProperty("id", u.state);
            s.addProperty("name", r.loc.get("state", u.state, "name"));
            s.addProperty("country_id", u.country != null ? u.country : r.loc.get("state", u.state, "country_id"));
            o.add("state", s);
        }
        if (u.city != null) {
            JsonObject c = new JsonObject();
            c.addProperty("id", u.city);
            c.addProperty("name", r.loc.get("city", u.city, "name"));
            c.addProperty("state_id", u.state != null ? u.state : r.loc.get("city", u.city, "state_id"));
            o.add("city", c);
        }
    }

    /** The card square and search list: keyed user_id. */
    static JsonObject squareCard(Req r, Store.User u) {
        JsonObject o = new JsonObject();
        o.addProperty("user_id", u.uid);
        o.addProperty("login_time", u.loginTime);
        o.addProperty("avatar", u.avatar);
        o.addProperty("birthday", u.birthday);
        o.addProperty("relationship", u.relationship);
        o.addProperty("gender", u.gender);
        o.addProperty("nickname", u.nickname);
        o.addProperty("verify", u.verify);
        o.addProperty("vip_status", u.vip);
        o.addProperty("album_count", u.album.size());
        addLocation(r, o, u);
        return o;
    }

    /** The card of like_list, visitors_list and block_list: keyed uid, with age. */
    static JsonObject uidCard(Req r, Store.User u) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", u.uid);
        o.addProperty("login_time", u.loginTime);
        o.addProperty("age", age(u));
        o.addProperty("avatar", u.avatar);
        o.addProperty("gender", u.gender);
        o.addProperty("nickname", u.nickname);
        o.addProperty("verify", u.verify);
        o.addProperty("vip_status", u.vip);
        o.addProperty("album_count", u.album.size());
        addLocation(r, o, u);
        return o;
    }

    /** The full profile (refresh, user_details, block_check). */
    static JsonObject profile(Req r, Store.User u) {
        JsonObject o = new JsonObject();
        o.addProperty("user_id", u.uid);
        o.addProperty("gender", u.gender);
        o.addProperty("is_tester", 0);
        o.add("seeking", ints(u.seeking));
        o.add("privacy", ints(u.privacy));
        o.add("lookingfor", ints(u.lookingfor));
        o.addProperty("sexual_role", u.sexualRole);
        o.add("fantasy", ints(u.fantasy));
        o.addProperty("birthday", u.birthday);
        o.addProperty("nickname", u.nickname);
        o.addProperty("intro", u.intro);
        o.addProperty("preference", u.preference);
        o.addProperty("relationship", u.relationship);
        o.addProperty("hiv_test", u.hivTest);
        o.addProperty("avatar", u.avatar);
        o.add("album", strings(u.album));
        o.addProperty("verify_img", u.verifyImg);
        o.addProperty("height", u.height);
        o.addProperty("public", u.pub);
        o.addProperty("verify", u.verify);
        o.addProperty("vip_status", u.vip);
        o.addProperty("login_time", u.loginTime);
        addLocation(r, o, u);
        return o;
    }

    static <T> List<T> page(List<T> all, int page, int perPage) {
        int from = Math.min(all.size(), (page - 1) * perPage);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + perPage)));
    }

    static JsonObject items(String key, List<? extends JsonElement> list) {
        JsonObject o = ok();
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        o.add(key, a);
        return o;
    }

    /** True when either user blocked the other. */
    static boolean blockedEitherWay(Req r, Store.User a, Store.User b) {
        return r.store.blocks.has(a.uid, b.uid) || r.store.blocks.has(b.uid, a.uid);
    }
}
