/*
 * Stand-in for the GetSocial social server: a WAMP router on a loopback websocket (subprotocol
 * wamp.2.json, realm "getsocial") that answers what the SDK's client sends - auth, the REST-style
 * calls (identities, user basics, notifications and their summary, a group's activities, user
 * batches) and the chat calls, topics
 * and publications - from what it was sent and what it holds, with the users, posts and
 * notifications a run sets in system properties (pairs()). An identity is known by its
 * provider and token.
 */
package im.getsocial.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import im.getsocial.airjawampa.WampMessages;
import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.Utilities;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.protocols.Protocol;
import org.java_websocket.server.WebSocketServer;

public class GetSocialServer extends WebSocketServer {

    static class User {
        final String guid;
        final String salt = UUID.randomUUID().toString();
        final String password = UUID.randomUUID().toString();
        final Set<String> secrets = new HashSet<>();
        String displayName;
        String avatar = "";
        int unreadNotifications;

        User(String guid, String displayName) {
            this.guid = guid;
            this.displayName = displayName;
            secrets.add(Utilities.sha1(salt + password));
        }

        JsonObject basic() {
            JsonObject data = new JsonObject();
            data.addProperty("guid", guid);
            data.addProperty("display_name", displayName);
            data.addProperty("avatar", avatar);
            return data;
        }

        JsonObject resource(JsonObject data) {
            JsonObject wrapper = new JsonObject();
            wrapper.add("user", GetSocialServer.resource(null, data));
            return GetSocialServer.resource("users/" + guid, wrapper);
        }
    }

    static class Room {
        final String topic;
        final List<User> participants = new ArrayList<>();
        final List<JsonObject> messages = new ArrayList<>();
        final Set<User> unread = new HashSet<>();

        Room(String topic) {
            this.topic = topic;
        }
    }

    static class Client {
        User user;
        final Map<Long, String> subscriptions = new HashMap<>();
    }

    private final Map<String, User> users = new HashMap<>();
    private final Map<String, User> identities = new HashMap<>();
    private final Map<String, Room> rooms = new HashMap<>();
    private final Map<WebSocket, Client> clients = new HashMap<>();
    private final List<JsonObject> activities = new ArrayList<>();
    private final Map<User, List<JsonObject>> notifications = new HashMap<>();
    /**
     * One counter, in order, gives every ID here, the WAMP ones included, where WAMP has a router
     * draw session and publication IDs at random.
     */
    private long nextId = 1;

    public GetSocialServer(int port) {
        super(new InetSocketAddress("127.0.0.1", port), Collections.singletonList(
                new Draft_6455(Collections.emptyList(), Collections.singletonList(new Protocol("wamp.2.json")))));
        setReuseAddr(true);
        setDaemon(true);
        for (String[] user : pairs("getsocial.users")) {
            users.put(user[0], new User(user[0], user[1]));
        }
        for (String[] activity : pairs("getsocial.activities")) {
            postActivity(activity[0], "all", activity[1]);
        }
    }

    /**
     * A run's setting, as the Facebook stand-in's: "key:value,key:value" pairs of the system
     * property (getsocial.users: guid and name of the users it holds from the start;
     * getsocial.activities: guid and text of their posts in the group "all";
     * getsocial.notifications: guid and type of the notifications each new player is given).
     */
    private static List<String[]> pairs(String property) {
        List<String[]> pairs = new ArrayList<>();
        for (String pair : System.getProperty(property, "").split(",")) {
            if (pair.contains(":")) {
                pairs.add(pair.trim().split(":", 2));
            }
        }
        return pairs;
    }

    public synchronized String createUser(String displayName) {
        User user = new User(UUID.randomUUID().toString().replace("-", ""), displayName);
        users.put(user.guid, user);
        return user.guid;
    }

    public synchronized void setUnreadNotifications(String guid, int count) {
        users.get(guid).unreadNotifications = count;
    }

