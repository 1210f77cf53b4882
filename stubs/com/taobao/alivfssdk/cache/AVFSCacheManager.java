// Stand-in for the AVFS storage SDK (outside SDK): caches per module under the app's cache directory.
package com.taobao.alivfssdk.cache;

import com.taobao.android.dinamicx.DinamicXEngine;

import java.util.HashMap;
import java.util.Map;

public class AVFSCacheManager {
    private static final AVFSCacheManager INSTANCE = new AVFSCacheManager();
    private final Map<String, AVFSCache> caches = new HashMap<>();

    public static AVFSCacheManager getInstance() {
        return INSTANCE;
    }

    public synchronized AVFSCache cacheForModule(String module) {
        AVFSCache cache = caches.get(module);
        if (cache == null && DinamicXEngine.getApplicationContext() != null) {
            cache = new AVFSCache(DinamicXEngine.getApplicationContext(), module);
            caches.put(module, cache);
        }
        return cache;
    }
}
