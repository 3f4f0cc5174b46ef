/*
 * Part of the game-server stand-in (see GameServer): alliance help. A member who accepts help
 * takes part for a day; while such a member has orders running, the other members may help once
 * each: for free once a day, or for gold, one for each started hour the help saves (a paid request
 * without its payment is answered with the price, and only the request that carries it pays). Each
 * help shortens the member's running orders by a tenth of the time they have left and counts help
 * points, up to a limit. A member's alliance entry counts the help requests open to the member: the
 * other members who need help. A session update asks a member who neither takes part nor has
 * declined to take part.
 */
package gameserver;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static gameserver.GameServer.dict;

public class HelpActions {

    static final long DAY = 24 * 3600 * 1000L;
    static final int POINTS_PER_HELP = 100, POINTS_LIMIT = 500;
    static final long HOUR = 3600 * 1000L;

    /** A member taking part: until when, the points received, and who helped. */
    static class Participation {
        long end;
        int points;
        final Set<World.Player> helpers = new HashSet<>();
    }

    private static final Map<World, HelpActions> WORLDS = new java.util.WeakHashMap<>();

    final World world;
    final Map<World.Player, Participation> participants = new HashMap<>();
    /** When each helper may help for free again. */
    final Map<World.Player, Long> freeHelpAgain = new HashMap<>();
    /** The members who declined to take part. */
    final Set<World.Player> declined = new HashSet<>();

    HelpActions(World world) {
        this.world = world;
    }

    public static synchronized HelpActions of(World world) {
        return WORLDS.computeIfAbsent(world, HelpActions::new);
    }

    static void register(GameServer server) {
        for (World world : server.worlds.values()) {
            world.dataParts.add((viewer, data) -> {
                NSDictionary own = World.ownAlliance(viewer, data);
                if (own != null) {
                    int open = 0;
                    for (World.Player member : viewer.alliance.members()) {
                        open += member != viewer && of(world).isNeedy(member) ? 1 : 0;
                    }
                    own.put("helpCount", open);
                }
            });
        }
        server.onWorld("AllianceAction/acceptAllianceHelp", request -> {
            if (request.getInt("playerId") != request.player.id) {
                throw new GameServer.Refusal("No permission.");
            }
            of(request.world).accept(request.player, Boolean.parseBoolean(request.get("state")));
            return request.world.answer(request.player);
        });
        server.onWorld("AllianceAction/needyMembers", request -> {
            HelpActions help = of(request.world);
            if (request.player.alliance == null || request.getInt("allianceId") != request.player.alliance.id) {
                throw new GameServer.Refusal("Player -> Alliance doesn't match.");
            }
            List<Integer> wanted = request.get("playerIds") == null ? null : request.getIntList("playerIds");
            List<World.Player> members = new ArrayList<>();
            for (World.Player member : request.player.alliance.members()) {
                if (member != request.player && help.isNeedy(member) && (wanted == null || wanted.contains(member.id))) {
                    members.add(member);
                }
            }
            return help.answer(request.player, members);
        });
        server.onWorld("AllianceAction/helpMember", request -> {
            HelpActions help = of(request.world);
            World.Player helped = AllianceActions.of(request.world).player(request.getInt("helpedPlayerId"));
            boolean free = Boolean.parseBoolean(request.get("freeHelp"));
            if (!free && request.get("paymentAmount") == null) {
                return help.price(request.player, helped);
            }
            help.help(request.player, helped, free);
            return help.answer(request.player, List.of(helped));
        });
    }

    public void accept(World.Player player, boolean state) {
        if (state) {
            Participation participation = new Participation();
            participation.end = world.now() + DAY;
            participants.put(player, participation);
        } else {
            participants.remove(player);
            declined.add(player);
        }
    }

