/*
 * Part of the game-server stand-in (see GameServer): the artifacts the players own (the seed's
 * "artifacts" of each player, and give(...) for whoever finds one), each lasting the catalogue
 * artifact's lifetime, and their placement on the 3x3 artifact base (ArtifactAction/artifactPattern:
 * per cell the artifact placed there, 0 for none; a placed artifact's position is its cell's bit).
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
import java.util.WeakHashMap;

import static gameserver.GameServer.array;
import static gameserver.GameServer.dict;

public class ArtifactActions {

    public static class Artifact {
        public final int id;
        public final int artifactId;
        final long expires;
        /** The bit of the base's cell it is placed in, 0 when not placed. */
        public int position;

        Artifact(int id, int artifactId, long expires) {
            this.id = id;
            this.artifactId = artifactId;
            this.expires = expires;
        }
    }

    private static final Map<World.Player, List<Artifact>> OWNED = new WeakHashMap<>();

    public static synchronized List<Artifact> of(World.Player player) {
        return OWNED.computeIfAbsent(player, p -> new ArrayList<>());
    }

    /** The player gets an artifact of the catalogue's kind. */
    public static Artifact give(World.Player player, int artifactId) {
        World world = player.world;
        long lifetime = Catalogue.intOf(world.catalogue.get("Artifact", artifactId), "lifetimeInSeconds") * 1000L;
        Artifact artifact = new Artifact(world.newIntId(), artifactId, world.now() + lifetime);
        of(player).add(artifact);
        return artifact;
    }

    static void register(GameServer server) {
        for (World world : server.worlds.values()) {
            for (NSObject seed : ((NSArray) ((NSDictionary) world.catalogue.plist("seed")).get("players")).getArray()) {
                for (int artifactId : Catalogue.intList((NSDictionary) seed, "artifacts")) {
                    give(world.players.get(Catalogue.intOf((NSDictionary) seed, "id")), artifactId);
                }
            }
            world.dataParts.add((viewer, data) -> {
                List<NSDictionary> list = new ArrayList<>();
                List<String> ids = new ArrayList<>();
                for (Artifact artifact : of(viewer)) {
                    list.add(dict("id", String.valueOf(artifact.id), "artifactId", artifact.artifactId,
                            "position", artifact.position, "expirationDate", new Date(artifact.expires)));
                    ids.add(String.valueOf(artifact.id));
                }
                data.put("PlayerArtifact", array(list));
                ((NSDictionary) ((NSArray) data.get("Player")).objectAtIndex(0)).put("playerArtifactArray", array(ids));
            });
            world.onAdvance.add(() -> {
                for (World.Player player : world.players.values()) {
                    of(player).removeIf(artifact -> artifact.expires <= world.now());
                }
            });
        }
        server.onWorld("ArtifactAction/artifactPattern", request -> {
            List<Integer> cells = request.getIntList("artifactPatternArray");
            Map<Artifact, Integer> positions = new HashMap<>();
            for (int cell = 0; cell < cells.size(); cell++) {
                Artifact artifact = null;
                for (Artifact owned : of(request.player)) {
                    artifact = owned.id == cells.get(cell) ? owned : artifact;
                }
                if (cells.get(cell) != 0 && (artifact == null || positions.put(artifact, 1 << cell) != null)) {
                    throw new GameServer.Refusal("Insufficient parameters.");
                }
            }
            for (Artifact artifact : of(request.player)) {
                artifact.position = positions.getOrDefault(artifact, 0);
            }
            return request.world.answer(request.player);
        });
    }
}