    public synchronized void linkIdentity(String provider, String token, String guid) {
        identities.put(provider + ":" + token, users.get(guid));
    }

    public synchronized String displayName(String guid) {
        return users.get(guid).displayName;
    }

    /**
     * Publishes a text from one user to the private room it shares with another, as that user's
     * client would.
     */
    public synchronized void sendText(String fromGuid, String toGuid, String text) {
        Room room = privateRoom(users.get(fromGuid), users.get(toGuid));
        JsonObject content = new JsonObject();
        content.addProperty("text", text);
        publish(null, users.get(fromGuid), room.topic, "text", content);
    }

    /**
     * Posts a text to a group's activity feed, newest first, as the user's client would.
     */
    public synchronized void postActivity(String guid, String group, String text) {
        String id = String.valueOf(nextId++);
        JsonObject data = entity("activity", id, users.get(guid));
        JsonObject properties = new JsonObject();
        properties.addProperty("text", text);
        data.getAsJsonObject("activity").getAsJsonObject("data").add("properties", properties);
        // Likes never change here: each activity starts with zero likes and not liked, and no call
        // updates them, unlike the GetSocial server, which keeps them.
        data.add("likesCount", resource("activities/" + id + "/likes", JsonParser.parseString("{\"numberOfLikes\":0}")));
        data.add("likeStatus", resource("activities/" + id + "/like", JsonParser.parseString("{\"isLiked\":false,\"date\":0}")));
        JsonObject activity = resource("activities/" + id, data);
        activity.addProperty("group", group);
        activities.add(0, activity);
    }

    /**
     * Gives a user an unread notification of a type, from another user.
     */
    public synchronized void notify(String guid, String fromGuid, String type) {
        String id = String.valueOf(nextId++);
        JsonObject data = entity("notification", id, users.get(fromGuid));
        JsonObject fields = data.getAsJsonObject("notification").getAsJsonObject("data");
        fields.addProperty("id", Long.parseLong(id));
        fields.addProperty("status", "0");
        fields.addProperty("type", type);
        data.getAsJsonObject("relations").getAsJsonObject("data").add("subject", users.get(guid).resource(users.get(guid).basic()));
        notifications.computeIfAbsent(users.get(guid), user -> new ArrayList<>()).add(0, resource("notifications/" + id, data));
    }

    /**
     * {kind: {data: {guid, created_date}}, relations: {data: {owner and origin: the user}}}
     */
    private static JsonObject entity(String kind, String guid, User by) {
        JsonObject data = new JsonObject();
        data.addProperty("guid", guid);
        data.addProperty("created_date", System.currentTimeMillis() / 1000);
        JsonObject relations = new JsonObject();
        relations.add("owner", by.resource(by.basic()));
        relations.add("origin", by.resource(by.basic()));
        JsonObject wrapper = new JsonObject();
        wrapper.add(kind, resource(null, data));
        wrapper.add("relations", resource(null, relations));
        return wrapper;
    }

    private static JsonObject resource(String uri, JsonElement data) {
        JsonObject resource = new JsonObject();
        if (uri != null) {
            resource.addProperty("uri", uri);
        }
        resource.add("data", data);
        return resource;
    }

    @Override
    public void onOpen(WebSocket socket, ClientHandshake handshake) {
        synchronized (this) {
            clients.put(socket, new Client());
        }
    }

    @Override
    public void onClose(WebSocket socket, int code, String reason, boolean remote) {
        synchronized (this) {
            clients.remove(socket);
        }
    }

    @Override
    public void onError(WebSocket socket, Exception error) {
    }

    @Override
    public void onStart() {
    }

    // A goodbye closes the socket outside this server's lock: the close takes the socket's lock,
    // under which the library's onClose waits for this one.
    @Override
    public void onMessage(WebSocket socket, String text) {
        if (answer(socket, text)) {
            // The socket is then closed, though WAMP lets a transport stay open for a new session
            // after a GOODBYE exchange.
            socket.close();
        }
    }