    /** The session update's answer, asking the member to take part unless the member takes part or declined. */
    NSDictionary offer(World.Player player, NSDictionary answer) {
        NSDictionary own = (NSDictionary) ((NSArray) ((NSDictionary) answer.get("Data")).get("Player")).objectAtIndex(0);
        own.put("allianceHelpOffer", player.alliance != null && participation(player) == null && !declined.contains(player));
        return answer;
    }

    Participation participation(World.Player player) {
        Participation participation = participants.get(player);
        return participation == null || participation.end <= world.now() ? null : participation;
    }

    public boolean isNeedy(World.Player player) {
        if (participation(player) == null) {
            return false;
        }
        for (World.Order order : world.orders) {
            if (order.habitat.owner == player) {
                return true;
            }
        }
        return false;
    }

    /** The member's participation, when the helper may help the member now. */
    Participation helpable(World.Player helper, World.Player helped) throws GameServer.Refusal {
        Participation participation = participation(helped);
        if (helper.alliance == null || helped.alliance != helper.alliance || helper == helped) {
            throw new GameServer.Refusal("Player is not a member of this alliance.");
        }
        if (participation == null || !isNeedy(helped) || participation.helpers.contains(helper)
                || participation.points >= POINTS_LIMIT) {
            throw new GameServer.Refusal("Internal error.");
        }
        return participation;
    }

    /** The price of a paid help, with the castle whose orders it shortens first. */
    NSDictionary price(World.Player helper, World.Player helped) throws GameServer.Refusal {
        helpable(helper, helped);
        World.Habitat habitat = null;
        for (World.Order order : world.orders) {
            if (order.habitat.owner == helped && habitat == null) {
                habitat = order.habitat;
            }
        }
        NSDictionary answer = world.answer(helper);
        answer.put("requestInformation", dict("paymentAmount", premiumGold(helped), "habitatName", habitat.name,
                "habitatId", habitat.id));
        return answer;
    }

    /** One gold for each started hour that a help, a tenth of each running order's time left, saves. */
    int premiumGold(World.Player helped) {
        long now = world.now(), saved = 0;
        for (World.Order order : world.orders) {
            if (order.habitat.owner == helped && order.end > now) {
                saved += (order.end - now) / 10;
            }
        }
        return (int) Math.max(1, (saved + HOUR - 1) / HOUR);
    }

    void help(World.Player helper, World.Player helped, boolean free) throws GameServer.Refusal {
        Participation participation = helpable(helper, helped);
        if (free) {
            if (freeHelpAgain.getOrDefault(helper, 0L) > world.now()) {
                throw new GameServer.Refusal("Internal error.");
            }
            freeHelpAgain.put(helper, world.now() + DAY);
        } else {
            CastleActions.payGold(helper, premiumGold(helped));
        }
        participation.helpers.add(helper);
        participation.points = Math.min(POINTS_LIMIT, participation.points + POINTS_PER_HELP);
        long now = world.now();
        for (World.Order order : world.orders) {
            if (order.habitat.owner == helped && order.end > now) {
                order.end -= (order.end - now) / 10;
            }
        }
    }

    /** The members as the viewer sees their help state (2: the viewer has helped). */
    NSDictionary answer(World.Player viewer, List<World.Player> members) {
        List<NSDictionary> list = new ArrayList<>();
        for (World.Player member : members) {
            Participation participation = participation(member);
            Long free = freeHelpAgain.get(viewer);
            list.add(dict("id", member.id, "nick", member.nick, "points", member.points(), "alliancePermission",
                    member.alliancePermission, "participant", participation != null, "helpPoints",
                    participation == null ? 0 : participation.points, "helpPointsLimit", POINTS_LIMIT, "helpState",
                    participation != null && participation.helpers.contains(viewer) ? 2 : 0, "endDate",
                    participation == null ? null : new Date(participation.end), "freeTimerEnd",
                    free == null ? null : new Date(free)));
        }
        NSDictionary answer = world.answer(viewer);
        ((NSDictionary) answer.get("Data")).put("AllianceHelpPlayer", GameServer.array(list));
        return answer;
    }
}
