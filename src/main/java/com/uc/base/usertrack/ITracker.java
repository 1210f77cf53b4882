/*
 * Tracking operations the usertrack code calls through TrackerHolder: page appear, disappear and
 * skip, page names and properties, global properties, and sending raw hits as string maps.
 * DefaultTracker implements it on top of the UTAnalytics SDK.
 */
package com.uc.base.usertrack;

import java.util.Map;

public interface ITracker {
    Map<String, String> getPageProperties(Object page);

    void pageAppear(Object page);

    void pageAppear(Object page, String pageName);

    void pageAppearDonotSkip(Object page);

    void pageAppearDonotSkip(Object page, String pageName);

    void pageDisAppear(Object page);

    void removeGlobalProperty(String key);

    void send(Map<String, String> hit);

    void setGlobalProperty(String key, String value);

    void skipPage(Object page);

    void updateNextPageProperties(Map<String, String> properties);

    void updatePageName(Object page, String pageName);

    void updatePageProperties(Object page, Map<String, String> properties);
}
