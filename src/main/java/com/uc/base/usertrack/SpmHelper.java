/*
 * Builds dotted four-part spm identifiers and replaces separator characters in tracking values.
 * Empty A and B parts come from the current page info in StatGlobalInfo, or else from the mutable
 * static defaults.
 */
package com.uc.base.usertrack;

import com.uc.base.usertrack.model.StatGlobalInfo;
import com.uc.base.usertrack.viewtracker.pageview.UtStatPageInfo;
import com.uc.common.util.text.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class SpmHelper {
    private static String TAG = "SpmHelper";
    public static String sDefaultPageName = "page_uc_unknown";
    public static String sDefaultSPMA = "a2s0j";
    public static String sDefaultSPMB = "unknown";

    public static String getCurrentPageName() {
        UtStatPageInfo currentPageInfo = StatGlobalInfo.getInstance().getCurrentPageInfo();
        // Returns an empty string, never null, when there is no current page or it has no name.
        return (currentPageInfo == null || StringUtil.isEmpty(currentPageInfo.pageName)) ? "" : currentPageInfo.pageName;
    }

    /**
     * Each empty part falls back to the page info's value if set, or else to the default. Example:
     * spmA "" and spmB "" with page spmA unset and spmB "home" give "a2s0j.home".
     */
    public static String getPageSpm(String spmA, String spmB, UtStatPageInfo utStatPageInfo) {
        if (StringUtil.isEmpty(spmA)) {
            spmA = sDefaultSPMA;
            if (utStatPageInfo != null && StringUtil.isNotEmpty(utStatPageInfo.spmA)) {
                spmA = utStatPageInfo.spmA;
            }
        }
        if (StringUtil.isEmpty(spmB)) {
            spmB = sDefaultSPMB;
            if (utStatPageInfo != null && StringUtil.isNotEmpty(utStatPageInfo.spmB)) {
                spmB = utStatPageInfo.spmB;
            }
        }
        return spmA + "." + spmB;
    }

    public static String getSpm(String spmC, String spmD) {
        return getSpm("", "", spmC, spmD);
    }

    public static String getValid(String value) {
        if (value == null) {
            return null;
        }
        // Replaces every comma and equals sign with @, so "k=v,x" becomes "k@v@x"; null stays
        // null.
        return value.replaceAll(",|=", "@");
    }

    public static void prepareSpm(String spmA, String spmB, String spmC, String spmD, Map<String, String> map) {
        // Adds nothing unless both C and D are non-empty; once they are, the map must be non-null.
        if (StringUtil.isEmpty(spmC) || StringUtil.isEmpty(spmD)) {
            return;
        }
        map.put("spm", getSpm(spmA, spmB, spmC, spmD));
    }

    public static String getSpm(String spmA, String spmB, String spmC, String spmD) {
        return getPageSpm(spmA, spmB, StatGlobalInfo.getInstance().getCurrentPageInfo()) + "." + spmC + "." + spmD;
    }

    /**
     * Copies into a new map, dropping entries with a null key or value. Keys that differ only in a
     * comma or equals sign become equal, and the value iterated last is kept.
     */
    public static Map<String, String> getValid(Map<String, String> map) {
        HashMap<String, String> hashMap = new HashMap<>();
        if (map == null) {
            return hashMap;
        }
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                hashMap.put(getValid(entry.getKey()), getValid(entry.getValue()));
            }
        }
        return hashMap;
    }
}
