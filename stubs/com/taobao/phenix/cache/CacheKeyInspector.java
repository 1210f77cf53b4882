// Stand-in for Phenix's cache-key hook (outside SDK): the keys an image is cached under.
package com.taobao.phenix.cache;

public interface CacheKeyInspector {
    String inspectDiskCacheKey(String url, String originalKey);

    String inspectMemoryCacheKey(String url, String originalKey);
}
