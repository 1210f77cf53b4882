/*
 * Reads one boolean switch from PHASDK's config provider, passing true as the default.
 */
package com.taobao.pha.core.utils;

import com.taobao.pha.core.PHASDK;

public class TempSwitches {

    private TempSwitches(){

    }

    public static boolean enableCrossOriginAdded(){
        return PHASDK.configProvider().getBooleanConfig("__enable_cross_origin_added__", true);
    }
}
