/*
 * Copies every entry of a mutable map into a log through fillLog; fields are added by putting them
 * into infoMap beforehand.
 */
package com.efs.sdk.base.core.collect;

import com.efs.sdk.base.cache.InfoProvider;
import com.efs.sdk.base.protocol.AbsLog;

import java.util.HashMap;
import java.util.Set;

public final class MapInfoCollector implements InfoProvider {
    public final HashMap infoMap = new HashMap(30);

    @Override
    public final void fillLog(AbsLog absLog) {
        HashMap hashMap = this.infoMap;
        for (String str : (Set<String>) hashMap.keySet()) {
            // Each key comes from the map's own key set, so every entry present during iteration
            // is written.
            if (hashMap.containsKey(str)) {
                absLog.insertInfo(str, hashMap.get(str));
            }
        }
    }
}
