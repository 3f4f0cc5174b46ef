/*
 * Models one habitat. It can be deserialized whole by Gson or patched by `update`, which reads a
 * JSON object and replaces only the fields whose keys appear. The player is merged into the
 * existing Player instance rather than replaced. `init` fills placeholder names for NPC habitats
 * and passes the context on to transits and external units. `attacked` inspects stationed units
 * and transits, and equality rests on the id alone.
 */
package com.dorrefen.bk.model;

import com.google.gson.Gson;
import com.google.gson.InstanceCreator;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.Date;

/**
 * One habitat of a player.
 * Filled from GSON.
 */
public class Habitat implements Serializable {
  /**
   * Preallocated so that `init` can read `player.nick` directly and `update` has an instance to
   * merge into.
   */
  public Player player = new Player();

  public Integer id;

  public String name;

  public Integer mapX;
  public Integer mapY;

  /**
   * This mapping applies when Gson deserializes a Habitat directly. It uses the same JSON key that
   * `update` handles by hand.
   */
  @SerializedName("externalHabitatUnitArray")
  public HabitatUnits externalHabitatUnits;

  public HabitatBuildings buildings;

  public JsonElement habitatType;

  public Integer points;

  public int relationship;

  public int blinkStatus;

  public BuildingUpgrades upgrades;

  public HabitatKnowledges knowledges;

  public KnowledgeOrders habitatKnowledgeOrders;

  public HabitatUnits habitatUnits;

  public HabitatMissions runningMissions;

  public UnitOrders unitOrders;

  public Resources resources;

  public int allianceId;

  public Date nextBattleDate;

  public Transits transits;
  
  public JsonElement knowledgeBitmap;
  
  public JsonElement lastTick;
  
  public JsonElement creationDate;

	public JsonElement nextNpcUpgradeDate;

  /**
   * Create a new habitat with skeleton data.
   */
  public Habitat() {
    // Five containers start as empty objects so code reading a fresh or partially updated habitat
    // does not meet null there. `habitatUnits`, transits, `runningMissions` and the other unset
    // fields stay null until their keys are read.
    this.buildings = new HabitatBuildings();
    this.resources = new Resources();
    this.knowledges = new HabitatKnowledges();
    this.unitOrders = new UnitOrders();
    this.upgrades = new BuildingUpgrades();
  }

  /**
   * Update this object from GSON input. Only what is found in the JSON
   * stream is updated, for example buildings are updated only if the
   * information about buildings was sent.
   */
  public void update(JsonReader reader, Gson gson) throws IOException {
    reader.beginObject();
    while (reader.hasNext()) {
      String key = reader.nextName();

      if (key.equals("name")) {
        this.name = reader.nextString();
      } else if (key.equals("id")) {
        this.id = reader.nextInt();
      } else if (key.equals("points")) {
        this.points = reader.nextInt();
      } else if (key.equals("habitatResourceDictionary")) {
        // Each of these branches replaces the whole field with a newly parsed object rather than
        // merging into the old one.
        this.resources = gson.fromJson(reader, Resources.class);
      } else if (key.equals("habitatBuildingUpgradeArray")) {
        this.upgrades = gson.fromJson(reader, BuildingUpgrades.class);
      } else if (key.equals("habitatBuildingDictionary")) {
        this.buildings = gson.fromJson(reader, HabitatBuildings.class);
      } else if (key.equals("habitatKnowledgeArray")) {
        this.knowledges = gson.fromJson(reader, HabitatKnowledges.class);
      } else if (key.equals("habitatKnowledgeOrderArray")) {
        this.habitatKnowledgeOrders = gson.fromJson(reader, KnowledgeOrders.class);
      } else if (key.equals("habitatUnitArray")) {
        this.habitatUnits = gson.fromJson(reader, HabitatUnits.class);
      } else if (key.equals("externalHabitatUnitArray")) {
        this.externalHabitatUnits = gson.fromJson(reader, HabitatUnits.class);
      } else if (key.equals("habitatUnitOrderArray")) {
        this.unitOrders = gson.fromJson(reader, UnitOrders.class);
      } else if (key.equals("habitatMissionArray")) {
        this.runningMissions = gson.fromJson(reader, HabitatMissions.class);
      } else if (key.equals("habitatTransitArray")) {
        this.transits = gson.fromJson(reader, Transits.class);
      } else if (key.equals("nextBattleDate")) {
        this.nextBattleDate = gson.fromJson(reader, Date.class);
      } else if (key.equals("mapX")) {
        this.mapX = reader.nextInt();
      } else if (key.equals("mapY")) {
        this.mapY = reader.nextInt();
      } else if("player".equals(key)) {
        // Registers an InstanceCreator returning the current Player, so Gson fills that same
        // object. Fields absent from the JSON keep their earlier values; for example, a nick set
        // by `init` survives a player object that sends no nick. A derived Gson is built each time
        // this key is seen.
        final Player current = this.player != null ? this.player : new Player();
        this.player = gson.newBuilder().registerTypeAdapter(Player.class, new InstanceCreator<Player>() {
          @Override
          public Player createInstance(Type type) {
            return current;
          }
        }).create().fromJson(reader, Player.class);
      } else if ("points".equals(key)) {
        this.points = reader.nextInt();
      } else {
        // Unrecognized values must be consumed so the reader is positioned at the next name.
        // Otherwise the following nextName call would fail.
        reader.skipValue();
      }
    }
    reader.endObject();
  }

