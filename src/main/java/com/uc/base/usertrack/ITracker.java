package com.uc.base.usertrack;

import java.util.Map;

/**
 * Tracker operations that TrackerHolder hands out. Callers go through TrackerHolder, so the
 * implementation can be replaced with setTracker.
 */
public interface ITracker {
    Map<String, String> getPageProperties(Object obj);

    void pageAppear(Object obj);

    void pageAppear(Object obj, String str);

    void pageAppearDonotSkip(Object obj);

    void pageAppearDonotSkip(Object obj, String str);

    void pageDisAppear(Object obj);

    void removeGlobalProperty(String str);

    void send(Map<String, String> map);

    void setGlobalProperty(String str, String str2);

    void skipPage(Object obj);

    void updateNextPageProperties(Map<String, String> map);

    void updatePageName(Object obj, String str);

    void updatePageProperties(Object obj, Map<String, String> map);
}
