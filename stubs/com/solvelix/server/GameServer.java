// Stand-in for the game's own server (the request codes AppEngineClient.buildRequest/putData and
// MainGame.sendRequest send) and for its asset server (the packages AssetManager downloads), on
// loopback. POST <base>/app/<code>?<query> answers each code with the reply its caller parses,
// from what it was sent and what it holds; GET <base>/app/levels/... gives back a level saved with
// ptf; GET <base>/files/<name> serves the file <name> under the files folder (stubs/server-files:
// the packages, tournaments.json with the tournaments it runs, recordings/<key>.json with the
// recordings it offers). What players send is kept in <data>/store.properties between runs. A
// player is known by the query's uk (the user key it hands out), else it is the local player u1.
// Signatures are not checked, and no purchase passes the purchase check.
package com.solvelix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class GameServer implements HttpHandler {
    public static final int DEFAULT_PORT = 8917;

    final HttpServer server;
    final File files;
    final File storeFile;
    final Properties store = new Properties();

    public GameServer(int port, File files, File data) throws IOException {
        this.files = files;
        storeFile = new File(data, "store.properties");
        if (storeFile.isFile()) {
            try (InputStream in = new FileInputStream(storeFile)) {
                store.load(in);
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    // Arguments: [port [files folder [data folder]]], by default 8917, stubs/server-files and
    // target/server-data.
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File files = new File(args.length > 1 ? args[1] : "stubs/server-files");
        File data = new File(args.length > 2 ? args[2] : "target/server-data");
        GameServer server = new GameServer(port, files, data);
        System.out.println("Game server on http://127.0.0.1:" + server.getPort() + "/app/, files on /files/");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] reply = null;
        try {
            if (path.startsWith("/files/")) {
                reply = readFile(files, path.substring(7));
            } else if (path.startsWith("/app/levels/") && exchange.getRequestMethod().equals("GET")) {
                String level = store.getProperty("level." + path.substring(5));
                reply = level == null ? null : level.getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/app/")) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String text;
                synchronized (this) {
                    text = answer(path.substring(5), query(exchange.getRequestURI().getRawQuery()), body.equals("x") ? "" : body);
                    try (OutputStream out = openStore()) {
                        store.store(out, null);
                    }
                }
                reply = text.getBytes(StandardCharsets.UTF_8);
            }
        } catch (IOException | RuntimeException e) {
            reply = "error".getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "text/plain;charset=UTF-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, reply == null ? -1 : reply.length);
        if (reply != null) {
            exchange.getResponseBody().write(reply);
        }
        exchange.close();
    }

    OutputStream openStore() throws IOException {
        storeFile.getParentFile().mkdirs();
        return new FileOutputStream(storeFile);
    }

    static byte[] readFile(File folder, String name) throws IOException {
        File file = new File(folder, name);
        if (name.contains("..") || !file.isFile()) {
            return null;
        }
        return Files.readAllBytes(file.toPath());
    }

    static Map<String, String> query(String raw) {
        Map<String, String> values = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return values;
    }

    static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20");
    }

    String get(String key, String fallback) {
        return store.getProperty(key, fallback);
    }

    int getInt(String key, int fallback) {
        return Integer.parseInt(store.getProperty(key, String.valueOf(fallback)));
    }

    void set(String key, Object value) {
        store.setProperty(key, String.valueOf(value));
    }

    String answer(String code, Map<String, String> q, String body) throws IOException {
        String player = q.getOrDefault("uk", "");
        if (player.length() == 0) {
            player = "u1";
        }
        set("player." + player, 1);
        if (q.containsKey("ui")) {
            set("fb." + player, q.get("ui"));
        }
        if (q.containsKey("sp")) {
            set("sp." + player, Integer.parseInt(q.get("sp")));
        }
        if (code.equals("ldst")) {
            return get("state." + player, "");
        } else if (code.equals("svst")) {
            set("state." + player, body);
            return "ok";
        } else if (code.equals("upcl")) {
            return sync(player, q, body);
        } else if (code.equals("adff")) {
            JsonArray wanted = JsonParser.parseString(body).getAsJsonArray();
            JsonArray found = new JsonArray();
            for (String other : players()) {
                if (wanted.contains(new JsonPrimitive(get("fb." + other, "")))) {
                    found.add(playerRecord(other, false));
                }
            }
            return found.toString();
        } else if (code.equals("ckwh")) {
            if (getInt("spinday." + player, -1) >= today()) {
                return "error";
            }
            int spins = getInt("spins." + player, 0) + 1;
            set("spins." + player, spins);
            set("spinday." + player, today());
            JsonObject reply = new JsonObject();
            reply.addProperty("us", player);
            reply.addProperty("ws", spins);
            return reply.toString();
        } else if (code.equals("gtcm")) {
            return get("comments." + Integer.parseInt(q.get("lv")), "[]");
        } else if (code.equals("sbcm")) {
            if (body.length() == 0) {
                return "error";
            }
            String key = "comments." + Integer.parseInt(q.get("lv"));
            JsonArray comments = JsonParser.parseString(get(key, "[]")).getAsJsonArray();
            JsonObject comment = new JsonObject();
            comment.addProperty("tm", String.valueOf(System.currentTimeMillis() / 1000));
            comment.addProperty("us", player);
            comment.addProperty("nm", encode(q.getOrDefault("fo", "")));
            comment.addProperty("ms", encode(body));
            JsonArray newest = new JsonArray();
            newest.add(comment);
            newest.addAll(comments);
            set(key, newest);
            return "ok";
        } else if (code.equals("gttl")) {
            JsonObject reply = new JsonObject();
            reply.addProperty("sp", getInt("sp." + player, 0));
            reply.add("tn", tournaments());
            return reply.toString();
        } else if (code.equals("gttd") || code.equals("potp")) {
            String id = q.get("tn");
            JsonObject tournament = tournament(id);
            if (tournament == null) {
                return "error";
            }
            if (code.equals("potp")) {
                if (body.length() != 0 && !body.equals("-")) {
                    set("gs." + player, body);
                }
                set("results." + id + "." + player, results(id, player, q));
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("sp", getInt("sp." + player, 0));
            reply.add("tn", withStandings(tournament));
            reply.add("tu", ownResults(tournament, player));
            return reply.toString();
        } else if (code.equals("gtrcs")) {
            JsonArray list = new JsonArray();
            for (JsonObject recording : recordings()) {
                if (recording.get("lv").getAsInt() + 1 == Integer.parseInt(q.get("lv"))
                        && URLDecoder.decode(recording.get("em").getAsString(), StandardCharsets.UTF_8).equals(q.getOrDefault("em", ""))) {
                    list.add(recording);
                }
            }
            return list.toString();
        } else if (code.equals("gtrc")) {
            for (JsonObject recording : recordings()) {
                if (recording.get("k").getAsString().equals(q.get("k"))) {
                    return recording.toString();
                }
            }
            return "error";
        } else if (code.equals("ptf")) {
            String folder = q.getOrDefault("f", "");
            String name = q.getOrDefault("n", "");
            if (folder.length() == 0 || name.length() == 0 || body.length() == 0) {
                return "error";
            }
            set("level." + folder + "/" + name, body);
            return "ok";
        } else if (code.equals("gtpr")) {
            return "{\"products\":[]}";
        } else if (code.equals("vrpu")) {
            return "{\"OK\":0}";
        }
        return "error";
    }

    static int today() {
        return (int) (System.currentTimeMillis() / 86400000L);
    }

    List<String> players() {
        List<String> list = new ArrayList<String>();
        for (String key : store.stringPropertyNames()) {
            if (key.startsWith("player.")) {
                list.add(key.substring(7));
            }
        }
        return list;
    }

    JsonObject playerRecord(String player, boolean me) {
        JsonObject record = new JsonObject();
        record.addProperty("us", player);
        record.addProperty("id", encode(get("fb." + player, "")));
        record.addProperty("nm", get("name." + player, ""));
        record.addProperty("gs", get("gs." + player, ""));
        record.addProperty("st", get("levels." + player, ""));
        record.addProperty("lv", reached(get("levels." + player, "")));
        if (me) {
            record.addProperty("me", 1);
            if (store.containsKey("unlocked." + player)) {
                record.addProperty("un", getInt("unlocked." + player, 15));
            }
        }
        return record;
    }

    // The level a player has reached, counted from 0 as the game counts it: the highest level
    // number (from 1) of their results, so a new player is on 0.
    static int reached(String levels) {
        String[] items = levels.split(",");
        int level = 0;
        for (int i = 0; i + 2 < items.length; i += 3) {
            level = Math.max(level, Integer.parseInt(items[i].trim()));
        }
        return level;
    }

    // The periodic sync: the body's stats (coins, name, level results st) are kept; a coin (uc) or
    // ticket (ut) spend is made when the balance covers it, and tickets bought (at) come with the
    // coin spend (uc, sent only when opted in, else the game spends its own coins once it is
    // confirmed); coins, lives, tickets (2 for a new
    // player) with their regeneration interval (ti, an hour), the Facebook connect bonus (once),
    // the asked-for actions, the player's own record (me), the tournaments it runs (tn, as gttl
    // gives them) and the ended ones the player has results in come back.
    String sync(String player, Map<String, String> q, String body) throws IOException {
        if (body.length() != 0) {
            JsonObject stats = JsonParser.parseString(body).getAsJsonObject();
            if (stats.has("cb")) {
                set("coins." + player, stats.get("cb").getAsInt());
            }
            if (stats.has("nm")) {
                set("name." + player, stats.get("nm").getAsString());
            }
            if (stats.has("st")) {
                set("levels." + player, stats.get("st").getAsString());
            }
        }
        int coins = getInt("coins." + player, 0);
        int lives = getInt("lives." + player, 5) + Integer.parseInt(q.getOrDefault("al", "0"));
        JsonObject reply = new JsonObject();
        if (q.containsKey("uc") || q.containsKey("at")) {
            int cost = Integer.parseInt(q.getOrDefault("uc", "0"));
            reply.addProperty("uc", cost <= coins ? 1 : 0);
            if (cost <= coins) {
                coins -= cost;
                set("tokens." + player, getInt("tokens." + player, 2) + Integer.parseInt(q.getOrDefault("at", "0")));
            }
        }
        int tokens = getInt("tokens." + player, 2);
        if (q.containsKey("ut")) {
            int cost = Integer.parseInt(q.get("ut"));
            reply.addProperty("ut", cost <= tokens ? 1 : 0);
            if (cost <= tokens) {
                tokens -= cost;
            }
        }
        set("tokens." + player, tokens);
        for (String action : new String[] {"uf", "up"}) {
            if (q.containsKey(action)) {
                reply.addProperty(action, 1);
            }
        }
        // The first sync with a Facebook id pays the connect bonus once (fi, fc).
        if (get("fb." + player, "").length() != 0 && getInt("fbbonus." + player, 0) == 0) {
            set("fbbonus." + player, 1);
            coins += 300;
            reply.addProperty("fi", 1);
            reply.addProperty("fc", 300);
        }
        set("coins." + player, coins);
        set("lives." + player, lives);
        reply.addProperty("sp", getInt("sp." + player, 0));
        reply.addProperty("wr", getInt("spinday." + player, -1) < today() ? 1 : 0);
        reply.addProperty("cb", coins);
        reply.addProperty("lb", lives);
        reply.addProperty("tb", tokens);
        reply.addProperty("ti", 3600);
        reply.addProperty("rc", Integer.parseInt(q.getOrDefault("rc", "0")));
        JsonArray records = new JsonArray();
        records.add(playerRecord(player, true));
        reply.add("pl", records);
        reply.add("tn", tournaments());
        // Once each, the tournaments that have ended (et) with the player's results: their ids
        // (eti), each with its standings (eto) and the player's results (etu), as gttd gives them.
        JsonArray ended = new JsonArray(), events = new JsonArray(), own = new JsonArray();
        for (JsonObject tournament : heldTournaments()) {
            String id = tournament.get("id").getAsString();
            if (tournament.get("et").getAsLong() <= System.currentTimeMillis() / 1000 && store.containsKey("results." + id + "." + player)
                    && store.putIfAbsent("ended." + id + "." + player, "1") == null) {
                ended.add(id);
                events.add(withStandings(tournament));
                own.add(ownResults(tournament, player));
            }
        }
        reply.add("eti", ended);
        reply.add("eto", events);
        reply.add("etu", own);
        return reply.toString();
    }

    // The recordings it offers: recordings/<key>.json in the files folder.
    List<JsonObject> recordings() throws IOException {
        List<JsonObject> list = new ArrayList<JsonObject>();
        File[] found = new File(files, "recordings").listFiles((dir, name) -> name.endsWith(".json"));
        if (found != null) {
            Arrays.sort(found);
            for (File file : found) {
                list.add(JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject());
            }
        }
        return list;
    }

    // The tournaments it runs: the tn list of tournaments.json in the files folder.
    List<JsonObject> heldTournaments() throws IOException {
        List<JsonObject> list = new ArrayList<JsonObject>();
        byte[] text = readFile(files, "tournaments.json");
        if (text != null) {
            for (JsonElement tournament : JsonParser.parseString(new String(text, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("tn")) {
                list.add(tournament.getAsJsonObject());
            }
        }
        return list;
    }

    JsonArray tournaments() throws IOException {
        JsonArray list = new JsonArray();
        for (JsonObject tournament : heldTournaments()) {
            list.add(withStandings(tournament));
        }
        return list;
    }

    JsonObject tournament(String id) throws IOException {
        for (JsonObject tournament : heldTournaments()) {
            if (tournament.get("id").getAsString().equals(id)) {
                return tournament;
            }
        }
        return null;
    }

    // The results a player posted to a tournament: sd lists level,score,stars for each level
    // played, and lv/sc/sr add the score being posted.
    String results(String id, String player, Map<String, String> q) {
        Map<Integer, int[]> best = resultsOf(id, player);
        String[] items = q.getOrDefault("sd", "").split(",");
        for (int i = 0; i + 2 < items.length; i += 3) {
            keep(best, Integer.parseInt(items[i]), Integer.parseInt(items[i + 1]), Integer.parseInt(items[i + 2]));
        }
        if (q.containsKey("lv") && q.containsKey("sc")) {
            keep(best, Integer.parseInt(q.get("lv")), Integer.parseInt(q.get("sc")), Integer.parseInt(q.getOrDefault("sr", "0")));
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<Integer, int[]> entry : best.entrySet()) {
            text.append(text.length() == 0 ? "" : ",").append(entry.getKey()).append(',').append(entry.getValue()[0]).append(',').append(entry.getValue()[1]);
        }
        return text.toString();
    }

    static void keep(Map<Integer, int[]> best, int level, int score, int stars) {
        int[] old = best.get(level);
        if (old == null || score > old[0]) {
            best.put(level, new int[] {score, stars});
        }
    }

    Map<Integer, int[]> resultsOf(String id, String player) {
        Map<Integer, int[]> best = new HashMap<Integer, int[]>();
        String[] items = get("results." + id + "." + player, "").split(",");
        for (int i = 0; i + 2 < items.length; i += 3) {
            keep(best, Integer.parseInt(items[i]), Integer.parseInt(items[i + 1]), Integer.parseInt(items[i + 2]));
        }
        return best;
    }

    int total(String id, String player) {
        int sum = 0;
        for (int[] result : resultsOf(id, player).values()) {
            sum += result[0];
        }
        return sum;
    }

    List<String> standings(String id) {
        List<String> list = new ArrayList<String>();
        for (String player : players()) {
            if (store.containsKey("results." + id + "." + player)) {
                list.add(player);
            }
        }
        list.sort((a, b) -> total(id, b) - total(id, a));
        return list;
    }

    // The held tournament with its standings (us, best first) and player count (uc).
    JsonObject withStandings(JsonObject held) {
        JsonObject tournament = held.deepCopy();
        String id = tournament.get("id").getAsString();
        JsonArray users = new JsonArray();
        for (String player : standings(id)) {
            JsonObject user = playerRecord(player, false);
            user.addProperty("sc", total(id, player));
            users.add(user);
        }
        tournament.add("us", users);
        tournament.addProperty("uc", users.size());
        return tournament;
    }

    // The player's own results per level of the tournament (ls score, lr stars, ln and lw one for a
    // played level, lc coins), with the total (os) and place (on).
    JsonObject ownResults(JsonObject tournament, String player) {
        String id = tournament.get("id").getAsString();
        Map<Integer, int[]> results = resultsOf(id, player);
        JsonObject own = new JsonObject();
        String[] names = {"ls", "lr", "ln", "lw", "lc"};
        JsonArray[] lists = new JsonArray[names.length];
        for (int i = 0; i < names.length; i++) {
            lists[i] = new JsonArray();
            own.add(names[i], lists[i]);
        }
        JsonElement levels = tournament.get("lv");
        int count = levels == null ? 0 : levels.getAsJsonArray().size();
        int played = 0;
        for (int level = 1; level <= count; level++) {
            int[] result = results.getOrDefault(level, new int[2]);
            played += result[0] > 0 ? 1 : 0;
            lists[0].add(result[0]);
            lists[1].add(result[1]);
            lists[2].add(result[0] > 0 ? 1 : 0);
            lists[3].add(result[0] > 0 ? 1 : 0);
            lists[4].add(0);
        }
        own.addProperty("lv", played);
        own.addProperty("os", total(id, player));
        own.addProperty("on", standings(id).indexOf(player) + 1);
        return own;
    }
}
