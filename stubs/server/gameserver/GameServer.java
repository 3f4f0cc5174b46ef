/*
 * Stand-in for the game's servers (login server, world servers, map server), which can't be had
 * here. It is not the real server: a small working replacement that runs in the same JVM as the
 * app, on the loopback address and a free port, and answers the requests the client sends, as the
 * client's parsers read them, from one small in-memory world per game world (see World).
 *
 *   <base>/login/wa/...              the login server (world list, accounts)
 *   <base>/world/<id>/wa/<Action>/<method>   a world's server
 *   <base>/forum                     the global forum's page
 *
 * Requests are form posts; answers are binary property lists (dd-plist). The world session is
 * kept by the cookie the world's LoginAction/token sets. An action the stand-in doesn't know is
 * answered with the server's error envelope (a client command).
 */
package gameserver;

import com.dd.plist.ASCIIPropertyListParser;
import com.dd.plist.BinaryPropertyListWriter;
import com.dd.plist.NSArray;
import com.dd.plist.NSDate;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class GameServer {

    /** An answer to one action. */
    public interface Action {
        NSDictionary handle(Request request) throws Refusal;
    }

    /** The server refuses a request: the client shows the message as the server's error. */
    public static class Refusal extends Exception {
        public Refusal(String message) {
            super(message);
        }
    }

    /** One request: its parameters, and the world, account and player it comes from. */
    public static class Request {
        public final Map<String, String> params;
        public final World world;
        public final Accounts.Account account;
        public final World.Player player;

        Request(Map<String, String> params, World world, Accounts.Account account, World.Player player) {
            this.params = params;
            this.world = world;
            this.account = account;
            this.player = player;
        }

        public String get(String name) {
            return params.get(name);
        }

        public int getInt(String name) throws Refusal {
            String value = params.get(name);
            try {
                return Integer.parseInt(value.trim());
            } catch (RuntimeException e) {
                throw new Refusal("Insufficient parameters.");
            }
        }

        public int getInt(String name, int def) {
            String value = params.get(name);
            return value == null || value.isEmpty() ? def : Integer.parseInt(value.trim());
        }

        /** A compound parameter, written by the client as an ASCII property list: (1,2) or {1=5;}. */
        public NSObject getPlist(String name) throws Refusal {
            String value = params.get(name);
            if (value == null) {
                throw new Refusal("Insufficient parameters.");
            }
            try {
                return ASCIIPropertyListParser.parse(value.getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new Refusal("Insufficient parameters.");
            }
        }

        /** A {id=amount;} parameter as a map of ints. */
        public Map<Integer, Integer> getIntMap(String name) throws Refusal {
            Map<Integer, Integer> out = new HashMap<>();
            String value = params.get(name);
            if (value == null || value.trim().isEmpty()) {
                return out;
            }
            NSObject plist = getPlist(name);
            if (plist instanceof NSDictionary) {
                for (Map.Entry<String, NSObject> e : ((NSDictionary) plist).entrySet()) {
                    out.put(Integer.parseInt(e.getKey().trim()), Integer.parseInt(e.getValue().toJavaObject().toString().trim()));
                }
            }
            return out;
        }

        /** A (1,2,3) parameter as a list of ints. */
        public List<Integer> getIntList(String name) throws Refusal {
            List<Integer> out = new ArrayList<>();
            NSObject plist = getPlist(name);
            if (plist instanceof NSArray) {
                for (NSObject o : ((NSArray) plist).getArray()) {
                    out.add(Integer.parseInt(o.toJavaObject().toString().trim()));
                }
            }
            return out;
        }

        /** The player's habitat named by the parameter. */
        public World.Habitat ownHabitat(String name) throws Refusal {
            return ownHabitat(getInt(name));
        }

        /** The player's habitat with the id. */
        public World.Habitat ownHabitat(int id) throws Refusal {
            World.Habitat habitat = world.habitats.get(id);
            if (habitat == null || habitat.owner != player) {
                throw new Refusal("No such habitat.");
            }
            return habitat;
        }
    }

    private final HttpServer http;
    private final String base;
    public final Accounts accounts;
    public final Map<Integer, World> worlds = new HashMap<>();
    private final Map<String, Action> loginActions = new HashMap<>();
    private final Map<String, Action> worldActions = new HashMap<>();
    private final Map<String, World.Player> sessions = new ConcurrentHashMap<>();
    /** Settings that other parts add to the world settings sent at login (the chat's server, ...). */
    public final NSDictionary settings = new NSDictionary();
    /** What other parts stop with the stand-in (the chat's server, ...). */
    public final List<Runnable> onStop = new ArrayList<>();
    /** What the client asked for, newest last ("world/1/LoginAction/login"). */
    public final List<String> requests = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** The players' quests. */
    public final TrackableEventActions events;

    private GameServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://" + http.getAddress().getHostString() + ":" + http.getAddress().getPort();
        Catalogue catalogue = Catalogue.load();
        accounts = new Accounts(catalogue);
        for (Catalogue.WorldEntry entry : catalogue.worlds()) {
            worlds.put(entry.id, new World(entry, catalogue, this));
        }
        LoginActions.register(this);
        SessionActions.register(this);
        MessageActions.register(this);
        Reports.register(this);
        ProfileActions.register(this);
        RankingActions.register(this);
        ArtifactActions.register(this);
        CastleActions.register(this);
        UpgradeActions.register(this);
        OrderActions.register(this);
        MarketActions.register(this);
        events = TrackableEventActions.register(this);
        AllianceActions.register(this);
        ForumActions.register(this);
        HelpActions.register(this);
        ClashActions.register(this);
        ChatServer.register(this);
        TransitActions.register(this);
        MapActions.register(this);
        ReservationActions.register(this);
        MassActions.register(this);
        http.createContext("/", this::serve);
        http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        http.start();
    }

    /** Starts a stand-in with a fresh world on a free port of the loopback address. */
    public static GameServer start() throws IOException {
        return new GameServer();
    }

    public void stop() {
        http.stop(0);
        for (Runnable part : onStop) {
            part.run();
        }
    }

    /** The login server's URL, as the app's login-server setting takes it. */
    public String loginUrl() {
        return base + "/login/";
    }

    public String worldUrl(int worldId) {
        return base + "/world/" + worldId;
    }

    public String url(String path) {
        return base + path;
    }

    public void onLogin(String action, Action handler) {
        loginActions.put(action, handler);
    }

    public void onWorld(String action, Action handler) {
        worldActions.put(action, handler);
    }

    /** Opens a world session for the player and returns its cookie value. */
    String openSession(World.Player player) {
        String sid = UUID.randomUUID().toString();
        sessions.put(sid, player);
        return sid;
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
            Map<String, String> params = new HashMap<>();
            readForm(exchange.getRequestURI().getRawQuery(), params);
            readForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
            String[] parts = path.substring(1).split("/");
            requests.add(path.substring(1).replace("/wa/", "/"));
            if (parts.length >= 3 && parts[0].equals("login") && parts[1].equals("wa")) {
                String action = path.substring("/login/wa/".length());
                answer(exchange, loginActions.get(action), new Request(params, null, accounts.find(params), null), null);
            } else if (parts.length >= 5 && parts[0].equals("world") && parts[2].equals("wa")) {
                World world = worlds.get(Integer.parseInt(parts[1]));
                String action = parts[3] + "/" + parts[4];
                String sid = cookie(exchange, "sid");
                World.Player player = sid == null ? null : sessions.get(sid);
                String setCookie = null;
                if (action.equals("LoginAction/token")) {
                    Accounts.Account account = accounts.find(params);
                    player = account == null || world == null ? null : world.playerOf(account);
                    if (player != null) {
                        setCookie = openSession(player);
                    }
                    answer(exchange, worldActions.get(action), new Request(params, world, account, player), setCookie);
                } else if (player == null || world == null || player.world != world) {
                    send(exchange, 200, error("No session."), null);
                } else {
                    answer(exchange, worldActions.get(action), new Request(params, world, player.account, player), null);
                }
            } else if (parts.length == 3 && parts[0].equals("map") && MapActions.tile(worlds.get(Integer.parseInt(parts[1])), parts[2]) != null) {
                byte[] tile = MapActions.tile(worlds.get(Integer.parseInt(parts[1])), parts[2]).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/javascript");
                exchange.sendResponseHeaders(200, tile.length);
                exchange.getResponseBody().write(tile);
            } else if (path.equals("/forum")) {
                byte[] page = "<html><body><h1>Forum</h1></body></html>".getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                exchange.sendResponseHeaders(200, page.length);
                exchange.getResponseBody().write(page);
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private void answer(HttpExchange exchange, Action action, Request request, String sid) throws IOException {
        NSDictionary body;
        if (action == null) {
            body = error("Unknown action.");
        } else {
            try {
                if (request.world != null) {
                    synchronized (request.world) {
                        request.world.advance();
                        body = action.handle(request);
                    }
                } else {
                    synchronized (accounts) {
                        body = action.handle(request);
                    }
                }
            } catch (Refusal refusal) {
                body = error(refusal.getMessage());
            }
        }
        send(exchange, 200, body, sid);
    }

    private static void send(HttpExchange exchange, int status, NSDictionary body, String sid) throws IOException {
        byte[] bytes = BinaryPropertyListWriter.writeToArray(body);
        exchange.getResponseHeaders().set("Content-Type", "application/x-bplist");
        if (sid != null) {
            exchange.getResponseHeaders().add("Set-Cookie", "sid=" + sid + "; Path=/");
        }
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The server's error envelope: a client command that shows its message. */
    public static NSDictionary error(String message) {
        return dict("clientCommand", dict("message", message, "action", 1));
    }

    private static String cookie(HttpExchange exchange, String name) {
        List<String> headers = exchange.getRequestHeaders().get("Cookie");
        if (headers != null) {
            for (String header : headers) {
                for (String part : header.split("[;,]")) {
                    String[] kv = part.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals(name)) {
                        return kv[1];
                    }
                }
            }
        }
        return null;
    }

    private static void readForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    // ------------------------------------------------------------------ plist building

    /** A dictionary of key/value pairs; a null value leaves its key out. */
    public static NSDictionary dict(Object... kv) {
        NSDictionary dict = new NSDictionary();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                dict.put((String) kv[i], wrap(kv[i + 1]));
            }
        }
        return dict;
    }

    public static NSArray array(List<?> items) {
        NSArray array = new NSArray(items.size());
        for (int i = 0; i < items.size(); i++) {
            array.setValue(i, wrap(items.get(i)));
        }
        return array;
    }

    /** A map of ints as the client's {id: amount} dictionaries. */
    public static NSDictionary intMap(Map<Integer, Integer> map) {
        NSDictionary dict = new NSDictionary();
        for (Map.Entry<Integer, Integer> e : map.entrySet()) {
            dict.put(String.valueOf(e.getKey()), e.getValue());
        }
        return dict;
    }

    static NSObject wrap(Object value) {
        if (value instanceof NSObject) {
            return (NSObject) value;
        }
        if (value instanceof Date) {
            return new NSDate((Date) value);
        }
        if (value instanceof List) {
            return array((List<?>) value);
        }
        return NSObject.wrap(value);
    }
}
