/*
 * Part of the game-server stand-in (see GameServer): the alliance chat's XMPP server. It is Apache
 * Vysper (a served XMPP server with multi-user rooms) running in the same JVM on a free port, named
 * to the client in the world settings (chatHost, chatPort). The client logs in with the room's
 * name (<alliance>-<world>) as user and "<login> <password hash>" as password; the stand-in lets in
 * a player of that world who is a member of that alliance, and names the player in the room
 * <player>-<world>, as the client reads a sender (once in the room, under the name it asked for). Vysper talks TLS first: the stand-in makes a
 * self-signed certificate for the loopback address and adds it to the certificates this JVM trusts.
 */
package gameserver;

import org.apache.vysper.mina.TCPEndpoint;
import org.apache.vysper.storage.inmemory.MemoryStorageProviderRegistry;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.authorization.Plain;
import org.apache.vysper.xmpp.authorization.UserAuthorization;
import org.apache.vysper.xmpp.delivery.failure.IgnoreFailureStrategy;
import org.apache.vysper.xmpp.modules.extension.xep0045_muc.MUCModule;
import org.apache.vysper.xmpp.modules.extension.xep0045_muc.model.Conference;
import org.apache.vysper.xmpp.modules.extension.xep0045_muc.model.Occupant;
import org.apache.vysper.xmpp.modules.extension.xep0045_muc.model.Room;
import org.apache.vysper.xmpp.modules.extension.xep0045_muc.model.RoomType;
import org.apache.vysper.xmpp.modules.extension.xep0045_muc.storage.RoomStorageProvider;
import org.apache.vysper.xmpp.protocol.SessionStateHolder;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.server.XMPPServer;
import org.apache.vysper.xmpp.stanza.MessageStanzaType;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Base64;
import java.util.List;
import java.util.Map;

public class ChatServer {

    private static final String PASSWORD = "stand-in";
    private static File keyStore;

    final GameServer game;
    final String host = InetAddress.getLoopbackAddress().getHostAddress();
    final XMPPServer xmpp = new XMPPServer(host);
    final Conference conference = new Conference("Alliance chat");

    private ChatServer(GameServer game) {
        this.game = game;
    }

    private static final Map<GameServer, ChatServer> SERVERS = new java.util.WeakHashMap<>();

    static void register(GameServer game) throws java.io.IOException {
        ChatServer chat = new ChatServer(game);
        try {
            chat.start();
        } catch (Exception e) {
            throw new java.io.IOException(e);
        }
        game.onStop.add(chat.xmpp::stop);
        synchronized (SERVERS) {
            SERVERS.put(game, chat);
        }
    }

    /** The chat server started beside the game server. */
    public static ChatServer of(GameServer game) {
        synchronized (SERVERS) {
            return SERVERS.get(game);
        }
    }