  /**
   * Set initial values for NPC habitats.
   *
   * @param bkContext for i18n for the generated values
   */

  public void init(BkContext bkContext) {
    // Only null values are filled, so real names from the server are kept and calling `init` again
    // changes nothing. With id 12, the name becomes the renegade text followed by " 12".
    if (player.nick == null) {
      player.nick = bkContext.getString(R.string.outlaw, this.id);
    }
    if (this.name == null) {
      this.name = bkContext.getString(R.string.renegade) + " " + this.id;
    }
    // The context is passed on only to collections that have been loaded.
    if (this.transits != null) {
      this.transits.npc(bkContext);
    }
    if (this.externalHabitatUnits != null) {
      this.externalHabitatUnits.npc(bkContext);
    }
  }

  public String getLink(World world) {
    // Joins the coordinates and the world id. For example, mapX 10, mapY 20 and world id 3 give
    // the query part "10,20&3".
    return "l+k://coordinates?" + this.mapX + "," + this.mapY + "&" + world.id;
  }

  /**
   * The first check looks for any stationed unit whose `battleType` is ATTACKER. The transit scan
   * runs only if none is found.
   */
  public boolean attacked() {
    boolean attacked = false;
    if (this.habitatUnits != null) {
      for (HabitatUnit u : this.habitatUnits) {
        if (u.battleType.equals(BattleType.ATTACKER)) {
          attacked = true;
          break;
        }
      }
    }
    if (!attacked && this.transits != null) {
      for (Transit t : this.transits) {
        // Transits are matched to this habitat by name, not id, together with type 2. Name must be
        // set when transits are present.
        if (this.name.equals(t.destination.name) && t.type == 2) {
          attacked = true;
          break;
        }
      }
    }
    return attacked;
  }

  @Override
  public String toString() {
    return String.format("[name: %s, player: %s]", this.name, this.player);
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // The hash is derived from id only, consistent with equals. A null id gives 31, and id 5 gives
    // 31 + 5 = 36.
    result = prime * result + ((id == null) ? 0 : id.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // instanceof lets subclasses compare equal to a Habitat with the same id, and two habitats
    // with null ids are equal.
    if (!(obj instanceof Habitat))
      return false;
    Habitat other = (Habitat) obj;
    if (id == null) {
      if (other.id != null)
        return false;
    } else if (!id.equals(other.id))
      return false;
    return true;
  }

}
