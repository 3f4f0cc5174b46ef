/*
 * Part of the game-server stand-in (see GameServer): castle reservations of an alliance's members
 * (HabitatReservationAction) and the alliance's reservation settings: how many castles a member
 * may reserve and for how many days. Members see their alliance's reservations in Data
 * ("HabitatReservation") and the settings (and the ids of the reservations that still stand) in
 * their alliance's entry; every player sees which castles players of another alliance reserved.
 */
package gameserver;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static gameserver.GameServer.dict;

class ReservationActions {

    static final int REQUESTED = 0;
    /** The permission bit for managing the alliance's reservations. */
    static final int MANAGE = 1 << 6;

    /** One reservation (or request) of a castle by a player. */
    static class Reservation {
        final int id;
        final World.Player player;
        final World.Habitat habitat;
        final long date;
        final long expiration;
        int status = REQUESTED;

        Reservation(int id, World.Player player, World.Habitat habitat, long date, long expiration) {
            this.id = id;
            this.player = player;
            this.habitat = habitat;
            this.date = date;
            this.expiration = expiration;
        }
    }

    final World world;
    final List<Reservation> reservations = new ArrayList<>();
    /** Per alliance id: reservations per player, and days. */
    final Map<Integer, int[]> settings = new HashMap<>();

    ReservationActions(World world) {
        this.world = world;
    }

    static void register(GameServer server) {
        Map<World, ReservationActions> states = new HashMap<>();
        for (World world : server.worlds.values()) {
            ReservationActions state = new ReservationActions(world);
            states.put(world, state);
            world.dataParts.add(state::data);
        }
        server.onWorld("HabitatReservationAction/makeInquiry", request -> states.get(request.world).inquire(request));
        server.onWorld("HabitatReservationAction/changeStatusOfEntry", request -> {
            ReservationActions state = states.get(request.world);
            Reservation reservation = state.find(request.getInt("habitatReservationID"), true, request.player);
            reservation.status = request.getInt("status");
            return request.world.answer(request.player);
        });
        server.onWorld("HabitatReservationAction/deleteEntries", request -> {
            ReservationActions state = states.get(request.world);
            for (int id : request.getIntList("habitatReservationIDArray")) {
                Reservation reservation = state.find(id, false, request.player);
                if (reservation.player != request.player && !manages(request.player)) {
                    throw new GameServer.Refusal("No permission.");
                }
                state.reservations.remove(reservation);
            }
            return request.world.answer(request.player);
        });
        server.onWorld("AllianceAction/applyHabitatReservationSettings", request -> {
            if (!manages(request.player)) {
                throw new GameServer.Refusal("No permission.");
            }
            states.get(request.world).settings.put(request.player.alliance.id, new int[] {
                    request.getInt("habitatReservationSettingNumber"), request.getInt("habitatReservationSettingDuration")});
            return request.world.answer(request.player);
        });
    }

    static boolean manages(World.Player player) {
        return player.alliance != null && (player.alliancePermission & MANAGE) != 0;
    }

    /** The alliance's settings: reservations per player and days, the world's defaults at first. */
    int[] settings(World.Alliance alliance) {
        NSDictionary defaults = (NSDictionary) world.catalogue.plist("settings");
        return settings.getOrDefault(alliance.id, new int[] {Catalogue.intOf(defaults, "maxReservationsPerPlayer"),
                Catalogue.intOf(defaults, "maxReservationDays")});
    }

    /** A reservation of the player's alliance; managing it needs the permission. */
    Reservation find(int id, boolean manage, World.Player player) throws GameServer.Refusal {
        for (Reservation reservation : reservations) {
            if (reservation.id == id && reservation.player.alliance == player.alliance) {
                if (manage && !manages(player)) {
                    throw new GameServer.Refusal("No permission.");
                }
                return reservation;
            }
        }
        throw new GameServer.Refusal("Insufficient parameters.");
    }

    NSDictionary inquire(GameServer.Request request) throws GameServer.Refusal {
        World.Player player = request.player;
        World.Habitat habitat = world.habitats.get(request.getInt("habitatID"));
        if (player.alliance == null) {
            throw new GameServer.Refusal("Player -> Alliance doesn't match.");
        }
        if (habitat == null || habitat.owner == player) {
            throw new GameServer.Refusal("No such habitat.");
        }
        int[] limits = settings(player.alliance);
        int held = 0;
        for (Reservation reservation : reservations) {
            held += reservation.player == player ? 1 : 0;
        }
        if (held >= limits[0]) {
            throw new GameServer.Refusal("Reservation limit reached");
        }
        reservations.add(new Reservation(world.newIntId(), player, habitat, world.now(),
                world.now() + limits[1] * 24 * 3600000L));
        return world.answer(player);
    }

    /** The viewer's alliance's reservations, and its settings in its entry. */
    void data(World.Player viewer, NSDictionary data) {
        for (NSObject o : ((NSArray) data.get("Habitat")).getArray()) {
            for (Reservation reservation : reservations) {
                if (reservation.habitat.id == Catalogue.intOf((NSDictionary) o, "id") && reservation.player.alliance != null
                        && reservation.player.alliance != viewer.alliance && reservation.expiration > world.now()) {
                    ((NSDictionary) o).put("reservedByForeignAlliance", true);
                }
            }
        }
        if (viewer.alliance == null) {
            return;
        }
        List<NSDictionary> list = new ArrayList<>();
        List<Integer> ids = new ArrayList<>();
        for (Reservation reservation : reservations) {
            if (reservation.player.alliance == viewer.alliance) {
                ids.add(reservation.id);
                list.add(dict("id", reservation.id, "player", reservation.player.id, "habitat", reservation.habitat.id,
                        "reservationDate", new Date(reservation.date), "expirationDate", new Date(reservation.expiration),
                        "status", reservation.status, "hasClash", false));
            }
        }
        data.put("HabitatReservation", GameServer.array(list));
        int[] limits = settings(viewer.alliance);
        for (NSObject o : ((NSArray) data.get("Alliance")).getArray()) {
            NSDictionary alliance = (NSDictionary) o;
            if (Catalogue.intOf(alliance, "id") == viewer.alliance.id) {
                alliance.put("habitatReservationSettingNumber", limits[0]);
                alliance.put("habitatReservationSettingDuration", limits[1]);
                // the client keeps just the reservations these ids name
                alliance.put("removedPlayerArray", GameServer.array(ids));
            }
        }
    }
}