    // Answers a client's message; true when the client said goodbye.
    private synchronized boolean answer(WebSocket socket, String text) {
        JsonArray message = JsonParser.parseString(text).getAsJsonArray();
        Client client = clients.get(socket);
        int type = message.get(0).getAsInt();
        // Any realm and any roles are welcomed here, where a WAMP router answers a realm it does
        // not serve with ABORT.
        if (type == 1) {
            JsonObject roles = new JsonObject();
            roles.add("broker", new JsonObject());
            roles.add("dealer", new JsonObject());
            JsonObject details = new JsonObject();
            details.add("roles", roles);
            send(socket, 2, nextId++, details);
        } else if (type == 6) {
            send(socket, 6, new JsonObject(), "wamp.close.goodbye_and_out");
            return true;
        } else if (type == 48) {
            long request = message.get(1).getAsLong();
            String procedure = message.get(3).getAsString();
            JsonObject kwargs = message.size() > 5 ? message.get(5).getAsJsonObject() : new JsonObject();
            JsonObject result = call(client, procedure, kwargs);
            if (result == null) {
                send(socket, 8, 48, request, new JsonObject(), "wamp.error.not_authorized", new JsonArray(), new JsonObject());
            } else {
                send(socket, 50, request, new JsonObject(), new JsonArray(), result);
            }
        } else if (type == 32) {
            long subscription = nextId++;
            client.subscriptions.put(subscription, message.get(3).getAsString());
            send(socket, 33, message.get(1).getAsLong(), subscription);
        } else if (type == 34) {
            // An unknown subscription ID is still acknowledged here, where a WAMP broker answers
            // it with the error wamp.error.no_such_subscription.
            client.subscriptions.remove(message.get(2).getAsLong());
            send(socket, 35, message.get(1).getAsLong());
        } else if (type == 16) {
            JsonObject options = message.get(2).getAsJsonObject();
            JsonObject kwargs = message.size() > 5 ? message.get(5).getAsJsonObject() : new JsonObject();
            boolean excludeMe = !options.has("exclude_me") || options.get("exclude_me").getAsBoolean();
            publish(excludeMe ? socket : null, client.user, message.get(3).getAsString(),
                    kwargs.get("_type").getAsString(), kwargs.getAsJsonObject("_content"));
            if (options.has("acknowledge") && options.get("acknowledge").getAsBoolean()) {
                send(socket, 17, message.get(1).getAsLong(), nextId++);
            }
        } else if (type == 64) {
            // The registration is acknowledged but not kept: calls are answered by call() itself
            // and are never routed to this client as an INVOCATION, as a WAMP dealer would route
            // them.
            send(socket, 65, message.get(1).getAsLong(), nextId++);
        }
        return false;
    }

