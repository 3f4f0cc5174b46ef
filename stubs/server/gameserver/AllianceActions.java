/*
 * Part of the game-server stand-in (see GameServer): the alliances. Founding, changing, leaving
 * and disbanding an alliance; invitations and applications; the members' permissions and their
 * dismissal; diplomatic relations; sharings between alliances (of the type the client asks for);
 * an alliance's information and its rank (the ranking lists are RankingActions'); and the
 * alliance's newsfeed (BriroRia) of what the members did. Every change checks the acting member's
 * permission bits as the client shows them (-1: all of them).
 */
package gameserver;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static gameserver.GameServer.dict;

public class AllianceActions {

    static final int INVITE = 1, DISMISS = 2, FORUM = 4, DIPLOMACY = 16, PERMISSIONS = 32, DISBAND = 64;
    /** Newsfeed entry types, as the client's BriroRiaType reads them. */
    static final int INVITED = 0, DISMISSED = 1, PERMISSION_CHANGED = 2, DIPLOMACY_CHANGED = 3;

    /** A diplomatic relation of one alliance to another. */
    public static class Relation {
        final String id;
        final World.Alliance source;
        final World.Alliance target;
        public int value;

        Relation(String id, World.Alliance source, World.Alliance target) {
            this.id = id;
            this.source = source;
            this.target = target;
        }
    }

    /** A sharing of the view that one alliance asks of another; active once the other accepts. */
    public static class Sharing {
        final String id;
        final World.Alliance source;
        final World.Alliance target;
        /** The sharing's type, as the requesting client sent it. */
        final int type;
        public boolean accepted;

        Sharing(String id, World.Alliance source, World.Alliance target, int type) {
            this.id = id;
            this.source = source;
            this.target = target;
            this.type = type;
        }
    }

    private interface Step {
        void run(AllianceActions alliances, GameServer.Request request) throws GameServer.Refusal;
    }

    private static final Map<World, AllianceActions> WORLDS = new java.util.WeakHashMap<>();

    final World world;
    public final Map<World.Alliance, Set<World.Player>> invitations = new HashMap<>();
    /** A player applies to one alliance at a time. */
    public final Map<World.Player, World.Alliance> applications = new HashMap<>();
    public final List<Relation> relations = new ArrayList<>();
    public final List<Sharing> sharings = new ArrayList<>();
    public final List<NSDictionary> newsfeed = new ArrayList<>();

    AllianceActions(World world) {
        this.world = world;
    }

    public static synchronized AllianceActions of(World world) {
        return WORLDS.computeIfAbsent(world, w -> {
            AllianceActions alliances = new AllianceActions(w);
            w.dataParts.add(alliances::addTo);
            return alliances;
        });
    }

