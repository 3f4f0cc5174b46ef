package com.dorrefen.bk.model.habitat;

import android.util.Pair;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.game.GameUnit;
import com.dorrefen.bk.model.game.Knowledge;
import com.dorrefen.bk.ui.map.arrivaltimefinder.ArrivalTimeFinderColorCode;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.atomic.AtomicBoolean;

import app.modifier.Building;
import app.util.AppLogger;
import app.util.ArrayUtils;
import app.util.TimeUtils;

/**
 * List of {@link Habitat}s. Most returned sequences are sorted
 * with {@link HabitatsSorter} once a sort request has been issued.
 */
public class HabitatList implements Iterable<Habitat> {
	/**
	 * Replaced by a sorted copy once a sort runs; the original order is lost after that.
	 */
	private Habitat[] habitats;

	/**
	 * Weak reference to the {@link BkContext} used to perform sorting.
	 */
	private transient WeakReference<BkContext> contextRef;
	private transient HabitatsSorter.HabitatSortOrder sortOrder;
	private transient final Map<Integer, Habitat> habitatsById;

	/**
	 * A sort request has been sent.
	 */
	private final AtomicBoolean sortRequested;
	/**
	 * Sorting is currently underway.
	 */
	private final AtomicBoolean sorting;

	/**
	 * @return true if a sort request has been issued and no sorting is currently being performed.
	 */
	private boolean needsSort() {
		// Returns false while a sort is running, so callers that arrive meanwhile read the
		// unsorted array instead of waiting.
		return sortRequested.get() && !sorting.get();
	}

	/**
	 * Retrieves the {@link Habitat} whose travel time is closest to the time left until {@code arrivalTimeDate}
	 * and which can reach the specified {@code target}.
	 *
	 * @param arrivalTimeMapping The habitats with their travel times.
	 * @param context            The current context.
	 * @param ship               unit which wants to use the return value.
	 * @param target             where the returned habitat wants to attack/move to.
	 * @param arrivalTimeDate    The desired arrival date.
	 * @return The closest {@link Habitat} that would lead to {@link
	 * ArrivalTimeFinderColorCode#AVAILABLE}, or null if none found.
	 */
	private Habitat findClosestAvailable(HabitatArrivalTime[] arrivalTimeMapping, BkContext context, GameUnit ship, PublicHabitat target, Date arrivalTimeDate) {
		if (arrivalTimeDate != null) {
			// Milliseconds from now until the desired arrival; negative if that date is already
			// past.
			long timeToExecute = arrivalTimeDate.getTime() - TimeUtils.currentTime();

			Habitat closestHabitat = null;
			long closestTime = 0;
			for (HabitatArrivalTime entry : arrivalTimeMapping) {
				ArrivalTimeFinderColorCode colorCode = ArrivalTimeFinderColorCode
					.determine(entry.habitat, target, ship, context, false);

				if (colorCode != ArrivalTimeFinderColorCode.AVAILABLE) {
					// This habitat won't be available for sending stuff to the target.
					continue;
				}
				long availableTravelTime = entry.travelTime;

				// Picks the smallest absolute difference. For example, with 600000 ms to go,
				// travel times of 500000 and 800000 differ by 100000 and 200000, so the first
				// wins. On a tie, the earlier entry stays.
				if (closestHabitat == null
					|| Math.abs(timeToExecute - availableTravelTime) < Math.abs(timeToExecute - closestTime)) {
					closestHabitat = entry.habitat;
					closestTime = availableTravelTime;
				}
			}
			return closestHabitat;
		} else {
			return null;
		}
	}

	private Habitat[] getSortedHabitats() {
		return needsSort() ? sortHabitats(this.habitats) : this.habitats;
	}

	/**
	 * This should be called to flag that the list has to be sorted.
	 */
	public void initSorting(BkContext context, HabitatsSorter.HabitatSortOrder order) {
		// The first context and order are kept; later calls only raise the flag. Use resetSorting
		// to replace them.
		if (contextRef == null) {
			contextRef = new WeakReference<>(context);
		}
		if (sortOrder == null) {
			sortOrder = order;
		}
		sortRequested.set(true);
	}

	public void resetSorting(BkContext context, HabitatsSorter.HabitatSortOrder order) {
		// Persists the order, then replaces the context and sort order.
		HabitatsSorter.saveSortOrder(context, order);
		contextRef = new WeakReference<>(context);
		this.sortOrder = order;
		sortRequested.set(true);
	}

