package com.dorrefen.bk.model;

import com.google.gson.annotations.SerializedName;
import com.dorrefen.bk.BkContext;

import java.io.Serializable;
import java.util.Map;

/**
 * Unit in a battle attacking or defending habitats.
 *
 */
public class HabitatUnit implements Serializable {
  @SerializedName("habitatUnitDictionary")
  public Map<Integer, Integer> habitatUnits;

  public Habitat habitat;

  public BattleType battleType;

  public Habitat sourceHabitat;

  /**
   * Set initial values for the NPC habitats of this unit.
   *
   * @param bkContext for i18n for the generated values
   */
  public void npc(BkContext bkContext) {
    if (this.sourceHabitat != null) {
      this.sourceHabitat.init(bkContext);
    }
    if (this.habitat != null) {
      this.habitat.init(bkContext);
    }
  }
}
