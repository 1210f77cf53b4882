/*
 * Wraps a single untyped store whose concrete type is picked by an integer kind at construction,
 * and also builds a fixed chain of processors. Kind 3 gives a concurrent map of per-protocol
 * caches that getProtocolCache fills lazily. Kind 6 nests another manager built with kind 5, whose
 * store stays null, and other kinds get a list. getProtocolCache casts the store to a map without
 * checking, so it works only on a manager built with kind 3.
 */
package com.efs.sdk.base.cache;

import com.efs.sdk.base.core.common.Logger2;
import com.efs.sdk.base.core.net.ProtocolCache;
import com.efs.sdk.base.core.net.ProtocolOneCache;
import com.efs.sdk.base.core.net.ProtocolTwoCache;
import com.efs.sdk.base.core.pipeline.stage.EncryptProcessor;
import com.efs.sdk.base.core.pipeline.stage.MultiProcessor;
import com.efs.sdk.base.core.pipeline.stage.Processor;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public final class CacheManager {
    public Object store;

    public CacheManager(Object store) {
        this.store = store;
    }

    public CacheManager(int kind, int unused) {
        selectStore(kind, unused);
    }

    public CacheManager(int kind) {
        initStore(kind);
    }

    /**
     * Links five processors through their next fields and returns the head, giving the order
     * MultiProcessor(3), MultiProcessor(1), EncryptProcessor, MultiProcessor(0),
     * MultiProcessor(2).
     */
    public static MultiProcessor buildProcessorChain() {
        MultiProcessor head = new MultiProcessor(3);
        Processor multiProcessor = new MultiProcessor(1);
        Processor encryptProcessor = new EncryptProcessor();
        Processor multiProcessor2 = new MultiProcessor(0);
        MultiProcessor multiProcessor3 = new MultiProcessor(2);
        head.next = multiProcessor;
        multiProcessor.next = encryptProcessor;
        encryptProcessor.next = multiProcessor2;
        multiProcessor2.next = multiProcessor3;
        return head;
    }

    // Only kind 6 is passed on; every other kind falls back to 0. The second argument is unused.
    private void selectStore(int kind, int unused) {
        if (kind != 6) {
            initStore(0);
            return;
        }
        initStore(6);
    }

    // 3: protocol cache map, 5: store left unset, 6: nested manager, otherwise a list
    private void initStore(int kind) {
        if (kind != 3) {
            if (kind != 5) {
                if (kind == 6) {
                    // Kind 5 leaves the nested manager's store null.
                    this.store = new CacheManager(5);
                    return;
                } else {
                    this.store = new ArrayList(5);
                    return;
                }
            }
            return;
        }
        this.store = new ConcurrentHashMap();
    }

    public final ProtocolCache getProtocolCache(byte b) {
        // Only protocols 1 and 2 get a cache, and putIfAbsent keeps the first instance if two
        // threads both pass the containsKey check. Any other byte is logged and the final get
        // returns null; for example, b = 3 yields null.
        if (!((ConcurrentHashMap) this.store).containsKey(b)) {
            if (b != 1) {
                if (b != 2) {
                    Logger2.info("WPK.Cache", "Cache module not support protocol " + ((int) b));
                } else {
                    ((ConcurrentHashMap) this.store).putIfAbsent(Byte.valueOf(b), new ProtocolTwoCache());
                }
            } else {
                ((ConcurrentHashMap) this.store).putIfAbsent(Byte.valueOf(b), new ProtocolOneCache());
            }
        }
        return (ProtocolCache) ((ConcurrentHashMap) this.store).get(Byte.valueOf(b));
    }
}
