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
 * knows (checking the signature made with the game's secret), tells what a game is (with the
 * QuickBlox app its chat uses, served in process by com.quickblox.core.QBServer), signs users in
 * with a provider's token (a new token makes a new user), answers for users alone or in a batch,
 * keeps the activities and comments posted and lists them (newest first, the page asked for) for their game or
 * activity, counts no unread notifications, and answers every other call with an empty success. Each request is kept so its sender can be checked.
 * It listens on loopback at the port given (0 for a free one); start() gives its base address,
 * which the app's manifest names for the SDK (meta-data im.getsocial.sdk.ApiUrl).
 */
public class ApiServer {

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
    private final Map<String, JSONObject> users = new HashMap<String, JSONObject>();
    private final Map<String, String> identities = new HashMap<String, String>();
    private final List<JSONObject> activities = new ArrayList<JSONObject>();
    private final List<Request> requests = new ArrayList<Request>();

    public ApiServer(String prefix, int port) throws IOException {
        this.prefix = "/api/" + prefix + "/";
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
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
        return "http://127.0.0.1:" + server.getAddress().getPort() + prefix;
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized String getNewestActivity() {
        return activities.isEmpty() ? null : activities.get(0).optString("guid");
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
        if (parts.length == 4 && parts[0].equals("sessions") && parts[2].equals("providers") && "user".equals(body.optString("entity"))) {
            if (!sessionSecrets.containsKey(parts[1])) {
                return error(401, 1001, "Unknown session");
            }
            JSONObject info = body.getJSONObject("info");
            String identity = parts[3] + ":" + info.optString("access_token", info.optString("external_user_id"));
            String guid = identities.get(identity);
            if (guid == null) {
                guid = "user" + (users.size() + 1);
                identities.put(identity, guid);
                users.put(guid, new JSONObject().put("guid", guid).put("display_name", "Player " + (users.size() + 1)).put("avatar", "")
                        .put("properties", new JSONObject()).put("salt", UUID.randomUUID().toString()).put("password", UUID.randomUUID().toString()));
            }
            return user(guid);
        }
        if (parts.length == 2 && parts[0].equals("users") && users.containsKey(parts[1])) {
            return user(parts[1]);
        }
        if (path.equals("batch") && "users/*".equals(body.optString("pattern"))) {
            JSONArray found = new JSONArray();
            JSONArray guids = body.getJSONArray("parameters");
            for (int i = 0; i < guids.length(); i++) {
                if (users.containsKey(guids.getString(i))) {
                    found.put(user(guids.getString(i)));
                }
            }
            return ok(found);
        }
        if (path.equals("notifications/counter")) {
            return ok(new JSONObject().put("unreadNotificationsCounter", 0)).put("uri", "notifications/counter");
        }
        if (path.equals("activities") && "create".equals(operation)) {
            if (!users.containsKey(body.optString("owner"))) {
                return error(403, 2002, "Unknown owner");
            }
            activities.add(0, new JSONObject().put("guid", "activity" + (activities.size() + 1)).put("created_date", System.currentTimeMillis() / 1000)
                    .put("properties", new JSONObject(body.getString("properties"))).put("owner", body.getString("owner")).put("target", body.getString("target")));
            return ok(new JSONObject());
        }
        if (parts.length == 2 && parts[0].equals("activities")) {
            for (JSONObject stored : activities) {
                if (stored.getString("guid").equals(parts[1])) {
                    return ok(activity(stored).getJSONObject("data")).put("uri", "activities/" + parts[1]);
                }
            }
            return error(404, 3001, "Unknown activity");
        }
        if (parts.length == 4 && parts[0].equals("games") && parts[2].equals("activities")) {
            // A page, newest first: {"limit":[from,count]}, or count after (newer than) or before (older than) an ID.
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (JSONObject stored : activities) {
                if (stored.getString("target").equals(parts[3].equals("recent") ? parts[1] : parts[3])) {
                    found.add(stored);
                }
            }
            JSONArray limit = body.optJSONArray("limit");
            int from = limit == null ? 0 : limit.getInt(0), to = limit == null ? found.size() : from + limit.getInt(1);
            for (int i = 0; i < found.size(); i++) {
                if (found.get(i).getString("guid").equals(body.optString("afterID"))) {
                    from = i - body.getInt("count");
                    to = i;
                } else if (found.get(i).getString("guid").equals(body.optString("beforeID"))) {
                    from = i + 1;
                    to = from + body.getInt("count");
                }
            }
            JSONArray list = new JSONArray();
            for (int i = Math.max(0, from); i < Math.min(to, found.size()); i++) {
                list.put(activity(found.get(i)));
            }
            return ok(list);
        }
        if (parts.length == 3 && parts[0].equals("games") && parts[2].equals("for_session") && gameSecrets.containsKey(parts[1])) {
            return ok(game(parts[1]));
        }
        return ok(new JSONArray());
    }

    private JSONObject game(String guid) throws JSONException {
        // Push is always reported as off, and the chat keys and invite link are made from the guid
        // alone, where the GetSocial server reports each game's own settings.
        JSONObject game = new JSONObject().put("guid", guid).put("display_name", gameNames.get(guid)).put("avatar", "")
                .put("properties", new JSONObject()).put("invite_url", "http://127.0.0.1/invite/" + guid);
        return new JSONObject()
                .put("game", resource("games/" + guid, game))
                .put("developer", resource("developers/" + guid, new JSONObject().put("guid", "dev-" + guid).put("display_name", gameNames.get(guid) + " developer").put("avatar", "").put("properties", new JSONObject())))
                .put("push_notifications", resource("games/" + guid + "/pushnotifications", new JSONObject().put("enabled", false).put("sender_id", "")))
                .put("chat", resource("games/" + guid + "/chat", new JSONObject().put("qb_app_id", "1").put("qb_app_auth_key", "key-" + guid).put("qb_app_secret", "secret-" + guid)))
                .put("invite_providers", new JSONObject().put("data", new JSONArray()));
    }

    private JSONObject activity(JSONObject stored) throws JSONException {
        String guid = stored.getString("guid");
        int comments = 0;
        for (JSONObject other : activities) {
            comments += other.getString("target").equals(guid) ? 1 : 0;
        }
        JSONObject owner = users.get(stored.getString("owner"));
        // Likes are never stored here, so every activity reports zero likes and not liked, where
        // the GetSocial server counts them.
        JSONObject data = new JSONObject()
                .put("activity", resource("activities/" + guid + "/basic", new JSONObject().put("guid", guid).put("created_date", stored.getLong("created_date")).put("properties", stored.getJSONObject("properties"))))
                .put("relations", new JSONObject().put("data", new JSONObject().put("owner", new JSONObject().put("user", new JSONObject().put("data", new JSONObject()
                        .put("user", resource("users/" + owner.getString("guid") + "/forlists", new JSONObject().put("guid", owner.getString("guid")).put("avatar", owner.getString("avatar")).put("display_name", owner.getString("display_name")))))))))
                .put("commentsCount", resource("activities/" + guid + "/comments/count", new JSONObject().put("numberOfComments", comments)))
                .put("likesCount", resource("activities/" + guid + "/likes/count", new JSONObject().put("numberOfLikes", 0)))
                .put("likeStatus", resource("activities/" + guid + "/likes/status", new JSONObject().put("isLiked", false).put("date", 0)));
        return resource("activities/" + guid, data);
    }

    private JSONObject user(String guid) throws JSONException {
        JSONObject data = new JSONObject()
                .put("user", resource("users/" + guid + "/basic", users.get(guid)))
                .put("relationshipStatus", resource("users/" + guid + "/relationship", new JSONObject().put("isFollowing", false).put("isFollower", false)));
        return ok(data).put("uri", "users/" + guid);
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