    static void register(GameServer server) {
        for (World world : server.worlds.values()) {
            of(world);
        }
        on(server, "createAlliance", (a, r) -> a.create(r.player, r.get("name"), r.get("descriptionText")));
        on(server, "changeAllianceData", (a, r) -> a.change(r.player, r.get("name"), r.get("descriptionText")));
        on(server, "leaveAlliance", (a, r) -> a.leave(r.player));
        on(server, "disbandAlliance", (a, r) -> a.disband(r.player, r.getInt("id")));
        on(server, "sendInvitation", (a, r) -> a.invite(r.player, a.player(r.getInt("id"))));
        on(server, "cancelInvitation", (a, r) -> a.invitedBy(r.player).remove(a.player(r.getInt("id"))));
        on(server, "acceptInvitation", (a, r) -> a.acceptInvitation(r.player, a.alliance(r.getInt("id"))));
        on(server, "declineInvitation", (a, r) -> a.invitations.getOrDefault(a.alliance(r.getInt("id")), Set.of()).remove(r.player));
        on(server, "declineInvitationArray", (a, r) -> {
            for (int id : r.getIntList("allianceIdArray")) {
                a.invitations.getOrDefault(a.alliance(id), Set.of()).remove(r.player);
            }
        });
        on(server, "apply", (a, r) -> a.apply(r.player, a.alliance(r.getInt("id"))));
        on(server, "revokeApplication", (a, r) -> a.applications.remove(r.player, a.alliance(r.getInt("id"))));
        on(server, "acceptApplication", (a, r) -> a.acceptApplication(r.player, a.player(r.getInt("id"))));
        on(server, "declineApplication", (a, r) -> a.applications.remove(a.player(r.getInt("id")), a.member(r.player, INVITE)));
        on(server, "dismissPlayer", (a, r) -> a.dismiss(r.player, a.player(r.getInt("id"))));
        on(server, "setPermission", (a, r) -> a.setPermission(r.player, a.player(r.getInt("id")), r.getInt("permission")));
        on(server, "setDiplomaticRelation", (a, r) -> a.setRelation(r.player, a.alliance(r.getInt("id")), r.getInt("diplomaticValue")));
        on(server, "allianceInformation", (a, r) -> a.alliance(r.getInt("id")));
        server.onWorld("AllianceSharingAction/requestSharing", answer((a, r) -> {
            for (int id : r.getIntList("allianceIdArray")) {
                a.requestSharing(r.player, a.alliance(id), r.getInt("sharingType"));
            }
        }));
        server.onWorld("AllianceSharingAction/acceptSharing", answer((a, r) -> {
            World.Alliance own = a.member(r.player, PERMISSIONS);
            for (Sharing sharing : a.sharings(r, "sharingIdArray")) {
                sharing.accepted |= sharing.target == own;
            }
        }));
        server.onWorld("AllianceSharingAction/deleteSharing", answer((a, r) -> {
            World.Alliance own = a.member(r.player, PERMISSIONS);
            for (Sharing sharing : a.sharings(r, "sharingIdArray")) {
                if (sharing.source == own || sharing.target == own) {
                    a.sharings.remove(sharing);
                }
            }
        }));
        server.onWorld("BriroRiaAction/briroRiaArray", request -> {
            NSDictionary answer = request.world.answer(request.player);
            List<NSDictionary> entries = new ArrayList<>();
            for (NSDictionary entry : of(request.world).newsfeed) {
                if (request.player.alliance != null && Catalogue.intOf(entry, "alliance") == request.player.alliance.id) {
                    entries.add(entry);
                }
            }
            ((NSDictionary) answer.get("Data")).put("BriroRia", GameServer.array(entries));
            return answer;
        });
    }

    private static void on(GameServer server, String method, Step step) {
        server.onWorld("AllianceAction/" + method, answer(step));
    }

    private static GameServer.Action answer(Step step) {
        return request -> {
            step.run(of(request.world), request);
            return request.world.answer(request.player);
        };
    }

    // ------------------------------------------------------------------ lookups and rules

    World.Player player(int id) throws GameServer.Refusal {
        World.Player player = world.players.get(id);
        if (player == null) {
            throw new GameServer.Refusal("Player doesn't exist.");
        }
        return player;
    }

    World.Alliance alliance(int id) throws GameServer.Refusal {
        World.Alliance alliance = world.alliances.get(id);
        if (alliance == null) {
            throw new GameServer.Refusal("Alliance doesn't exist.");
        }
        return alliance;
    }

    /** The player's alliance, where the player holds the permission (0: any member). */
    World.Alliance member(World.Player player, int permission) throws GameServer.Refusal {
        if (player.alliance == null) {
            throw new GameServer.Refusal("Player is not a member of this alliance.");
        }
        if (permission != 0 && player.alliancePermission != -1 && (player.alliancePermission & permission) == 0) {
            throw new GameServer.Refusal("No permission.");
        }
        return player.alliance;
    }

    private World.Player ownMember(World.Player actor, World.Player player, int permission) throws GameServer.Refusal {
        World.Alliance own = member(actor, permission);
        if (player.alliance != own) {
            throw new GameServer.Refusal("Player is not a member of this alliance.");
        }
        if (player.alliancePermission == -1) {
            throw new GameServer.Refusal("No permission.");
        }
        return player;
    }

    Set<World.Player> invitedBy(World.Player player) throws GameServer.Refusal {
        return invitations.computeIfAbsent(member(player, INVITE), a -> new LinkedHashSet<>());
    }

    private String name(String name, World.Alliance renamed) throws GameServer.Refusal {
        String trimmed = name == null ? "" : name.trim();
        if (trimmed.isEmpty()) {
            throw new GameServer.Refusal("Please enter alliance name");
        }
        for (World.Alliance alliance : world.alliances.values()) {
            if (alliance != renamed && alliance.name.equalsIgnoreCase(trimmed)) {
                throw new GameServer.Refusal("The alliance name already exists.");
            }
        }
        return trimmed;
    }

    private List<Sharing> sharings(GameServer.Request request, String key) throws GameServer.Refusal {
        List<Sharing> out = new ArrayList<>();
        for (NSObject id : ((NSArray) request.getPlist(key)).getArray()) {
            for (Sharing sharing : sharings) {
                if (sharing.id.equals(id.toJavaObject().toString().trim())) {
                    out.add(sharing);
                }
            }
        }
        return out;
    }

