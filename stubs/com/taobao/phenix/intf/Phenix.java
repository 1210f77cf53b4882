// Stand-in for the Phenix image loader (outside image SDK): images are not loaded here; its set-up (cache keys, pools) is kept.
package com.taobao.phenix.intf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import com.taobao.phenix.cache.CacheKeyInspector;
import com.taobao.phenix.compat.TBModuleStrategySupplier;
import com.taobao.tcommon.core.BytesPool;

public class Phenix {
    private static final Phenix INSTANCE = new Phenix();

    public static Phenix instance() {
        return INSTANCE;
    }

    public Phenix with(Context context) {
        return this;
    }

    private CacheKeyInspector cacheKeyInspector;
    private TBModuleStrategySupplier moduleStrategySupplier;
    private Object imageFlowMonitor;
    private int bitmapPoolMaxSize = -1;
    private boolean built;

    public void setCacheKeyInspector(CacheKeyInspector inspector) {
        cacheKeyInspector = inspector;
    }

    public CacheKeyInspector getCacheKeyInspector() {
        return cacheKeyInspector;
    }

    public void setModuleStrategySupplier(TBModuleStrategySupplier supplier) {
        moduleStrategySupplier = supplier;
    }

    public void setImageFlowMonitor(Object monitor) {
        imageFlowMonitor = monitor;
    }

    public BitmapPoolBuilder bitmapPoolBuilder() {
        return new BitmapPoolBuilder();
    }

    public BytesPoolBuilder bytesPoolBuilder() {
        return new BytesPoolBuilder();
    }

    /**
     * Only sets a flag here; no caches or pools are created, and load requests still never fetch.
     */
    public void build() {
        built = true;
    }

    public Phenix preloadWithLowImage(boolean preload) {
        return this;
    }

    /** Nothing is loaded, so nothing is held in memory. */
    public BitmapDrawable fetchMemCache(String url) {
        return null;
    }

    /**
     * An empty body: this stub holds no cached image to clear.
     */
    public void clearAll() {
    }

    public class BitmapPoolBuilder {
        public BitmapPoolBuilder maxSize(int size) {
            bitmapPoolMaxSize = size;
            return this;
        }
    }

    public static class BytesPoolBuilder {
        public BytesPool build() {
            return new BytesPool();
        }
    }

    public PhenixCreator load(String url) {
        return new PhenixCreator(url);
    }
}
