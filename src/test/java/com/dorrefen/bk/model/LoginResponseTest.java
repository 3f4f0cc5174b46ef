/*
 * Builds login responses as dd-plist dictionaries and writes them as a binary plist. It parses
 * them back through StartupGameData into a BkSession opened on a Robolectric CwActivity, then
 * checks the model that results. The static helpers d, a, login, roundTrip and openSession are
 * also used by ClientCommandTest. In the tests the server clock runs one hour ahead of the device.
 * They check that server times are moved onto the device clock, and that stocks grow from the
 * server's count up to their storage.
 */
package com.dorrefen.bk.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dd.plist.BinaryPropertyListParser;
import com.dd.plist.BinaryPropertyListWriter;
import com.dd.plist.NSArray;
import com.dd.plist.NSDate;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.Resource;
import com.dorrefen.bk.model.habitat.ResourceMap;
import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.bk.model.habitat.Transits;
import com.dorrefen.celtictribes.googleplay.activity.CwActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;

import app.modifier.Building;
import app.pelnefen.PlayerProfile;
import app.pelnefen.StartupGameData;

/** A login response, written as a binary plist, read through StartupGameData into the session's model. */
@RunWith(RobolectricTestRunner.class)
public class LoginResponseTest {

    /**
     * One hour in milliseconds: 3600 × 1000.
     */
    static final long HOUR = 3600000L;

    /**
     * Builds a dictionary from alternating keys and values, so keys must be Strings and the count
     * must be even, or the cast or kv[i + 1] throws. Date values become NSDate; all others go
     * through NSObject.wrap, e.g. d("id", 7) gives {id: 7}.
     */
    public static NSDictionary d(Object... kv) {
        NSDictionary dict = new NSDictionary();
        for (int i = 0; i < kv.length; i += 2) {
            dict.put((String) kv[i], kv[i + 1] instanceof Date ? new NSDate((Date) kv[i + 1]) : NSObject.wrap(kv[i + 1]));
        }
        return dict;
    }

    /**
     * Wraps each item in order into an NSArray of the same length; a() with no items gives the
     * empty arrays the tests use for empty lists.
     */
    public static NSArray a(Object... items) {
        NSArray array = new NSArray(items.length);
        for (int i = 0; i < items.length; i++) {
            array.setValue(i, NSObject.wrap(items[i]));
        }
        return array;
    }

    /** Writes the dictionary as the server does and parses it back as sendRequestParsed does. */
    static StartupGameData roundTrip(NSDictionary response) throws Exception {
        // The response is written to bytes and parsed back, so the test sees only what survives
        // the binary encoding.
        return StartupGameData.parse(BinaryPropertyListParser.parse(BinaryPropertyListWriter.writeToArray(response)));
    }

    /** The own player 7 first, and the static lists and settings a login carries. */
    static NSDictionary login(Date serverNow, NSDictionary data) {
        // selectedPlayer 7 makes player 7 in Data the session's own player. The static lists
        // define building 101 (Keep, level 3), unit 2 (Spearman) and resource 1 (Wood), which the
        // tests' habitats refer to by these keys.
        NSDictionary response = d("time", serverNow, "serverVersion", "test-1", "selectedPlayer", 7,
                "sessionTimeout", 600.0, "defaultValues", d("chatEnabled", false),
                "Building", a(d("primaryKey", 101, "identifier", "Keep", "level", 3, "order", 1)),
                "Unit", a(d("primaryKey", 2, "identifier", "Spearman", "storeAmount", 12)),
                "Resource", a(d("primaryKey", 1, "identifier", "Wood", "order", 1)),
                "Knowledge", a(), "Modifier", a(), "Mission", a());
        response.put("Data", data);
        return response;
    }

    static BkSession openSession() {
        // setup() takes the activity through its lifecycle up to resumed, so getBkContext() is
        // ready for the world selection below.
        CwActivity activity = Robolectric.buildActivity(CwActivity.class).setup().get();
        // A session is opened in the world the player chose.
        PlayerProfile world = new PlayerProfile();
        world.id = "1";
        world.numericId = 1;
        world.name = "Test World";
        // The world is selected before the BkSession is built, and the session is then stored on
        // the context, where other code reads it.
        activity.getBkContext().worldProvider.selectWorld(activity.getBkContext(), world);
        BkSession session = new BkSession(activity);
        activity.getBkContext().session = session;
        return session;
    }