	/**
	 * Sorts a copy of the habitats now with the given sorter; a pending sort request is dropped so
	 * this order stays.
	 */
	public synchronized void sort(BkContext context, HabitatsSorter.Sorter sorter) {
		final Habitat[] sortedHabitats = Arrays.copyOf(habitats, habitats.length);
		Arrays.sort(sortedHabitats, sorter.createComparator(context));
		this.habitats = sortedHabitats;
		sortRequested.set(false);
	}

	/**
	 * Sorts a copy of {@code habitats} with the stored context and sort order
	 * and keeps it as the current array. The context is only held in a
	 * {@link WeakReference}; if it is gone, nothing is sorted.
	 *
	 * @param habitats array to sort
	 * @return The sorted {@link Habitat} array, or {@code habitats} if no sorting happened
	 */
	protected synchronized Habitat[] sortHabitats(Habitat[] habitats) {
		// Synchronized, so only one sort runs at a time. The flag lets unsynchronized readers skip
		// sorting while it runs.
		sorting.set(true);
		try {
			if (contextRef != null) {
				final BkContext context = contextRef.get();
				if (context != null) {
					final Habitat[] sortedHabitats = new Habitat[habitats.length];
					// The sort works on a copy, so iterators already handed out keep the old
					// order.
					System.arraycopy(habitats, 0, sortedHabitats, 0, habitats.length);
					Arrays.sort(sortedHabitats, HabitatsSorter.getComparator(context, sortOrder));
					this.habitats = sortedHabitats;
					// Sort actually happened with a valid context so mark as sorted.
					sortRequested.set(false);
					return sortedHabitats;
				}
			}
			return habitats;
		} finally {
			sorting.set(false);
		}
	}

	/**
	 * @param index
	 * @return The habitat at the specified index in the sorted list of habitats.
	 */
	public Habitat getHabitat(int index) {
		// The index refers to the sorted order, which can change after a new sort request.
		return getSortedHabitats()[index];
	}

	/**
	 * @return True if the list contains an habitat with the specified id.
	 */
	public boolean containsId(int habitatId) {
		return findById(habitatId) != null;
	}

	/**
	 * @return True if the list contains the habitat with the same id.
	 */
	public boolean containsHabitat(PublicHabitat habitat) {
		return habitat != null && containsId(habitat.getId());
	}

	/**
	 * @return The habitat from the list that matches the passed id, or null if not found.
	 */
	public Habitat findById(int id) {
		return habitatsById.get(id);
	}

	public HabitatUnitsList collectUnits(final int shipId) {
		final HabitatUnitsList result = new HabitatUnitsList();
		// Iterates the stored array directly, without sorting first.
		for (Habitat habitat : habitats) {
			result.addAll(habitat.getOwnUnits().collectUnits(shipId, shipId == habitat
				.getId()));
		}
		return result;
	}

	/**
	 * Collects all units of the shipType {@code shipType} that are stationed in the
	 * habitats.
	 *
	 * @param shipType The ship type of which to collect the units.
	 * @return The list of stationed units.
	 */
	public HabitatUnitsList collectUnitsStationed(int shipType) {
		HabitatUnitsList units = new HabitatUnitsList();

		for (Habitat habitat : habitats) {
			//noinspection ConstantConditions
			units.addAll(habitat.getDefendingUnits().collectStationed(shipType, false));
		}
		return units;
	}

	/**
	 * @return True if the list is empty.
	 */
	public boolean isEmpty() {
		return size() == 0;
	}

	/**
	 * @return An iterator over the habitats in the list, sorted if a sort
	 * has been requested.
	 */
	@Override
	public Iterator<Habitat> iterator() {
		final Habitat[] sorted = getSortedHabitats();
		return new HabitatIterator(sorted);
	}

	/**
	 * Collects all incoming units in a list equal to the passed in ship id number.
	 *
	 * @param shipId The ShipId of the incoming ship.
	 * @return A list of incoming units of type shipId.
	 */
	public HabitatUnitsList collectUnitsIncoming(int shipId) {
		final HabitatUnitsList incomingUnits = new HabitatUnitsList();
		for (Habitat habitat : habitats) {
			incomingUnits.addAll(habitat.getDefendingUnits().collectIncoming(shipId, false));
		}
		return incomingUnits;
	}

