package com.dorrefen.bk.model.game;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.Player;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

/**
 * Collection of class Mission
 */
public class Missions extends ArrayList<Mission> implements Serializable {

	/**
	 * Find a mission by the primary key. If an object with the primary key can not be found an {@link IndexOutOfBoundsException} is thrown.
	 * 
	 * @param primaryKey
	 *            primary key of the object to be searched
	 * @return The found mission
	 */
	public Mission findById(Integer primaryKey) {
		for (Mission mission : this) {
			// A null primaryKey argument is unboxed here and throws a NullPointerException.
			if (mission.primaryKey == primaryKey) {
				return mission;
			}
		}
		// Absence is signalled by this exception, never by null, so callers must catch it or check
		// with contains first.
		throw new IndexOutOfBoundsException();
	}

	/**
	 * This is a convenience method to allow the BkContext object instance to set the resource id for all missions defined in the game.
	 * 
	 * @param bkContext
	 *            application context for the resource mappings.
	 */
	public void setResources(BkContext bkContext) {
		for (Mission mission : this) {
			mission.getDescriptionId(bkContext);
		}
	}

	/**
	 * Check if an mission has previously been added.
	 * 
	 * @param aMission
	 *            the mission which might have been added previously
	 * @return true if mission has been found, false otherwise.
	 */
	public boolean contains(Mission aMission) {
		for (Mission mission : this) {
			// Membership goes by primary key alone, so two distinct Mission objects with the same
			// key count as the same mission.
			if (mission.primaryKey == aMission.primaryKey) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Filter this {@link Missions} object for missions with the specified {@link Mission.Occurrence}
	 */
	public Missions filterByOccurence(Mission.Occurrence occurence) {
		Missions missions = new Missions();
		for (Mission mission : this) {
			// Calling equals on the mission's occurrence means a mission with a null occurrence
			// throws; a null argument simply matches nothing.
			if (mission.getOccurrence().equals(occurence)) {
				missions.add(mission);
			}
		}
		return missions;
	}

	/**
	 * Return only the {@link Mission} objects of this list which the given {@link Player} CAN execute.
	 */
	public Missions filterByPlayer(Player player) {
		Missions missions = new Missions();
		for (Mission mission : this) {
			// Only missions whose key the player lists as available are kept; the list's order is
			// preserved.
			if (player.getMissionIds().contains(mission.primaryKey)) {
				missions.add(mission);
			}
		}
		return missions;
	}

	/**
	 * Sort missions by {@link Mission#order}
	 */
	public void sort() {
		Comparator<Mission> missionComparator = new Comparator<Mission>() {

			@Override
			public int compare(Mission lhs, Mission rhs) {
				int result = 0;
				// Any failure, such as a null order, is printed and the pair is treated as equal,
				// so missions without an order keep no defined position.
				try {
					Integer lhsOrder = lhs.order;
					Integer rhsOrder = rhs.order;
					result = lhsOrder.compareTo(rhsOrder);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}
		};
		Collections.sort(this, missionComparator);

	}

	/**
	 * Gets a string representation of the stored mission Ids.<br> The string has the format (&lt;id&gt;,&lt;id&gt;), e.g. (1,2,5,6)
	 * 
	 * @return a comma seperated list of mission ids formated as (1,2,3)
	 */
	public String keysToUrlString() {
		StringBuilder sb = new StringBuilder();
		sb.append("(");
		int i = 0;
		// The set drops duplicates but gives no defined order, so the ids can come out in any
		// sequence. An empty list yields "()".
		HashSet<Mission> hashSet = new HashSet<Mission>(this);
		for (Mission mission : hashSet) {
			// The comma is left off only for the last element, e.g. keys 1, 2, 5 give "(1,2,5)".
			if (i == hashSet.size() - 1) {
				sb.append(mission.primaryKey);
			} else {
				sb.append(mission.primaryKey + ",");
			}
			i++;
		}
		sb.append(")");
		return sb.toString();
	}

}