    // ------------------------------------------------------------------ changes

    public void create(World.Player player, String name, String description) throws GameServer.Refusal {
        if (player.alliance != null) {
            throw new GameServer.Refusal("Same alliance.");
        }
        World.Alliance alliance = world.new Alliance(world.newIntId(), name(name, null));
        alliance.description = description == null ? "" : description;
        world.alliances.put(alliance.id, alliance);
        join(player, alliance, -1);
    }

    void change(World.Player player, String name, String description) throws GameServer.Refusal {
        if (name != null) {
            member(player, DISBAND).name = name(name, player.alliance);
        }
        if (description != null) {
            member(player, DIPLOMACY).description = description;
        }
    }

    void leave(World.Player player) throws GameServer.Refusal {
        member(player, 0);
        if (player.alliancePermission == -1) {
            throw new GameServer.Refusal("Founder / Leader is not allowed to leave an alliance.");
        }
        player.alliance = null;
        player.alliancePermission = 0;
    }

    public void disband(World.Player player, int id) throws GameServer.Refusal {
        World.Alliance alliance = member(player, DISBAND);
        if (alliance.id != id) {
            throw new GameServer.Refusal("Player -> Alliance doesn't match.");
        }
        for (World.Player member : alliance.members()) {
            member.alliance = null;
            member.alliancePermission = 0;
        }
        remove(alliance);
    }

    private void remove(World.Alliance alliance) {
        world.alliances.remove(alliance.id);
        invitations.remove(alliance);
        applications.values().removeIf(a -> a == alliance);
        relations.removeIf(r -> r.source == alliance || r.target == alliance);
        sharings.removeIf(s -> s.source == alliance || s.target == alliance);
    }

    /** The player joins the alliance: its invitations and application end, and an alliance left empty ends. */
    public void join(World.Player player, World.Alliance alliance, int permission) throws GameServer.Refusal {
        World.Alliance old = player.alliance;
        if (old != null && player.alliancePermission == -1 && old.members().size() > 1) {
            throw new GameServer.Refusal("Founder / Leader is not allowed to leave an alliance.");
        }
        player.alliance = alliance;
        player.alliancePermission = permission;
        applications.remove(player);
        for (Set<World.Player> invited : invitations.values()) {
            invited.remove(player);
        }
        if (old != null && old.members().isEmpty()) {
            remove(old);
        }
    }

    public void invite(World.Player actor, World.Player player) throws GameServer.Refusal {
        if (player.alliance == member(actor, INVITE)) {
            throw new GameServer.Refusal("Same alliance.");
        }
        invitedBy(actor).add(player);
        event(INVITED, actor, player, null);
    }

    public void requestSharing(World.Player actor, World.Alliance target, int type) throws GameServer.Refusal {
        sharings.add(new Sharing(world.newId(), member(actor, PERMISSIONS), target, type));
    }

    void acceptInvitation(World.Player player, World.Alliance alliance) throws GameServer.Refusal {
        if (!invitations.getOrDefault(alliance, Set.of()).contains(player)) {
            throw new GameServer.Refusal("The player has never been invited to this alliance");
        }
        join(player, alliance, 0);
    }

    public void apply(World.Player player, World.Alliance alliance) throws GameServer.Refusal {
        if (player.alliance != null) {
            throw new GameServer.Refusal("Same alliance.");
        }
        applications.put(player, alliance);
    }

    void acceptApplication(World.Player actor, World.Player applicant) throws GameServer.Refusal {
        World.Alliance own = member(actor, INVITE);
        if (applications.get(applicant) != own) {
            throw new GameServer.Refusal("Insufficient parameters.");
        }
        join(applicant, own, 0);
    }

    void dismiss(World.Player actor, World.Player player) throws GameServer.Refusal {
        ownMember(actor, player, DISMISS);
        player.alliance = null;
        player.alliancePermission = 0;
        event(DISMISSED, actor, player, null);
    }

    public void setPermission(World.Player actor, World.Player player, int permission) throws GameServer.Refusal {
        ownMember(actor, player, PERMISSIONS);
        NSDictionary variables = dict("oldAlliancePermission", player.alliancePermission, "newAlliancePermission", permission);
        player.alliancePermission = permission;
        event(PERMISSION_CHANGED, actor, player, variables);
    }