    private void start() throws Exception {
        MemoryStorageProviderRegistry storage = new MemoryStorageProviderRegistry() {
            {
                overridePolicy = OverridePolicy.ACCEPT; // the stand-in's logins replace the in-memory accounts
            }
        };
        storage.add(new UserAuthorization() {
            @Override
            public boolean verifyCredentials(Entity jid, String password, Object credentials) {
                return player(jid.getNode(), password) != null;
            }

            @Override
            public boolean verifyCredentials(String username, String password, Object credentials) {
                return player(username, password) != null;
            }
        });
        storage.add(rooms);
        xmpp.setStorageProviderRegistry(storage);
        // the server adds the mechanisms it is given to its own PLAIN, which would come first: it goes
        java.lang.reflect.Field mechanisms = XMPPServer.class.getDeclaredField("saslMechanisms");
        mechanisms.setAccessible(true);
        ((List<?>) mechanisms.get(xmpp)).clear();
        xmpp.setSASLMechanisms(List.of(new Plain() {
            @Override
            public Stanza started(SessionContext session, SessionStateHolder state, Stanza auth) {
                // PLAIN carries [authzid] NUL user NUL password: the session remembers the player
                String[] parts = new String(Base64.getDecoder().decode(auth.getInnerTexts().get(0).getText()),
                        StandardCharsets.UTF_8).split("\0");
                World.Player player = parts.length == 3 ? player(parts[1], parts[2]) : null;
                session.putAttribute("player", player == null ? null : player.id);
                return super.started(session, state, auth);
            }
        }));
        xmpp.setTLSCertificateInfo(new FileInputStream(keyStore()), PASSWORD);
        TCPEndpoint endpoint = new TCPEndpoint();
        int port;
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = free.getLocalPort();
        }
        endpoint.setPort(port);
        xmpp.addEndpoint(endpoint);
        xmpp.start();
        xmpp.addModule(new MUCModule("gamestudio", conference));
        game.settings.put("chatHost", host);
        game.settings.put("chatPort", port);
    }

    /** The player of the world that the room name "<alliance>-<world>" names, if the login is one of its members. */
    World.Player player(String room, String password) {
        String[] ids = room == null ? new String[0] : room.split("@")[0].split("-");
        String[] login = password == null ? new String[0] : password.split(" ", 2);
        if (ids.length != 2 || login.length != 2) {
            return null;
        }
        World world = game.worlds.get(Integer.parseInt(ids[1]));
        Accounts.Account account = game.accounts.find(Map.of("login", login[0], "password", login[1]));
        Integer id = account == null || world == null ? null : account.players.get(world.id);
        World.Player player = id == null ? null : world.players.get(id);
        return player != null && player.alliance != null && ids[0].equals(String.valueOf(player.alliance.id)) ? player : null;
    }

    /**
     * The rooms, kept in memory; a room names each member <player>-<world> once the member is in it
     * (the member enters under the name it asked for, the room's own).
     */
    private final RoomStorageProvider rooms = new RoomStorageProvider() {
        private final Map<Entity, Room> byJid = new java.util.concurrent.ConcurrentHashMap<>();

        @Override
        public void initialize() {
        }

        @Override
        public Room createRoom(Entity jid, String name, RoomType... types) {
            Room room = new Room(jid, name, types) {
                @Override
                public Occupant findOccupantByJID(Entity member) {
                    Occupant occupant = super.findOccupantByJID(member);
                    SessionContext session = occupant == null ? null
                            : xmpp.getServerRuntimeContext().getResourceRegistry().getSessionContext(member.getResource());
                    Object player = session == null ? null : session.getAttribute("player");
                    if (player != null) {
                        occupant.setNick(player + "-" + jid.getNode().split("-")[1]);
                    }
                    return occupant;
                }
            };
            byJid.put(jid, room);
            return room;
        }

        @Override
        public java.util.Collection<Room> getAllRooms() {
            return byJid.values();
        }

        @Override
        public boolean roomExists(Entity jid) {
            return byJid.containsKey(jid);
        }

        @Override
        public Room findRoom(Entity jid) {
            return byJid.get(jid);
        }

        @Override
        public void deleteRoom(Entity jid) {
            byJid.remove(jid);
        }
    };

    /** The room of the player's alliance has the player in it, under the player's name there. */
    public boolean inRoom(World.Player player) {
        Room room = conference.findRoom(EntityImpl.parseUnchecked(player.alliance.id + "-" + player.world.id + "@gamestudio." + host));
        for (Occupant occupant : room == null ? List.<Occupant>of() : room.getOccupants()) {
            if (room.findOccupantByJID(occupant.getJid()).getNick().equals(player.id + "-" + player.world.id)) {
                return true;
            }
        }
        return false;
    }

    /** Posts a text in the room of the player's alliance as that player, as a member's client does. */
    public void post(World.Player player, String text) throws Exception {
        Entity roomJid = EntityImpl.parse(player.alliance.id + "-" + player.world.id + "@gamestudio." + host);
        Room room = conference.findRoom(roomJid);
        Entity from = EntityImpl.parse(roomJid.getFullQualifiedName() + "/" + player.id + "-" + player.world.id);
        for (Occupant occupant : room.getOccupants()) {
            Stanza message = StanzaBuilder.createMessageStanza(from, occupant.getJid(), MessageStanzaType.GROUPCHAT, null, text).build();
            xmpp.getServerRuntimeContext().getStanzaRelay().relay(occupant.getJid(), message, IgnoreFailureStrategy.IGNORE_FAILURE_STRATEGY);
        }
    }

    /** A self-signed certificate for the loopback address, which this JVM then trusts beside its own authorities. */
    private static synchronized File keyStore() throws Exception {
        if (keyStore == null) {
            File dir = Files.createTempDirectory("chat").toFile();
            File keys = new File(dir, "chat.jks");
            String host = InetAddress.getLoopbackAddress().getHostAddress();
            Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                    "-genkeypair", "-alias", "chat", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=" + host, "-ext", "SAN=ip:" + host, "-storetype", "JKS", "-keystore", keys.getPath(),
                    "-storepass", PASSWORD, "-keypass", PASSWORD).inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IllegalStateException("keytool failed");
            }
            KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
            try (InputStream in = new FileInputStream(new File(System.getProperty("java.home"), "lib/security/cacerts"))) {
                trusted.load(in, "changeit".toCharArray());
            }
            KeyStore own = KeyStore.getInstance("JKS");
            try (InputStream in = new FileInputStream(keys)) {
                own.load(in, PASSWORD.toCharArray());
            }
            trusted.setCertificateEntry("stand-in chat", own.getCertificate("chat"));
            File trust = new File(dir, "trusted.jks");
            try (FileOutputStream out = new FileOutputStream(trust)) {
                trusted.store(out, PASSWORD.toCharArray());
            }
            System.setProperty("javax.net.ssl.trustStore", trust.getPath());
            // the TLS of Vysper's network layer (MINA 2.0) predates TLS 1.3 and loops on it
            System.setProperty("jdk.tls.server.protocols", "TLSv1.2");
            System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
            keyStore = keys;
        }
        return keyStore;
    }
}
