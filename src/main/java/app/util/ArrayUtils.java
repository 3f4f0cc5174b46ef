/*
 * Static helpers for int arrays, object arrays, collections and Android SparseArray/SparseIntArray
 * maps. They cover membership tests, set-like differences, conversions between these forms,
 * merging and summing sparse values, concatenation, and an in-place quicksort driven by a
 * caller-supplied IntComparator. Membership checks go through the linear indexOf scans, so
 * contains, containsAll, sameElements, newElements and excluding cost time proportional to the
 * product of the two array lengths. No state is kept, but sort, addValues, copyValues, both
 * copyToArray variants, concat(Object[]...), putAll, removeAll and removeKeys modify their
 * arguments in place.
 */
package app.util;

import android.util.SparseArray;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public abstract class ArrayUtils {

    /**
     * Used by sort and partition: a negative result means a comes before b, and a positive result
     * means it comes after.
     */
    public interface IntComparator {
        int compare(int a, int b);
    }

    public interface Predicate {
        boolean test(Object object);
    }

    public interface Mapper {
        Object map(Object object);
    }

    private static void swap(int[] items, int i, int j) {
        int tmp = items[i];
        items[i] = items[j];
        items[j] = tmp;
    }

    /**
     * @noinspection rawtypes
     */
    public static ArrayList map(Collection c, Mapper mapper) {
        // The result has the collection's size and iteration order, with one mapped value per
        // element, nulls included.
        ArrayList l = new ArrayList(c.size());
        Iterator iterator = c.iterator();
        while (iterator.hasNext()) {
            l.add(mapper.map(iterator.next()));
        }
        return l;
    }

    /**
     * Null or single-element arrays are left untouched; anything longer is sorted in place, with
     * no guarantee that equal elements keep their relative order.
     */
    public static void sort(int[] array, IntComparator comparator) {
        if (array != null && array.length > 1) {
            quickSort(array, 0, array.length - 1, comparator);
        }
    }

    /**
     * Returns the values of objectsExcluded that do not occur in allObjects, deduplicated through
     * a HashSet, so the order is unspecified. For example, allObjects {1,2} and objectsExcluded
     * {2,3,3} give {3}. When allObjects is null or empty, the same objectsExcluded reference is
     * returned. Otherwise objectsExcluded must be non-null.
     */
    public static int[] excluding(int[] allObjects, int[] objectsExcluded) {
        if (allObjects != null && allObjects.length != 0) {
            Set<Integer> remainingObjects = new HashSet<Integer>(objectsExcluded.length);
            for (int i : objectsExcluded) {
                if (!contains(allObjects, i)) {
                    remainingObjects.add(i);
                }
            }
            return toIntArray(remainingObjects);
        }
        return objectsExcluded;
    }

    /**
     * Adds every value of <code>source</code> to the value stored under the same key in <code>target</code>.
     */
    public static void addValues(SparseIntArray source, SparseIntArray target) {
        if (source != null && target != null) {
            for (int i = 0; i < source.size(); i++) {
                int key = source.keyAt(i);
                // Keys missing from target start at 0; for example, source {5:2} added into target
                // {5:3, 7:1} leaves target {5:5, 7:1}.
                target.put(key, target.get(key, 0) + source.valueAt(i));
            }
        }
    }

    /**
     * A null array counts as empty and yields 0; the int sum wraps around on overflow.
     */
    public static int sumValues(SparseIntArray array) {
        int i = 0;
        if (array != null) {
            int sum = 0;
            for (; i < array.size(); i++) {
                sum += array.valueAt(i);
            }
            return sum;
        }
        return 0;
    }

    public static void copyValues(SparseArray array, Object[] target) {
        int size = array.size();
        // Throws before writing anything if target is too small. Otherwise values are written in
        // ascending key order, and slots of target past size keep their old contents.
        if (size > target.length) {
            throw new RuntimeException("Given array does not have capacity for holding all elements: "
              + size + ", "
              + target.length);
        }
        for (int i = 0; i < size; i++) {
            target[i] = array.valueAt(i);
        }
    }

    /**
     * @return a new array of the same size as <code>array</code> containing all values stored in the given <code>array</code>.
     */
    public static int[] valuesToArray(SparseIntArray array) {
        // Values come out in ascending key order, because SparseIntArray keeps its keys sorted.
        int[] result = new int[array.size()];
        for (int i = 0; i < array.size(); i++) {
            result[i] = array.valueAt(i);
        }
        return result;
    }

    /**
     * Boxes each int into an Integer; a null array gives a new empty list rather than null.
     */
    public static List asList(int[] ids) {
        if (ids != null) {
            List l = new ArrayList<>(ids.length);
            for (int item : ids) {
                l.add(item);
            }
            return l;
        }
        return new ArrayList();

    }

    public static boolean contains(int[] objects, int object) {
        int i = indexOf(objects, object);
        return i != -1;
    }

    public static boolean contains(Object[] objects, Object object) {
        int i = indexOf(objects, object);
        return i != -1;
    }

    /**
     * An empty countedObjects yields true, even when allObjects is null.
     */
    public static boolean containsAll(int[] allObjects, int[] countedObjects) {
        for (int i : countedObjects) {
            if (!contains(allObjects, i)) {
                return false;
            }
        }
        return true;
    }

    public static boolean anyMatch(Iterable iterable, Predicate predicate) {
        for (Object o : iterable) {
            if (predicate.test(o)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a separate array, so later puts on either one do not affect the other; null in gives
     * null out.
     */
    public static SparseIntArray cloneArray(SparseIntArray source) {
        if (source == null) {
            return null;
        }
        SparseIntArray target = new SparseIntArray(source.size());
        for (int i = 0; i < source.size(); i++) {
            target.put(source.keyAt(i), source.valueAt(i));
        }
        return target;
    }

    public static boolean sameElements(int[] allObjects, int[] countedObjects) {
        if (allObjects == null && countedObjects == null) {
            return true;
        } else if (allObjects != null && countedObjects != null) {
            // Compares as sets of equal length, not as multisets: duplicates are not counted, so
            // {1,1,2} and {1,2,2} are reported as the same elements.
            if (allObjects.length != countedObjects.length) {
                return false;
            }
            for (int c : allObjects) {
                if (!contains(countedObjects, c)) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    public static int[] newElements(int[] oldElements, int[] newElements) {
        // Identical references, including both null, give null, meaning nothing is new.
        if (oldElements == newElements) {
            return null;
        }
        // A null or empty old array makes every new element count as new. A null newElements also
        // falls through here and returns null.
        if (oldElements == null || newElements == null
          || oldElements.length == 0) {
            return newElements;
        }
        // The list is only created on the first new element, so null at the end means none were
        // found. For example, old {1,2} and new {2,3,4} give {3,4}.
        List<Integer> result = null;
        for (int e : newElements) {
            if (!contains(oldElements, e)) {
                if (result == null) {
                    result = new ArrayList<>();
                }
                result.add(e);
            }
        }
        if (result != null) {
            int[] resultArray = new int[result.size()];
            copyToArray(result, resultArray);
            return resultArray;
        }
        return null;
    }

    /**
     * target must hold at least list.size() slots, and every element must be a non-null Integer;
     * otherwise the cast, unboxing or store throws.
     */
    public static void copyToArray(List list, int[] target) {
        Iterator iterator = list.iterator();
        int i = 0;
        /**
         * @noinspection WhileLoopReplaceableByForEach
         */
        while (iterator.hasNext()) {
            Integer integer = (Integer) iterator.next();
            target[i] = integer;
            i++;
        }
    }

    /**
     * target must hold at least list.size() slots; slots beyond that keep their previous values.
     */
    public static void copyToArray(List list, Object[] target) {
        Iterator iterator = list.iterator();
        int i = 0;
        /**
         * @noinspection WhileLoopReplaceableByForEach
         */
        while (iterator.hasNext()) {
            Object integer = iterator.next();
            target[i] = integer;
            i++;
        }
    }

    /**
     * Linear scan that stops at the first match; returns -1 when the value is absent and throws on
     * a null array.
     */
    public static int indexOf(int[] objects, int object) {
        int index = -1;
        for (int i = 0; i < objects.length && index < 0; i++) {
            if (objects[i] == object) {
                index = i;
            }
        }
        return index;
    }

    /**
     * Compares with object.equals, so the searched object must be non-null, while array elements
     * may be null.
     */
    public static int indexOf(Object[] objects, Object object) {
        int index = -1;
        for (int i = 0; i < objects.length && index < 0; i++) {
            if (object.equals(objects[i])) {
                index = i;
            }
        }
        return index;
    }

    public static String[] toStringArray(int[] ids) {
        String[] l = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            l[i] = String.valueOf(ids[i]);
        }
        return l;
    }

    public static int[] toIntArray(Set<Integer> set) {
        int[] result = new int[set.size()];
        int i = 0;
        // Element order follows the set's iteration order.
        for (int val : set) {
            result[i] = val;
            i++;
        }
        return result;
    }

    /**
     * See if any item of the list is present in the array of objects
     */
    public static boolean containsAny(List list, int[] objects) {
        // Every list element must be an Integer. A null or empty objects array returns false
        // without looking at the list.
        if (objects != null && objects.length > 0) {
            for (Object object : list) {
                Integer integer = (Integer) object;
                if (contains(objects, integer)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * See if any item of the list is present as a key in the given array
     * @noinspection RedundantIfStatement
     */
    public static boolean containsAnyKey(List list, SparseIntArray objects) {
        if (objects != null && objects.size() > 0) {
            for (Object id : list) {
                // -1 serves as the "absent" default, so a key whose stored value is -1 is treated
                // as not present.
                int i = objects.get((Integer) id, -1);
                if (i != -1) {
                    return true;
                }
            }
        }
        return false;
    }

    public static int[] keysToArray(SparseArray array) {
        // Keys come out in ascending order, as SparseArray keeps them sorted.
        int[] result = new int[array.size()];
        for (int i = 0; i < array.size(); i++) {
            result[i] = array.keyAt(i);
        }
        return result;
    }

    public static int[] keysToArray(SparseIntArray array) {
        int[] result = new int[array.size()];
        for (int i = 0; i < array.size(); i++) {
            result[i] = array.keyAt(i);
        }
        return result;
    }

    public static void concat(Object[] result, Object[] objects1, Object[] objects2) {
        // result must have room for both inputs. objects2 starts right after objects1's length,
        // and a null or empty input is skipped.
        int i = 0;
        if (objects1 != null && objects1.length > 0) {
            System.arraycopy(objects1, 0, result, 0, objects1.length);
            i += objects1.length;
        }
        if (objects2 != null && objects2.length > 0) {
            System.arraycopy(objects2, 0, result, i, objects2.length);
        }
    }

    /**
     * @noinspection SuspiciousSystemArraycopy
     */
    public static int[] concat(int[]... arrays) {
        // Null inner arrays are skipped both when counting the length and when copying; for
        // example, ({1,2}, null, {3}) gives {1,2,3}.
        if (arrays == null || arrays.length == 0) {
            return new int[0];
        } else {
            int items = 0;
            for (int[] array : arrays) {
                if (array != null) {
                    items += array.length;
                }
            }
            int[] result = new int[items];
            int lastArrayLength = 0;
            for (int[] array : arrays) {
                if (array != null) {
                    System.arraycopy(array, 0, result, lastArrayLength, array.length);
                    lastArrayLength += array.length;
                }
            }
            return result;
        }
    }

    public static void putAll(SparseArray source, SparseArray target) {
        // Target entries with the same keys are overwritten; other target entries stay.
        for (int i = 0; i < source.size(); i++) {
            target.put(source.keyAt(i), source.valueAt(i));
        }
    }

    public static void putAll(SparseIntArray source, SparseIntArray target) {
        for (int i = 0; i < source.size(); i++) {
            target.put(source.keyAt(i), source.valueAt(i));
        }
    }

    private static void quickSort(
      int[] items,
      int leftIndex,
      int rightIndex,
      IntComparator comparator
    ) {
        // partition returns q such that no element in [leftIndex, q] sorts after any element in
        // [q+1, rightIndex]. Both halves are therefore smaller than the range, and one-element
        // ranges end the recursion.
        if (leftIndex < rightIndex) {
            int q = partition(items, leftIndex, rightIndex, comparator);
            quickSort(items, leftIndex, q, comparator);
            quickSort(items, q + 1, rightIndex, comparator);
        }
    }

    // the pivot is the element at leftIndex
    private static int partition(
      int[] items,
      int leftIndex,
      int rightIndex,
      IntComparator comparator
    ) {
        // Worked example with natural order on [3,1,2]: pivot is 3; i stops at 0 and j at 2, and
        // the swap gives [2,1,3]. Next i runs to its bound 2 and j stops at 1. They have crossed,
        // so 1 is returned and the halves are [0,1] and [2,2].
        int pivot = items[leftIndex];
        // Initialise
        int i = leftIndex - 1;
        int j = rightIndex + 1;

        while (true) {
            // Both scans are bounded by the range ends, so they stop even when no element meets
            // the stop condition.
            while (++i < rightIndex && comparator.compare(items[i], pivot) < 0) {
                // stop when
                // items[i] >= pivot
            }

            while (--j > leftIndex && comparator.compare(items[j], pivot) > 0) {
                // stop when
                // items[j] <= pivot
            }

            // Once they cross, nothing up to j sorts after the pivot and nothing after j sorts
            // before it.
            if (i < j) {// if i,j haven't crossed over
                swap(items, i, j);
            } else {
                return j;
            }
        }
    }

    /**
     * Each int is autoboxed to Integer before removal, so only Integer entries in the set can
     * match; a null array leaves the set unchanged.
     */
    public static void removeAll(int[] array, Set attacks) {
        if (array != null) {
            for (int attack : array) {
                attacks.remove(attack);
            }
        }
    }

    /**
     * Keeps only the entries whose keys are listed in <code>keysToRemove</code>;
     * if no keys are given, the array is cleared.
     */
    public static void removeKeys(SparseArray array, int[] keysToRemove) {
        if (keysToRemove != null && keysToRemove.length > 0) {
            // Sorts the caller's keysToRemove in place, so both key lists can be walked together
            // from the largest key downward.
            Arrays.sort(keysToRemove);
            int i = keysToRemove.length - 1;
            int j = array.size() - 1;
            for (; i >= 0 && j >= 0; ) {
                int key = keysToRemove[i];
                int key2 = array.keyAt(j);
                // A listed key larger than the current array key is skipped. An array key larger
                // than the current listed key is not listed and is removed. Equal keys are kept.
                // Walking downward means removeAt never shifts indexes still to be visited. For
                // example, array keys {1,4,6,9} with keys {4,9}: 9 is kept, 6 removed, 4 kept, and
                // 1 is left for the loop below.
                if (key > key2) {
                    i--;
                } else if (key < key2) {
                    array.removeAt(j);
                    j--;
                } else {
                    i--;
                    j--;
                }
            }
            // Array keys below the smallest listed key are never matched, so all of them are
            // removed here.
            for (; j >= 0; j--) {
                array.removeAt(j);
            }
        } else {
            array.clear();
        }
    }
}
