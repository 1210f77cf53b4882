// Stand-in for the AVFS storage SDK (outside SDK): a key-value file cache.
package com.taobao.alivfssdk.cache;

public interface IAVFSCache {
    Object objectForKey(String key);

    boolean setObjectForKey(String key, Object value);

    boolean removeObjectForKey(String key);
}
