/*
 * Handles the save-cache event by passing its first three arguments, as strings, to
 * AHDXMemoryCache.update as key, value and expiry.
 */
package com.briretec.dinamicX.event;

import com.briretec.dinamicX.cache.AHDXMemoryCache;
import com.taobao.android.dinamicx.DXAbsEventHandler;
import com.taobao.android.dinamicx.DXRuntimeContext;
import com.taobao.android.dinamicx.expression.event.DXEvent;

public class DXAhSaveCacheEventEventHandler extends DXAbsEventHandler {
    public static final long DX_EVENT_AHSAVECACHEEVENT = -6099230236154897602L;

    @Override
    public void handleEvent(DXEvent event, Object[] objects, DXRuntimeContext runtimeContext) {
        // Fewer than three arguments skip the update, and any beyond the third are ignored. Each
        // of the three is cast to String, so the expiry must be passed as text too.
        if(objects != null && objects.length >= 3) {
            String cacheKey = (String) objects[0];
            String cacheValue = (String) objects[1];
            String cacheExpiredTime = (String) objects[2];
            AHDXMemoryCache.update(cacheKey, cacheValue, cacheExpiredTime);
        }
    }

    @Override
    public void prepareBindEventWithArgs(Object[] args, DXRuntimeContext context) {
        super.prepareBindEventWithArgs(args, context);

    }
}