    private JsonObject call(Client client, String procedure, JsonObject kwargs) {
        if (procedure.equals("auth")) {
            return auth(client, kwargs);
        }
        if (client.user == null) {
            return null;
        }
        User me = client.user;
        if (procedure.startsWith("sessions/")) {
            String provider = procedure.substring(procedure.lastIndexOf('/') + 1);
            JsonObject info = kwargs.get("info").isJsonObject() ? kwargs.getAsJsonObject("info") : null;
            if (info == null) {
                identities.values().removeIf(user -> user == me);
                return answer(200, new JsonObject());
            }
            String key = provider + ":" + info.get("token").getAsString();
            User owner = identities.get(key);
            if (owner == null) {
                owner = me;
                identities.put(key, me);
            }
            JsonObject data = owner.basic();
            data.addProperty("salt", owner.salt);
            data.addProperty("password", owner.password);
            JsonObject result = answer(200, owner.resource(data).getAsJsonObject("data"));
            result.addProperty("uri", "users/" + owner.guid);
            return result;
        }
        if (procedure.startsWith("users/") && procedure.endsWith("/basic")) {
            if (kwargs.has("display_name")) {
                me.displayName = kwargs.get("display_name").getAsString();
            }
            if (kwargs.has("avatar")) {
                me.avatar = kwargs.get("avatar").getAsString();
            }
            return answer(200, me.resource(me.basic()));
        }
        if (procedure.equals("notifications/summary")) {
            JsonObject data = new JsonObject();
            data.addProperty("unreadNotificationsCounter", me.unreadNotifications);
            data.addProperty("ts", System.currentTimeMillis());
            JsonObject result = answer(200, data);
            result.addProperty("uri", procedure);
            return result;
        }
        if (procedure.equals("activities")) {
            JsonArray data = new JsonArray();
            for (JsonObject activity : activities) {
                if (!kwargs.has("group") || kwargs.get("group").equals(activity.get("group"))) {
                    data.add(activity);
                }
            }
            return answer(200, data);
        }
        if (procedure.equals("notifications")) {
            JsonArray data = new JsonArray();
            notifications.getOrDefault(me, Collections.emptyList()).forEach(data::add);
            return answer(200, data);
        }
        if (procedure.equals("batch")) {
            JsonArray data = new JsonArray();
            for (JsonElement guid : kwargs.getAsJsonArray("parameters")) {
                User user = users.get(guid.getAsString());
                if (user != null) {
                    data.add(user.resource(user.basic()));
                }
            }
            return answer(200, data);
        }
        if (procedure.equals("/chat/discovery")) {
            JsonArray data = new JsonArray();
            for (Room room : rooms.values()) {
                if (room.participants.contains(me)) {
                    data.add(roomJson(room, me));
                }
            }
            JsonObject result = new JsonObject();
            result.add("data", data);
            return result;
        }
        if (procedure.equals("/chat/subscribe")) {
            Room room = rooms.get(kwargs.get("_topic").getAsString());
            if (room == null) {
                List<User> members = new ArrayList<>();
                for (JsonElement guid : kwargs.getAsJsonArray("_uids")) {
                    members.add(users.get(guid.getAsString()));
                }
                room = members.size() == 2 ? privateRoom(members.get(0), members.get(1)) : null;
            }
            if (room == null) {
                return null;
            }
            JsonObject result = new JsonObject();
            result.addProperty("topic", room.topic);
            return result;
        }
        if (procedure.equals("/chat/get_history") || procedure.equals("/chat/room_info")
                || procedure.equals("/chat/update_ts")) {
            Room room = rooms.get(kwargs.get("_topic").getAsString());
            if (room == null) {
                return null;
            }
            JsonObject result = new JsonObject();
            if (procedure.equals("/chat/get_history")) {
                JsonArray data = new JsonArray();
                int limit = kwargs.has("_limit") ? kwargs.get("_limit").getAsInt() : room.messages.size();
                for (int i = room.messages.size() - 1; i >= 0 && data.size() < limit; i--) {
                    data.add(room.messages.get(i));
                }
                result.add("data", data);
            } else if (procedure.equals("/chat/room_info")) {
                result.add("data", roomJson(room, me));
            } else {
                room.unread.remove(me);
            }
            return result;
        }
        JsonObject result = answer(200, new JsonArray());
        return result;
    }

