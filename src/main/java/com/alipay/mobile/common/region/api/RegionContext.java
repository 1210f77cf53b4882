/*
 * Holds one process-wide `RegionManagerImpl` behind a class-loaded singleton. Call `init` first,
 * because it stores the context that later preference access needs.
 */
package com.alipay.mobile.common.region.api;

import android.content.Context;

import androidx.annotation.Keep;

@Keep
public class RegionContext {
	
    private final RegionManagerImpl mRegionManager = new RegionManagerImpl();

    public static final class SingletonHolder {
        static RegionContext instance = new RegionContext();
    }

    private RegionContext() {
    }

    public static RegionContext getInstance() {
        return SingletonHolder.instance;
    }

    public RegionManager getRegionManager() {
        return mRegionManager;
    }

    public void init(Context context) {
        mRegionManager.loadRegion(context);
    }

    /**
     * Kept apart from `init` because `start` writes to the trace logger and reads process info.
     */
    public void initAfterLoggerAvailable(){
        mRegionManager.start();
    }
}
