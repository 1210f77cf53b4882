package com.uc.common.util.collection;

/**
 * @param <T>
 *            the type that the predicate queries
 */
public interface Predicate<T> {

	/**
	 * Returns true if the input object matches the predicate.
	 * 
	 * @param object
	 *            the object to evaluate
	 * @return true if input matches the predicate
	 */
	boolean evaluate(T object);

}
