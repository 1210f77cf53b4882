package com.taobao.mobile.dipei.util;

import com.briretec.client.usertrack.UserTrackHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's tracking shortcuts over UserTrackHelper. lastPageName and spmUrl follow the page
 * tracker (set by BaseInit's page listener): the last page shown and the spm-url it carried.
 */
public class AicUTHelper {
    public static volatile String lastPageName;
    public static volatile String spmUrl;

    private AicUTHelper() {
    }

    public static void custom(String pageName, String eventName, String key, String value) {
        Map<String, String> params = new HashMap<>();
        params.put(key, value);
        UserTrackHelper.custom(pageName, eventName, null, null, params);
    }

    public static void viewClicked(String pageName, String controlName, String spm) {
        Map<String, String> params = new HashMap<>();
        params.put("spm", spm);
        UserTrackHelper.viewClicked(pageName, controlName, params);
    }

    public static void viewExposure(String pageName, String controlName, String spm, String key, String value) {
        Map<String, String> params = new HashMap<>();
        params.put("spm", spm);
        params.put(key, value);
        UserTrackHelper.viewExposuredCustom(pageName, controlName, params);
    }
}