    public void setRelation(World.Player actor, World.Alliance target, int value) throws GameServer.Refusal {
        World.Alliance own = member(actor, DIPLOMACY);
        if (target == own) {
            throw new GameServer.Refusal("Same alliance.");
        }
        Relation relation = null;
        for (Relation r : relations) {
            if (r.source == own && r.target == target) {
                relation = r;
            }
        }
        int old = relation == null ? 0 : relation.value;
        if (relation == null) {
            relation = new Relation(world.newId(), own, target);
            relations.add(relation);
        }
        relation.value = value;
        if (value == 0) {
            relations.remove(relation);
        }
        event(DIPLOMACY_CHANGED, actor, null, dict("alliance", dict("id", target.id, "name", target.name,
                "points", target.points()), "oldDiplomaticRelation", old, "newDiplomaticRelation", value));
    }

    /** An entry of the alliance's newsfeed. */
    private void event(int type, World.Player sender, World.Player receiver, NSDictionary variables) {
        newsfeed.add(dict("id", world.newIntId(), "type", type, "date", new Date(world.now()), "alliance", sender.alliance.id,
                "sendingPlayer", sender.id, "receivingPlayer", receiver == null ? null : receiver.id, "variables", variables));
    }

    // ------------------------------------------------------------------ answers

    private List<World.Alliance> ranked() {
        List<World.Alliance> ranked = new ArrayList<>(world.alliances.values());
        ranked.sort(Comparator.comparingInt(World.Alliance::points).reversed());
        return ranked;
    }

    /** What the viewer sees of the alliances: ranks, and of the own alliance its invitations, applicants, relations and sharings. */
    void addTo(World.Player viewer, NSDictionary data) {
        List<Integer> invitedBy = new ArrayList<>();
        for (Map.Entry<World.Alliance, Set<World.Player>> e : invitations.entrySet()) {
            if (e.getValue().contains(viewer)) {
                invitedBy.add(e.getKey().id);
            }
        }
        NSDictionary own = (NSDictionary) ((NSArray) data.get("Player")).objectAtIndex(0);
        own.put("allianceInvitationArray", GameServer.array(invitedBy));
        World.Alliance applied = applications.get(viewer);
        own.put("allianceApplicationArray", GameServer.array(applied == null ? List.of() : List.of(applied.id)));
        List<World.Alliance> ranked = ranked();
        for (NSObject o : ((NSArray) data.get("Alliance")).getArray()) {
            NSDictionary entry = (NSDictionary) o;
            World.Alliance alliance = world.alliances.get(Catalogue.intOf(entry, "id"));
            entry.put("rank", ranked.indexOf(alliance) + 1);
            if (alliance != null && alliance == viewer.alliance) {
                addOwn(alliance, entry, data);
            }
        }
    }

    private void addOwn(World.Alliance alliance, NSDictionary entry, NSDictionary data) {
        List<Integer> invited = new ArrayList<>();
        for (World.Player player : invitations.getOrDefault(alliance, Set.of())) {
            invited.add(player.id);
        }
        List<Integer> applicants = new ArrayList<>();
        for (Map.Entry<World.Player, World.Alliance> e : applications.entrySet()) {
            if (e.getValue() == alliance) {
                applicants.add(e.getKey().id);
            }
        }
        List<String> relationIds = new ArrayList<>();
        List<NSDictionary> diplomacy = new ArrayList<>();
        for (Relation relation : relations) {
            if (relation.source == alliance) {
                relationIds.add(relation.id);
                diplomacy.add(dict("id", relation.id, "relationship", relation.value, "targetAlliance", relation.target.id));
            }
        }
        List<String> sharingIds = new ArrayList<>();
        List<NSDictionary> sharingList = new ArrayList<>();
        for (Sharing sharing : sharings) {
            if (sharing.source == alliance || sharing.target == alliance) {
                sharingIds.add(sharing.id);
                sharingList.add(dict("id", sharing.id, "sourceAlliance", sharing.source.id, "destinationAlliance",
                        sharing.target.id, "accepted", sharing.accepted, "type", sharing.type));
            }
        }
        entry.put("invitedPlayerArray", GameServer.array(invited));
        entry.put("applicantPlayerArray", GameServer.array(applicants));
        entry.put("diplomacyArray", GameServer.array(relationIds));
        entry.put("allianceSharingArray", GameServer.array(sharingIds));
        data.put("Diplomacy", GameServer.array(diplomacy));
        data.put("AllianceSharing", GameServer.array(sharingList));
    }
}
