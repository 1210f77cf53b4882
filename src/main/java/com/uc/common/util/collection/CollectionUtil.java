package com.uc.common.util.collection;

import java.util.Collection;

public class CollectionUtil {



	/**
	 * <p>
	 * Selects elements matching a {@link Predicate},into an output
	 * {@link Collection}.
	 * </p>
	 * 
	 * @param <T>
	 *            the type of object the {@link Iterable} contains
	 * @param <R>
	 *            the {@link Collection} type
	 * @param inputCollection
	 *            the collection to get the input from
	 * @param predicate
	 *            the predicate to use
	 * @param outputCollection
	 *            the collection to output into
	 * @return R containing elements of T that match the
	 *         {@link Predicate}
	 */
	public static <T, R extends Collection<? super T>> R select(final Collection<? extends T> inputCollection,
			final Predicate<? super T> predicate, final R outputCollection) {
		// A null input or predicate returns the output unchanged, even if it is null. The output
		// is appended to and never cleared.
		if (inputCollection == null || predicate == null) {
			return outputCollection;
		}

		for (final T element : inputCollection) {
			if (predicate.evaluate(element)) {
				outputCollection.add(element);
			}
		}

		return outputCollection;
	}


	

	
	/**
	 * <p>
	 * Null-safe check if the specified collection is empty.
	 * </p>
	 * 
	 * @param coll
	 *            the collection to check, may be null
	 * @return true if empty or null
	 */
	public static boolean isEmpty(Collection<?> coll) {
		return coll == null || coll.isEmpty();
	}

	/**
	 * @param <T>
	 *            the element type of {@link Iterable}
	 * @param iterable
	 *            the {@link Iterable} of T
	 * @return the {@link Iterable} generified by T.
	 */
	@SuppressWarnings("unchecked")
	public static <T> Collection<T> cast(final Iterable<T> iterable) {
		// Returns the same object without copying. An Iterable that is not a Collection throws
		// ClassCastException.
		return (Collection<T>) iterable;
	}



}
