/* Stand-in for the GetSocial REST API server that the older SDK (im.getsocial.sdk outside core/) talks to, written from that client's requests: a small HTTP server on loopback. */
package im.getsocial.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the SDK's calls under /api/&lt;prefix&gt;/: it opens sessions, authenticates the games it
 * knows (checking the signature made with the game's secret), tells what a game is, and answers
 * every other call with an empty success. Each request is kept so its sender can be checked.
 * start() sets the system property "getsocial.api" to its base address, which the SDK reads.
 */
public class ApiServer {
    public static final String API_PROPERTY = "getsocial.api";

    public static class Request {
        public final String method, path, operation, body;

        Request(String method, String path, String operation, String body) {
            this.method = method;
            this.path = path;
            this.operation = operation;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final String prefix;
    private final Map<String, String> gameSecrets = new HashMap<String, String>();
    private final Map<String, String> gameNames = new HashMap<String, String>();
    private final Map<String, String> sessionSecrets = new HashMap<String, String>();
    private final List<Request> requests = new ArrayList<Request>();

    public ApiServer(String prefix) throws IOException {
        this.prefix = "/api/" + prefix + "/";
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    /**
     * A game this server knows: its 40-character key is the secret followed by the guid.
     */
    public synchronized void addGame(String key, String name) {
        gameSecrets.put(key.substring(20), key.substring(0, 20));
        gameNames.put(key.substring(20), name);
    }

    public String start() {
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + prefix;
        System.setProperty(API_PROPERTY, base);
        return base;
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<Request> getRequests() {
        return new ArrayList<Request>(requests);
    }

    private void serve(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        String path = exchange.getRequestURI().getPath();
        path = path.startsWith(prefix) ? path.substring(prefix.length()) : path;
        String operation = exchange.getRequestHeaders().getFirst("Operation");
        String body = bytes.toString("UTF-8");
        String answer;
        try {
            synchronized (this) {
                requests.add(new Request(exchange.getRequestMethod(), path, operation, body));
                answer = answer(path, operation, body.isEmpty() ? new JSONObject() : new JSONObject(body)).toString();
            }
        } catch (JSONException e) {
            answer = "{\"responseCode\":400,\"data\":{\"errorCode\":4000,\"errorMsg\":\"Malformed request\"}}";
        }
        byte[] out = answer.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    private JSONObject answer(String path, String operation, JSONObject body) throws JSONException {
        String[] parts = path.split("/");
        if (path.equals("sessions") && "create".equals(operation)) {
            String guid = UUID.randomUUID().toString();
            String secret = UUID.randomUUID().toString();
            sessionSecrets.put(guid, secret);
            return ok(new JSONObject().put("session", resource("sessions/" + guid, new JSONObject().put("guid", guid).put("secret", secret))));
        }
        if (parts.length == 2 && parts[0].equals("sessions") && "game".equals(body.optString("entity"))) {
            String session = sessionSecrets.get(parts[1]);
            if (session == null) {
                return error(401, 1001, "Unknown session");
            }
            String gameId = body.getString("gameId");
            String secret = gameSecrets.get(gameId);
            if (secret == null || !sha1(session + secret).equals(body.optString("signature"))) {
                return error(403, 2001, "Unknown game or wrong signature");
            }
            return ok(game(gameId));
        }
        if (parts.length == 3 && parts[0].equals("games") && parts[2].equals("for_session") && gameSecrets.containsKey(parts[1])) {
            return ok(game(parts[1]));
        }
        return ok(new JSONArray());
    }

    private JSONObject game(String guid) throws JSONException {
        JSONObject game = new JSONObject().put("guid", guid).put("display_name", gameNames.get(guid)).put("avatar", "")
                .put("properties", new JSONObject()).put("invite_url", "http://127.0.0.1/invite/" + guid);
        return new JSONObject()
                .put("game", resource("games/" + guid, game))
                .put("developer", resource("developers/" + guid, new JSONObject().put("guid", "dev-" + guid).put("display_name", gameNames.get(guid) + " developer").put("avatar", "").put("properties", new JSONObject())))
                .put("push_notifications", resource("games/" + guid + "/pushnotifications", new JSONObject().put("enabled", false).put("sender_id", "")))
                .put("invite_providers", new JSONObject().put("data", new JSONArray()));
    }

    private static JSONObject resource(String uri, JSONObject data) throws JSONException {
        return new JSONObject().put("uri", uri).put("data", data);
    }

    private static JSONObject ok(Object data) throws JSONException {
        return new JSONObject().put("responseCode", 200).put("data", data);
    }

    private static JSONObject error(int responseCode, int errorCode, String message) throws JSONException {
        return new JSONObject().put("responseCode", responseCode).put("data", new JSONObject().put("errorCode", errorCode).put("errorMsg", message));
    }

    private static String sha1(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
