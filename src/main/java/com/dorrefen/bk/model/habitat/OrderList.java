/*
 * Keeps timed habitat orders in an ArrayList in insertion order until sortByEndTime reorders them
 * in place by completion date. The wrapper refuses null orders on single insertion, looks orders
 * up by type id, and counts those whose isHalfway test holds. Iteration, indexing and size pass
 * straight through to the backing list.
 */
package com.dorrefen.bk.model.habitat;

import app.util.AppLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class OrderList<T extends TimedHabitatOrder> implements Iterable<T> {
	private final ArrayList<T> orders;

	public OrderList() {
		this.orders = new ArrayList<T>();
	}
	
	public OrderList(int capacity) {
		this.orders = new ArrayList<T>(capacity);
	}
	
	/**
	 * A null order is logged as severe with a new NullPointerException and refused with false, so
	 * this path never stores a null.
	 */
	public boolean add(T order) {
		if (order == null) {
			AppLogger.logSevere(OrderList.class.getName(), "Abstract Order object is null", new NullPointerException("Abstract Order object is null"));
			return false;
		}
		return this.orders.add(order);
	}

	/**
	 * The parameter is a raw OrderList, so the other list's elements are appended as they are,
	 * with no null filtering and no element type check.
	 */
	public void addAll(OrderList orderList) {
		orders.addAll(orderList.orders);
	}

	/**
	 * Linear scan that returns the first non-null order whose getTypeId equals id; null entries
	 * are skipped and null is returned when nothing matches.
	 */
	public T findById(int id) {
		for (T aoi : orders) {
			if (aoi != null && aoi.getTypeId() == id) {
				return aoi;
			}
		}
		return null;
	}

	public T get(int position) {
		return this.orders.get(position);
	}
	
	/**
	 * Counts only non-null orders whose isHalfway returns true; subclasses such as UnitOrder
	 * narrow that test.
	 */
	public int countActive() {
		int count = 0;
		for (TimedHabitatOrder order : orders) {
			if (order != null && order.isHalfway()) {
				count++;
			}
		}
		return count;
	}

	public boolean isEmpty() {
		return this.orders.isEmpty();
	}

	@Override
	public Iterator<T> iterator() {
		return orders.iterator();
	}

	/**
	 * Returns the last element of the list.
	 * 
	 * @return the last order, or null if the list is empty
	 */

	public T last() {
		if (orders.isEmpty()) {
			return null;
		}
		return orders.get(orders.size()-1); 
	}

	public void sortByEndTime() {
		// Sorts earliest complete date first. If a comparison throws, for example on a null
		// complete date, a warning is logged and the pair is treated as equal so the sort carries
		// on.
		Collections.sort(orders, new Comparator() {
			@Override
			public int compare(Object object0, Object object1) {
				return this.compareOrders((TimedHabitatOrder) object0, (TimedHabitatOrder) object1);
			}

			private int compareOrders(TimedHabitatOrder object0, TimedHabitatOrder object1) {
				try {
					return object0.getCompleteDate().compareTo(object1.getCompleteDate());
				} catch (Exception e) {
					AppLogger.logWarning(OrderList.this.getClass().getName(), e.getMessage(), e);
				}
				return 0;
			}

		});
	}

	public int size() {
		return orders.size();
	}
}