	/**
	 * Gets the habitats in the provided habitat set next to the provided habitat.
	 *
	 * @param current   The habitat of which to find the neighbours.
	 * @param direction The direction.
	 *                  -1 means we want to skip to the previous habitat in the list.
	 *                  if we are at the first habitat the previous habitat will be the last one in the list.
	 *                  +1 means we want to skip to the next habitat in the list.
	 *                  if we are at the last habitat the next habitat will be the first one in the list.
	 * @return The next habitat in the provided direction.
	 */
	public Habitat getNeighbor(Habitat current, int direction) {
		final Habitat[] sortedHabitats = getSortedHabitats();
		final int index = ArrayUtils.indexOf(sortedHabitats, current);
		if (index >= 0) {
			// Wraps around at both ends. With 5 habitats, index 4 and +1 gives 0, and index 0 and
			// -1 gives 4. An empty array never reaches this, since indexOf returns -1.
			int result = (index + direction) % sortedHabitats.length;
			// Any negative remainder maps to the last index.
			result = result < 0 ? sortedHabitats.length - 1 : result;
			return sortedHabitats[result];
		} else {
			return null;
		}
	}

	public int countUnderAttack(HabitatUnderAttackSet habitatUnderAttackSet) {
		int counter = 0;
		// Uses the iterator, which may trigger a pending sort.
		for (final Habitat habitat : this) {
			counter += habitat.isUnderAttack(habitatUnderAttackSet) ? 1 : 0;
		}
		return counter;
	}

	/**
	 * Counts the habitats in the list that match the specified building.
	 *
	 * @param building The {@link Building} to look for in the habitats.
	 * @return The number of habitats for which {@link Habitat#hasBuilding(Building, BkSession)} is true.
	 */
	public int countMatching(Building building, BkSession session) {
		int counter = 0;
		for (Habitat habitat : habitats) {
			counter += habitat.hasBuilding(building, session) ? 1 : 0;
		}
		return counter;
	}

	public int countKnowledgeMatches(Knowledge knowledge, BkSession session) {
		int counter = 0;
		for (Habitat habitat : habitats) {
			counter += knowledge.isResearched(habitat, session) ? 1 : 0;
		}
		return counter;
	}

	public HabitatMap toHabitatMap() {
		HabitatMap result = new HabitatMap(habitats.length);
		for (Habitat habitat : habitats) {
			result.putHabitat(habitat.getId(), (PublicHabitat) habitat);
		}

		return result;
	}

	/**
	 * @return The number of habitats in the list.
	 */
	public int size() {
		return habitats.length;
	}

	/**
	 * Computes the arrival time the shiptype {@code gameUnit} would have when traveling from any of the own habitats of the player going to the target
	 * {@code target}.
	 *
	 * @param context     Context with access to the application state.
	 * @param gameUnit          The {@link GameUnit} for which to compute the travel time.
	 * @param target      The public habitat {@link PublicHabitat} to which the travel time should be computed.
	 * @param arrivalTime The desired date when the unit should arrive. This value is used
	 *                    to compute the closest available source habitat.
	 * @return The source habitats with their travel times, sorted by travel time, and the closest available habitat.
	 */
	public Pair<HabitatArrivalTime[], Habitat> findArrivals(BkContext context,
															GameUnit gameUnit, PublicHabitat target, Date arrivalTime) {
		HabitatArrivalTime[] result = new HabitatArrivalTime[habitats.length];
		for (int i = 0; i < habitats.length; i++) {
			Habitat habitat = habitats[i];

			final long travelTime = gameUnit.getTravelTime(context, habitat, target);
			// arrivalCounter is an absolute time: the current time plus the travel time.
			final long arrivalCounter = TimeUtils.currentTime() + travelTime;
			result[i] = new HabitatArrivalTime(habitat, travelTime, arrivalCounter);
		}

		Arrays.sort(result, new Comparator<HabitatArrivalTime>() {
			@Override
			public int compare(HabitatArrivalTime lhs, HabitatArrivalTime rhs) {
				// An exception while comparing, for example a failed name lookup, is logged and
				// the pair is treated as equal.
				try {
					Long lTime = lhs.travelTime;
					// compare first on value, ascending, then on name, ascending
					int timeComparison = lTime.compareTo(rhs.travelTime);
					if (timeComparison == 0) {
						return lhs.habitat.getName(context).compareTo(
							rhs.habitat.getName(context));
					} else {
						return timeComparison;
					}
				} catch (Exception ex) {
					AppLogger.logWarning("Habitats", ex.getMessage(), ex);
				}
				return 0;
			}
		});

		Habitat closestAvailable = findClosestAvailable(result, context, gameUnit, target, arrivalTime);
		return android.util.Pair.create(result, closestAvailable);
	}

