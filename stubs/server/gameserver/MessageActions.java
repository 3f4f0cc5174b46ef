/*
 * Part of the game-server stand-in (see GameServer): the players' messages. Discussions between
 * players (members, entries, member changes, when each member read it last) and the system
 * messages the world sends a player (system(...), e.g. when a vacation starts), with the
 * DiscussionAction, MessageAction and SystemMessageAction requests that read and change them.
 */
package gameserver;

import com.dd.plist.NSDictionary;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import static gameserver.GameServer.array;
import static gameserver.GameServer.dict;

public class MessageActions {

    public static class Discussion {
        public final String id;
        public final String title;
        public final Set<World.Player> members = new LinkedHashSet<>();
        public final List<NSDictionary> entries = new ArrayList<>();
        final List<NSDictionary> changes = new ArrayList<>();
        final Map<World.Player, Long> read = new HashMap<>();
        long lastEntry;

        Discussion(String id, String title) {
            this.id = id;
            this.title = title;
        }
    }

    public static class SystemMessage {
        public final String id;
        final World.Player to;
        public final String title;
        public final String content;
        final long date;
        public Long read;

        SystemMessage(String id, World.Player to, String title, String content, long date) {
            this.id = id;
            this.to = to;
            this.title = title;
            this.content = content;
            this.date = date;
        }
    }

    /** Each world's discussions and system messages. */
    public static class Store {
        public final Map<String, Discussion> discussions = new HashMap<>();
        public final List<SystemMessage> systemMessages = new ArrayList<>();
    }

    private static final Map<World, Store> STORES = new WeakHashMap<>();

    public static synchronized Store of(World world) {
        return STORES.computeIfAbsent(world, w -> new Store());
    }

    /** The world sends the player a system message. */
    public static void system(World.Player to, String title, String content) {
        World world = to.world;
        of(world).systemMessages.add(new SystemMessage(world.newId(), to, title, content, world.now()));
    }

    static void register(GameServer server) {
        for (World world : server.worlds.values()) {
            world.answerParts.add((player, answer) -> answer.put("unreadDiscussionCount", unread(world, player)));
        }
        server.onWorld("MessageAction/messageTitleArray", request -> answer(request, null, true));
        server.onWorld("MessageAction/releaseFromMessageArray", request -> {
            Store store = of(request.world);
            for (Integer id : request.getIntList("discussionIdArray")) {
                leave(request, member(request, String.valueOf(id)), List.of(request.player));
            }
            List<Integer> ids = request.getIntList("systemMessageIdArray");
            store.systemMessages.removeIf(m -> m.to == request.player && ids.contains(Integer.parseInt(m.id)));
            return answer(request, null, true);
        });
        server.onWorld("DiscussionAction/discussion", request -> {
            Discussion discussion = member(request, request.get("discussionId"));
            discussion.read.put(request.player, request.world.now());
            return answer(request, discussion, false);
        });
        server.onWorld("DiscussionAction/createDiscussion", request -> {
            Set<World.Player> to = new LinkedHashSet<>();
            for (int id : request.getIntList("receivingPlayerArray")) {
                World.Player player = request.world.players.get(id);
                if (player != null && player != request.player) {
                    to.add(player);
                }
            }
            if (to.isEmpty()) {
                throw new GameServer.Refusal("No recipients defined.");
            }
            String subject = text(request, "subject");
            if (subject.isEmpty() || text(request, "content").isEmpty()) {
                throw new GameServer.Refusal("Content or subject are not defined.");
            }
            Discussion discussion = new Discussion(request.world.newId(), subject);
            discussion.members.add(request.player);
            discussion.members.addAll(to);
            of(request.world).discussions.put(discussion.id, discussion);
            addEntry(request, discussion);
            return answer(request, discussion, false);
        });
        server.onWorld("DiscussionAction/addDiscussionEntry", request -> {
            Discussion discussion = member(request, request.get("discussionId"));
            if (text(request, "content").isEmpty()) {
                throw new GameServer.Refusal("You are not allowed to send empty messages.");
            }
            addEntry(request, discussion);
            return answer(request, discussion, false);
        });
        server.onWorld("DiscussionAction/addDiscussionMembers", request -> {
            Discussion discussion = member(request, request.get("discussionId"));
            List<World.Player> added = new ArrayList<>();
            for (int id : request.getIntList("playerIDArray")) {
                World.Player player = request.world.players.get(id);
                if (player != null && discussion.members.add(player)) {
                    added.add(player);
                }
            }
            change(request, discussion, 0, added);
            return answer(request, discussion, false);
        });
        server.onWorld("DiscussionAction/releaseFromDiscussionV2", request -> {
            Discussion discussion = member(request, request.get("discussionId"));
            List<World.Player> players = new ArrayList<>();
            for (int id : request.params.containsKey("playerIDArray") ? request.getIntList("playerIDArray") : List.of(request.player.id)) {
                players.add(request.world.players.get(id));
            }
            leave(request, discussion, players);
            return answer(request, discussion.members.contains(request.player) ? discussion : null, false);
        });
        server.onWorld("SystemMessageAction/displaySystemMessage", request -> {
            systemMessage(request).read = request.world.now();
            return answer(request, null, true);
        });
        server.onWorld("SystemMessageAction/releaseFromSystemMessage", request -> {
            of(request.world).systemMessages.remove(systemMessage(request));
            return answer(request, null, true);
        });
    }

