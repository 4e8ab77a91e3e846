/*
 * A replacement for Firebase's installation service (firebaseinstallations.googleapis.com), which
 * can't be had here. Firebase Messaging and Instance ID ask it for an installation and its auth
 * token before they ask Play services for a push token. Written from those calls: it registers
 * each installation id, hands out a refresh token and auth tokens for it, and deletes it. State is
 * in memory.
 *
 * Start: InstallationsServer.start() (any free port of this machine); the host sends the app's
 * requests for the service's address to baseUrl().
 */
package stubserver.firebase;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public final class InstallationsServer {

    private static final Pattern CREATE = Pattern.compile("/v1/projects/([^/]+)/installations");
    private static final Pattern INSTALLATION = Pattern.compile("/v1/projects/([^/]+)/installations/([^/]+)");
    private static final Pattern TOKEN = Pattern.compile("/v1/projects/([^/]+)/installations/([^/]+)/authTokens:generate");
    private static final String EXPIRES_IN = "604800s";

    /** Refresh token of each registered installation, by its id. */
    private static final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    private static HttpServer server;

    private InstallationsServer() {
    }

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", InstallationsServer::serve);
        server.start();
    }

    public static synchronized String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        Matcher m;
        if (method.equals("POST") && (m = CREATE.matcher(path)).matches()) {
            InputStream in = "gzip".equals(ex.getRequestHeaders().getFirst("Content-Encoding"))
                    ? new GZIPInputStream(ex.getRequestBody()) : ex.getRequestBody();
            JsonObject body = JsonParser.parseReader(
                    new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            String fid = body.has("fid") ? body.get("fid").getAsString() : UUID.randomUUID().toString();
            String refresh = UUID.randomUUID().toString();
            refreshTokens.put(fid, refresh);
            JsonObject o = new JsonObject();
            o.addProperty("name", "projects/" + m.group(1) + "/installations/" + fid);
            o.addProperty("fid", fid);
            o.addProperty("refreshToken", refresh);
            o.add("authToken", authToken());
            send(ex, 200, o);
        } else if (method.equals("POST") && (m = TOKEN.matcher(path)).matches()) {
            if (!registered(ex, m.group(2))) {
                send(ex, 401, new JsonObject());
            } else {
                send(ex, 200, authToken());
            }
        } else if (method.equals("DELETE") && (m = INSTALLATION.matcher(path)).matches()) {
            if (!registered(ex, m.group(2))) {
                send(ex, 401, new JsonObject());
            } else {
                refreshTokens.remove(m.group(2));
                send(ex, 200, new JsonObject());
            }
        } else {
            send(ex, 404, new JsonObject());
        }
    }

    /** Whether the request carries the installation's refresh token ("FIS_v2" and the token). */
    private static boolean registered(HttpExchange ex, String fid) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String refresh = refreshTokens.get(fid);
        return refresh != null && auth != null && auth.startsWith("FIS_v2") && auth.endsWith(refresh);
    }

    private static JsonObject authToken() {
        JsonObject token = new JsonObject();
        token.addProperty("token", UUID.randomUUID().toString());
        token.addProperty("expiresIn", EXPIRES_IN);
        return token;
    }

    private static void send(HttpExchange ex, int status, JsonObject body) throws IOException {
        byte[] data = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