    /**
     * "_secret" is "sha1(appId:userSecret:shared):appId:userSecret". A user named by "_guid" must
     * present one of its secrets; without a guid a new user is made.
     */
    private JsonObject auth(Client client, JsonObject kwargs) {
        String[] secret = kwargs.get("_secret").getAsString().split(":");
        if (secret.length != 3 || !Utilities.sha1(secret[1] + ":" + secret[2] + ":" + GetSocial.SHARED_SECRET).equals(secret[0])) {
            return null;
        }
        String userSecret = secret[2].contains("-") ? Utilities.sha1(secret[2].replace("-", "")) : secret[2];
        User user;
        if (kwargs.has("_guid")) {
            user = users.get(kwargs.get("_guid").getAsString());
            if (user == null || !user.secrets.contains(userSecret)) {
                return null;
            }
        } else {
            user = users.get(createUser("Player " + (users.size() + 1)));
            user.secrets.add(userSecret);
            for (String[] notification : pairs("getsocial.notifications")) {
                notify(user.guid, notification[0], notification[1]);
            }
        }
        client.user = user;
        JsonObject gameData = new JsonObject();
        gameData.addProperty("guid", secret[1]);
        gameData.addProperty("display_name", secret[1]);
        JsonObject game = new JsonObject();
        game.add("data", gameData);
        JsonObject gameWrapper = new JsonObject();
        gameWrapper.add("game", game);
        JsonObject gameResource = new JsonObject();
        gameResource.add("data", gameWrapper);
        JsonObject data = new JsonObject();
        data.add("game", gameResource);
        data.add("user", user.resource(user.basic()));
        JsonObject response = new JsonObject();
        response.add("data", data);
        JsonObject result = new JsonObject();
        result.add("response", response);
        return result;
    }

    private Room privateRoom(User first, User second) {
        List<String> guids = new ArrayList<>();
        guids.add(first.guid);
        guids.add(second.guid);
        Collections.sort(guids);
        String topic = "p:" + guids.get(0) + ":" + guids.get(1);
        Room room = rooms.get(topic);
        if (room == null) {
            room = new Room(topic);
            room.participants.add(first);
            room.participants.add(second);
            rooms.put(topic, room);
        }
        return room;
    }

    private JsonObject roomJson(Room room, User viewer) {
        JsonObject json = new JsonObject();
        json.addProperty("topic", room.topic);
        json.addProperty("public", false);
        json.addProperty("unread", room.unread.contains(viewer));
        JsonArray participants = new JsonArray();
        for (User user : room.participants) {
            participants.add(user.basic());
        }
        json.add("participants", participants);
        json.add("last_msg", room.messages.isEmpty() ? null : room.messages.get(room.messages.size() - 1));
        return json;
    }

    /**
     * Stores a text and marks the room unread for everyone but the sender, then delivers the
     * message to every subscriber of the topic but the excluded socket.
     */
    private void publish(WebSocket excluded, User sender, String topic, String type, JsonObject content) {
        JsonObject message = new JsonObject();
        message.addProperty("id", String.valueOf(nextId++));
        message.addProperty("sent_on", System.currentTimeMillis() / 1000);
        message.add("sender", sender.basic());
        message.addProperty("topic", topic);
        message.addProperty("type", type);
        message.addProperty("system", false);
        message.add("content", content);
        Room room = rooms.get(topic);
        if (room != null && "text".equals(type)) {
            room.messages.add(message);
            room.unread.addAll(room.participants);
            room.unread.remove(sender);
        }
        for (Map.Entry<WebSocket, Client> entry : clients.entrySet()) {
            if (entry.getKey() == excluded) {
                continue;
            }
            for (Map.Entry<Long, String> subscription : entry.getValue().subscriptions.entrySet()) {
                if (subscription.getValue().equals(topic)) {
                    // Each subscriber's EVENT gets its own fresh publication ID here, where WAMP
                    // gives every EVENT of one publication the same ID.
                    send(entry.getKey(), 36, subscription.getKey(), nextId++, new JsonObject(), new JsonArray(), message);
                }
            }
        }
    }

    private static JsonObject answer(int code, JsonElement data) {
        JsonObject result = new JsonObject();
        result.addProperty("responseCode", code);
        result.add("data", data);
        return result;
    }

    private static void send(WebSocket socket, Object... fields) {
        if (socket.isOpen()) {
            socket.send(new WampMessages.WampMessage(fields).toObjectArray(null).toString());
        }
    }
}
