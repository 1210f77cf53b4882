/*
 * Builds memory cache keys by joining an image URI and a target size; for example, uri "a.jpg" and
 * size 100x50 give "a.jpg_100x50". It also hands out a comparator for such keys.
 */
package app.image.util;

import app.image.core.assist.ImageSize;

import java.util.Comparator;

public final class CacheKeys {

	public static String buildCacheKey(String uri, ImageSize size) {
		return new StringBuilder(uri)
				.append("_")
				.append(size.getWidth())
				.append("x")
				.append(size.getHeight()).toString();
	}

	/**
	 * Creates a comparator for cache keys.
	 */
	public static Comparator<String> createComparator() {
		return new CacheKeyComparator();
	}
}
