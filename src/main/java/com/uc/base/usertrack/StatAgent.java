/*
 * Declares a statistics agent's operations: page appear, enter and disappear for objects with page
 * info and properties; custom, advertising, exposure and control events keyed by page name and spm
 * parts A to D; and properties queued for the next page.
 */
package com.uc.base.usertrack;

import com.uc.base.usertrack.viewtracker.pageview.UtStatPageInfo;

import java.util.Map;

public interface StatAgent {
    void addNextPageProperties(Map<String, String> properties);

    /**
     * The four parts are in the order SpmHelper joins them, A.B.C.D.
     */
    void addNextPageSpm(String spmA, String spmB, String spmC, String spmD);

    void custom(String pageName, String event, Map<String, String> properties);

    void customAdver(String pageName, int eventId, String arg1, String arg2, String arg3, Map<String, String> properties);

    void enter(Object object, UtStatPageInfo pageInfo, Map<String, String> properties, boolean enable);

    void exposure(String pageName, String spmA, String spmB, String spmC, String spmD, String controlName, Map<String, String> properties);

    void pageAppear(Object object);

    void pageAppear(Object object, UtStatPageInfo pageInfo, Map<String, String> properties, boolean enable);

    void pageDisappear(Object object, boolean isHideOnly);

    void statControl(String pageName, String spmA, String spmB, String spmC, String spmD, String controlName, Map<String, String> properties);

    void updatePageName(Object page, String pageName);

    void updatePageProperties(Object page, Map<String, String> properties);
}