	/**
	 * @return The backing array of habitats.
	 */
	public Habitat[] getHabitats() {
		// Returns the live array, not a copy; changing it changes the list.
		return habitats;
	}

	public boolean anyUnderAttack(final HabitatUnderAttackSet habitatsUnderAttack) {
		return ArrayUtils.anyMatch(this, new ArrayUtils.Predicate() {
			@Override
			public boolean test(Object o) {
				return matchesHabitat((Habitat) o);
			}

			public boolean matchesHabitat(Habitat habitat) {
				return habitat.isUnderAttack(habitatsUnderAttack);
			}
		});
	}

	public boolean anyIsActive() {
		return ArrayUtils.anyMatch(this, new ArrayUtils.Predicate() {
			@Override
			public boolean test(Object o) {
				return matchesHabitat((Habitat) o);
			}

			public boolean matchesHabitat(Habitat habitat) {
				return habitat.isActive();
			}
		});
	}

	public boolean hasFortressCenterFor(PublicHabitat enemyHabitat) {
		for (int i = 0; i < size(); i++) {
			// getHabitat may trigger a pending sort on the first call.
			Habitat habitat = getHabitat(i);
			if (PublicHabitat.Type.FORTRESS_CENTER.equals(habitat.getType())) {
				if (habitat.getFortressRegion().contains(enemyHabitat)) {
					return true;
				}
			}
		}
		return false;
	}

	public List<PublicHabitat> searchByName(BkContext context, String searchText) {
		// The search ignores case using US locale rules; an empty search text matches every
		// habitat.
		final String lowercase = searchText.toLowerCase(Locale.US);
		final List<PublicHabitat> result = new ArrayList<>();
		for (PublicHabitat h : habitats) {
			if (lowercase.isEmpty() || h.getName(context).toLowerCase(Locale.US).contains(lowercase)) {
				result.add(h);
			}
		}
		return result;
	}

	private static final class HabitatIterator implements Iterator<Habitat> {
		private final Habitat[] habitats;
		private int index;

		private HabitatIterator(final Habitat[] habitats) {
			this.habitats = habitats;
			// Starts at -1 because next() increments the index before reading.
			this.index = -1;
		}

		@Override
		public Habitat next() {
			if (!hasNext()) {
				throw new NoSuchElementException();
			}
			return habitats[++index];
		}

		@Override
		public boolean hasNext() {
			// True while at least one element remains after the current index; an empty array
			// gives false right away.
			return habitats.length - 1 > index;
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException("Remove is not supported");
		}
	}

	public static final class HabitatListBuilder {

		private final List<Habitat> habitats = new ArrayList<>();

		private HabitatListBuilder() {
		}

		public static HabitatListBuilder create() {
			return new HabitatListBuilder();
		}

		public HabitatListBuilder addHabitat(Habitat h) {
			habitats.add(h);
			return this;
		}

		public HabitatList build() {
			return new HabitatList(habitats);
		}
	}

	public static class HabitatArrivalTime {
		public final Habitat habitat;
		public final long travelTime;
		public final long arrivalTime;

		public HabitatArrivalTime(Habitat habitat, long travelTime, long arrivalTime) {
			this.habitat = habitat;
			this.travelTime = travelTime;
			this.arrivalTime = arrivalTime;
		}
	}

	/**
	 * The array is copied from the list, so later changes to the builder's list do not affect this
	 * instance. Duplicate ids keep the last habitat in the id map.
	 */
	private HabitatList(List<Habitat> habitats) {
		this.habitats = new Habitat[habitats.size()];
		ArrayUtils.copyToArray(habitats, this.habitats);
		sortRequested = new AtomicBoolean(false);
		sorting = new AtomicBoolean(false);
		habitatsById = new HashMap<>(habitats.size());
		for (Habitat h : habitats) {
			habitatsById.put((h.getId()), h);
		}
	}
}