    @Test
    public void loginFillsPlayerHabitatAndTransit() throws Exception {
        BkSession session = openSession();
        long now = System.currentTimeMillis();
        // The server clock runs one hour ahead of the device.
        Date serverNow = new Date(now + HOUR);
        // The ETA is two hours after the server's now; moved by the one-hour offset, it should
        // fall two hours after the device's now, which the last assert checks.
        Date eta = new Date(serverNow.getTime() + 2 * HOUR);
        NSDictionary data = d(
                "Player", a(d("id", 7, "nick", "Brennus", "points", 40, "habitatArray", a(10)),
                        d("id", 8, "nick", "Vercor", "points", 90, "habitatArray", a(20))),
                "Habitat", a(d("id", 10, "player", 7, "name", "Dunmore", "mapX", 5, "mapY", 6, "points", 40,
                                "habitatBuildingKeyArray", a(101),
                                "habitatResourceDictionary", d("1", d("resourceId", 1, "amount", 120,
                                        "storeAmount", 1000, "generateAmount", 0, "lastUpdate", serverNow)),
                                "localHabitatUnitArray", a("u10"), "habitatTransitArray", a("t1")),
                        d("id", 20, "player", 8, "name", "Alesia", "mapX", 9, "mapY", 9, "points", 90)),
                "HabitatUnit", a(d("id", "u10", "habitat", 10, "sourceHabitat", 10, "battleType", 0,
                        "habitatUnitDictionary", d("2", 15))),
                "Transit", a(d("id", "t1", "sourceHabitat", 20, "destinationHabitat", 10, "transitType", 2,
                        "destinationETA", eta, "unitDictionary", d("2", 4))));

        session.applyResponse(roundTrip(login(serverNow, data)), new ArrayList());

        assertEquals("Brennus", session.player.getNick());
        assertEquals(7, session.player.getId());

        // Habitat 10 is player 7's only habitat, so it is the current one.
        Habitat habitat = session.getCurrentHabitat();
        assertEquals(10, habitat.getId());
        assertEquals("Dunmore", habitat.getName());
        // The habitat holds building keys, not objects; key 101 is resolved through the Building
        // list that login() supplies.
        Building keep = (Building) session.gameModel.buildingList.getById(habitat.getBuildings().get(0));
        assertEquals("Keep", keep.identifier);
        assertEquals(3, keep.level);
        // 15 of unit 2 come from HabitatUnit u10, which the habitat names in its
        // localHabitatUnitArray.
        assertEquals(15, habitat.getUnits().getCount(2));
        assertEquals(120, habitat.getResources().get(1).getAmount());

        Transits transits = habitat.getTransits();
        assertEquals(1, transits.size());
        Transit transit = transits.get(0);
        // The transit runs from Vercor's habitat 20 to the player's habitat 10, which is why it
        // counts as incoming.
        assertEquals(Transit.Type.ATTACKER, transit.getType());
        assertEquals("Alesia", transit.getOrigin().getName());
        assertEquals("Dunmore", transit.getTarget().getName());
        assertTrue(transit.isIncoming());
        // The arrival is shown on the device clock: two hours from now.
        assertNotNull(transit.getArrival());
        // The 5000 ms tolerance covers the time between reading now and building the transit.
        assertEquals(now + 2 * HOUR, transit.getArrival().getTime(), 5000);
    }

    @Test
    public void resourcesGrowSinceTheServerCountUpToTheStorage() throws Exception {
        long now = System.currentTimeMillis();
        // The server clock runs one hour ahead; both stocks were counted two hours ago by it.
        Date serverNow = new Date(now + HOUR);
        // By the server clock two hours have passed since the count, though on the device clock it
        // was only one hour ago; growth of 200 shows the server's span is used.
        Date counted = new Date(serverNow.getTime() - 2 * HOUR);
        NSDictionary data = d("Player", a(d("id", 7, "nick", "Brennus", "habitatArray", a(10))),
                "Habitat", a(d("id", 10, "player", 7, "name", "Dunmore", "mapX", 5, "mapY", 6,
                        "habitatResourceDictionary", d(
                                "1", d("resourceId", 1, "amount", 120, "storeAmount", 1000, "generateAmount", 100, "lastUpdate", counted),
                                "2", d("resourceId", 2, "amount", 950, "storeAmount", 1000, "generateAmount", 100, "lastUpdate", counted)))));

        BkSession session = openSession();
        session.applyResponse(roundTrip(login(serverNow, data)), new ArrayList());

        ResourceMap resources = session.getCurrentHabitat().getResources();
        // 100 an hour for two hours on top of the count; the second stock stops at its storage.
        assertEquals(320, resources.get(1).getAmount());
        // 950 + 100 × 2 = 1150 is above storeAmount 1000, so the amount stops at 1000 and the
        // level reads FULL.
        assertEquals(1000, resources.get(2).getAmount());
        assertEquals(Resource.Level.FULL, resources.get(2).getLevel());
    }
}
