/*
 * List helpers: unchecked casts, removing nulls in place, filtering, and copying into ArrayLists
 * with some spare capacity.
 */
package com.uc.common.util.collection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ListUtil {

	@SuppressWarnings("unchecked")
	public static <T> List<T> cast(final Iterable<T> iterable) {
		return (List<T>) iterable;
	}
	
	/**
	 * remove null items in a list
	 * 
	 * @param list to trim
	 */
	public static void trim(List list) {
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i) == null) {
					list.remove(i);
					// Stepping back re-checks index i, which now holds the element that moved
					// down. For [a, null, null, b], this removes both nulls.
					i--;
				}
			}
		}
	}
	
	// falls back to the plain size if the padded capacity overflows
	private static int computeArrayListCapacity(int arraySize) {
		// Adds about ten percent plus five. For 20 elements this is 20/10 + 25 = 27; near
		// Integer.MAX_VALUE the sum wraps negative, so arraySize is used.
		int capacity = arraySize / 10 + (arraySize + 5);
		return capacity >= 0 ? capacity : arraySize;
	}

	public static <T> ArrayList<T> asArrayList(Collection<? extends T> c) {
		if (CollectionUtil.isEmpty(c))
			return new ArrayList<T>();
		int capacity = computeArrayListCapacity(c.size());
		final ArrayList<T> list = new ArrayList<T>(capacity);
		list.addAll(c);
		return list;
	}
	
	public static <E> ArrayList<E> asArrayList(E... elem) {
		// A null array gives an empty list.
		if (elem == null)
			return new ArrayList<E>();
		int capacity = computeArrayListCapacity(elem.length);
		final ArrayList<E> list = new ArrayList<E>(capacity);
		Collections.addAll(list, elem);
		return list;
	}

	public static <E> ArrayList<E> select(Collection<? extends E> input, Predicate<? super E> predicate) {
		// The result is presized to the input's size.
		return CollectionUtil.select(input, predicate, new ArrayList<E>(input.size()));
	}
	
}
