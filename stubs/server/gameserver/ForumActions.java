/*
 * Part of the game-server stand-in (see GameServer): each alliance's forum. Threads with their
 * messages; any member reads and writes, and a member who may moderate the forum deletes messages
 * and threads and closes threads. The thread list goes out alone (the client replaces its threads),
 * a thread's messages with their thread (the client merges them). A member's alliance entry counts
 * the alliance's threads, and each answer names the threads with messages the member has not read.
 */
package gameserver;

import com.dd.plist.NSDictionary;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import static gameserver.GameServer.dict;

public class ForumActions {

    /** A thread of an alliance's forum. */
    public static class Thread {
        final String id;
        final World.Alliance alliance;
        final String topic;
        boolean closed;
        public final List<NSDictionary> messages = new ArrayList<>();
        /** The members who have read all its messages. */
        final Set<World.Player> readers = new HashSet<>();

        Thread(String id, World.Alliance alliance, String topic) {
            this.id = id;
            this.alliance = alliance;
            this.topic = topic;
        }
    }

    private interface Step {
        void run(ForumActions forum, GameServer.Request request) throws GameServer.Refusal;
    }

    private static final java.util.Map<World, ForumActions> WORLDS = new java.util.WeakHashMap<>();

    final World world;
    public final List<Thread> threads = new ArrayList<>();

    ForumActions(World world) {
        this.world = world;
    }

    public static synchronized ForumActions of(World world) {
        return WORLDS.computeIfAbsent(world, ForumActions::new);
    }

    static void register(GameServer server) {
        for (World world : server.worlds.values()) {
            world.dataParts.add((viewer, data) -> {
                NSDictionary own = World.ownAlliance(viewer, data);
                if (own != null) {
                    own.put("forumThreadCount", (int) of(world).threads.stream().filter(t -> t.alliance == viewer.alliance).count());
                }
            });
            world.answerParts.add((viewer, answer) -> answer.put("unreadThreadArray", GameServer.array(of(world).threads.stream()
                    .filter(t -> t.alliance == viewer.alliance && !t.readers.contains(viewer)).map(t -> t.id).collect(Collectors.toList()))));
        }
        on(server, "forumThreadArray", null, (f, r) -> { });
        on(server, "createForumThread", null, (f, r) -> f.createThread(r.player, r.get("topic"), r.get("content")));
        on(server, "deleteForumThread", null, (f, r) -> f.threads.remove(f.moderated(r.player, r.get("id"))));
        on(server, "deleteForumThreads", null, (f, r) -> {
            for (com.dd.plist.NSObject id : ((com.dd.plist.NSArray) r.getPlist("forumThreadIdArray")).getArray()) {
                f.threads.remove(f.moderated(r.player, id.toJavaObject().toString().trim()));
            }
        });
        on(server, "forumMessageArray", "id", (f, r) -> f.thread(r.player, r.get("id")).readers.add(r.player));
        on(server, "createForumMessage", "id", (f, r) -> f.write(r.player, f.thread(r.player, r.get("id")), r.get("content")));
        on(server, "setForumThreadClosed", "id", (f, r) -> f.moderated(r.player, r.get("id")).closed = "1".equals(r.get("closed")));
        on(server, "deleteForumMessages", "threadOf", (f, r) -> {
            for (int id : r.getIntList("forumMessageIdArray")) {
                for (Thread thread : f.threads) {
                    if (thread.alliance == r.player.alliance) {
                        thread.messages.removeIf(m -> Catalogue.intOf(m, "id") == id && f.mayModerate(r.player));
                    }
                }
            }
        });
    }

    /**
     * Registers a forum action: with no thread key the answer carries the alliance's threads; with
     * one, the thread (and its messages) that the request names, or that held the deleted messages.
     */
    private static void on(GameServer server, String method, String threadKey, Step step) {
        server.onWorld("ForumAction/" + method, request -> {
            ForumActions forum = of(request.world);
            List<Thread> before = new ArrayList<>(forum.threads);
            step.run(forum, request);
            NSDictionary answer = request.world.answer(request.player);
            NSDictionary data = (NSDictionary) answer.get("Data");
            List<NSDictionary> threads = new ArrayList<>();
            List<NSDictionary> messages = new ArrayList<>();
            for (Thread thread : threadKey == null ? forum.threads : before) {
                boolean named = threadKey == null || thread.id.equals(request.get("id")) || threadKey.equals("threadOf");
                if (thread.alliance == request.player.alliance && named) {
                    threads.add(forum.threadData(thread));
                    messages.addAll(threadKey == null ? List.of() : thread.messages);
                }
            }
            data.put("ForumThread", GameServer.array(threads));
            if (threadKey != null) {
                data.put("ForumMessage", GameServer.array(messages));
            }
            return answer;
        });
    }

    NSDictionary threadData(Thread thread) {
        List<String> ids = new ArrayList<>();
        Date last = null;
        for (NSDictionary message : thread.messages) {
            ids.add(message.get("id").toString());
            last = (Date) message.get("creationDate").toJavaObject();
        }
        return dict("id", thread.id, "topic", thread.topic, "closed", thread.closed, "lastMessageDate", last,
                "forumMessageArray", ids);
    }

    boolean mayModerate(World.Player player) {
        return player.alliancePermission == -1 || (player.alliancePermission & AllianceActions.FORUM) != 0;
    }

    /** The thread of the player's alliance with the id. */
    Thread thread(World.Player player, String id) throws GameServer.Refusal {
        for (Thread thread : threads) {
            if (thread.id.equals(id) && thread.alliance == player.alliance && player.alliance != null) {
                return thread;
            }
        }
        throw new GameServer.Refusal("The forum thread does not exist");
    }

    Thread moderated(World.Player player, String id) throws GameServer.Refusal {
        Thread thread = thread(player, id);
        if (!mayModerate(player)) {
            throw new GameServer.Refusal("No permission.");
        }
        return thread;
    }

    public Thread createThread(World.Player player, String topic, String content) throws GameServer.Refusal {
        if (player.alliance == null) {
            throw new GameServer.Refusal("Player is not a member of this alliance.");
        }
        if (topic == null || topic.trim().isEmpty() || content == null || content.trim().isEmpty()) {
            throw new GameServer.Refusal("Please enter topic and content");
        }
        Thread thread = new Thread(world.newId(), player.alliance, topic.trim());
        threads.add(thread);
        write(player, thread, content);
        return thread;
    }

    void write(World.Player player, Thread thread, String content) throws GameServer.Refusal {
        if (content == null || content.trim().isEmpty()) {
            throw new GameServer.Refusal("Please enter content");
        }
        if (thread.closed) {
            throw new GameServer.Refusal("No permission.");
        }
        thread.messages.add(dict("id", world.newIntId(), "forumThread", Integer.parseInt(thread.id), "content", content,
                "author", player.id, "creationDate", new Date(world.now())));
        thread.readers.clear();
        thread.readers.add(player);
    }
}
