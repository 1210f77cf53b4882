/*
 * Caches fragments in a static two-level map from module name to fragment name, so repeated
 * requests for the same pair return the same instance. A whole module's fragments are dropped
 * together by clearing its entry.
 */
package com.briretec.dinamicX.wrapper.container;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.taobao.diandian.util.AHLog;

import java.util.HashMap;
import java.util.Map;

public class AHComonDXCFragmentMgr {

    private static final String TAG = "AHComonDXCFragmentMgr";

    /**
     * Process-wide and unsynchronised; the outer key is the module name and the inner key is the
     * fragment name.
     */
    private static Map<String, Map<String, AHComonDXCFragment>> fragmentMap = new HashMap<>();

    public static void clearFragmentsByModuleName(String moduleName) {
        AHLog.Loge(TAG, "clearFragmentsByModuleName called:" + moduleName);
        fragmentMap.remove(moduleName);
    }

    /**
     * Empty names return null and cache nothing; params are used only when the fragment is first
     * created, so later calls with different params return the existing fragment unchanged.
     */
    public static AHComonDXCFragment getOrCreate(String moduleName, String fragmentName, JSONObject params) {
        AHLog.Loge(TAG, "getOrCreate called:" + moduleName + " " + fragmentName);
        if (TextUtils.isEmpty(moduleName) || TextUtils.isEmpty(fragmentName)) {
            AHLog.Loge(TAG, "moduleName or fragmentId is empty:");
            return null;
        }

        Map<String, AHComonDXCFragment> moduleMap = fragmentMap.get(moduleName);
        if (moduleMap == null) {
            moduleMap = new HashMap<>();
            fragmentMap.put(moduleName, moduleMap);
        }

        AHComonDXCFragment fragment = moduleMap.get(fragmentName);
        if (fragment == null) {
            AHLog.Loge(TAG, "getOrCreate called: create new AHComonDXCFragment");
            fragment = new AHComonDXCFragment(params);
            moduleMap.put(fragmentName, fragment);
        }
        return fragment;
    }

}
