/*
 * Holds one activity's tracking state: the current page descriptor and a thread-safe map of string
 * properties for that page. Callers add properties singly or in bulk, read the live map back and
 * clear it, while setCurrentPage replaces the page descriptor as a whole.
 */
package com.uc.base.usertrack.model;

import com.uc.base.usertrack.viewtracker.pageview.UtStatPageInfo;
import com.uc.common.util.lang.AssertUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StatActivityInfo {

    private UtStatPageInfo mCurrentPageInfo;
    private Map<String, String> mCurrentPageProperties;

    public StatActivityInfo() {
        this.mCurrentPageProperties = new ConcurrentHashMap<>();
    }

    /**
     * Returns true only when the map is non-null and no entry has a null key or value; the first
     * null entry found is reported to AssertUtil.fail and ends the scan.
     */
    private boolean checkNullString(Map<String, String> properties) {
        if (properties == null) {
            return false;
        }
        for (Map.Entry<String, String> entry : properties.entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null) {
                StringBuilder info = new StringBuilder("map contains null value. key: ");
                info.append(entry.getKey()).append(",value:").append(entry);
                AssertUtil.fail(info.toString());
                return false;
            }
        }

        return true;
    }

    public void addCurrentPageProperties(Map<String, String> properties) {
        // Rejects the whole batch if any entry is null, so a bad map adds nothing instead of
        // reaching ConcurrentHashMap, which does not accept nulls.
        if (!checkNullString(properties)) {
            return;
        }
        mCurrentPageProperties.putAll(properties);
    }

    public void addCurrentPageProperty(String key, String value) {
        // Null key or value is ignored silently, which keeps the ConcurrentHashMap from throwing.
        if (key == null || value == null) {
            return;
        }
        mCurrentPageProperties.put(key, value);
    }

    public void clearCurrentPageProperties() {
        mCurrentPageProperties.clear();
    }

    public UtStatPageInfo getCurrentPageInfo() {
        return mCurrentPageInfo;
    }

    public Map<String, String> getCurrentPageProperties() {
        return mCurrentPageProperties;
    }

    public void setCurrentPage(UtStatPageInfo pageStatInfo) {
        this.mCurrentPageInfo = pageStatInfo;
    }
}
