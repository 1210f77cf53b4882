/*
 * Keeps one process-wide helper that supplies a dynamic JSON configuration, and hands it out
 * through a static getter.
 */
package com.tmall.wireless.mui.utils;

import org.json.JSONObject;

public class TMMuiConfigManager {
    private static GetDynaConfigHelper getDynaConfigHelper;
    public interface GetDynaConfigHelper {
        JSONObject getDynaMuiConfig();
    }

    public static void setDynaConfigHelper(GetDynaConfigHelper getDynaConfigHelper) {
        TMMuiConfigManager.getDynaConfigHelper = getDynaConfigHelper;
    }

    /**
     * Returns null until setDynaConfigHelper has stored a non-null helper; after that, the
     * helper's result is returned as is.
     */
    public static JSONObject getDynaMuiConfig() {
        if(getDynaConfigHelper != null) {
            return getDynaConfigHelper.getDynaMuiConfig();
        }
        return null;
    }
}
