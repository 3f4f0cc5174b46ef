/*
 * The list of running missions in a habitat. It offers membership and lookup by primary key, a
 * count of missions run at normal speed, and an in-place sort by completion time.
 */
package com.dorrefen.bk.model;

import com.dorrefen.bk.model.game.Mission;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class HabitatMissions extends ArrayList<HabitatMission> {
  public boolean contains(Mission mission) {
    boolean contains = false;
    for (HabitatMission m : this) {
      // Compares `primaryKey` values with equals, so Integer values match by value.
      if (m.primaryKey.equals(mission.primaryKey)) {
        contains = true;
        break;
      }
    }
    return contains;
  }

  public Integer getUnspeededMissions() {
    Integer count = 0;
    for (HabitatMission m : this) {
      // Only a factor of exactly 1 counts as unspeeded. A mission with factor 0.5 is not counted,
      // and `durationFactor` must be set on every mission.
      if (m.durationFactor.floatValue() == 1) {
        count += 1;
      }
    }
    return count;
  }

  public void sort() {
    Comparator<HabitatMission> cmp = new Comparator<HabitatMission>() {
      @Override
      public int compare(HabitatMission lhs, HabitatMission rhs) {
        int result = 0;
        try {
          // Sorts soonest completion first. A missing `complete` date throws, which is caught and
          // printed, and the pair is treated as equal.
          result = lhs.complete.compareTo(rhs.complete);
        } catch (Exception e) {
          e.printStackTrace();
        }
        return result;
      }
    };
    Collections.sort(this, cmp);
  }

  public HabitatMission findById(Integer id) {
    for (HabitatMission mission : this) {
      if (mission.primaryKey.equals(id)) {
        return mission;
      }
    }
    // Returns null when no running mission has this id.
    return null;
  }
}
