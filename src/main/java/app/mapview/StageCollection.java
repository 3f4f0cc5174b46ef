package app.mapview;

import com.dd.plist.NSArray;
import com.dd.plist.NSObject;
import com.dorrefen.bk.model.habitat.PublicHabitat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Stages kept in a fixed array sorted by descending zPosition; the iterators read that array
 * directly and never copy it.
 */
public class StageCollection implements Iterable {
	/**
	 * Internal array of stages, sorted by descending zPosition.
	 */
	private final BuildingStage[] stages;

	/**
	 * Initialize the StageCollection with a list of stages; null gives an empty collection.
	 * 
	 * @param stages The stages are sorted by zPosition after copying
	 */
	public StageCollection(Collection<BuildingStage> stages) {
		super();
		int i = 0;
		if (stages == null) {
			this.stages = new BuildingStage[0];
		} else {
			this.stages = new BuildingStage[stages.size()];
			for (BuildingStage stage : stages) {
				this.stages[i++] = stage;
			}
		}
		this.sortByZPosition();
	}

	/**
	 * Initialize the StageCollection with an array of stages, which is sorted in place; null gives an empty collection.
	 */
	public StageCollection(BuildingStage[] stages) {
		if (stages == null) {
			this.stages = new BuildingStage[0];
		} else {
			// The caller's array is kept and sorted in place, so later changes to it show through
			// this collection.
			this.stages = stages;
		}
		this.sortByZPosition();
	}

	static BuildingStage[] getStages(StageCollection col) {
		return col.stages;
	}

	/**
	 * Anything other than an NSArray yields an empty collection.
	 */
	public static StageCollection fromPlist(NSObject plist) {
		int stageCount = 0;
		if (plist instanceof NSArray) {
			final NSArray nsArr = (NSArray)plist;
			stageCount = nsArr.count();
		}
		final BuildingStage[] stages = new BuildingStage[stageCount];
		StageCollection.fillStages(stages, plist);
		return new StageCollection(stages);
	}

	/**
	 * Arrays.sort is stable, so stages with equal zPosition keep their plist order. For zPositions
	 * 1, 5, 3 the order becomes 5, 3, 1.
	 */
	private void sortByZPosition() {
		Arrays.sort(this.stages, new Comparator<BuildingStage>() {
			@Override
			public int compare(BuildingStage lhs, BuildingStage rhs) {
				// Comparing rhs to lhs gives descending order.
				return Integer.valueOf(rhs.zPosition).compareTo(lhs.zPosition);
			}
		});
	}

	/**
	 * Creates BuildingStage objects for the dictionary objects and stores them in the array.
	 * 
	 * @param stageArr array to fill, at least as long as the plist array
	 * @param plist array of stage dictionaries
	 */
	public static void fillStages(BuildingStage[] stageArr, NSObject plist) {
		// Fills by position; an array shorter than the plist array throws
		// ArrayIndexOutOfBoundsException.
		if (plist instanceof NSArray) {
			final NSArray nsArr = (NSArray)plist;
			final NSObject[] stages = nsArr.getArray();
			for (int i = 0; i < stages.length; i++) {
				stageArr[i] = BuildingStage.create(stages[i]);
			}
		}
	}

	/**
	 * Keeps the descending zPosition order, because the new collection sorts again. Each stage
	 * must have a habitatType.
	 */
	public StageCollection filterByPublicType(PublicHabitat.Type.PublicType habitatPublicType) {
		final ArrayList filteredStages = new ArrayList(this.stages.length);
		for (BuildingStage stage : this.stages) {
			if (habitatPublicType.equals(stage.habitatType.publicType)) {
				filteredStages.add(stage);
			}
		}
		return new StageCollection(filteredStages);
	}

	/**
	 * Returns the first match in zPosition order, or null. Each stage needs a non-null
	 * baseIdentifier, or this throws NullPointerException.
	 */
	public BuildingStage findByBaseIdentifier(String baseIdentifier) {
		for (BuildingStage stage : this.stages) {
			if (stage.baseIdentifier.compareTo(baseIdentifier) == 0) {
				return stage;
			}
		}
		return null;
	}

	/**
	 * Unlike the stage iterators, this walks presentations in ascending zPosition.
	 */
	public Iterator presentationIterator() {
		return this.new PresentationIterator(this);
	}

	@Override
	public Iterator iterator() {
		return new StageIterator(this);
	}

	public Iterator reverseIterator() {
		return new ReverseStageIterator(this);
	}

	/**
	 * Walks from the last stage to the first, so lowest zPosition first.
	 */
	private class ReverseStageIterator extends StageIterator {
		public ReverseStageIterator(StageCollection collection) {
			super(collection);
			this.index = this.stages.length - 1;
		}

		/**
		 * @see Iterator#next()
		 */
		@Override
		public BuildingStage next() {
			if (!this.hasNext()) {
				throw new NoSuchElementException();
			}
			return this.stages[this.index--];
		}

		@Override
		public boolean hasNext() {
			return this.index >= 0;
		}
	}

	private static class StageIterator implements Iterator {
		protected int index;
		protected final BuildingStage[] stages;

		public StageIterator(StageCollection collection) {
			super();
			this.stages = StageCollection.getStages(collection);
			this.index = 0;
		}

		/**
		 * @see Iterator#next()
		 */
		@Override
		public BuildingStage next() {
			if (!this.hasNext()) {
				throw new NoSuchElementException();
			}
			return this.stages[this.index++];
		}

		/**
		 * @see Iterator#hasNext()
		 */
		@Override
		public boolean hasNext() {
			return this.index < this.stages.length;
		}

		/**
		 * We do not support this
		 * 
		 * @see Iterator#remove()
		 * @throws RuntimeException because this iterator does not support removing objects.
		 */
		@Override
		public void remove() {
			throw new RuntimeException("This iterator does not support removing objects");
		}
	}

	/**
	 * Gathers all presentations of all stages into one list when created. Every stage needs a
	 * non-null presentations array, since Collections.addAll throws on null.
	 */
	private class PresentationIterator implements Iterator {
		private int index;
		private final StagePresentation[] presentations;

		public PresentationIterator(StageCollection collection) {
			final List allPresentations = new ArrayList();
			for (BuildingStage bs : (Iterable<BuildingStage>) collection) {
				Collections.addAll(allPresentations, bs.presentations);
			}
			// Sorted ascending so lower zPosition comes first; the stable sort keeps stage order
			// for equal values.
			Collections.sort(allPresentations, new Comparator<StagePresentation>() {
				@Override
				public int compare(StagePresentation lhs, StagePresentation rhs) {
					return Integer.valueOf(lhs.zPosition).compareTo(rhs.zPosition);
				}
			});
			this.presentations = new StagePresentation[allPresentations.size()];
			allPresentations.toArray(this.presentations);
			this.index = 0;
		}

		/**
		 * @see Iterator#next()
		 */
		@Override
		public StagePresentation next() {
			if (!this.hasNext()) {
				throw new NoSuchElementException();
			}
			return this.presentations[this.index++];
		}

		/**
		 * @see Iterator#hasNext()
		 */
		@Override
		public boolean hasNext() {
			return this.index < this.presentations.length;
		}

		/**
		 * We do not support this
		 * 
		 * @see Iterator#remove()
		 * @throws RuntimeException because this iterator does not support removing objects.
		 */
		@Override
		public void remove() {
			throw new RuntimeException("This iterator does not support removing objects");
		}
	}

	/**
	 * Get the number of stages.
	 * 
	 * @return the number of stages in this StageCollection
	 */
	public int size() {
		return this.stages.length;
	}
}