    private static String text(GameServer.Request request, String name) {
        return request.get(name) == null ? "" : request.get(name).trim();
    }

    private static Discussion member(GameServer.Request request, String id) throws GameServer.Refusal {
        Discussion discussion = of(request.world).discussions.get(id);
        if (discussion == null || !discussion.members.contains(request.player)) {
            throw new GameServer.Refusal("Discussion does not exist or current player isn't a member of it.");
        }
        return discussion;
    }

    private static SystemMessage systemMessage(GameServer.Request request) throws GameServer.Refusal {
        for (SystemMessage message : of(request.world).systemMessages) {
            if (message.to == request.player && message.id.equals(request.get("systemMessageId"))) {
                return message;
            }
        }
        throw new GameServer.Refusal("Insufficient parameters.");
    }

    private static void addEntry(GameServer.Request request, Discussion discussion) {
        long now = request.world.now();
        discussion.entries.add(dict("id", request.world.newId(), "creationDate", new Date(now), "player", request.player.id,
                "content", request.get("content")));
        discussion.lastEntry = now;
        discussion.read.put(request.player, now);
    }

    /** The players leave (or are removed from) the discussion. */
    private static void leave(GameServer.Request request, Discussion discussion, List<World.Player> players) {
        List<World.Player> removed = new ArrayList<>();
        for (World.Player player : players) {
            if (discussion.members.remove(player)) {
                removed.add(player);
            }
        }
        change(request, discussion, 1, removed);
        if (discussion.members.isEmpty()) {
            of(request.world).discussions.remove(discussion.id);
        }
    }

    /** Notes who added (type 0) or removed (type 1) whom. */
    private static void change(GameServer.Request request, Discussion discussion, int type, List<World.Player> targets) {
        if (targets.isEmpty()) {
            return;
        }
        List<Integer> ids = new ArrayList<>();
        for (World.Player player : targets) {
            ids.add(player.id);
        }
        discussion.changes.add(dict("id", request.world.newIntId(), "date", new Date(request.world.now()),
                "performingPlayer", request.player.id, "targetPlayerArray", ids, "actionType", type));
        discussion.lastEntry = request.world.now();
    }

    /** The discussions with entries the player has not read, and its unread system messages. */
    static int unread(World world, World.Player player) {
        int unread = 0;
        for (Discussion discussion : of(world).discussions.values()) {
            unread += discussion.members.contains(player) && discussion.read.getOrDefault(player, 0L) < discussion.lastEntry ? 1 : 0;
        }
        for (SystemMessage message : of(world).systemMessages) {
            unread += message.to == player && message.read == null ? 1 : 0;
        }
        return unread;
    }

    /** The player's answer with its discussions' titles (or one discussion with its entries) and its system messages. */
    private static NSDictionary answer(GameServer.Request request, Discussion open, boolean titles) {
        World.Player player = request.player;
        NSDictionary answer = request.world.answer(player);
        NSDictionary data = (NSDictionary) answer.get("Data");
        List<NSDictionary> threads = new ArrayList<>();
        for (Discussion discussion : of(request.world).discussions.values()) {
            if (discussion.members.contains(player) && (titles || discussion == open)) {
                threads.add(thread(discussion, player));
            }
        }
        data.put("Discussion", array(threads));
        if (open != null) {
            data.put("DiscussionEntry", array(open.entries));
            data.put("DiscussionMemberChange", array(open.changes));
        }
        List<NSDictionary> messages = new ArrayList<>();
        for (SystemMessage message : of(request.world).systemMessages) {
            if (message.to == player) {
                messages.add(dict("id", message.id, "title", message.title, "content", message.content,
                        "lastEntryDate", new Date(message.date), "lastReadDate", message.read == null ? null : new Date(message.read)));
            }
        }
        data.put("SystemMessage", array(messages));
        return answer;
    }

    private static NSDictionary thread(Discussion discussion, World.Player viewer) {
        List<Integer> members = new ArrayList<>();
        for (World.Player member : discussion.members) {
            members.add(member.id);
        }
        List<String> entries = new ArrayList<>();
        for (NSDictionary entry : discussion.entries) {
            entries.add(entry.get("id").toString());
        }
        List<Object> changes = new ArrayList<>();
        for (NSDictionary change : discussion.changes) {
            changes.add(change.get("id"));
        }
        Long read = discussion.read.get(viewer);
        return dict("id", discussion.id, "title", discussion.title, "lastEntryDate", new Date(discussion.lastEntry),
                "lastReadDate", read == null ? null : new Date(read), "playerArray", members,
                "discussionEntryArray", entries, "discussionMemberChangeArray", changes);
    }
}
