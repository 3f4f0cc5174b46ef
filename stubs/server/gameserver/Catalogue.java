/*
 * Part of the game-server stand-in (see GameServer): the static catalogue (resources, buildings,
 * knowledge, units, missions, modifiers, buffs, artifacts, patterns, habitat upgrades), the world
 * settings, the texts, the store's products and the seed of each world, read from the plain data
 * file catalogue.json beside this class.
 */
package gameserver;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Catalogue {

    /** The lists the client's model reads, under the keys it reads them. */
    static final String[] LISTS = {"Resource", "Building", "Knowledge", "Unit", "Mission", "Modifier", "Buff",
            "Artifact", "ArtifactPattern", "Upgrade"};

    static class WorldEntry {
        int id;
        String name;
        String language;
        String country;
    }

    static class SeedAccount {
        String email;
        String password;
    }

    private final Map<String, Object> data;
    final String serverVersion;
    final NSDictionary lists = new NSDictionary();
    /** Each list's entries by primary key. */
    private final Map<String, Map<Integer, NSDictionary>> byKey = new HashMap<>();

    @SuppressWarnings("unchecked")
    private Catalogue(Map<String, Object> data) {
        this.data = data;
        serverVersion = (String) data.get("serverVersion");
        for (String list : LISTS) {
            NSArray array = (NSArray) NSObject.wrap(data.get(list));
            lists.put(list, array);
            Map<Integer, NSDictionary> entries = new HashMap<>();
            for (NSObject entry : array.getArray()) {
                NSDictionary dict = (NSDictionary) entry;
                entries.put(intOf(dict, "primaryKey"), dict);
            }
            byKey.put(list, entries);
        }
    }

    @SuppressWarnings("unchecked")
    static Catalogue load() throws IOException {
        Gson gson = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
        try (Reader in = new InputStreamReader(Catalogue.class.getResourceAsStream("catalogue.json"), StandardCharsets.UTF_8)) {
            return new Catalogue(gson.fromJson(in, Map.class));
        }
    }

    /** An entry of a list ("Building", "Unit", ...) by its primary key, or null. */
    public NSDictionary get(String list, int primaryKey) {
        return byKey.get(list).get(primaryKey);
    }

    public List<NSDictionary> all(String list) {
        return new ArrayList<>(byKey.get(list).values());
    }

    @SuppressWarnings("unchecked")
    List<WorldEntry> worlds() {
        Gson gson = new Gson();
        List<WorldEntry> out = new ArrayList<>();
        for (Object o : (List<Object>) data.get("worlds")) {
            out.add(gson.fromJson(gson.toJson(o), WorldEntry.class));
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    List<SeedAccount> accounts() {
        Gson gson = new Gson();
        List<SeedAccount> out = new ArrayList<>();
        for (Object o : (List<Object>) data.get("accounts")) {
            out.add(gson.fromJson(gson.toJson(o), SeedAccount.class));
        }
        return out;
    }

    /** A part of the data file as a property list (the settings, the products, a world's seed). */
    NSObject plist(String key) {
        return NSObject.wrap(data.get(key));
    }

    @SuppressWarnings("unchecked")
    Map<String, String> texts(String type) {
        return (Map<String, String>) ((Map<String, Object>) data.get("texts")).get(type);
    }

    static int intOf(NSDictionary dict, String key) {
        NSObject value = dict.get(key);
        return value == null ? 0 : Integer.parseInt(value.toJavaObject().toString().replaceAll("\\.0$", ""));
    }

    /** A number of a property list (a request's "12" or an entry's 12) as an int. */
    static int intOf(NSObject value) {
        return Integer.parseInt(value.toJavaObject().toString().trim());
    }

    /** A {"id": amount} dictionary of an entry as a map of ints (empty where the key is absent). */
    static Map<Integer, Integer> intMap(NSDictionary dict, String key) {
        Map<Integer, Integer> out = new HashMap<>();
        NSObject value = dict == null ? null : dict.get(key);
        if (value instanceof NSDictionary) {
            for (Map.Entry<String, NSObject> e : ((NSDictionary) value).entrySet()) {
                out.put(Integer.parseInt(e.getKey()), Integer.parseInt(e.getValue().toJavaObject().toString()));
            }
        }
        return out;
    }

    static List<Integer> intList(NSDictionary dict, String key) {
        List<Integer> out = new ArrayList<>();
        NSObject value = dict == null ? null : dict.get(key);
        if (value instanceof NSArray) {
            for (NSObject o : ((NSArray) value).getArray()) {
                out.add(Integer.parseInt(o.toJavaObject().toString()));
            }
        }
        return out;
    }
}
